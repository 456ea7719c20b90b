package spider.solitaire.classic.score;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import spider.solitaire.classic.game.Move;
import spider.solitaire.classic.game.SpiderGame;

/**
 * <pre>
 * Spider Scoring Rules 
 * 500 points initial  
 * Lose 1 for every move, except dealing from the stock
 * Lose 1 for every undo
 * Card to completed suit  100
 * </pre>
 */
public class SpiderScore extends Score {

    private static final long serialVersionUID = 1L;

    protected int score;

    public int score() {
        return score;
    }

    public Score reset() {
        score = 500;
        return this;
    }

    public Score move(Move move) {
        // Index 11 receives completed suits; a move from index 10, the stock deal, costs nothing.
        if (move.to == SpiderGame.RECYCLE) {
            score += 100;
        } else if (move.from != SpiderGame.DECK)
            --score;
        return this;
    }

    public Score undo(Move move) {
        if (move.to == SpiderGame.RECYCLE) {
            score -= 100;
        } else if (!move.continuous)
            --score;
        return this;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(score);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        score = in.readInt();
    }
}
