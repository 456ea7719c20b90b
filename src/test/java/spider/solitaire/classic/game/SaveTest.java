/*
 * Tests what a game leaves behind when its activity is torn down and what the next activity
 * restores. This covers the save file for each game, the board, the options in force when the game
 * was saved, moves, score, time and undo history. It also covers the cases where no file is kept
 * or an unreadable one is ignored.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class SaveTest extends Board {

    /**
     * A snapshot of the whole board, one line per stack, compared before leaving and after
     * starting again.
     */
    private String board() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < game().stacks.length; i++) {
            b.append(i).append(": ").append(cards(i)).append('\n');
        }
        return b.toString();
    }

    private void leave() {
        // The activity is paused, stopped and destroyed in that order; the save files are checked
        // only after this.
        controller.pause().stop().destroy();
    }

    private static boolean saved(String name) {
        return RuntimeEnvironment.getApplication().getFileStreamPath(name).exists();
    }

    @Test
    public void klondikeResumesWithItsOwnModeAndHistory() {
        set("draw_three", true);
        set("vegas_mode", true);
        start(Game.SOLITAIRE);
        for (int i = 0; i < 9; i++) {
            tap(SolitaireGame.DECK);
        }
        game().watch.setMillis(65_000);
        String board = board();
        int score = game().getScore();
        leave();
        // Nine deck taps and 65 seconds on the clock go into the save along with the board.
        assertTrue(saved("soliatire.dat"));

        set("draw_three", false);
        set("vegas_mode", false);
        SolitaireGame g = (SolitaireGame) start(Game.SOLITAIRE);
        assertEquals(board, board());
        assertTrue(g.isDrawThree());
        assertTrue(g.isVegasMode());
        assertEquals(9, g.getMoves());
        assertEquals(score, g.getScore());
        assertEquals(65, g.getTime());
        // Undo takes back the ninth tap, the turn-over, which puts all 24 cards back on the waste.
        toolbar(1);
        assertEquals(24, g.stacks[SolitaireGame.WASTE].getCardCount());
        // the turn-over taken back, two more are allowed in Vegas draw three
        for (int i = 0; i < 19; i++) {
            tap(SolitaireGame.DECK);
        }
        assertEquals(0, g.stacks[SolitaireGame.DECK].getCardCount());
        tap(SolitaireGame.DECK);
        assertEquals(0, g.stacks[SolitaireGame.DECK].getCardCount());
    }

    @Test
    public void freecellAndSpiderResume() {
        start(Game.FREECELL);
        toolbar(4);
        clickItem(2);
        ((EditText) shadowOf(dialog()).getView()).setText("5");
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // FreeCell deal 5 with one card in a cell must come back as #5 with the same board.
        drag(FreecellGame.STACK_0, 1, FreecellGame.CELL_0);
        String board = board();
        leave();
        FreecellGame f = (FreecellGame) start(Game.FREECELL);
        assertEquals("#5", f.getGameNumString());
        assertEquals(board, board());

        set("spider_suits", 1);
        start(Game.SPIDER);
        tap(SpiderGame.DECK);
        board = board();
        leave();
        set("spider_suits", 4);
        SpiderGame s = (SpiderGame) start(Game.SPIDER);
        assertEquals(1, s.getSuits());
        assertEquals(board, board());
        toolbar(1);
        assertEquals(50, s.stacks[SpiderGame.DECK].getCardCount());
    }

    @Test
    public void untouchedFinishedAndUnreadableSaves() throws Exception {
        start(Game.SPIDER);
        String board = board();
        // With saveInstanceState in the teardown, an untouched game still leaves spider.dat, and
        // the next start shows the same deal, not yet started. Leaving that one with no move made
        // removes the file.
        controller.pause().stop().saveInstanceState(new Bundle()).destroy();
        assertTrue(saved("spider.dat"));
        start(Game.SPIDER);
        assertEquals(board, board());
        assertFalse(game().isStarted());
        leave();
        assertFalse(saved("spider.dat"));

        start(Game.SPIDER);
        tap(SpiderGame.DECK);
        leave();
        assertTrue(saved("spider.dat"));
        start(Game.SPIDER);
        toolbar(1);
        leave();
        // undone to no cards moved is still a started game
        assertTrue(saved("spider.dat"));
        start(Game.SPIDER);
        toolbar(4);
        // After menu item 1 is chosen and the screen is left, no spider.dat remains.
        clickItem(1);
        leave();
        assertFalse(saved("spider.dat"));

        // A freecell.dat that is not a saved game is passed over: the game starts fresh and
        // unstarted, with 52 cards in its deck list and 7 in the first column.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("freecell.dat", Context.MODE_PRIVATE);
        out.write("not a saved game".getBytes());
        out.close();
        Game g = start(Game.FREECELL);
        assertFalse(g.isStarted());
        assertEquals(52, g.deck.size());
        assertEquals(7, g.stacks[FreecellGame.STACK_0].getCardCount());
    }
}
