/*
 * A serializable snapshot of a game: its type, move count, score, time, card data and undo history
 * held as parallel arrays, and a game-specific StateExtra. Each game supplies and casts its own
 * extra subclass. Changing fields without a matching serialVersionUID change risks failures when
 * reading saved states.
 */
package spider.solitaire.classic.game;

import java.io.Serializable;

import spider.solitaire.classic.score.Score;

public class State implements Serializable {
    private static final long serialVersionUID = 7898260254198607888L;

    /**
     * Carries no data; it only gives SolitaireGame, SpiderGame and freecell games a common type
     * for their own fields.
     */
    public static class StateExtra implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    public static class SolitaireExtra extends StateExtra {
        private static final long serialVersionUID = 1L;
        public int flipCount;
        public boolean vegasMode;
        public int pass;
    }

    public static class SpiderExtra extends StateExtra {
        private static final long serialVersionUID = 1L;
        public int suits;
    }

    public static class FreecellExtra extends StateExtra {
        private static final long serialVersionUID = 1L;
        public int gameNum;
    }

    public int type;
    public int moves;
    public Score score;
    public int[] cardRanks;
    public int[] cardSuits;
    public boolean[] cardVisibles;
    public int[] deckCardRanks;
    public int[] deckCardSuits;
    public int[] cardCounts;
    public int[] undoCount;
    public int[] undoFrom;
    public int[] undoTo;
    public boolean[] undoFlip;
    public boolean[] undoContinuous;
    public long time;
    public StateExtra extra;
}
