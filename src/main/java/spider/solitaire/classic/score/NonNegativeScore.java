/*
 * Integer counter used by the score classes, where set and dec clamp any result below zero to
 * zero.
 */
package spider.solitaire.classic.score;

/**
 * Non-negative score counter.
 */
public class NonNegativeScore {

    protected int score;

    public int get() {
        return score;
    }

    public void set(int s) {
        score = s;
        if (score < 0)
            score = 0;
    }

    public void inc(int s) {
        score += s;
    }

    public void dec(int s) {
        score -= s;
        // Example: with score 3, dec(5) gives -2, which is clamped to 0.
        if (score < 0)
            score = 0;
    }

    public void reset() {
        score = 0;
    }
}
