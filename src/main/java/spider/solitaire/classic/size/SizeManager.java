package spider.solitaire.classic.size;

import spider.solitaire.classic.Bitmaps;
import spider.solitaire.classic.game.FreecellGame;
import spider.solitaire.classic.game.Game;
import spider.solitaire.classic.game.SolitaireGame;
import spider.solitaire.classic.game.SpiderGame;
import spider.solitaire.classic.util.MathUtils;

/**
 * Turns screen size into card, spacing, font and toolbar sizes, scaled from a 480 pixel design
 * width.
 */
public abstract class SizeManager implements SizeListener {

    protected Game game;

    // Current device screen width and height.
    protected int screenWidth;
    protected int screenHeight;
    // Scale ratio by standard width.
    protected float widthScale;

    // Width and height of a card.
    protected int cardWidth;
    protected int cardHeight;

    // Horizontal spacing between stacks.
    protected int spacing;
    // Both edges of row is a blank area for separation or hint.
    protected int margin;
    // The spacing between covered cards in a stack.
    protected int hiddenSpacing;
    // The spacing between visible cards in a stack.
    protected int visibleSpacing;

    // The width of the hint border around a card.
    private int hintBorder;

    // Font height and all characters' width.
    protected int fontHeight;
    protected int[] fontWidth;
    protected int fontPreferredWidth;
    protected int fontSpacing;
    protected int fontY;

    // Toolbar width(equal to screen width) and height.
    protected int toolbarHeight;
    // Icons' width; icon height is same with toolbar height.
    protected int[] iconWidth;
    // The extra space around each icon.
    protected int iconTouchExtra;
    // The margin between icons.
    protected int iconSpacing;
    // The left, top and bottom margin for icon.
    protected int iconMargin;

    // Game state text area.
    protected int stateHeight;

    /**
     * Returns null for a game of any other type.
     */
    public static SizeManager create(Game game) {
        SizeManager sizeManager = null;
        if (game instanceof SolitaireGame) {
            sizeManager = new SolitaireSizeManager();
        } else if (game instanceof FreecellGame) {
            sizeManager = new FreecellSizeManager();
        } else if (game instanceof SpiderGame) {
            sizeManager = new SpiderSizeManager();
        }
        if (sizeManager != null) {
            sizeManager.game = game;
        }
        return sizeManager;
    }

    protected SizeManager() {
        // Calls the overridable recalcCard before subclass field initialisers have run; subclass
        // fields must not rely on initial values.
        sizeChanged(StdSize.screenWidth, StdSize.screenHeight);
    }

    @Override
    public void sizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Set width scale by screen width for portrait or height for landscape.
        widthScale = (portrait() ? screenWidth : screenHeight) / (float) StdSize.screenWidth;

        // Update size by screen size and mode.
        recalcFont();
        recalcToolbar();
        recalcCard();
        recalcSpacing();
        recalcHintBorder();
    }

    private int scaleByWidth0(int stdSize) {
        return Math.round(stdSize * widthScale);
    }

    /**
     * Scale standard size to current device width.
     */
    protected final int scaleByWidth(int stdSize) {
        // if widthScale == 1, stdSize == devSize
        return widthScale != 1 ? scaleByWidth0(stdSize) : stdSize;
    }

    /**
     * Scale standard sizes to current device width.
     */
    protected final int[] scaleByWidth(int[] stdSize) {
        // if widthScale == 1, stdSize == devSize
        int[] scaled;
        if (widthScale != 1) {
            scaled = new int[stdSize.length];
            for (int i = scaled.length; --i >= 0;)
                scaled[i] = scaleByWidth0(stdSize[i]);
        } else {
            // With a scale of 1 the caller receives the very same array, not a copy, so it must
            // not be changed.
            scaled = stdSize;
        }
        return scaled;
    }

    public final boolean portrait() {
        // A square screen counts as portrait.
        return screenWidth <= screenHeight;
    }

    public final boolean landscape() {
        return screenWidth > screenHeight;
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Calculate the card size.
     */
    protected void recalcCard() {
        cardWidth = scaleByWidth(StdSize.cardWidth);
        cardHeight = scaleByWidth(StdSize.cardHeight);
    }

    protected final int calculatedCardHeight() {
        // Keeps the standard 66 by 98 card proportion; a 60 wide card is 89 high.
        return MathUtils.divideAndRound(cardWidth * StdSize.cardHeight, StdSize.cardWidth);
    }

    protected final int calculatedCardWidth() {
        return MathUtils.divideAndRound(cardHeight * StdSize.cardWidth, StdSize.cardHeight);
    }

    /**
     * Calculate default card size and margin which will be used by some size managers.
     *       
     * @param column The column count.
     */
    protected final void autoCalcCard(int column) {
        // Calculates default card size.
        int w = screenWidth / column;
        spacing = MathUtils.divideAndRound(w, 31);
        cardWidth = w - spacing;
        // Calculates margin between columns.
        margin = (screenWidth % column + spacing) / 2;
        cardHeight = calculatedCardHeight();
    }

    /**
     * @return The X of a column which represents both a faceup card and a stack.
     */
    protected final int columnX(int index) {
        return margin + (cardWidth + spacing) * index;
    }

    public final int getCardWidth() {
        return cardWidth;
    }

    public final int getCardHeight() {
        return cardHeight;
    }

    public int getStackMaxHeight(int index) {
        // The 1 pixel keeps a stack from running onto the toolbar.
        return getToolbarY() - 1 - getStackY(index);
    }

    protected void recalcSpacing() {
        // Spacing scales with the card height.
        hiddenSpacing = MathUtils.divideAndCeil(cardHeight * StdSize.hiddenSpacing, StdSize.cardHeight);
        int stdVisibleSpacing = MathUtils.divideAndCeil(cardHeight * StdSize.visibleSpacing, StdSize.cardHeight);
        // Visible spacing never drops below the scaled standard size.
        visibleSpacing = Math.max(stdVisibleSpacing, scaleByWidth(StdSize.minVisibleSpacing));
    }

    public final int getCardHiddenSpacing() {
        return hiddenSpacing;
    }

    public final int getCardVisibleSpacing() {
        return visibleSpacing;
    }

    protected final void recalcHintBorder() {
        hintBorder = MathUtils.divideAndRound(cardWidth, 24);
    }

    public final int getHintBorder() {
        return hintBorder;
    }

    /**
     * Calculate font.
     */
    protected final void recalcFont() {
        fontHeight = scaleByWidth(StdSize.fontHeight);
        fontWidth = scaleByWidth(StdSize.fontWidth);
        fontPreferredWidth = scaleByWidth(StdSize.fontPreferredWidth);
        fontSpacing = scaleByWidth(StdSize.fontSpacing);

        if (portrait()) {
            fontY = scaleByWidth(StdSize.fontY);
            stateHeight = scaleByWidth(StdSize.stateHeight);
        } else {
            fontY = scaleByWidth(StdSize.fontY_l);
            stateHeight = scaleByWidth(StdSize.stateHeight_l);
        }
    }

    public final int getFontHeight() {
        return fontHeight;
    }

    /**
     * Digits are indices 0-9, then ':', '-', '$', '#' at 10-13 and labels at 14-17.
     */
    public final int getFontWidthByIndex(int index) {
        return fontWidth[index];
    }

    public final int getFontWidth(char ch) {
        int width;
        if (ch >= '0' && ch <= '9')
            width = fontWidth[ch - '0'];
        else
            switch (ch) {
                case ':':
                    width = fontWidth[Bitmaps.FONT_COLON];
                    break;
                case '-':
                    width = fontWidth[Bitmaps.FONT_MINUS];
                    break;
                case '$':
                    width = fontWidth[Bitmaps.FONT_DOLLAR];
                    break;
                case '#':
                    width = fontWidth[Bitmaps.FONT_HASH];
                    break;
                default:
                    // Characters with no table entry get width 0.
                    width = 0;
                    break;
            }
        return width;
    }

    public final int getFontWidth_Moves() {
        return fontWidth[Bitmaps.FONT_STRING_MOVES];
    }

    public final int getFontWidth_Score() {
        return fontWidth[Bitmaps.FONT_STRING_SCORE];
    }

    public final int getFontWidth_Time() {
        return fontWidth[Bitmaps.FONT_STRING_TIME];
    }

    public final int getFontWidth_Game() {
        return fontWidth[Bitmaps.FONT_STRING_GAME];
    }

    /**
     * @return the preferred width of specified string, using the preferred width for every
     *      character.
     */
    public final int calcFontWidth(String s) {
        int count = s.length();
        // The spacing is negative.
        return fontPreferredWidth * count + fontSpacing * (count - 1);
    }

    public final int getFontSpacing() {
        return fontSpacing;
    }

    public final int getFontY() {
        return fontY;
    }

    /**
     * Calculate toolbar.
     */
    protected final void recalcToolbar() {
        if (portrait()) {
            toolbarHeight = scaleByWidth(StdSize.toolbarHeight);
            iconWidth = scaleByWidth(StdSize.iconWidth);
            iconSpacing = scaleByWidth(StdSize.iconSpacing);
            iconMargin = scaleByWidth(StdSize.iconMargin);
            iconTouchExtra = scaleByWidth(StdSize.iconTouchExtra);
        } else {
            toolbarHeight = scaleByWidth(StdSize.toolbarHeight_l);
            iconWidth = scaleByWidth(StdSize.iconWidth_l);
            iconSpacing = scaleByWidth(StdSize.iconSpacing_l);
            iconMargin = scaleByWidth(StdSize.iconMargin_l);
            iconTouchExtra = scaleByWidth(StdSize.iconTouchExtra_l);
        }
    }

    public final int getToolbarX() {
        return 0;
    }

    public final int getToolbarY() {
        // The toolbar sits on the bottom edge of the screen.
        return screenHeight - toolbarHeight;
    }

    public final int getToolbarWidth() {
        return screenWidth;
    }

    public final int getToolbarHeight() {
        return toolbarHeight;
    }

    public final int getIconWidth(int index) {
        return iconWidth[index];
    }

    public final int getIconHeight() {
        return toolbarHeight;
    }

    public final int getIconMargin() {
        return iconMargin;
    }

    public final int getIconSpacing() {
        return iconSpacing;
    }

    public final int getIconTouchExtra() {
        return iconTouchExtra;
    }

    public abstract int getStackX(int index);

    public abstract int getStackY(int index);
}
