/*
 * Plays FreeCell through the game screen. It checks numbered deals chosen from the menu's
 * select-game dialog, the rules for free cells and move size with their toast, cards going up to
 * the foundation on their own, that the shuffle deals each card exactly once, and which typed game
 * numbers the dialog accepts.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;

import static spider.solitaire.classic.game.FreecellGame.*;

public class FreecellTest extends Board {

    /**
     * Opens the menu from toolbar icon 4, picks its third item and types number. answerSelectGame
     * alone answers a select dialog that is already open, as it is after an error.
     */
    private void selectGame(String number) {
        toolbar(4);
        clickItem(2);
        answerSelectGame(number);
    }

    private void answerSelectGame(String number) {
        ((EditText) shadowOf(dialog()).getView()).setText(number);
        clickButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void numberedDealsCellsMoveLimitAndAutoMoves() {
        FreecellGame g = (FreecellGame) start(Game.FREECELL);
        selectGame("1");
        assertEquals("#1", g.getGameNumString());
        assertEquals("JD KD 2S 4C 3S 6D 6S", cards(STACK_0));
        assertEquals("5H 3H 3C 7S 7D 10C", cards(STACK_0 + 7));
        drag(STACK_0, 1, CELL_0);
        // Choosing the same number again deals the same layout again and empties the cell that the
        // earlier drag filled.
        selectGame("1");
        assertEquals("JD KD 2S 4C 3S 6D 6S", cards(STACK_0));
        assertEquals("", cards(CELL_0));

        // a cell takes one card
        drag(STACK_0, 1, CELL_0);
        // On the second drag CELL_0 is already full, so 6D stays and only 6S has moved.
        drag(STACK_0, 1, CELL_0);
        assertEquals("6S", cards(CELL_0));
        assertEquals("JD KD 2S 4C 3S 6D", cards(STACK_0));

        // (free cells + 1) x 2^(empty columns): with no free cell only one card moves
        put(CELL_0 + 1, "KC");
        put(CELL_0 + 2, "KH");
        put(CELL_3, "KS");
        put(STACK_0 + 1, "9S", "9H", "8C");
        put(STACK_0 + 2, "10C");
        drag(STACK_0 + 1, 2, STACK_0 + 2);
        assertEquals("9S 9H 8C", cards(STACK_0 + 1));
        assertEquals(activity.getString(spider.solitaire.classic.R.string.message_freecell_need_more_free_cells), toast());
        put(CELL_3);
        drag(STACK_0 + 1, 2, STACK_0 + 2);
        assertEquals("10C 9H 8C", cards(STACK_0 + 2));

        // an ace that comes free goes up by itself
        put(STACK_0 + 3, "AH", "QS");
        drag(STACK_0 + 3, 1, CELL_3);
        assertEquals("AH", cards(FOUNDATION_0));
        assertEquals("", cards(STACK_0 + 3));
    }

    @Test
    public void shuffleWithJavaRandomDealsEachCardOnce() {
        int[] deck = new FreecellShuffle(new FreecellShuffle.JavaRandom()).shuffle(7);
        // After sorting, the deal for game 7 must read exactly 0 to 51, so no card is lost or
        // repeated.
        java.util.Arrays.sort(deck);
        for (int i = 0; i < 52; i++) {
            assertEquals(i, deck[i]);
        }
    }

    @Test
    public void selectGameRefusesWhatIsNotAGameNumber() {
        FreecellGame g = (FreecellGame) start(Game.FREECELL);
        // Each bad answer brings up an error dialog. Its positive button reopens the select
        // dialog, which is checked by its title, so the next answer goes to that dialog.
        for (String bad : new String[] { "0", "", "abc", "1000001", "-5" }) {
            selectGame(bad);
            assertEquals(activity.getString(spider.solitaire.classic.R.string.select_freecell_error_message),
                    shadowOf(dialog()).getMessage().toString());
            clickButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(activity.getString(spider.solitaire.classic.R.string.select_freecell_title),
                    shadowOf(dialog()).getTitle().toString());
        }
        // 1000000 is accepted as the top number. -2 is also taken and flagged by isEasterEgg,
        // although -5 was refused above.
        answerSelectGame("1000000");
        assertEquals("#1000000", g.getGameNumString());
        selectGame("-2");
        assertEquals("#-2", g.getGameNumString());
        assertTrue(g.isEasterEgg());
    }
}
