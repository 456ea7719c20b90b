package spider.solitaire.classic.score;

/**
 * Utility type definition and methods for SolitaireScore.
 */
public abstract class AbstractSolitaireScore extends Score {

    private static final long serialVersionUID = 1L;

    protected static final int Recycle = 0, Waste = 1, Foundation = 2, Tableau = 3, Unknown = -1;

    /**
     * Maps a pile index to its scoring kind: 0-6 tableau, 7-10 foundation, 11 recycle, 12 waste;
     * any other index is Unknown and scores nothing.
     */
    protected int type(int index) {
        return index >= 0 && index <= 6 ? Tableau : 
            index >= 7 && index <= 10 ? Foundation : 
                index == 12 ? Waste :
                    index == 11 ? Recycle : Unknown;
    }
}
