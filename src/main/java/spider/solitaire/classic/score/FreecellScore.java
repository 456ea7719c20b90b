package spider.solitaire.classic.score;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import spider.solitaire.classic.game.FreecellGame;
import spider.solitaire.classic.game.Move;

/**
 * <pre>
 * Freecell Scoring Rules 
 * Moving a card to a foundation pile scores 10.
 * Undoing a move to a foundation pile takes the 10 back; undoing any other move costs 5.
 * On completion a bonus of 1,000,000 / time(sec) plus 8000 - (moves - 52) x moves
 * (not below 0) is added.
 * </pre>
 */
public class FreecellScore extends Score {

    private static final long serialVersionUID = 1L;

    protected NonNegativeScore score = new NonNegativeScore();

    public int score() {
        return score.get();
    }

    public Score reset() {
        score.reset();
        return this;
    }

    /**
     * Cell: 0, 1, 2, 3 Foundation: 4, 5, 6, 7
     */
    protected boolean isFoundation(int index) {
        return FreecellGame.isFoundation(index);
    }

    public Score move(Move move) {
        if (isFoundation(move.to)) {
            score.inc(10);
        }
        return this;
    }

    public Score undo(Move move) {
        if (isFoundation(move.to)) {
            score.dec(10);
        } else
            score.dec(5);
        return this;
    }

    public Score bonus(int time, int moves) {
        // A zero or negative time counts as one second, so the division never fails; 50 seconds
        // gives 20,000.
        int timeBonus = 1000000 / (time <= 0 ? 1 : time);
        // For 60 moves this is 8000 - 8 x 60 = 7520; from 127 moves on the term goes negative and
        // is clamped to 0.
        int movesBonus = 8000 - ((moves - 52) * moves);
        if (movesBonus < 0)
            movesBonus = 0;
        score.inc(timeBonus + movesBonus);
        return this;
    }

    /**
     * Only the score value is written; readObject rebuilds the counter, and set clamps a negative
     * stored value to 0.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(score.get());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        score = new NonNegativeScore();
        score.set(in.readInt());
    }
}
