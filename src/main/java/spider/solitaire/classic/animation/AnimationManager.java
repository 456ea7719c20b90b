/*
 * Owns every running card animation, advances them on a fixed 20 ms tick, and draws them. A card
 * gets an animation through animate, which marks the card as detached and keeps a link to the
 * animation. update turns wall-clock time into nextFrame calls. Each nextFrame removes animations
 * that have just finished, and finish jumps all of them to their targets at once. The list's own
 * lock guards every add, remove and iteration, including the one in draw.
 */
package spider.solitaire.classic.animation;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import spider.solitaire.classic.Drawable;
import spider.solitaire.classic.game.Card;

public class AnimationManager implements Drawable {

    private long lastStamp = -1;
    private long delta = 0;

    private List<Animation> animations = new LinkedList<Animation>();

    /**
     * A new request replaces any animation the card already has, so a card never runs two. Mode
     * NONE, or any other unknown value, creates no animation: the card jumps to its target and is
     * attached.
     */
    public void animate(Card card, PointF to, int mode) {
        if (card.getAnimation() != null) {
            remove(card.getAnimation());
            card.setAnimation(null);
        }
        Animation animation = null;
        switch (mode) {
            case Animation.LINEAR:
                animation = linear(card, to);
                break;
            case Animation.HINT:
                animation = hint(card, to);
                break;
        }
        if (animation != null) {
            card.detach();
            card.setAnimation(animation);
            add(animation);
        } else {
            card.setPosition(to);
            card.attach();
        }
    }

    public void stopAnimation(Card card) {
        Animation a = card.getAnimation();
        if (a != null && !a.isFinished()) {
            remove(a);
            card.setAnimation(null);
        }
    }

    private Animation linear(Card card, PointF to) {
        return new LinearAnimation(card, card.getPosition(), to);
    }

    public Animation hint(Card card, PointF to) {
        return new HintAnimation(card, card.getPosition(), to);
    }

    private void add(Animation animation) {
        synchronized (animations) {
            animations.add(animation);
        }
    }

    private void remove(Animation animation) {
        synchronized (animations) {
            animations.remove(animation);
        }
    }

    /**
     * This runs under the list's lock because Animation.nextFrame may call finish and then
     * Card.attach. The iterator's remove is the only thing that takes finished animations out
     * here.
     */
    public void nextFrame() {
        synchronized (animations) {
            Iterator<Animation> it = animations.iterator();
            while (it.hasNext()) {
                Animation animation = it.next();
                animation.nextFrame();
                if (animation.isFinished()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * On the first call, lastStamp is -1, so no time is counted and the call only records the
     * stamp. Example: 45 ms later, d = 45, two frames run, and delta = 5. If the list empties
     * after one frame of a 65 ms gap, d = 45 and delta = 45 % 20 = 5, so whole frames left over
     * are dropped.
     */
    public void update() {
        long stamp = System.currentTimeMillis();
        long d = delta;
        if (lastStamp != -1) {
            d += stamp - lastStamp;
        }
        lastStamp = stamp;
        // advance one frame per elapsed 20 ms, carrying the remainder over
        while (d >= 20 && !hasFinished()) {
            nextFrame();
            d -= 20;
        }
        delta = d % 20;
    }

    /**
     * Each animation snaps its card to the target and attaches it. The list is cleared here, not
     * by stopAnimation, because each animation is already marked finished.
     */
    public void finish() {
        synchronized (animations) {
            for (Animation a : animations) {
                a.finish();
            }
            animations.clear();
        }
    }

    public boolean hasFinished() {
        return animations.isEmpty();
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (animations) {
            for (Animation animation : animations) {
                if (!animation.isFinished()) {
                    animation.draw(canvas);
                }
            }
        }
    }
}
