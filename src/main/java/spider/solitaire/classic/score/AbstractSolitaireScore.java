/*
 * Sorts a pile index into one of four categories, which the subclasses compare to decide what a
 * move scores.
 */
package spider.solitaire.classic.score;

import spider.solitaire.classic.game.SolitaireGame;

/**
 * Utility type definition and methods for SolitaireScore.
 */
public abstract class AbstractSolitaireScore extends Score {

    private static final long serialVersionUID = 1L;

    protected static final int Recycle = 0, Waste = 1, Foundation = 2, Tableau = 3, Unknown = -1;

    protected int type(int index) {
        // Checks run in a fixed order, so the first matching predicate wins, and an index matching
        // none yields Unknown.
        return SolitaireGame.isStack(index) ? Tableau : 
            SolitaireGame.isFoundation(index) ? Foundation : 
                SolitaireGame.isWaste(index) ? Waste :
                    SolitaireGame.isDeck(index) ? Recycle : Unknown;
    }
}
