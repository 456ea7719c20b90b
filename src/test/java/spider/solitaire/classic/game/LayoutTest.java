/*
 * Checks that every stack of each game fits inside the screen and above the toolbar at the bottom,
 * first in portrait and then after the qualifiers switch to landscape. It also checks that the
 * background and toolbar bitmaps follow the view's width when it is resized.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import spider.solitaire.classic.Bitmaps;
import spider.solitaire.classic.size.SizeManager;
import spider.solitaire.classic.stack.CardStack;

public class LayoutTest extends Board {

    private void assertInside(int type, boolean portrait) {
        Game g = start(type);
        SizeManager sm = g.getSizeManager();
        assertEquals(view.getWidth(), sm.getScreenWidth());
        assertEquals(view.getHeight(), sm.getScreenHeight());
        assertEquals(portrait, sm.portrait());
        // The toolbar ends at the bottom of the screen, so toolbar Y is the lower limit for every
        // card.
        assertEquals(sm.getScreenHeight(), sm.getToolbarY() + sm.getToolbarHeight());
        for (CardStack s : g.stacks) {
            String where = type + "/" + s.getIndex() + " at " + s.getX() + "," + s.getY() + " in " + sm.getScreenWidth() + "x" + sm.getScreenHeight();
            assertTrue(where, s.getX() >= 0 && s.getY() >= 0);
            assertTrue(where, s.getX() + sm.getCardWidth() <= sm.getScreenWidth());
            assertTrue(where, s.getY() + sm.getCardHeight() <= sm.getToolbarY());
            // For a stack that holds cards, its last card must also end above the toolbar, not
            // only the stack's origin.
            if (s.getCardCount() > 0) {
                assertTrue(where, s.getCardPosition(s.getCardCount() - 1).y + sm.getCardHeight() <= sm.getToolbarY());
            }
        }
    }

    @Test
    public void eachGameFitsPortraitAndLandscape() {
        // Loops over the type values from Game.SOLITAIRE to Game.SPIDER; each start replaces view,
        // so the resize below acts on the last game.
        for (int type = Game.SOLITAIRE; type <= Game.SPIDER; type++) {
            assertInside(type, true);
        }
        // resized twice, as in multi-window: background and toolbar follow the current size
        Bitmaps bm = view.getBitmaps();
        // The view is laid out at 800 and then 900 wide; after the second resize both bitmaps must
        // be 900 wide and not stay at an earlier size.
        view.layout(0, 0, 800, 480);
        view.layout(0, 0, 900, 480);
        assertEquals(900, bm.getBackground().getWidth());
        assertEquals(900, bm.getToolbar().getWidth());
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
        for (int type = Game.SOLITAIRE; type <= Game.SPIDER; type++) {
            assertInside(type, false);
        }
    }
}
