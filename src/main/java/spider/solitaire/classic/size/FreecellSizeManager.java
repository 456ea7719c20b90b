package spider.solitaire.classic.size;

import spider.solitaire.classic.game.FreecellGame;
import spider.solitaire.classic.util.MathUtils;

public class FreecellSizeManager extends SizeManager {

    static final int lineSpacingRatio = 6;      // cardHeight/6
    static final int stackVSpacingRatio = 49;   // cardHeight/49

    // Y of the second row (the stacks) in portrait.
    int row2Y;
    // The vertical spacing between cells or foundations in landscape.
    int vSpacing;

    protected void recalcCard() {
        if (portrait()) {
            // Calculates default card size.
            autoCalcCard(8);
            // The stacks start one card height plus a sixth of a card below the status area.
            row2Y = stateHeight + cardHeight + MathUtils.divideAndRound(cardHeight, lineSpacingRatio);
        } else {
            int totalHeight = screenHeight - stateHeight - toolbarHeight;
            // consider spacing of the four cards
            int h = totalHeight / 4;
            // Four cards with gaps are split out of the usable height; for h = 150 the gap is 3
            // and the card 147.
            vSpacing = MathUtils.divideAndRound(h, stackVSpacingRatio + 1);
            cardHeight = h - vSpacing;
            cardWidth = calculatedCardWidth();

            // Check to increases spacing then decreases card width.
            spacing = MathUtils.divideAndRound(cardWidth * 2, 30);
            // Ten card widths fit the 8 stacks plus a column on each side; if wide spacing
            // overflows, the narrower spacing is tried.
            if (cardWidth * (8 + 2) + spacing * (8 + 1) > screenWidth) {
                spacing = MathUtils.divideAndRound(cardWidth, 30);
            }

            if (cardWidth * (8 + 2) + spacing * (8 + 1) <= screenWidth) {
                // Calculates margin to center 8 cards.
                margin = (screenWidth - cardWidth * 8 - spacing * (8 - 1)) / 2;
            } else {
                // If it still overflows, the card is sized from the width across 10 columns and
                // moved right past the left column.
                autoCalcCard(8 + 2);
                // Left and right sides, 2x card width, are fixed columns reserved for cells and
                // foundations.
                vSpacing = MathUtils.divideAndCeil(cardHeight, stackVSpacingRatio);
                // Center 8 cards immediate after the column reserved for foundations.
                margin += cardWidth + spacing;
            }
        }
    }

    @Override
    public int getStackX(int index) {
        // Portrait takes index % 8, so the cells and foundations share the columns of the first
        // row.
        return portrait() ? columnX(index % 8) 
                : FreecellGame.isCell(index) ? screenWidth - cardWidth 
                : FreecellGame.isFoundation(index) ? 0 
                : columnX(index - FreecellGame.STACK_0);
    }

    @Override
    public int getStackY(int index) {
        return portrait() ? (FreecellGame.isStack(index) ? row2Y : stateHeight) : 
            FreecellGame.isStack(index) ? stateHeight : 
                stateHeight + 
                    (cardHeight + vSpacing) * 
                    (FreecellGame.isCell(index) ? index : index - FreecellGame.FOUNDATION_0);
    }

    public int getGameNumX_P() {
        return getIconMargin();
    }

    public int getGameNumY_P() {
        return getToolbarY() - getFontHeight();
    }
}
