/*
 * Base class for moving one card from a start point to a target point. The start and target
 * coordinates are captured once, at construction, into plain floats. Each subclass advances the
 * card per frame in nextFrame and calls finish when done. AnimationManager drives these calls and
 * drops an animation once isFinished reports true.
 */
package spider.solitaire.classic.animation;

import android.graphics.Canvas;
import android.graphics.PointF;

import spider.solitaire.classic.Drawable;
import spider.solitaire.classic.game.Card;

public abstract class Animation implements Drawable {

    public static final int NONE = 0;
    public static final int LINEAR = 1;
    public static final int HINT = 2;

    protected Card card;
    protected float fromX;
    protected float fromY;
    protected float toX;
    protected float toY;

    protected boolean finished;

    public Animation(Card card, PointF from, PointF to) {
        this.card = card;
        this.fromX = from.x;
        this.fromY = from.y;
        this.toX = to.x;
        this.toY = to.y;
    }

    public abstract void nextFrame();

    /**
     * finished is set before attach on purpose. attach calls stopAnimation on a detached card, and
     * that call then sees a finished animation and leaves it in the list. Removal is left to the
     * manager's loop, which avoids changing the list while it is being iterated.
     */
    public void finish() {
        finished = true;
        card.setPosition(toX, toY);
        card.attach();
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void draw(Canvas canvas) {
        card.draw(canvas);
    }
}
