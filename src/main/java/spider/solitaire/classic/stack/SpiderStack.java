/*
 * Spider tableau column. It reuses the hidden and visible layout of SolitaireStack, but only a
 * same-suit run of visible cards can move. The run length is cached with -1 meaning stale and
 * reset on every add, remove, clear and flip.
 */
package spider.solitaire.classic.stack;

import java.util.ListIterator;

import spider.solitaire.classic.game.Card;
import spider.solitaire.classic.game.CardGroup;

public class SpiderStack extends SolitaireStack {

    protected int movableCount;

    public SpiderStack() {
        invalidateMovableCount();
    }

    public int getMovableCount() {
        if (movableCount == -1) calcMovableCount();
        return movableCount;
    }
    
    protected void invalidateMovableCount() {
        movableCount = -1;
    }
    
    /**
     * Counts down from the top while each card beneath has the same suit and last.lessRank(card)
     * holds. The count is capped at the visible count, so face-down cards never join the run.
     */
    protected void calcMovableCount() {
        int num = 0;
        if (!cards.isEmpty()) {
            num = 1;
            int visibleCount = getVisibleCount();
            ListIterator<Card> it = cards.listIterator(cards.size());
            Card last = it.previous();
            for(; num < visibleCount && it.hasPrevious();) {
                Card card = it.previous();
                if (last.sameSuit(card) && last.lessRank(card)) {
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
     * Suit is ignored here: any group fits an empty column; otherwise only lessRank against the
     * top card matters.
     */
    public boolean dropable(CardGroup cardGroup) {
        Card card = cardGroup.getCard(0);
        if (cards.isEmpty()) {
            return true;
        } else {
            Card top = cards.get(cards.size() - 1);
            return card.lessRank(top);
        }
    }

    public void add(Card card) {
        super.add(card);
        invalidateMovableCount();
    }

    public Card remove() {
        Card card = super.remove();
        invalidateMovableCount();
        return card;
    }

    public void clear() {
        super.clear();
        invalidateMovableCount();
    }

    public void flip() {
        super.flip();
        invalidateMovableCount();
    }
}
