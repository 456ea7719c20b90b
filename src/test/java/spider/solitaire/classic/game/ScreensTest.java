/*
 * Checks the main menu's sound button and the how-to-play screen. It also counts ad loads through
 * messages logged under the InterstitialAd tag, both before and after a MainMenu has run, as a
 * game, its hint button and Statistics ask for ads.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import spider.solitaire.classic.Howtoplay;
import spider.solitaire.classic.MainMenu;
import spider.solitaire.classic.Options;
import spider.solitaire.classic.R;
import spider.solitaire.classic.Statistics;

public class ScreensTest extends Board {

    /**
     * Counts the log entries under tag whose message contains text. It counts over every log so
     * far in the test, so later checks read running totals.
     */
    private static int logged(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void soundButtonAndHowToPlay() {
        ActivityController<MainMenu> main = Robolectric.buildActivity(MainMenu.class).setup();
        MainMenu menu = main.get();
        View sound = menu.findViewById(R.id.sound_button);
        // Sound starts on, and each click flips Options.sound and the drawable. Setting the option
        // outside the menu and then pausing and resuming shows that onResume redraws from Options.
        assertEquals(R.drawable.main_menu_sound_on, shadowOf(sound.getBackground()).getCreatedFromResId());
        sound.performClick();
        assertFalse(Options.sound);
        assertEquals(R.drawable.main_menu_sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());
        sound.performClick();
        assertTrue(Options.sound);
        Options.set("sound", false);
        main.pause().resume();
        assertEquals(R.drawable.main_menu_sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());

        menu.findViewById(R.id.howtoplay_button).performClick();
        Intent i = shadowOf(menu).getNextStartedActivity();
        Howtoplay how = Robolectric.buildActivity(Howtoplay.class, i).setup().get();
        String text = ((TextView) how.findViewById(R.id.howtoplay)).getText().toString();
        // The page text must mention FreeCell and contain no literal "<p>".
        assertTrue(text, text.contains("FreeCell") && !text.contains("<p>"));
        // Opening the page logs exactly one event under the EasyTracker tag.
        assertEquals(1, logged("EasyTracker", "&cd=HowToPlay, &ea=HowToPlay, &ec=HowToPlay, &el=HowToPlay, &t=event"));
    }

    @Test
    public void everyAdPlaceReachesTheStandIn() {
        // without a main menu nothing fails
        start(Game.SOLITAIRE);
        toolbar(0);
        toolbar(0);
        Robolectric.buildActivity(Statistics.class).setup();
        // freshStatics left the interstitial null and no MainMenu has run yet, so none of these
        // calls loads an ad.
        assertEquals(0, logged("InterstitialAd", "loadAd"));

        Robolectric.buildActivity(MainMenu.class).setup();
        // MainMenu's onCreate loads one ad with its unit id.
        assertEquals(1, logged("InterstitialAd", "loadAd ca-app-pub"));
        start(Game.SOLITAIRE);
        // Running totals: starting the game brings the count to 3, the two hint taps to 4 and
        // Statistics to 5.
        assertEquals(3, logged("InterstitialAd", "loadAd"));
        toolbar(0);
        toolbar(0);
        assertEquals(4, logged("InterstitialAd", "loadAd"));
        Robolectric.buildActivity(Statistics.class).setup();
        assertEquals(5, logged("InterstitialAd", "loadAd"));
    }
}
