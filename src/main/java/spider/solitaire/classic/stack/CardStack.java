/*
 * Base for every pile on the table: it keeps a pile's cards in order, records on each card which
 * pile and position it belongs to, and answers layout and hit-test queries that subclasses
 * reshape. The create factory is where index and game get set, and getWidth, getHeight and the
 * subclasses' drawing read sizes and bitmaps through that game. A move lifts the top cards with
 * getCardGroup or detach, puts them on the target with add or addAndAnimate, and draw renders only
 * the cards still attached.
 */
package spider.solitaire.classic.stack;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import spider.solitaire.classic.Drawable;
import spider.solitaire.classic.game.Card;
import spider.solitaire.classic.game.CardGroup;
import spider.solitaire.classic.game.Game;

/**
 * <code>CardStack</code> representing a stack of cards.
 *
 */
abstract public class CardStack implements Iterable<Card>, Drawable {

    /**
     * Index 0 is the bottom card and the last element is the top. CopyOnWriteArrayList lets draw
     * loops iterate a snapshot without ConcurrentModificationException while cards are added or
     * removed; each change copies the backing array.
     */
    protected List<Card> cards = new CopyOnWriteArrayList<Card>();
    protected int index;
    protected float x;
    protected float y;
    protected Game game;

    public static final int TYPE_SOLITAIRE_STACK = 0;
    public static final int TYPE_SOLITAIRE_FOUNDATION = 1;
    public static final int TYPE_SOLITAIRE_DECK = 2;
    public static final int TYPE_SOLITAIRE_WASTE = 3;
    public static final int TYPE_FREECELL_CELL = 10;
    public static final int TYPE_FREECELL_FOUNDATION = 11;
    public static final int TYPE_FREECELL_STACK = 12;
    public static final int TYPE_SPIDER_STACK = 20;
    public static final int TYPE_SPIDER_DECK = 21;
    public static final int TYPE_SPIDER_RECYCLE = 22;

    /**
     * An unknown type returns null, so callers must check. Both foundation types build a
     * FoundationStack and differ only in the movable flag: true for Solitaire, false for FreeCell.
     */
    public static CardStack create(Game game, int type, int index) {
        CardStack stack = null;
        switch (type) {
        case TYPE_SOLITAIRE_STACK:
            stack = new SolitaireStack();
            break;
        case TYPE_SOLITAIRE_FOUNDATION:
            stack = new FoundationStack(true);
            break;
        case TYPE_SOLITAIRE_DECK:
            stack = new DeckStack();
            break;
        case TYPE_SOLITAIRE_WASTE:
            stack = new WasteStack();
            break;
        case TYPE_FREECELL_CELL:
            stack = new CellStack();
            break;
        case TYPE_FREECELL_FOUNDATION:
            stack = new FoundationStack(false);
            break;
        case TYPE_FREECELL_STACK:
            stack = new FreecellStack();
            break;
        case TYPE_SPIDER_STACK:
            stack = new SpiderStack();
            break;
        case TYPE_SPIDER_DECK:
            stack = new SpiderDeckStack();
            break;
        case TYPE_SPIDER_RECYCLE:
            stack = new SpiderRecycleStack();
            break;
        }

        if (stack != null) {
            stack.index = index;
            stack.game = game;
        }

        return stack;
    }

    public int getIndex() {
        return index;
    }

    public Card top() {
        int size = cards.size();
        return size == 0 ? null : cards.get(size - 1);
    }

    public Iterator<Card> iterator() {
        return cards.iterator();
    }

    public Card getCard(int index) {
        return cards.get(index);
    }

    public int getCardCount() {
        return cards.size();
    }

    public int getVisibleCount() {
        return getCardCount();
    }

    public int getHiddenCount() {
        return 0;
    }

    /**
     * Default: only the top card can be picked up, and nothing from an empty stack.
     */
    public int getMovableCount() {
        return getCardCount() > 0 ? 1 : 0;
    }

    /**
     * Default refuses every drop; stacks that accept cards override this.
     */
    public boolean dropable(CardGroup cardGroup) {
        return false;
    }

    /**
     * The index is read before the append, so it equals the card's zero-based position; adding to
     * a stack of 4 cards gives index 4. setStack and setIndex keep the card's back-references in
     * step with this list.
     */
    public void add(Card card) {
        int index = cards.size();
        cards.add(card);
        card.setStack(this);
        card.setIndex(index);
    }

    /**
     * Cards are appended in the group's iteration order, so the group's last card becomes the new
     * top.
     */
    public void add(CardGroup cardGroup) {
        for (Card card : cardGroup) {
            add(card);
        }
    }

    public void addAndAnimate(CardGroup cardGroup, int mode) {
        add(cardGroup);
        animate(cardGroup, mode);
    }

    public void animate(CardGroup cardGroup, int mode) {
        for (Card card : cardGroup) {
            card.animate(mode);
        }
    }

    public void attachAll() {
        for (Card card : cards) {
            card.attach();
        }
    }

    /**
     * Pops the top card; on an empty stack cards.remove(-1) throws IndexOutOfBoundsException.
     */
    public Card remove() {
        return cards.remove(cards.size() - 1);
    }

    /**
     * Pops num cards by calling remove() each time, so an overriding remove updates its counters
     * for every card. A num of 0 or less removes nothing. This version always returns false.
     */
    public boolean remove(int num) {
        for (--num; num >= 0; --num) {
            remove();
        }
        return false;
    }

    public void clear() {
        cards.clear();
    }

    public void flip() {
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return game.getSizeManager().getCardWidth();
    }

    public float getHeight() {
        return game.getSizeManager().getCardHeight();
    }

    public void setMaxHeight(float maxHeight) {
    }

    public boolean contains(float x, float y) {
        return x >= this.x
                && y >= this.y
                && x < this.x + getWidth()
                && y < this.y + getHeight();
    }

    public int moveCount(float x, float y) {
        return 1;
    }

    /**
     * Wraps the top num cards, bottom to top, through subList, which throws if num exceeds the
     * card count. Each attached card has its position reset to the slot getCardPosition gives for
     * its index, so the lifted group starts where it was drawn.
     */
    public CardGroup getCardGroup(int num) {
        CardGroup cardGroup = CardGroup.create(game, cards
                .subList(cards.size() - num, cards.size()));
        for (Card card : cardGroup) {
            if (card.isAttached()) {
                card.setPosition(getCardPosition(card.getIndex()));
            }
        }
        return cardGroup;
    }

    /**
     * Same group as getCardGroup, but every card is detached, so this package's draw methods skip
     * it until attach is called.
     */
    public CardGroup detach(int num) {
        CardGroup cardGroup = getCardGroup(num);
        for (Card card : cardGroup) {
            card.detach();
        }
        return cardGroup;
    }

    /**
     * Overlap area between this stack's rectangle and r, or 0 when they don't overlap on either
     * axis. For example, a stack at (0,0) sized 66x98 and r from (50,90) to (120,200) gives 16 * 8
     * = 128. Fanned subclasses count their full height through getHeight.
     */
    public float intersectSize(RectF r) {
        float x1 = Math.max(x, r.left), x2 = Math
                .min(x + getWidth(), r.right);
        if (x1 >= x2) return 0;

        float y1 = Math.max(y, r.top), y2 = Math.min(y + getHeight(),
                r.bottom);
        if (y1 >= y2) return 0;

        return (x2 - x1) * (y2 - y1);
    }

    public PointF getCardPosition(int index) {
        return new PointF(x, y);
    }

    abstract public void draw(Canvas canvas);
}
