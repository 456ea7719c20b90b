/*
 * Spider's stock pile: nothing can be picked up, and one card back shows while the bottom card is
 * attached.
 */
package spider.solitaire.classic.stack;

import android.graphics.Canvas;

public class SpiderDeckStack extends CardStack {

    public int getMovableCount() {
        return 0;
    }

    public void draw(Canvas canvas) {
        if (getCardCount() > 0 && cards.get(0).isAttached()) {
            canvas.drawBitmap(game.getBitmaps().getCardBack(), x, y, null);
        }
    }
}
