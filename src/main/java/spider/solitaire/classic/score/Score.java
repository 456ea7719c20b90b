/*
 * Scoring contract where subclasses must supply score and reset, while move, undo, time and bonus
 * default to no-ops returning this so calls can be chained.
 */
package spider.solitaire.classic.score;

import java.io.Serializable;

import spider.solitaire.classic.game.Move;

/**
 * Base for all specific score systems.
 */
public abstract class Score implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract int score();
    public abstract Score reset();
    public Score move(Move move) {return this;}
    public Score undo(Move move) {return this;}
    public Score time(int t) {return this;}
    public Score bonus(int time, int moves) {return this;}
}
