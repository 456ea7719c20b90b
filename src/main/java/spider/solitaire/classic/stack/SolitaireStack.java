/*
 * Solitaire tableau column with face-down cards beneath face-up ones. hiddenCount tracks the
 * face-down cards, and every face-up card counts as movable. Layout packs hidden cards at the
 * fixed hidden spacing and spreads visible ones at a spacing that is cached and recomputed lazily
 * from setMaxHeight's limit after any add, remove or clear. add, remove, clear and flip each
 * adjust hiddenCount, so cards must change only through them.
 */
package spider.solitaire.classic.stack;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.FloatMath;

import spider.solitaire.classic.game.Card;
import spider.solitaire.classic.game.CardGroup;
import spider.solitaire.classic.size.SizeManager;

/**
 * <code>SolitaireStack</code> represents the stacks in the Solitaire games.
 * 
 *
 */
public class SolitaireStack extends CardStack {

    /**
     * Layout places the first hiddenCount cards at hidden spacing, so face-down cards are expected
     * at the bottom.
     */
    protected int hiddenCount;

    public SolitaireStack() {
        hiddenCount = 0;
        invalidateVisibleSpacing();
    }

    public int getVisibleCount() {
        return cards.size() - hiddenCount;
    }

    public int getHiddenCount() {
        return hiddenCount;
    }

    public int getMovableCount() {
        return getVisibleCount();
    }

    /**
     * An empty column takes only a group starting with a king; otherwise the group's first card
     * needs the other color and lessRank against the top card.
     */
    public boolean dropable(CardGroup cardGroup) {
        Card card = cardGroup.getCard(0);
        if (cards.isEmpty()) {
            return card.getRank() == Card.KING;
        } else {
            Card top = cards.get(cards.size() - 1);
            return card.diffColor(top) && card.lessRank(top);
        }
    }

    public void add(Card card) {
        super.add(card);
        if (!card.isVisible()) {
            ++hiddenCount;
        }
        invalidateVisibleSpacing();
    }

    public Card remove() {
        Card card = super.remove();
        if (!card.isVisible()) {
            --hiddenCount;
        }
        invalidateVisibleSpacing();
        return card;
    }

    /**
     * Returns true when only face-down cards remain and there is at least one, meaning the new top
     * is still face down. For example, 2 hidden cards under 1 visible card, then remove(1),
     * returns true.
     */
    public boolean remove(int num) {
        super.remove(num);
        return hiddenCount == cards.size() && hiddenCount > 0;
    }

    public void clear() {
        super.clear();
        hiddenCount = 0;
        invalidateVisibleSpacing();
    }

    /**
     * Turns the top card and moves hiddenCount one step in the matching direction; an empty column
     * is left alone.
     */
    public void flip() {
        if (!cards.isEmpty()) {
            Card card = cards.get(cards.size() - 1);
            card.flip();
            if (card.isVisible()) {
                --hiddenCount;
            } else {
                ++hiddenCount;
            }
        }
    }

    // **************************************************
    // *** things need to deal with for dynamic layout
    // *** * visible spacing
    // *** * hidden space
    // *** * size
    // **************************************************
    protected float maxHeight;
    protected float visibleSpacing;

    /**
     * For example, 3 hidden cards at 8, 4 visible cards at 30 and card height 98 give 3 * 8 + 3 *
     * 30 + 98 = 212.
     */
    public float getHeight() {
        SizeManager sm = game.getSizeManager();
        int cardCount = getCardCount();
        return cardCount == 0 ? sm.getCardHeight() : hiddenCount
                * getHiddenSpacing() + (cardCount - hiddenCount - 1)
                * getVisibleSpacing()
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
     * Hidden offsets are subtracted before dividing, and the result is not floored. For example,
     * maxHeight 200, 3 hidden cards at 8, 5 visible cards and card height 98 give (200 - 24 - 98)
     * / 4 = 19.5; that is below a default of 30, so 19.5 is used.
     */
    protected void calcVisibleSpacing() {

        float dvs = game.getSizeManager().getCardVisibleSpacing();
        // visble spacing is depended on the max height and number
        // of visible cards
        int vc = getVisibleCount();
        if (vc <= 1) {
            visibleSpacing = dvs;
        } else {
            float vs = (maxHeight - getHiddenCount() * getHiddenSpacing() 
                            - game.getSizeManager().getCardHeight())
                        / (vc - 1);
            visibleSpacing = Math.min(vs, dvs);
        }
    }

    public float getVisibleSpacing() {
        if (visibleSpacing < 0) calcVisibleSpacing();
        return visibleSpacing;
    }

    public float getHiddenSpacing() {
        return game.getSizeManager().getCardHiddenSpacing();
    }

    /**
     * Same rule as the FreeCell column, stepping by visible spacing over the whole distance from
     * the bottom edge.
     */
    public int moveCount(float x, float y) {
        float h, bh;
        h = this.y + getHeight() - y;
        bh = game.getSizeManager().getCardHeight();
        return h <= bh ? 1 : (int) FloatMath.ceil((h - bh) / getVisibleSpacing()) + 1;
    }

    /**
     * Indices up to hiddenCount step by hidden spacing, and later ones add visible gaps on top of
     * that; index == hiddenCount gives the same y either way. With 3 hidden cards at 8 and visible
     * spacing 30, index 5 lands at y + 24 + 2 * 30 = y + 84.
     */
    public PointF getCardPosition(int index) {
        float y;
        if (index <= hiddenCount) {
            y = this.y + index * getHiddenSpacing();
        } else {
            y = this.y + hiddenCount * getHiddenSpacing()
                    + (index - hiddenCount) * getVisibleSpacing();
        }
        return new PointF(x, y);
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
                // The gap after each card follows that card's face: hidden spacing when it is face
                // down, visible spacing when it is face up.
                y += card.isVisible() ? getVisibleSpacing() : getHiddenSpacing();
            }
        }
        if (!drawed) {
            canvas.drawBitmap(game.getBitmaps().getCardStack(), x, y, null);
        }
    }
}
