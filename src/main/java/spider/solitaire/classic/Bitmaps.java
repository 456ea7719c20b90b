/*
 * Builds and caches every bitmap the game draws: the background, all 52 card faces, the card back,
 * pile markers, spider icons, the hint border, digit and label glyphs, and toolbar icons. Each is
 * sized from the SizeManager. A size change calls load(), which regenerates only the groups whose
 * target size changed. Preference changes coming through Options replace the background or the
 * card back immediately. Callers read the finished bitmaps through the getters, which return
 * whatever the last load produced.
 */
package spider.solitaire.classic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.SoftReference;

import spider.solitaire.classic.game.Card;
import spider.solitaire.classic.size.SizeListener;
import spider.solitaire.classic.size.SizeManager;

public class Bitmaps
  implements SharedPreferences.OnSharedPreferenceChangeListener, SizeListener
{
    private static final String TAG = "Bitmaps";
    /**
     * Indices into fonts and font_ids after the ten digit glyphs; each value must match the
     * position of its resource in font_ids.
     */
    public static final int FONT_COLON = 10;
    public static final int FONT_MINUS = 11;
    public static final int FONT_DOLLAR = 12;
    public static final int FONT_HASH = 13;
    public static final int FONT_STRING_MOVES = 14;
    public static final int FONT_STRING_SCORE = 15;
    public static final int FONT_STRING_TIME = 16;
    public static final int FONT_STRING_GAME = 17;
    /**
     * Indices into icons, in the same order as icon_ids; getIcon expects one of these.
     */
    public static final int ICON_HINT = 0;
    public static final int ICON_UNDO = 1;
    public static final int ICON_COMPLETE = 2;
    public static final int ICON_SETTINGS = 3;
    public static final int ICON_GAME = 4;
    /**
     * Every card face is composed on a master canvas of this size, then scaled to the SizeManager
     * card size.
     */
    private static final int CARD_W = 97;
    private static final int CARD_H = 143;
    /**
     * The picture layer fills the full card width and covers the lower 99 pixels, starting at y 44
     * and ending at the bottom edge (44 + 99 = 143).
     */
    private static final int CARD_IMG_X = 0;
    private static final int CARD_IMG_Y = 44;
    private static final int CARD_IMG_W = 97;
    private static final int CARD_IMG_H = 99;
    /**
     * Region of the rank glyph in the top-left corner of the master card.
     */
    private static final int CARD_NUM_X = 3;
    private static final int CARD_NUM_Y = 6;
    private static final int CARD_NUM_W = 48;
    private static final int CARD_NUM_H = 40;
    /**
     * The small suit sits just under the rank glyph, and the large suit sits in the top-right
     * corner.
     */
    private static final int SMALL_SUIT_X = 4;
    private static final int SMALL_SUIT_Y = 43;
    private static final int SMALL_SUIT_W = 28;
    private static final int SMALL_SUIT_H = 34;
    private static final int LARGE_SUIT_X = 60;
    private static final int LARGE_SUIT_Y = 4;
    private static final int LARGE_SUIT_W = 32;
    private static final int LARGE_SUIT_H = 38;
    /**
     * Indexed by Options.background, so only values 0 to 3 select a background.
     */
    private static int[] bg_ids = {
            R.drawable.bg1, R.drawable.bg2,
            R.drawable.bg3, R.drawable.bg4 };

    /**
     * Indexed by rank index, from 0 for ace to 12 for king; card_red_ids uses the same order.
     */
    private static int[] card_black_ids = { 
        R.drawable.card_black_a, R.drawable.card_black_2, R.drawable.card_black_3, 
        R.drawable.card_black_4, R.drawable.card_black_5, R.drawable.card_black_6, 
        R.drawable.card_black_7, R.drawable.card_black_8, R.drawable.card_black_9, 
        R.drawable.card_black_10, R.drawable.card_black_j, 
        R.drawable.card_black_q, R.drawable.card_black_k };

    private static int[] card_red_ids = {
        R.drawable.card_red_a, R.drawable.card_red_2, R.drawable.card_red_3,
        R.drawable.card_red_4, R.drawable.card_red_5, R.drawable.card_red_6,
        R.drawable.card_red_7, R.drawable.card_red_8, R.drawable.card_red_9, 
        R.drawable.card_red_10, R.drawable.card_red_j, 
        R.drawable.card_red_q, R.drawable.card_red_k };

    /**
     * Suit order here is spades, hearts, clubs, diamonds, and every suit-indexed array and
     * card.getSuit() value follows it.
     */
    private static int[] small_suit_ids = {
        R.drawable.small_spades, R.drawable.small_hearts, 
        R.drawable.small_clubs, R.drawable.small_diamonds };

    private static int[] large_suit_ids = {
        R.drawable.large_spades, R.drawable.large_hearts, 
        R.drawable.large_clubs, R.drawable.large_diamonds };

    /**
     * Per suit: the art shared by number cards, then jack, queen and king.
     */
    private static int[][] card_img_ids = new int[][] {
      { R.drawable.card_img_spades, R.drawable.card_img_spades_j, 
        R.drawable.card_img_spades_q, R.drawable.card_img_spades_k },
      { R.drawable.card_img_hearts, R.drawable.card_img_hearts_j, 
        R.drawable.card_img_hearts_q, R.drawable.card_img_hearts_k },
      { R.drawable.card_img_clubs, R.drawable.card_img_clubs_j, 
        R.drawable.card_img_clubs_q, R.drawable.card_img_clubs_k },
      { R.drawable.card_img_diamonds, R.drawable.card_img_diamonds_j, 
        R.drawable.card_img_diamonds_q, R.drawable.card_img_diamonds_k } };

    /**
     * Indexed by Options.card_back, so values 0 to 3.
     */
    private static int[] card_back_ids = {
        R.drawable.card_back1, R.drawable.card_back2,
        R.drawable.card_back3, R.drawable.card_back4 };

    private static int[] spider_ids = {
        R.drawable.spider_spades, R.drawable.spider_hearts,
        R.drawable.spider_clubs, R.drawable.spider_diamonds };

    /**
     * Digits sit at the index equal to their value, so '7' maps to index 7; the FONT_ constants
     * cover the rest.
     */
    private static int[] font_ids = {
        R.drawable.font_0, R.drawable.font_1, R.drawable.font_2, 
        R.drawable.font_3, R.drawable.font_4, R.drawable.font_5, 
        R.drawable.font_6, R.drawable.font_7, R.drawable.font_8, 
        R.drawable.font_9, R.drawable.font_colon, 
        R.drawable.font_minus, R.drawable.font_dollar, R.drawable.font_hash, 
        R.drawable.font_moves, R.drawable.font_score, R.drawable.font_time,
        R.drawable.font_game };

    private static int[] icon_ids = {
        R.drawable.icon_hint, R.drawable.icon_undo, R.drawable.icon_complete,
        R.drawable.icon_settings, R.drawable.icon_game };

    /**
     * Indexed as [suit][rank - 1]; the whole array is replaced whenever the card size changes.
     */
    private Bitmap[][] cards = new Bitmap[4][13];
    private Bitmap stack;
    private Bitmap foundation;
    private Bitmap deck;
    private Bitmap deck_no;
    private Bitmap card_back;
    private Bitmap[] spiders = new Bitmap[4];
    private Bitmap hint_border;
    private Bitmap[] fonts = new Bitmap[font_ids.length];
    private Bitmap toolbar;
    private Bitmap[] icons = new Bitmap[icon_ids.length];
    private Context context;
    private SizeManager sm;
    /**
     * Sizes used by the last load. They start at 0, so the first load builds everything, and later
     * loads rebuild a group only when its SizeManager size differs.
     */
    private int _screenW;
    private int _screenH;
    private int _toolbarH;
    private Bitmap bg;
    /**
     * Soft reference to the background that was replaced by the latest resize, so the system may
     * reclaim it under memory pressure.
     */
    private SoftReference<Bitmap> lastBgRef;
    private int _cardH;
    private int _cardW;
    private int _fontH;

    /**
     * Registers with Options right away; setSizeManager must be called before sizeChanged, because
     * every load step reads sizes from sm.
     */
    public Bitmaps(Context context)
    {
        this.context = context;
        Options.addListener(this);
    }

    /**
     * Only unregisters from Options, which holds listeners in a static list. Without this call the
     * instance stays reachable; the bitmaps themselves are not recycled.
     */
    public void recycle()
    {
        Options.removeListener(this);
    }

    public SizeManager getSizeManager()
    {
        return this.sm;
    }

    public void setSizeManager(SizeManager sizeManager)
    {
        this.sm = sizeManager;
    }

    /**
     * The arguments are ignored; load reads all sizes from the SizeManager.
     */
    public void sizeChanged(int width, int height)
    {
        load();
    }

    /**
     * Runs the four load steps in order. Any Throwable, including a second out-of-memory error
     * from createBitmap, is logged and ends the process with status 1.
     */
    private void load()
    {
        try
        {
            Log.i(TAG, "loaing...");

            Log.d(TAG, "loadBackground");
            loadBackground();

            Log.d(TAG, "loadCardsAndStacks");
            loadCardsAndStacks();

            Log.d(TAG, "loadFonts");
            loadFonts();

            Log.d(TAG, "loadToolbar");
            loadToolbar();
            // Requests collection of the bitmaps just replaced and of the intermediate master card
            // bitmaps.
            System.gc();

            Log.i(TAG, "loaded!");
        }
        catch (Throwable t)
        {
            Log.w(TAG, "load failed, exit...", t);
            System.exit(1);
        }
    }

    /**
     * Reached through the Options listener after Options has reloaded its fields, so
     * Options.background and Options.card_back already hold the new choice.
     */
    public void onSharedPreferenceChanged(
        SharedPreferences sharedPreferences, String key)
    {
        if ("background".equals(key))
            backgroundChanged();
        else if ("card_back".equals(key))
            loadCardBackUnchecked();
    }

    /**
     * Retries exactly once after an OutOfMemoryError: it requests garbage collection, waits 20 ms,
     * then allocates again. A second failure propagates to the caller.
     */
    private static Bitmap createBitmap(int width, int height,
            Bitmap.Config config)
    {
        Bitmap bitmap;
        try
        {
            bitmap = Bitmap.createBitmap(width, height, config);
        }
        catch (OutOfMemoryError e)
        {
            Log.w(TAG, "createBitmap failed: out of memory", e);
            System.gc();

            try
            {
                Thread.sleep(20L);
            }
            catch (InterruptedException ex)
            {
            }

            bitmap = Bitmap.createBitmap(width, height, config);
        }
        return bitmap;
    }

    /**
     * Draws the resource stretched to exactly width by height, whatever its intrinsic size, into a
     * newly allocated bitmap.
     */
    private Bitmap loadBitmap(int id, int width, int height, Bitmap.Config config)
    {
        Drawable d = this.context.getResources().getDrawable(id);

        Bitmap bitmap = createBitmap(width, height, config);

        Canvas c = new Canvas(bitmap);

        d.setBounds(0, 0, width, height);
        d.draw(c);

        return bitmap;
    }

    private static Bitmap createBitmap(int width, int height)
    {
        return createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private Bitmap loadBitmap(int id, int width, int height)
    {
        return loadBitmap(id, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Reloads only when the screen size changed; a change of background choice goes through
     * backgroundChanged instead.
     */
    private void loadBackground()
    {
        int screenW = this.sm.getScreenWidth();
        int screenH = this.sm.getScreenHeight();
        if ((screenW != this._screenW) || (screenH != this._screenH))
        {
            this._screenW = screenW;
            this._screenH = screenH;

            loadBackgroundUnchecked();
        }
    }

    // Keeps the previous background softly so switching back to the last size reuses it
    private void loadBackgroundUnchecked()
    {
        Bitmap lastBg;
        // Captures the background being replaced before this.bg is overwritten.
        SoftReference<Bitmap> bgRef = this.bg != null ? new SoftReference<>(this.bg) : null;
        if (this.lastBgRef != null)
            lastBg = this.lastBgRef.get();
        else
            lastBg = null;

        // The soft reference holds the background from before the previous resize. It is reused
        // only when it has this size, for example when rotating back and forth.
        if (lastBg != null && lastBg.getWidth() == this._screenW
                && lastBg.getHeight() == this._screenH)
        {
            Log.d(TAG, "Use cached background: " + this._screenW
                    + "x" + this._screenH);
            this.bg = lastBg;
        }
        else
        {
            Log.d(TAG, "New background loaded: " + this._screenW
                    + "x" + this._screenH);
            // RGB_565 stores 2 bytes per pixel instead of 4, with no alpha channel, which is
            // enough for an opaque full-screen image.
            this.bg = loadBitmap(bg_ids[Options.background], this._screenW,
                    this._screenH, Bitmap.Config.RGB_565);
        }
        this.lastBgRef = bgRef;
    }

    /**
     * Recycles both the current and the cached background, because both show the old picture, then
     * builds the new one at the stored screen size. Clearing this.bg first leaves no field
     * pointing at a recycled bitmap.
     */
    private void backgroundChanged()
    {
        Log.d(TAG, "Background changed");
        Bitmap oldBg = this.bg;
        this.bg = null;

        if (oldBg != null)
        {
            oldBg.recycle();
            System.gc();
        }
        if (this.lastBgRef != null)
        {
            Bitmap lastBg = this.lastBgRef.get();
            // Dropping the cache here means loadBackgroundUnchecked finds no cached bitmap and
            // must draw the newly chosen resource.
            this.lastBgRef.clear();
            this.lastBgRef = null;

            if (lastBg != null)
            {
                lastBg.recycle();
                System.gc();
            }
        }
        loadBackgroundUnchecked();
    }

    public Bitmap getBackground()
    {
        return this.bg;
    }

    /**
     * Rebuilds all 52 faces and every card-sized bitmap only when the card width or height changed
     * since the last call.
     */
    private void loadCardsAndStacks()
    {
        int w = this.sm.getCardWidth();
        int h = this.sm.getCardHeight();
        if ((w != this._cardW) || (h != this._cardH))
        {
            this._cardW = w;
            this._cardH = h;

            // Bounds are in master-card coordinates, so each layer lands at its fixed spot on the
            // 97 by 143 canvas.
            Drawable cardBg = getDrawable(R.drawable.card_bg, 0, 0, CARD_W, CARD_H);
            Drawable cardBorder = getDrawable(R.drawable.card_border, 0, 0, CARD_W, CARD_H);

            Drawable[] cardBlack = getDrawable(card_black_ids, CARD_NUM_X, CARD_NUM_Y, CARD_NUM_W, CARD_NUM_H);
            Drawable[] cardRed = getDrawable(card_red_ids, CARD_NUM_X, CARD_NUM_Y, CARD_NUM_W, CARD_NUM_H);
            Drawable[] smallSuit = getDrawable(small_suit_ids, SMALL_SUIT_X, SMALL_SUIT_Y, SMALL_SUIT_W, SMALL_SUIT_H);
            Drawable[] largeSuit = getDrawable(large_suit_ids, LARGE_SUIT_X, LARGE_SUIT_Y, LARGE_SUIT_W, LARGE_SUIT_H);

            Drawable[][] cardImg = new Drawable[card_img_ids.length][];
            for (int i = 0; i < cardImg.length; ++i)
                cardImg[i] = getDrawable(card_img_ids[i], CARD_IMG_X, CARD_IMG_Y, CARD_IMG_W, CARD_IMG_H);

            // Built into a separate array and assigned at the end, so this.cards keeps the old
            // complete set until all 52 new faces exist.
            Bitmap[][] newCards = new Bitmap[4][13];
            for (int suit = 0; suit < 4; ++suit)
                for (int rank = 0; rank < 13; ++rank)
                {
                    Bitmap bitmap = createBitmap(CARD_W, CARD_H);

                    Canvas canvas = new Canvas(bitmap);

                    cardBg.draw(canvas);

                    // Number cards share one image, J/Q/K have their own
                    if (rank < 10)
                        cardImg[suit][0].draw(canvas);
                    else
                        cardImg[suit][(rank - 9)].draw(canvas);

                    // Layer order matters: the border goes over the picture, then both suit marks
                    // and the rank glyph go on top.
                    cardBorder.draw(canvas);
                    largeSuit[suit].draw(canvas);
                    smallSuit[suit].draw(canvas);

                    // Suits 0 and 2 (spades and clubs) get black rank glyphs; hearts and diamonds
                    // get red ones.
                    if ((suit == 0) || (suit == 2))
                        cardBlack[rank].draw(canvas);
                    else
                        cardRed[rank].draw(canvas);

                    newCards[suit][rank] = scaleBitmap(bitmap, this._cardW, this._cardH);
                }
            this.cards = newCards;

            // The card back, pile markers and spider icons depend on the card size, so they are
            // reloaded only in this branch.
            loadCardBackUnchecked();
            this.stack = loadCard(R.drawable.stack);

            this.foundation = loadCard(R.drawable.foundation);

            this.deck = loadCard(R.drawable.deck);

            this.deck_no = loadCard(R.drawable.no);

            for (int i = 0; i < 4; ++i)
                this.spiders[i] = loadCard(spider_ids[i]);

            // The border extends past the card by the hint border on every side; for example, an
            // 80 by 118 card with a border of 3 gives 86 by 124.
            this.hint_border = loadBitmap(R.drawable.hint_border,
                    this._cardW + 2 * this.sm.getHintBorder(),
                    this._cardH + 2 * this.sm.getHintBorder());
        }
    }

    /**
     * Uses the current card size, so it must run after _cardW and _cardH are set.
     */
    private void loadCardBackUnchecked()
    {
        this.card_back = loadCard(card_back_ids[Options.card_back]);
    }

    private Drawable[] getDrawable(int[] ids, int x, int y, int width, int height)
    {
        Drawable[] result = new Drawable[ids.length];

        for (int i = 0; i < ids.length; ++i)
            result[i] = getDrawable(ids[i], x, y, width, height);

        return result;
    }

    /**
     * Each call fetches the resource and sets its bounds to width by height at (x, y).
     */
    private Drawable getDrawable(int resourceId, int x, int y, int width, int height)
    {
        Drawable drawable = context.getResources().getDrawable(resourceId);
        drawable.setBounds(x, y, x + width, y + height);
        return drawable;
    }

    /**
     * Returns the input itself when it already has the target size; otherwise it draws it
     * stretched into a new bitmap.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
    {
        Bitmap result = bitmap;
        if ((bitmap.getWidth() != width) || (bitmap.getHeight() != height))
        {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, width, height);

            result = createBitmap(width, height);
            Canvas canvas = new Canvas(result);
            drawable.draw(canvas);
        }
        return result;
    }

    private Bitmap loadCard(int id)
    {
        return loadBitmap(id, this._cardW, this._cardH);
    }

    /**
     * Card ranks are 1-based, so a queen with rank 12 reads index 11.
     */
    public Bitmap getCard(Card card)
    {
        return this.cards[card.getSuit()][(card.getRank() - 1)];
    }

    public Bitmap getCardBack()
    {
        return this.card_back;
    }

    public Bitmap getCardStack()
    {
        return this.stack;
    }

    public Bitmap getFoundationStack()
    {
        return this.foundation;
    }

    public Bitmap getDeckStack()
    {
        return this.deck;
    }

    public Bitmap getDeckStackNo()
    {
        return this.deck_no;
    }

    public Bitmap getSpider(int suit)
    {
        return this.spiders[suit];
    }

    public Bitmap getHintBorder()
    {
        return this.hint_border;
    }

    /**
     * Reloads all glyphs only when the font height changes. Each glyph gets its own width from
     * getFontWidthByIndex, using the same index as font_ids.
     */
    private void loadFonts()
    {
        if (this._fontH != this.sm.getFontHeight())
        {
            this._fontH = this.sm.getFontHeight();
            for (int i = 0; i < this.fonts.length; ++i)
                this.fonts[i] = loadBitmap(font_ids[i],
                        this.sm.getFontWidthByIndex(i), this._fontH);
        }
    }

    /**
     * Returns null for any character other than digits and the four symbols, so callers must
     * handle null.
     */
    public Bitmap getFont(char ch)
    {
        Bitmap bitmap = null;
        if ((ch >= '0') && (ch <= '9'))
        {
            bitmap = this.fonts[(ch - '0')];
        }
        else
        {
            switch (ch)
            {
            case ':':
                bitmap = this.fonts[FONT_COLON];
                break;
            case '-':
                bitmap = this.fonts[FONT_MINUS];
                break;
            case '$':
                bitmap = this.fonts[FONT_DOLLAR];
                break;
            case '#':
                bitmap = this.fonts[FONT_HASH];
            }
        }

        return bitmap;
    }

    public Bitmap getFont_Moves()
    {
        return this.fonts[FONT_STRING_MOVES];
    }

    public Bitmap getFont_Score()
    {
        return this.fonts[FONT_STRING_SCORE];
    }

    public Bitmap getFont_Time()
    {
        return this.fonts[FONT_STRING_TIME];
    }

    public Bitmap getFont_Game()
    {
        return this.fonts[FONT_STRING_GAME];
    }

    private void loadToolbar()
    {
        int h = this.sm.getToolbarHeight();
        // A change in toolbar height or width triggers a reload; icon-size changes alone do not.
        if (this._toolbarH != h || this.toolbar.getWidth() != this.sm.getToolbarWidth())
        {
            this._toolbarH = h;
            this.toolbar = loadBitmap(R.drawable.toolbar,
                this.sm.getToolbarWidth(), h);
            // All icons share one height; each width comes from the SizeManager using the icon's
            // index.
            int iconH = this.sm.getIconHeight();
            for (int k = 0; k < this.icons.length; ++k)
                this.icons[k] = loadBitmap(
                    icon_ids[k], this.sm.getIconWidth(k), iconH);
        }
    }

    public Bitmap getToolbar()
    {
        return this.toolbar;
    }

    /**
     * Expects an ICON_ constant; other values fall outside the array.
     */
    public Bitmap getIcon(int icon)
    {
        return this.icons[icon];
    }
}
