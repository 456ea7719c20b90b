package spider.solitaire.classic.stack;

import android.graphics.Canvas;

import spider.solitaire.classic.game.Card;
import spider.solitaire.classic.game.CardGroup;

/**
 * <code>CellStack</code> represents the cell stack in the FreeCell games.<p>
 * 
 * It only can contains one card and always visible.
 * 
 *
 */
public class CellStack extends CardStack {

    public CellStack() {
    }

    public boolean dropable(CardGroup cardGroup) {
        // Takes exactly one card, and only into an empty cell.
        return cards.isEmpty() && cardGroup.size() == 1;
    }

    public void draw(Canvas canvas) {
        boolean drawed = false;
        if (!cards.isEmpty()) {
            // Only the first card is drawn, since a cell holds at most one.
            Card card = cards.get(0);
            if (card.isAttached()) {
                card.draw(canvas, x, y);
                drawed = true;
            }
        }
        // The empty-cell bitmap also shows while the only card is detached.
        if (!drawed) {
            canvas.drawBitmap(game.getBitmaps().getCardStack(), x, y, null);
        }
    }
}
