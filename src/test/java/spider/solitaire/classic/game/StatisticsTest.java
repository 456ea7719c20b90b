/*
 * Checks that wins and losses passed to Statistics appear correctly on each page of the statistics
 * screen. The helpers start a game with a set time and move count, record it, then build the
 * screen and read rows from the page for a game type. This covers counts, percentages, times,
 * moves, streaks, Vegas money and which page a setting sends a game to. Pages reuse the same row
 * ids, so a row is found by looking up its page first.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import spider.solitaire.classic.Options;
import spider.solitaire.classic.R;
import spider.solitaire.classic.Statistics;

import static org.robolectric.Shadows.shadowOf;

public class StatisticsTest extends Board {

    private static String row(Activity screen, int page, int id) {
        View p = screen.findViewById(page);
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /**
     * Joins the ten rows in a fixed order: played, won, win %, shortest and average time, fewest
     * and average moves, longest winning and losing streaks, and current streak.
     */
    private static String page(Activity screen, int page) {
        int[] ids = { R.id.game_played, R.id.game_won, R.id.win_percentage, R.id.shortest_winning_time,
                R.id.average_winning_time, R.id.fewest_wining_moves, R.id.average_wining_moves,
                R.id.longest_winning_streak, R.id.longest_losing_streak, R.id.current_streak };
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(row(screen, page, id)).append(' ');
        }
        return b.toString().trim();
    }

    /**
     * The type extra decides which game's statistics the screen shows.
     */
    private static Activity screen(int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Statistics.class).putExtra("type", type);
        return Robolectric.buildActivity(Statistics.class, i).setup().get();
    }

    /**
     * Sets the stopwatch and move count of a freshly started game so that recording it stores
     * these values.
     */
    private Game finished(int type, int seconds, int moves) {
        Game g = start(type);
        g.watch.setMillis(seconds * 1000L);
        g.moves = moves;
        return g;
    }

    @Test
    public void theScreenShowsWhatWasRecorded() {
        set("draw_three", false);
        start(Game.SOLITAIRE);
        tap(SolitaireGame.DECK);
        toolbar(4);
        // Starting a new deal after one move counts the old game as played and lost, which is why
        // three games are played but only two won.
        clickItem(0);
        Statistics.win(finished(Game.SOLITAIRE, 100, 90));
        Statistics.win(finished(Game.SOLITAIRE, 60, 120));
        start(Game.SOLITAIRE);
        toolbar(4);
        clickItem(3);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Statistics.class, shown).setup().get();
        // Two wins out of three is 67%, and the times 100 s and 60 s give 1:00 shortest and 1:20
        // average. The moves 90 and 120 give 90 fewest and 105 average, and the loss then two wins
        // give streaks of 2 and 1 with a current streak of 2.
        assertEquals("3 2 67% 1:00 1:20 90 105 2 1 2", page(screen, R.id.draw_1));
        assertEquals("0 0 0% 0:00 0:00 0 0 0 0 0", page(screen, R.id.draw_3));
        assertEquals("-$52", row(screen, R.id.vegas, R.id.high_score));
    }

    @Test
    public void aWinByDragCountsItsLastMove() {
        start(Game.FREECELL);
        for (int s = FreecellGame.STACK_0; s <= FreecellGame.STACK_7; s++) {
            put(s);
        }
        for (int f = 0; f < 4; f++) {
            put(FreecellGame.FOUNDATION_0 + f, run("SHCD".charAt(f), 1, f == 3 ? 12 : 13));
        }
        put(FreecellGame.STACK_0, "KD");
        drag(FreecellGame.STACK_0, 1, FreecellGame.FOUNDATION_3);
        // The winning drag is counted before the win is recorded, so both the game and the
        // fewest-moves row show 1.
        assertEquals(1, game().getMoves());
        assertEquals("1", row(screen(Game.FREECELL), R.id.freecell, R.id.fewest_wining_moves));
    }

    @Test
    public void streaksEachGameTypeAndTheEasterEggs() {
        set("spider_suits", 3);
        // The order W W L L L W gives 3 of 6 won, a longest winning streak of 2, a longest losing
        // streak of 3 and a current streak of 1.
        for (boolean won : new boolean[] { true, true, false, false, false, true }) {
            Game g = finished(Game.SPIDER, 30, 100);
            if (won) {
                Statistics.win(g);
            } else {
                Statistics.lose(g);
            }
        }
        Activity screen = screen(Game.SPIDER);
        assertEquals("6 3 50% 0:30 0:30 100 100 2 3 1", page(screen, R.id.spider_3_suits));
        // With three suits set, the games go to the three-suit page only, and the two-suit page
        // stays at zero.
        assertEquals("0", row(screen, R.id.spider_2_suits, R.id.game_played));

        FreecellGame f = (FreecellGame) finished(Game.FREECELL, 10, 60);
        Statistics.win(f);
        // After newGame(-1), both win and lose return false, so FreeCell still shows one game
        // played.
        f.newGame(-1);
        assertFalse(Statistics.win(f));
        assertFalse(Statistics.lose(f));
        assertEquals("1 1 100% 0:10 0:10 60 60 1 0 1", page(screen(Game.FREECELL), R.id.freecell));

        set("draw_three", true);
        Statistics.lose(finished(Game.SOLITAIRE, 10, 10));
        assertEquals("1", row(screen(Game.SOLITAIRE), R.id.draw_3, R.id.game_played));
    }

    @Test
    public void vegasMoneyWithAndWithoutCumulative() {
        set("vegas_mode", true);
        Game g = finished(Game.SOLITAIRE, 10, 10);
        for (int i = 0; i < 12; i++) {
            // Twelve cards moved to the foundation raise the Vegas money from -$52 to $8, at $5 a
            // card.
            g.score.move(new Move(SolitaireGame.WASTE, SolitaireGame.FOUNDATION_0, 1));
        }
        Statistics.win(g);
        Statistics.lose(finished(Game.SOLITAIRE, 10, 10));
        Activity screen = screen(Game.SOLITAIRE);
        // Without the cumulative option, the current money is only the last game's -$52.
        assertEquals("2 1 50% $8 $52 -$52",
                row(screen, R.id.vegas, R.id.game_played) + " " + row(screen, R.id.vegas, R.id.game_won) + " "
                        + row(screen, R.id.vegas, R.id.win_percentage) + " " + row(screen, R.id.vegas, R.id.most_money_won)
                        + " " + row(screen, R.id.vegas, R.id.most_money_lost) + " " + row(screen, R.id.vegas, R.id.current_money));
        assertEquals("$8", row(screen, R.id.vegas, R.id.high_score));

        set("vegas_cumulative", true);
        Statistics.lose(finished(Game.SOLITAIRE, 10, 10));
        Statistics.lose(finished(Game.SOLITAIRE, 10, 10));
        // With the cumulative option, the balance carries over: -52 plus two more losses of 52
        // gives -156.
        assertEquals(-156, Options.vegas_money);
        assertEquals("$156", row(screen(Game.SOLITAIRE), R.id.vegas, R.id.most_money_lost));
    }
}
