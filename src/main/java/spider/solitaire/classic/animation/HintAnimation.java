/*
 * Points to a card by moving it toward a target, framed by its hint border. The movement is split
 * into three phases counted in nextFrame calls. First there are 10 idle frames, then 20 moving
 * frames, then a pause that ends on the 26th further call. That is 56 calls in all, about 1.1 s at
 * the manager's 20 ms tick. finish then leaves the card at the target.
 */
package spider.solitaire.classic.animation;

import android.graphics.Canvas;
import android.graphics.PointF;

import spider.solitaire.classic.game.Card;

public class HintAnimation extends Animation {

    private static final int FRAMES = 20;
    private static final int PRE_DELAYS = 10;
    private static final int POST_DELAYS = 25;

    private float distX;
    private float distY;

    private int preDelay;
    private int frame;
    private int postDelay;

    /**
     * Example: moving from x = 0 to x = 200 gives distX = 10 per frame. Frame 20 then lands
     * exactly on 200.
     */
    public HintAnimation(Card card, PointF from, PointF to) {
        super(card, from, to);
        this.distX = (toX - fromX) / FRAMES;
        this.distY = (toY - fromY) / FRAMES;
        this.preDelay = 0;
        this.frame = 0;
        this.postDelay = 0;
    }

    public void nextFrame() {
        if (preDelay < PRE_DELAYS) {
            ++preDelay;
            return;
        }
        if (frame < FRAMES) {
            ++frame;
            card.setPosition(fromX + distX * frame, fromY + distY * frame);
        } else {
            ++postDelay;
            // The check is > and not >=, so 26 post-delay calls pass before finish runs.
            if (postDelay > POST_DELAYS) {
                finish();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        card.drawForHint(canvas);
	}
}
