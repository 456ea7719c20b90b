/*
 * Checks that changing a setting on the preferences screen updates Options and reaches the screens
 * and games that read it. Each test opens the Preferences activity from the intent that the
 * toolbar or main-menu click started. It changes values through the preference objects and then
 * asserts on Options fields, on the board's bitmaps, on game state or on the requested
 * orientation. The screen shows only the current game's settings. Draw, Vegas and suit changes
 * reach a game only when a new one starts, while the background and card back change at once.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import spider.solitaire.classic.MainMenu;
import spider.solitaire.classic.Options;
import spider.solitaire.classic.R;
import spider.solitaire.classic.Statistics;

public class SettingsTest extends Board {

    /**
     * Builds the settings screen from the last intent that the given activity started, so the
     * screen gets the same extras, such as the game type. A click that opens settings must come
     * just before this call.
     */
    private PreferenceActivity settings(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(spider.solitaire.classic.Preferences.class, i).setup().get();
    }

    /**
     * Sets the value through the preference itself, as a tap would, rather than through shared
     * preferences, and then idles so the change is handled before any assert.
     */
    private static void check(PreferenceActivity p, String key, boolean on) {
        ((CheckBoxPreference) p.findPreference(key)).setChecked(on);
        idle();
    }

    private static void choose(PreferenceActivity p, String key, String value) {
        ((ListPreference) p.findPreference(key)).setValue(value);
        idle();
    }

    @Test
    public void defaultsAreTheOptions() {
        Options.init(org.robolectric.RuntimeEnvironment.getApplication());
        // The expected fields, in order, are background, card_back, orientation, sound,
        // back_button_undo, draw_three, vegas_mode, vegas_cumulative, spider_suits and
        // spider_restricted_deal.
        assertEquals("0 0 0 true false true false false 2 true", Options.background + " " + Options.card_back + " "
                + Options.orientation + " " + Options.sound + " " + Options.back_button_undo + " " + Options.draw_three
                + " " + Options.vegas_mode + " " + Options.vegas_cumulative + " " + Options.spider_suits + " "
                + Options.spider_restricted_deal);
        // After init, the restricted-deal key is stored in shared preferences, not just read with
        // a default.
        assertTrue(Options.getSharedPreferences().contains("spider_restricted_deal"));
    }

    @Test
    public void fromTheToolbarEachSettingReachesTheGame() {
        SolitaireGame g = (SolitaireGame) start(Game.SOLITAIRE);
        // The old bitmaps are kept so that assertNotSame can show they were replaced after the
        // change.
        Bitmap background = view.getBitmaps().getBackground();
        Bitmap back = view.getBitmaps().getCardBack();
        toolbar(3);
        PreferenceActivity p = settings(activity);
        // When opened from a Solitaire game, the screen holds Solitaire settings but hides the
        // Spider ones.
        assertNotNull(p.findPreference("draw_three"));
        assertNull(p.findPreference("spider_suits"));

        choose(p, "background", "2");
        assertEquals(2, Options.background);
        assertNotSame(background, view.getBitmaps().getBackground());
        choose(p, "card_back", "3");
        assertEquals(3, Options.card_back);
        assertNotSame(back, view.getBitmaps().getCardBack());
        check(p, "back_button_undo", true);
        assertTrue(Options.back_button_undo);
        check(p, "sound", false);
        assertFalse(Options.sound);

        check(p, "draw_three", false);
        check(p, "vegas_mode", true);
        check(p, "vegas_cumulative", true);
        assertTrue(Options.vegas_cumulative);
        // The running game keeps draw three (the default) and no Vegas scoring, because these
        // settings apply only from the next game on.
        assertTrue(g.isDrawThree());
        assertFalse(g.isVegasMode());
        // Tearing down the activity and starting a fresh Solitaire game makes it pick up the new
        // values.
        controller.pause().stop().destroy();
        g = (SolitaireGame) start(Game.SOLITAIRE);
        assertFalse(g.isDrawThree());
        assertTrue(g.isVegasMode());

        SpiderGame s = (SpiderGame) start(Game.SPIDER);
        toolbar(3);
        p = settings(activity);
        assertNull(p.findPreference("draw_three"));
        choose(p, "spider_suits", "4");
        check(p, "spider_restricted_deal", false);
        assertFalse(Options.spider_restricted_deal);
        // The Spider game in progress keeps its two suits, and the new count of 4 appears only
        // after the menu's item 1 starts a new game.
        assertEquals(2, s.getSuits());
        toolbar(4);
        clickItem(1);
        assertEquals(4, ((SpiderGame) game()).getSuits());
    }

    @Test
    public void fromTheMainMenuAndOrientation() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.settings_button).performClick();
        PreferenceActivity p = settings(menu);
        assertNotNull(p.findPreference("draw_three"));
        assertNotNull(p.findPreference("spider_suits"));
        // The value "2" gives sensor landscape to every activity built afterwards: the main menu,
        // statistics and a game.
        choose(p, "orientation", "2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                Robolectric.buildActivity(MainMenu.class).setup().get().getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                Robolectric.buildActivity(Statistics.class).setup().get().getRequestedOrientation());
        start(Game.FREECELL);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The screen opened from the main menu stays usable, so a second change reaches the next
        // game as sensor portrait.
        choose(p, "orientation", "1");
        start(Game.FREECELL);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }
}
