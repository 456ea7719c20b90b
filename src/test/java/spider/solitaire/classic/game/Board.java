/*
 * Base class for Robolectric tests of the game screen. start builds a Solitaire activity from an
 * intent that carries the game type and takes the SolitaireView out of the content frame. The
 * other helpers then lay cards straight onto the game's stacks, read them back as text, and play
 * with synthetic touches. Each tap, drag and dialog click idles the main looper so that posted
 * work finishes before the test asserts. Dialogs and toasts are read through Robolectric shadows.
 * start must run before any helper that uses game() or view.
 */
package spider.solitaire.classic.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import spider.solitaire.classic.MainMenu;
import spider.solitaire.classic.Options;
import spider.solitaire.classic.Sound;
import spider.solitaire.classic.Solitaire;
import spider.solitaire.classic.SolitaireView;
import spider.solitaire.classic.stack.CardStack;

/** Starts the game screen as MainMenu does and plays on it with touches, as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class Board {
    /**
     * Set by start and replaced on each call, so a test that starts a second game works on the new
     * activity and view.
     */
    protected ActivityController<Solitaire> controller;
    protected Solitaire activity;
    protected SolitaireView view;

    /** Options, Sound and MainMenu keep what they share in static fields: each test starts afresh. */
    @Before
    public void freshStatics() throws Exception {
        // The field names must match the private static fields of those classes, or
        // getDeclaredField throws NoSuchFieldException.
        setStatic(Options.class, "prefs", null);
        setStatic(Options.class, "listeners", new java.util.concurrent.CopyOnWriteArrayList<Object>());
        setStatic(Sound.class, "soundPool", null);
        setStatic(Sound.class, "soundCount", 0);
        setStatic(MainMenu.class, "interstitial", null);
    }

    /**
     * Reads a static field by name, private ones included; the null receiver passed to Field.get
     * works only because the field is static.
     */
    protected static Object getStatic(Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected Game start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Solitaire.class).putExtra("type", type);
        // setup drives the activity through create, start and resume and makes it visible, so the
        // view has its size before cards are placed or touched.
        controller = Robolectric.buildActivity(Solitaire.class, intent).setup();
        activity = controller.get();
        // Solitaire sets the SolitaireView itself as its content, so it is the first child of
        // android.R.id.content.
        view = (SolitaireView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return view.getGame();
    }

    protected Game game() {
        return view.getGame();
    }

    /**
     * Calls Options.init before writing, so this also works before any activity has started.
     * Booleans are stored as booleans and any other value as its string: set("spider_suits", 1)
     * stores "1".
     */
    protected static void set(String key, Object value) {
        Options.init(RuntimeEnvironment.getApplication());
        if (value instanceof Boolean) {
            Options.set(key, (Boolean) value);
        } else {
            Options.set(key, String.valueOf(value));
        }
    }

    /** Cards as "KS", "10H", "AD" (ranks A 2..10 J Q K, suits S H C D); a leading "~" lays it face down. */
    protected void put(int stack, String... cards) {
        // The stack is cleared first, so put(stack) with no cards empties it, and the last card
        // listed ends on top.
        CardStack s = game().stacks[stack];
        s.clear();
        for (String c : cards) {
            boolean visible = !c.startsWith("~");
            c = c.replace("~", "");
            String r = c.substring(0, c.length() - 1);
            // Example: "~10H" is face down, r is "10" and the rank is 10. Any rank other than A,
            // J, Q or K must parse as an integer, or NumberFormatException is thrown.
            int rank = "A".equals(r) ? 1 : "J".equals(r) ? 11 : "Q".equals(r) ? 12 : "K".equals(r) ? 13 : Integer.parseInt(r);
            // The suit is the letter's position in "SHCD": S 0, H 1, C 2, D 3. An unknown letter
            // gives -1.
            s.add(new Card(game(), "SHCD".indexOf(c.charAt(c.length() - 1)), rank, visible));
        }
    }

    private static String rank(int r) {
        return r == 1 ? "A" : r == 11 ? "J" : r == 12 ? "Q" : r == 13 ? "K" : String.valueOf(r);
    }

    /** The cards of one suit from one rank to another, in the order given: (S, 1, 12) is "AS" .. "QS". */
    protected static String[] run(char suit, int from, int to) {
        // Both ends are counted, so (S, 1, 12) gives 12 cards. When from is larger the ranks count
        // down, so ('D', 10, 1) is 10D down to AD. When from equals to there is one card.
        String[] cards = new String[Math.abs(to - from) + 1];
        for (int i = 0; i < cards.length; i++) {
            int r = from < to ? from + i : from - i;
            cards[i] = rank(r) + suit;
        }
        return cards;
    }

    protected String cards(int stack) {
        StringBuilder b = new StringBuilder();
        for (Card c : game().stacks[stack]) {
            // Uses the same notation as put, separated by spaces, so a stack read back after put
            // gives the same string; an empty stack gives "".
            b.append(b.length() == 0 ? "" : " ").append(c.isVisible() ? "" : "~")
                    .append(rank(c.getRank())).append("SHCD".charAt(c.getSuit()));
        }
        return b.toString();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are both the current uptime, so each call makes a
        // separate gesture event.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The looper is idled once after the release, so whatever the view posted in response has
        // run before the test checks.
        idle();
    }

    /** Taps the top card of a stack (or the stack itself when it is empty). */
    protected void tap(int stack) {
        CardStack s = game().stacks[stack];
        float[] p = top(s);
        tap(p[0], p[1]);
    }

    private float[] top(CardStack s) {
        // For an empty stack n is 0, so the point is where a first card would lie: the stack's
        // horizontal middle, half a card height below that card's top edge.
        int n = Math.max(0, s.getCardCount() - 1);
        android.graphics.PointF p = s.getCardPosition(n);
        return new float[] { p.x + s.getWidth() / 2, p.y + game().getSizeManager().getCardHeight() / 2f };
    }

    /** Drags the top count cards of one stack onto another in small, slow steps. */
    protected void drag(int from, int count, int to) {
        CardStack f = game().stacks[from];
        // The press is 5 pixels below the top edge of the count-th card from the top, which is the
        // card the view picks up along with the cards above it.
        android.graphics.PointF p = f.getCardPosition(f.getCardCount() - count);
        float x = p.x + f.getWidth() / 2, y = p.y + 5;
        float[] target = top(game().stacks[to]);
        // top returns a card's middle, so half a card height is taken back off, which aims 5
        // pixels below the top edge of the target's top card.
        float tx = target[0], ty = target[1] - game().getSizeManager().getCardHeight() / 2f + 5;
        // a touch on the bare board first, so this press is no double tap
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        touch(MotionEvent.ACTION_UP, 1, 1);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // There is one step per 10 pixels along the longer axis, plus 2, so even a zero-length
        // drag moves twice. A 95-pixel drag makes 9 + 2 = 11 moves.
        int steps = (int) (Math.max(Math.abs(tx - x), Math.abs(ty - y)) / 10) + 2;
        for (int i = 1; i <= steps; i++) {
            // Move i lands i/steps of the way along, so the last move reaches the target exactly
            // before the release there.
            touch(MotionEvent.ACTION_MOVE, x + (tx - x) * i / steps, y + (ty - y) * i / steps);
        }
        touch(MotionEvent.ACTION_UP, tx, ty);
        idle();
    }

    /** Presses one of the toolbar's icons: 0 hint, 1 undo, 2 auto complete, 3 settings, 4 menu. */
    protected void toolbar(int icon) {
        spider.solitaire.classic.size.SizeManager sm = game().getSizeManager();
        float y = sm.getToolbarY() + sm.getToolbarHeight() / 2f;
        int margin = sm.getIconMargin(), spacing = sm.getIconSpacing(), w = sm.getToolbarWidth();
        float x;
        // Icons 0 to 2 are counted from the left margin, each earlier icon adding its width plus
        // the spacing. For icon 2, x = margin + width(0) + spacing + width(1) + spacing.
        if (icon <= 2) {
            x = margin;
            for (int i = 0; i < icon; i++) {
                x += sm.getIconWidth(i) + spacing;
            }
        } else {
            // Icons 3 and 4 are counted from the right edge. Icon 4 sits against the right margin,
            // so x = w - margin - width(4). Icon 3 is one spacing further left, so x = w - margin
            // - width(4) - spacing - width(3).
            x = w - margin - sm.getIconWidth(4) - (icon == 3 ? spacing + sm.getIconWidth(3) : 0);
        }
        // x is the icon's left edge, so the tap lands on the icon's middle at the toolbar's
        // vertical middle.
        tap(x + sm.getIconWidth(icon) / 2f, y);
    }

    protected static void idle() {
        // Runs the tasks that are already due on the main looper. Delayed tasks wait for idleFor,
        // which moves the clock forward by millis and runs what comes due.
        ShadowLooper.idleMainLooper();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static AlertDialog dialog() {
        // Fails the test if no dialog has been shown; otherwise returns the most recent one, which
        // is the one clickItem and clickButton act on.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    protected static void clickItem(int item) {
        // item is the position in the dialog's list, counted from 0.
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    protected static void clickButton(int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE.
        dialog().getButton(which).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
