/*
 * Checks Spider's deck for each suit setting, the deal and its undo, the block on dealing while a
 * column is empty, and recycling of complete runs through to a win. The tests build columns with
 * put, act with taps, drags and toolbar buttons, and assert card counts, column contents and
 * score.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import spider.solitaire.classic.R;

import static spider.solitaire.classic.game.SpiderGame.*;

public class SpiderTest extends Board {

    /**
     * Twelve spades from king down to two; with one ace added it becomes a full run of 13.
     */
    private static final String RUN = "KS QS JS 10S 9S 8S 7S 6S 5S 4S 3S 2S";

    /**
     * A TreeSet keeps the suits sorted, so its toString can be compared as fixed text.
     */
    private Set<Integer> suits(Game g) {
        Set<Integer> suits = new TreeSet<Integer>();
        for (Card c : g.deck) {
            suits.add(c.getSuit());
        }
        return suits;
    }

    @Test
    public void suitsSetTheDeck() {
        set("spider_suits", 1);
        assertEquals("[0]", suits(start(Game.SPIDER)).toString());
        set("spider_suits", 2);
        assertEquals("[0, 1]", suits(start(Game.SPIDER)).toString());
        set("spider_suits", 4);
        SpiderGame g = (SpiderGame) start(Game.SPIDER);
        assertEquals("[0, 1, 2, 3]", suits(g).toString());
        assertEquals(4, g.getSuits());
        // With four suits the deck still has 104 cards, like the other settings.
        assertEquals(104, g.deck.size());
    }

    @Test
    public void dealUndoAndRestrictedDeal() {
        SpiderGame g = start(Game.SPIDER) instanceof SpiderGame ? (SpiderGame) game() : null;
        tap(DECK);
        // One deal moves ten cards, taking the deck from 50 to 40. Columns 0–3 go from 6 to 7 and
        // the rest from 5 to 6, which is 54 + 50 = 104 cards in all.
        assertEquals(40, g.stacks[DECK].getCardCount());
        for (int i = STACK_0; i <= STACK_9; i++) {
            assertEquals(i < 4 ? 7 : 6, g.stacks[i].getCardCount());
            assertTrue(g.stacks[i].top().isVisible());
        }
        toolbar(1);
        // Undo returns the ten cards to the deck and leaves only the old top card of each column
        // face up.
        assertEquals(50, g.stacks[DECK].getCardCount());
        assertEquals(5, g.stacks[STACK_9].getCardCount());
        assertTrue(g.stacks[STACK_9].top().isVisible());
        assertEquals(1, g.stacks[STACK_9].getVisibleCount());

        // An empty column blocks the deal and shows a message, while the deck stays at 50 until
        // restricted deal is turned off.
        put(STACK_0);
        tap(DECK);
        assertEquals(50, g.stacks[DECK].getCardCount());
        assertEquals(activity.getString(R.string.message_spider_restricted_deal), toast());
        set("spider_restricted_deal", false);
        tap(DECK);
        assertEquals(40, g.stacks[DECK].getCardCount());
    }

    @Test
    public void aFullRunIsRecycledAndAllRecycledWins() {
        SpiderGame g = (SpiderGame) start(Game.SPIDER);
        // "~" marks a face-down card, so this 5H sits hidden under the run and is turned up once
        // the run is recycled.
        put(STACK_0, ("~5H " + RUN).split(" "));
        put(STACK_0 + 1, "AS");
        drag(STACK_0 + 1, 1, STACK_0);
        idleFor(500);
        assertEquals("5H", cards(STACK_0));
        assertEquals(13, g.stacks[RECYCLE].getCardCount());
        assertEquals(599, g.getScore());
        toolbar(1);
        assertEquals("AS", cards(STACK_0 + 1));
        assertEquals("~5H " + RUN, cards(STACK_0));
        // After the undo the score is 498, not the 599 it had before.
        assertEquals(500 - 2, g.getScore());

        // 91 recycled cards are seven runs of 13; with the next run that makes all 104, so the
        // game counts as won.
        String[] recycled = new String[91];
        for (int i = 0; i < 91; i++) {
            recycled[i] = "AS";
        }
        put(RECYCLE, recycled);
        drag(STACK_0 + 1, 1, STACK_0);
        idleFor(500);
        assertTrue(g.isCompleted());
        assertEquals(activity.getString(R.string.rate_title), shadowTitle());
    }

    /**
     * Reads the title of the dialog returned by dialog(); after a win this is the rating prompt.
     */
    private static String shadowTitle() {
        return org.robolectric.Shadows.shadowOf(dialog()).getTitle().toString();
    }
}
