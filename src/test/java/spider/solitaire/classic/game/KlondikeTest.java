/*
 * Plays Klondike on boards laid out by hand, with draw_three and vegas_mode set before start. It
 * checks deck turns, turning the waste over, legal and refused moves, undo, and the score after
 * each step.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import static spider.solitaire.classic.game.SolitaireGame.*;

public class KlondikeTest extends Board {

    /**
     * Two taps on the same stack with no board touch between them, unlike drag, so the view takes
     * them as a double tap; in this test that sends the card to a foundation.
     */
    private void doubleTap(int stack) {
        tap(stack);
        tap(stack);
    }

    @Test
    public void drawOnePlaysByTheRulesWithStandardScore() {
        set("draw_three", false);
        SolitaireGame g = (SolitaireGame) start(Game.SOLITAIRE);
        put(STACK_0, "~2C", "KS");
        put(STACK_0 + 1, "~3C", "QD");
        put(STACK_0 + 2, "~4C", "QH");
        put(STACK_0 + 3);
        // Diamonds A to 10 sit on the second foundation, AS is on top of the deck, and the fourth
        // column is empty so it can take a king.
        put(FOUNDATION_0 + 1, run('D', 1, 10));
        put(DECK, "AH", "JC", "AS");
        put(WASTE);

        // In draw one a tap turns only the top card; the cards left in the deck read face down.
        tap(DECK);
        assertEquals("AS", cards(WASTE));
        assertEquals("~AH ~JC", cards(DECK));
        doubleTap(WASTE);
        assertEquals("AS", cards(FOUNDATION_0));
        // Waste to foundation scores 10.
        assertEquals(10, g.getScore());

        tap(DECK);
        drag(WASTE, 1, STACK_0 + 2);
        assertEquals("~4C QH JC", cards(STACK_0 + 2));
        // Waste to column adds 5, for 15.
        assertEquals(15, g.getScore());

        drag(STACK_0, 1, STACK_0 + 3);
        assertEquals("KS", cards(STACK_0 + 3));
        assertEquals("2C", cards(STACK_0));
        drag(STACK_0 + 1, 1, STACK_0 + 3);
        assertEquals("KS QD", cards(STACK_0 + 3));
        assertEquals("3C", cards(STACK_0 + 1));
        // Each move that uncovers a face-down card adds 5: KS uncovers 2C and QD uncovers 3C, so
        // 15 + 5 + 5 = 25.
        assertEquals(25, g.getScore());

        // same colour: the card goes back
        drag(STACK_0, 1, STACK_0 + 1);
        assertEquals("2C", cards(STACK_0));
        assertEquals("3C", cards(STACK_0 + 1));
        // a two does not start a foundation
        drag(STACK_0, 1, FOUNDATION_0 + 2);
        assertEquals("2C", cards(STACK_0));

        // Taking a card from a foundation back to a column costs 15: 25 - 15 = 10.
        drag(FOUNDATION_0 + 1, 1, STACK_0 + 2);
        assertEquals("~4C QH JC 10D", cards(STACK_0 + 2));
        assertEquals(10, g.getScore());

        // Undo also restores the score, back to 25. The second undo covers 3C again and takes back
        // its 5: 25 - 5 = 20.
        toolbar(1);
        assertEquals("~4C QH JC", cards(STACK_0 + 2));
        assertEquals(25, g.getScore());
        toolbar(1);
        assertEquals("~3C QD", cards(STACK_0 + 1));
        assertEquals("KS", cards(STACK_0 + 3));
        assertEquals(20, g.getScore());

        // a run moves as one, only onto a card of the other colour
        put(STACK_0 + 4, "~5C", "KH");
        put(STACK_0 + 5, "~6C", "KC");
        put(STACK_0 + 6, "~7C", "QD", "JS");
        // QD JS onto KH is red on red and is refused. Onto KC it goes, and uncovering 7C brings 20
        // back to 25.
        drag(STACK_0 + 6, 2, STACK_0 + 4);
        assertEquals("~7C QD JS", cards(STACK_0 + 6));
        drag(STACK_0 + 6, 2, STACK_0 + 5);
        assertEquals("~6C KC QD JS", cards(STACK_0 + 5));
        assertEquals("7C", cards(STACK_0 + 6));
        assertEquals(25, g.getScore());

        // two points each ten seconds
        g.watch.setMillis(25_000);
        assertEquals(21, g.getScore());
    }

    @Test
    public void turningTheWasteOver() {
        set("draw_three", false);
        start(Game.SOLITAIRE);
        put(DECK, "2C", "3C");
        put(WASTE);
        tap(DECK);
        tap(DECK);
        assertEquals("3C 2C", cards(WASTE));
        // With both cards drawn, the next tap turns the waste over into the deck face down, in the
        // deck's order.
        tap(DECK);
        assertEquals("~2C ~3C", cards(DECK));
        assertEquals("", cards(WASTE));
        tap(DECK);
        assertEquals("3C", cards(WASTE));
        // The two undos take back the turn-over and then the last draw, which leaves both cards on
        // the waste and the deck empty.
        toolbar(1);
        toolbar(1);
        assertEquals("3C 2C", cards(WASTE));
        assertEquals("", cards(DECK));
    }

    @Test
    public void vegasLimitsTheTurnsOver() {
        set("draw_three", true);
        set("vegas_mode", true);
        SolitaireGame g = (SolitaireGame) start(Game.SOLITAIRE);
        // In Vegas mode the score starts at -52.
        assertEquals(-52, g.getScore());
        put(DECK, "2C", "3C", "4C", "5C");
        put(WASTE);
        put(STACK_0, "~9C", "AH");
        tap(DECK);
        assertEquals("5C 4C 3C", cards(WASTE));
        // Each pass draws the rest of the deck and then taps the empty deck. The first two such
        // taps turn the waste over; the third is refused and the waste stays. So Vegas draw three
        // allows three passes.
        for (int pass = 0; pass < 3; pass++) {
            if (pass > 0) {
                tap(DECK);
            }
            tap(DECK);
            assertEquals("5C 4C 3C 2C", cards(WASTE));
            tap(DECK);
            assertEquals(pass < 2 ? "" : "5C 4C 3C 2C", cards(WASTE));
        }
        doubleTap(STACK_0);
        assertEquals("AH", cards(FOUNDATION_0));
        // A card to the foundation is worth 5 in Vegas: -52 + 5 = -47.
        assertEquals(-47, g.getScore());

        set("draw_three", false);
        // In Vegas draw one, the tap on the empty deck leaves 2C on the waste, so no turn-over is
        // allowed.
        g = (SolitaireGame) start(Game.SOLITAIRE);
        put(DECK, "2C");
        put(WASTE);
        tap(DECK);
        tap(DECK);
        assertEquals("2C", cards(WASTE));
        assertEquals("", cards(DECK));
    }
}
