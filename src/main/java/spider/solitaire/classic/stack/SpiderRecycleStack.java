/*
 * Collects completed Spider runs. Each block of Card.RANKS cards shares one slot, and slots step
 * by the size manager's recycle offsets. The pile ignores touches and offers no movable cards.
 */
package spider.solitaire.classic.stack;

import android.graphics.Canvas;
import android.graphics.PointF;

import spider.solitaire.classic.game.Card;
import spider.solitaire.classic.size.SpiderSizeManager;

public class SpiderRecycleStack extends CardStack {

    @Override
    public PointF getCardPosition(int index) {
        // Integer division maps indices 0 to RANKS-1 to slot 0, the next RANKS indices to slot 1
        // one offset further, and so on.
        index /= Card.RANKS;
        SpiderSizeManager sm = (SpiderSizeManager)game.getSizeManager();
        return new PointF(x + sm.getRecycleCardOffsetX() * index,
                y + sm.getRecycleCardOffsetY() * index);
    }

    // returns 0 always
    public int getMovableCount() {
        return 0;
    }

    public boolean contains(float x, float y) {
        return false;
    }

    public void draw(Canvas canvas) {
        SpiderSizeManager sm = (SpiderSizeManager)game.getSizeManager();
        int offsetX = sm.getRecycleCardOffsetX();
        int offsetY = sm.getRecycleCardOffsetY();
        float x = this.x, y = this.y;

        // Draws one suit image per block, taken from the block's first card; the slot position
        // advances even when that card is detached.
        for (int i = 0; i < cards.size(); i += Card.RANKS) {
            Card card = cards.get(i);
            if (card.isAttached()) {
                canvas.drawBitmap(game.getBitmaps().getSpider(card.getSuit()),
                        x, y, null);
            }
            x += offsetX;
            y += offsetY;
        }
    }
}
