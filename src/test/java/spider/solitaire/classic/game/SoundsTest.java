/*
 * Checks that each game event plays its own sound, and that turning sound off means no sound pool
 * is ever made. Each step acts on a set-up board and then compares played() with the sounds
 * expected since the last call. Solitaire covers failed and good drops, flipping, turning the
 * waste over, toolbar buttons and a win, and Spider covers a recycled run and a deal.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;

import spider.solitaire.classic.R;
import spider.solitaire.classic.Sound;

import static spider.solitaire.classic.game.SolitaireGame.*;

public class SoundsTest extends Board {

    /**
     * Reads Sound's private static pool and lists the sounds played, in the order of the ids array
     * rather than the order they played in. It clears the record, so each call reports only what
     * played since the one before.
     */
    private String played() throws Exception {
        SoundPool pool = (SoundPool) getStatic(Sound.class, "soundPool");
        int[] ids = { R.raw.sound_button, R.raw.sound_pick, R.raw.sound_drop, R.raw.sound_drop_failed, R.raw.sound_flip,
                R.raw.sound_flip_over, R.raw.sound_deal, R.raw.sound_recycle, R.raw.sound_win };
        String[] names = { "button", "pick", "drop", "drop_failed", "flip", "flip_over", "deal", "recycle", "win" };
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (shadowOf(pool).wasResourcePlayed(ids[i])) {
                b.append(names[i]).append(' ');
            }
        }
        shadowOf(pool).clearPlayed();
        return b.toString().trim();
    }

    @Test
    public void eachEventPlaysItsSound() throws Exception {
        set("draw_three", false);
        start(Game.SOLITAIRE);
        put(STACK_0, "KS");
        put(STACK_0 + 1, "QS");
        put(STACK_0 + 2, "QH");
        put(DECK, "2C");
        put(WASTE);
        // QS cannot go on KS, so the pick is followed by drop_failed, while QH in the next drag is
        // accepted.
        drag(STACK_0 + 1, 1, STACK_0);
        assertEquals("pick drop_failed", played());
        drag(STACK_0 + 2, 1, STACK_0);
        assertEquals("pick drop", played());
        tap(DECK);
        assertEquals("flip", played());
        // The one deck card was flipped to the waste, so tapping the empty deck plays flip_over.
        tap(DECK);
        assertEquals("flip_over", played());
        toolbar(1);
        assertEquals("button", played());

        // Spades stop at the queen and the other three foundations are full, so moving KS home
        // wins the game.
        put(FOUNDATION_0, run('S', 1, 12));
        put(FOUNDATION_0 + 1, run('H', 1, 13));
        put(FOUNDATION_0 + 2, run('C', 1, 13));
        put(FOUNDATION_0 + 3, run('D', 1, 13));
        put(STACK_0, "KS");
        for (int i = 1; i < 7; i++) {
            put(STACK_0 + i);
        }
        put(DECK);
        put(WASTE);
        drag(STACK_0, 1, FOUNDATION_0);
        assertEquals("pick drop win", played());

        start(Game.SPIDER);
        put(SpiderGame.STACK_0, run('S', 13, 2));
        put(SpiderGame.STACK_0 + 1, "AS");
        drag(SpiderGame.STACK_0 + 1, 1, SpiderGame.STACK_0);
        // The finished K–A run is recycled after a delay, so the test waits before reading the
        // sounds.
        idleFor(500);
        assertEquals("pick drop recycle", played());
        // Both columns emptied by the recycle are refilled so that the deal is not blocked.
        put(SpiderGame.STACK_0, "2H");
        put(SpiderGame.STACK_0 + 1, "3H");
        tap(SpiderGame.DECK);
        assertEquals("deal", played());
    }

    @Test
    public void soundOffPlaysNone() throws Exception {
        set("sound", false);
        start(Game.SOLITAIRE);
        tap(DECK);
        toolbar(1);
        // With sound off, the pool is still null after a deck tap and a button press, so nothing
        // could have played.
        assertNull(getStatic(Sound.class, "soundPool"));
    }
}
