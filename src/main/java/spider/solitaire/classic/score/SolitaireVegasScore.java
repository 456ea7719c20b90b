package spider.solitaire.classic.score;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import spider.solitaire.classic.game.Move;

/**
 * <pre>
 * Klondike Scoring Rules 
 * 
 * Vegas Scoring Rules 
 * With Vegas scoring, you buy the deal for $52 first.
 * Each card moved to an Ace pile gets $5; each card moved off an Ace pile loses $5.
 * </pre>
 */
public class SolitaireVegasScore extends AbstractSolitaireScore {

    private static final long serialVersionUID = 1L;

    public final static int INIT_SCORE = -52;

    protected int score;

    public int score() {
        return score;
    }

    @Override
    public Score reset() {
        // Reset starts at -52, the price of the deal, so finishing needs more than ten foundation
        // cards to show a gain.
        score = INIT_SCORE;
        return this;
    }

    @Override
    public Score move(Move move) {
        move(move.from, move.to);
        return this;
    }

    @Override
    public Score undo(Move move) {
        // An undo replays the move with ends swapped, so it reverses exactly the 5 the move gained
        // or lost.
        move(move.to, move.from);
        return this;
    }

    protected void move(int fromIndex, int toIndex) {
        int from = type(fromIndex);
        int to = type(toIndex);
        // Moves from one foundation to another score nothing, because only crossing in or out of
        // the foundations counts.
        if (from != Foundation && to == Foundation) {
            score += 5;
        } else if (from == Foundation && to != Foundation) {
            score -= 5;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(score);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        score = in.readInt();
    }
}
