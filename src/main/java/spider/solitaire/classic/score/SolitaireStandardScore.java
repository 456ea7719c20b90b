package spider.solitaire.classic.score;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import spider.solitaire.classic.game.Move;

/**
 * <pre>
 * Klondike Scoring Rules
 * Action  Points 
 * Flip card in tableau  5 
 * Move card from waste pile to tableau 5 
 * Move card from waste pile to Ace pile  10 
 * Recycle waste pile when flipping one card  -100 
 * Move card from tableau to Ace pile 10 
 * Move card from Ace pile to tableau  -15 
 * </pre>
 */
public class SolitaireStandardScore extends AbstractSolitaireScore {

    private static final long serialVersionUID = 1L;

    protected NonNegativeScore score;
    protected int flipCount;

    /**
     * @param flipCount  How many cards will be flipped each time you use the stock.
     */
    public SolitaireStandardScore(int flipCount) {
        this.flipCount = flipCount;
        score = new NonNegativeScore();
    }

    public int score() {
        return score.get();
    }

    public synchronized Score reset() {
        score.reset();
        return this;
    }

    public Score move(Move move) {
        int from = type(move.from);
        int to = type(move.to);
        if (from == Waste) {
            if (to == Tableau)
                score.inc(5);
            else if (to == Foundation)
                score.inc(10);
            else if (to == Recycle && flipCount == 1) {
                // The recycle penalty applies only in flip-one play; with any other flipCount
                // recycling is free.
                score.dec(100);
            }
        } else if (from == Tableau) {
            if (to == Foundation)
                score.inc(10);
            // A flip is scored on its own check, not an else, so a tableau move to a foundation
            // that also turns a card earns 15.
            if (move.flip)
                score.inc(5);
        } else if (from == Foundation) {
            if (to == Tableau)
                score.dec(15);
        }
        return this;
    }

    public Score undo(Move move) {
        int from = type(move.from);
        int to = type(move.to);
        if (from == Waste) {
            if (to == Tableau)
                score.dec(5);
            else if (to == Foundation)
                score.dec(10);
            else if (to == Recycle && flipCount == 1 && score.get() > 0)
                score.inc(100);
        } else if (from == Tableau) {
            if (to == Foundation)
                score.dec(10);
            if (move.flip)
                score.dec(5);
        } else if (from == Foundation) {
            if (to == Tableau)
                score.inc(15);
        }
        return this;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(flipCount);
        out.writeInt(score.get());
    }

    /**
     * Fields are read in the same order writeObject wrote them, flipCount first and then the
     * score.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        flipCount = in.readInt();
        score = new NonNegativeScore();
        score.set(in.readInt());
    }
}
