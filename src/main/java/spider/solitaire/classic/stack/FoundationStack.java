package spider.solitaire.classic.stack;

import android.graphics.Canvas;

import java.util.ListIterator;

import spider.solitaire.classic.game.Card;
import spider.solitaire.classic.game.CardGroup;

/**
 * <code>FoundationStack</code> remains the foundation stacks in the games.<p>
 * 
 * A foundation stack can only contains cards that is the same suits and
 * increasing in order. It is immovable in FreeCell.
 */
public class FoundationStack extends CardStack {

    boolean movable;

    public FoundationStack(boolean movable) {
        this.movable = movable;
    }

    /**
     * When not movable, no card can ever be taken off.
     */
    public int getMovableCount() {
        return movable ? super.getMovableCount() : 0;
    }

    public boolean dropable(CardGroup cardGroup) {
        if (cardGroup.size() == 1) {
            Card card = cardGroup.getCard(0);
            if (cards.isEmpty()) {
                // An empty foundation accepts only an ace (rank 1).
                return card.getRank() == Card.ACE;
            } else {
                Card top = cards.get(cards.size() - 1);
                return top.sameSuit(card) && top.lessRank(card);

            }
        }
        return false;
    }

    public void draw(Canvas canvas) {
        boolean drawed = false;
        // Draws only the topmost attached card, so a card being dragged reveals the one below.
        for (ListIterator<Card> it = cards.listIterator(cards.size()); it
                .hasPrevious();) {
            Card card = it.previous();
            if (card.isAttached()) {
                card.draw(canvas, x, y);
                drawed = true;
                break;
            }
        }
        if (!drawed) {
            canvas.drawBitmap(game.getBitmaps().getFoundationStack(), x, y, null);
        }
    }
}
