/*
 * Presses each of MainMenu's three game buttons, takes the intent the press starts and builds the
 * Solitaire activity from it as Android would. It then checks the game type and how many cards
 * each stack holds in the fresh deal.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import spider.solitaire.classic.MainMenu;
import spider.solitaire.classic.R;
import spider.solitaire.classic.Solitaire;
import spider.solitaire.classic.SolitaireView;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** Starts the game that MainMenu's button asks for, as Android would. */
    static Game start(MainMenu menu, int button) {
        // performClick records the start instead of running it, and getNextStartedActivity takes
        // that intent off the queue, so each call sees its own.
        menu.findViewById(button).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Solitaire.class.getName(), intent.getComponent().getClassName());
        Solitaire solitaire = Robolectric.buildActivity(Solitaire.class, intent).setup().get();
        ViewGroup content = solitaire.findViewById(android.R.id.content);
        return ((SolitaireView) content.getChildAt(0)).getGame();
    }

    /**
     * Card counts in stack order, so a whole layout can be compared as one string.
     */
    static int[] counts(Game game) {
        int[] counts = new int[game.stacks.length];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = game.stacks[i].getCardCount();
        }
        return counts;
    }

    @Test
    public void eachGameButtonStartsAFreshDeal() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

        Game klondike = start(menu, R.id.solitaire_button);
        assertEquals(Game.SOLITAIRE, klondike.getType());
        assertFalse(klondike.isStarted());
        // Klondike: columns of 1 to 7 cards make 28, and with 24 in one later stack that makes 52.
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 0, 0, 0, 0, 24, 0]", Arrays.toString(counts(klondike)));
        for (int i = 0; i < 7; i++) {
            for (Card card : klondike.stacks[i]) {
                // Only the top card of each column faces up.
                assertEquals(card == klondike.stacks[i].top(), card.isVisible());
            }
        }

        Game freecell = start(menu, R.id.freecell_button);
        assertEquals(Game.FREECELL, freecell.getType());
        // FreeCell deals all 52 cards as 4 x 7 + 4 x 6 into the last eight stacks; the first eight
        // start empty.
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 7, 7, 6, 6, 6, 6]", Arrays.toString(counts(freecell)));

        Game spider = start(menu, R.id.spider_button);
        assertEquals(Game.SPIDER, spider.getType());
        // Spider deals 4 x 6 + 6 x 5 = 54 cards and keeps 50 back, 104 in all.
        assertEquals("[6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 50, 0]", Arrays.toString(counts(spider)));
    }
}
