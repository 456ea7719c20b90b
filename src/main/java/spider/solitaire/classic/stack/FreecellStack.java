/*
 * FreeCell tableau column that fans every card face up and narrows the gap between cards so the
 * column fits within the height given to setMaxHeight. It caches two values, using -1 to mean
 * stale: the length of the movable run and the visible spacing. Every add, remove, clear and
 * height change marks both stale, and the getters recompute them on demand. This laziness lets the
 * constructor run before create assigns game, which the recomputation reads.
 */
package spider.solitaire.classic.stack;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.FloatMath;

import java.util.ListIterator;

import spider.solitaire.classic.game.Card;
import spider.solitaire.classic.game.CardGroup;
import spider.solitaire.classic.size.SizeManager;

/**
 * <code>FreecellStack</code> represents the stacks in the FreeCell games.<p>
 * 
 * In those game, cards on the stack are always visible.
 */
public class FreecellStack extends CardStack {

    protected int movableCount;

    public FreecellStack() {
        invalidateMovableCount();
        invalidateVisibleSpacing();
    }

    public int getMovableCount() {
        if (movableCount == -1) recalcMovableCount();
        return movableCount;
    }
    
    protected void invalidateMovableCount() {
        movableCount = -1;
    }
    
    /**
     * Counts the run on top of the column. Starting from the top card, each card beneath extends
     * the run while the upper card differs in color and last.lessRank(card) holds; the first
     * mismatch ends the count. An empty column gives 0 and a single card gives 1.
     */
    protected void recalcMovableCount() {
        int num = 0;
        if (!cards.isEmpty()) {
            num = 1;
            ListIterator<Card> it = cards.listIterator(cards.size());
            Card last = it.previous();
            for (; it.hasPrevious();) {
                Card card = it.previous();
                if (last.diffColor(card) && last.lessRank(card)) {
                    ++num;
                    last = card;
                } else {
                    break;
                }
            }
        }
        movableCount = num;
    }
    
    /**
     * Only the group's first card is tested against the top card, needing opposite color and
     * lessRank; an empty column accepts any group.
     */
    public boolean dropable(CardGroup cardGroup) {
        Card card = cardGroup.getCard(0);
        if (!cards.isEmpty()) {
            Card top = cards.get(cards.size() - 1);
            return card.diffColor(top) && card.lessRank(top);
        }
        return true;
    }

    public void add(Card card) {
        super.add(card);
        invalidateMovableCount();
        invalidateVisibleSpacing();
    }

    public Card remove() {
        Card card = super.remove();
        invalidateMovableCount();
        invalidateVisibleSpacing();
        return card;
    }

    public void clear() {
        super.clear();
        invalidateMovableCount();
        invalidateVisibleSpacing();
    }

    // **************************************************
    // *** things need to deal with for dynamic layout
    // *** * visible spacing
    // *** * size
    // **************************************************
    protected float maxHeight;
    protected float visibleSpacing;

    /**
     * One full card height plus one visible gap per further card: 5 cards at spacing 30 with card
     * height 98 give 4 * 30 + 98 = 218.
     */
    public float getHeight() {
        SizeManager sm = game.getSizeManager();
        return getCardCount() == 0 ? sm.getCardHeight()
                : (getCardCount() - 1) * getVisibleSpacing()
                        + sm.getCardHeight();
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        invalidateVisibleSpacing();
    }

    protected void invalidateVisibleSpacing() {
        visibleSpacing = -1;
    }
    
    /**
     * Spacing that fits every card: (maxHeight - card height) / (count - 1), floored and capped at
     * the default. For example, maxHeight 400, card 98 and 9 cards give 302 / 8 = 37.75, floored
     * to 37, then capped to a default of 30. With 0 or 1 card the default is used directly, which
     * avoids dividing by zero.
     */
    protected void recalcVisibleSpacing() {
        float dvs = game.getSizeManager().getCardVisibleSpacing();
        // visble spacing is depended on the max height and number
        // of visible cards
        int vc = getVisibleCount();
        if (vc <= 1) {
            visibleSpacing = dvs;
        } else {
            float vs = (maxHeight - game.getSizeManager().getCardHeight())
                        / (vc - 1);
            visibleSpacing = Math.min(FloatMath.floor(vs), dvs);
        }
    }

    public float getVisibleSpacing() {
        if (visibleSpacing < 0) recalcVisibleSpacing();
        return visibleSpacing;
    }

    /**
     * h is the distance from the touch up to the column's bottom edge. A touch within one card
     * height of that edge picks 1 card; higher touches add one card per visible gap, rounded up.
     * With spacing 30, card height 98 and h = 150, the result is ceil(52 / 30) + 1 = 3.
     */
    public int moveCount(float x, float y) {
        float h, bh;
        h = this.y + getHeight() - y;
        bh = game.getSizeManager().getCardHeight();
        return h <= bh ? 1 : (int) FloatMath.ceil((h - bh) / getVisibleSpacing()) + 1;
    }

    public PointF getCardPosition(int index) {
        return new PointF(x, y + index * getVisibleSpacing());
    }

    public void draw(Canvas canvas) {
        boolean drawed = false;
        if (!cards.isEmpty()) {
            float y = this.y;
            for (Card card : cards) {
                if (card.isAttached()) {
                    card.draw(canvas, x, y);
                    drawed = true;
                }
                // y advances for every card, attached or not, so detached cards leave gaps and the
                // rest keep their places.
                y += getVisibleSpacing();
            }
        }
        // The empty-slot image shows whenever nothing was drawn, including when every card is
        // detached.
        if (!drawed) {
            canvas.drawBitmap(game.getBitmaps().getCardStack(), x, y, null);
        }
    }
}
