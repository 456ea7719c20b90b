/*
 * Checks the toolbar and its game menu in Solitaire: hints, undo by the back key, auto-complete,
 * opening settings, and the win and rating dialogs. Each test lays out cards with put, presses
 * toolbar buttons by index, and checks toasts, dialogs, card positions, stored statistics and the
 * intents that were started. Button 0 is hint, 1 undo, 2 auto-complete, 3 settings and 4 the game
 * menu.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import spider.solitaire.classic.Options;
import spider.solitaire.classic.Preferences;
import spider.solitaire.classic.R;
import spider.solitaire.classic.Statistics;

import static spider.solitaire.classic.game.SolitaireGame.*;

public class ToolbarTest extends Board {

    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    /**
     * Leaves a game one step from finishing. Spades, hearts and clubs go up to the queen and
     * diamonds to the jack, with a king on columns 0–3, QD on column 4, and the deck and waste
     * empty.
     */
    private void almostDone() {
        String suits = "SHCD";
        for (int f = 0; f < 4; f++) {
            put(FOUNDATION_0 + f, run(suits.charAt(f), 1, f == 3 ? 11 : 12));
            put(STACK_0 + f, "K" + suits.charAt(f));
        }
        put(STACK_0 + 4, "QD");
        put(STACK_0 + 5);
        put(STACK_0 + 6);
        put(DECK);
        put(WASTE);
    }

    @Test
    public void hintCyclesAndAdvisesWhenNoMove() {
        set("draw_three", false);
        Game g = start(Game.SOLITAIRE);
        put(STACK_0, "KS");
        put(STACK_0 + 1, "QD");
        put(STACK_0 + 2, "QH");
        for (int i = 3; i < 7; i++) {
            put(STACK_0 + i, "~2C");
        }
        put(WASTE);
        toolbar(0);
        // QD and QH can each go on KS, so there are two hints, and pressing again cycles back to
        // the first one.
        assertEquals("Hint 1 of 2", toast());
        assertFalse(g.getAnimationManager().hasFinished());
        toolbar(0);
        assertEquals("Hint 2 of 2", toast());
        toolbar(0);
        assertEquals("Hint 1 of 2", toast());

        start(Game.SOLITAIRE);
        for (int i = 0; i < 7; i++) {
            put(STACK_0 + i, "~2C");
        }
        put(WASTE);
        // No card can move but the deck still has cards, so the hint says to draw.
        toolbar(0);
        assertEquals(activity.getString(R.string.message_solitaire_draw), toast());
        put(DECK);
        game().moves++;
        // With the deck emptied as well, there is nothing left to suggest.
        toolbar(0);
        assertEquals(activity.getString(R.string.message_no_hint_available), toast());
    }

    @Test
    public void undoByBackKeyAutoCompleteSettingsAndMenu() {
        set("back_button_undo", true);
        start(Game.SOLITAIRE);
        almostDone();
        // hidden until the game can finish itself
        toolbar(2);
        assertFalse(game().isCompleted());

        drag(STACK_0 + 4, 1, STACK_0);
        assertEquals("KS QD", cards(STACK_0));
        // With back-button undo on, the back key moves QD back to its column and leaves the
        // activity open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("QD", cards(STACK_0 + 4));
        assertFalse(activity.isFinishing());

        // A double tap sends QD home, which leaves only KD and so the game can finish, and the
        // auto-complete offer appears.
        tap(STACK_0 + 4);
        tap(STACK_0 + 4);
        assertEquals(12, game().stacks[FOUNDATION_0 + 3].getCardCount());
        AlertDialog d = dialog();
        assertEquals(activity.getString(R.string.auto_complete_title), title(d));
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        toolbar(1);
        tap(STACK_0 + 4);
        tap(STACK_0 + 4);
        // After declining, undoing and sending QD home again, the same dialog object is shown, not
        // a new one.
        assertTrue(d == dialog());
        toolbar(2);
        assertTrue(game().isCompleted());

        toolbar(3);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
        // The settings intent carries the game type, so the screen can show only this game's
        // settings.
        assertEquals(Game.SOLITAIRE, settings.getIntExtra("type", 0));
    }

    @Test
    public void gameMenu() {
        set("draw_three", false);
        Game g = start(Game.SOLITAIRE);
        String deal = cards(STACK_0 + 6);
        tap(DECK);
        toolbar(4);
        assertEquals(4, dialog().getListView().getCount());
        clickItem(0);
        // Item 0 deals again: column 6 matches the first deal, the deck is back to 24 and the old
        // game is counted as played.
        assertEquals(deal, cards(STACK_0 + 6));
        assertEquals(24, g.stacks[DECK].getCardCount());
        assertEquals(1, Options.getInt("stat_solitaire_1_played"));

        toolbar(4);
        clickItem(2);
        assertTrue(((SolitaireGame) game()).isDrawThree());
        toolbar(4);
        clickItem(1);
        assertFalse(((SolitaireGame) game()).isDrawThree());
        toolbar(4);
        clickItem(3);
        Intent stats = shadowOf(activity).getNextStartedActivity();
        assertEquals(Statistics.class.getName(), stats.getComponent().getClassName());

        set("back_button_undo", true);
        toolbar(4);
        // Back-button undo adds a fifth item, which closes the activity.
        assertEquals(5, dialog().getListView().getCount());
        clickItem(4);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void winDialogRecordsAndAsksForARatingOnce() {
        set("draw_three", false);
        start(Game.SOLITAIRE);
        almostDone();
        put(FOUNDATION_0 + 3, run('D', 1, 12));
        put(STACK_0 + 4);
        put(STACK_0 + 3);
        put(FOUNDATION_0, run('S', 1, 13));
        put(FOUNDATION_0 + 1, run('H', 1, 13));
        put(FOUNDATION_0 + 2, run('C', 1, 13));
        put(STACK_0, "KD");
        // Sending KD home finishes the game, records the win, and shows a rating prompt on top of
        // the win dialog.
        drag(STACK_0, 1, FOUNDATION_0 + 3);
        assertTrue(game().isCompleted());
        assertEquals(1, Options.getInt("stat_solitaire_1_won"));
        assertEquals(activity.getString(R.string.rate_title), title(dialog()));
        AlertDialog win = null;
        // The win dialog is found among all shown dialogs by its title, because dialog() returns
        // the rating prompt.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (activity.getString(R.string.win_title).equals(title((AlertDialog) d))) {
                win = (AlertDialog) d;
            }
        }
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=spider.solitaire.classic", shadowOf(activity).getNextStartedActivity().getDataString());

        // The neutral and positive buttons each start a new deal with a full deck of 24, and the
        // negative button closes the activity.
        win.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(game().isCompleted());
        assertEquals(24, game().stacks[DECK].getCardCount());
        win.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(24, game().stacks[DECK].getCardCount());
        win.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
