/*
 * Slides a card in a straight line to its target in 10 equal steps, one step per nextFrame call.
 */
package spider.solitaire.classic.animation;

import android.graphics.PointF;

import spider.solitaire.classic.game.Card;

public class LinearAnimation extends Animation {

    private static final int FRAMES = 10;

    private float distX;
    private float distY;

    private int frame;

    public LinearAnimation(Card card, PointF from, PointF to) {
        super(card, from, to);
        this.distX = (toX - fromX) / FRAMES;
        this.distY = (toY - fromY) / FRAMES;
        this.frame = 0;
    }

    /**
     * Example: going from x = 0 to x = 100, calls 1–10 set x to 10, 20, … 100. Call 11 runs
     * finish, which snaps the card to exactly 100 and removes any float drift.
     */
    public void nextFrame() {
        ++frame;
        if (frame > FRAMES) {
            finish();
            return;
        }
        card.setPosition(fromX + distX * frame, fromY + distY * frame);
    }
}
