package spider.solitaire.classic.size;

import spider.solitaire.classic.game.SolitaireGame;
import spider.solitaire.classic.util.MathUtils;

public class SolitaireSizeManager extends SizeManager {

    static final int stdWasteCardOffsetX = 29;

    static final int lineSpacingRatio = 6;      // cardHeight/6
    static final int stackVSpacingRatio = 49;   // cardHeight/49

    // Y of the second row (the tableau stacks) in portrait.
    int row2Y;
    // The horizontal offset of the displaced cards within the waste pile.
    int wasteCardOffsetX;
    // X of the waste pile.
    int wasteX;
    // The vertical spacing between foundations in landscape.
    int vSpacing;

    @Override
    protected void recalcCard() {
        if (portrait()) {
            // Calculates default card size.
            autoCalcCard(7);
            row2Y = stateHeight + cardHeight + MathUtils.divideAndRound(cardHeight, lineSpacingRatio);
            wasteCardOffsetX = MathUtils.divideAndRound(cardWidth * stdWasteCardOffsetX, StdSize.cardWidth);
            // Centres the waste pile and its two offset cards within the space of column 4 and its
            // gap.
            wasteX = columnX(4) + (cardWidth + spacing - wasteCardOffsetX * 2 + 1) / 2;
        } else {
            int totalHeight = screenHeight - stateHeight - toolbarHeight;
            // consider spacing of the four cards
            int h = totalHeight / 4;
            vSpacing = MathUtils.divideAndRound(h, stackVSpacingRatio + 1);
            cardHeight = h - vSpacing;
            cardWidth = calculatedCardWidth();

            // Check to increases spacing then decreases card width.
            spacing = MathUtils.divideAndRound(cardWidth * 2, 30);
            if (cardWidth * (8 + 2) + spacing * (8 + 1) > screenWidth) {
                spacing = MathUtils.divideAndRound(cardWidth, 30);
            }

            if (cardWidth * (8 + 2) + spacing * (8 + 1) <= screenWidth) {
                // Calculates margin to center 8 cards.
                margin = (screenWidth - cardWidth * 8 - spacing * (8 - 1)) / 2;
            } else {
                autoCalcCard(8 + 2);
                // Left and right sides, 2x card width, are fixed columns reserved for
                // foundations and for the waste and recycle piles.
                vSpacing = MathUtils.divideAndCeil(cardHeight, stackVSpacingRatio);
                // Center 8 cards immediate after the column reserved for foundations.
                margin += cardWidth + spacing;
            }
            wasteCardOffsetX = MathUtils.divideAndRound(cardWidth * stdWasteCardOffsetX, StdSize.cardWidth);
            // The waste fan ends one spacing from the right edge; recycle is drawn past the two
            // offsets.
            wasteX = screenWidth - spacing - cardWidth - wasteCardOffsetX * 2;
        }
    }

    @Override
    public int getStackX(int index) {
        return portrait() ? (SolitaireGame.isStack(index) ? columnX(index) : 
            SolitaireGame.isFoundation(index) ? columnX(index - SolitaireGame.FOUNDATION_0) : 
                SolitaireGame.isWaste(index) ? wasteX : 
                    columnX(6)) : 
            SolitaireGame.isStack(index) ? columnX(index) : 
                SolitaireGame.isFoundation(index) ? 0 : SolitaireGame.isWaste(index) ? wasteX : 
                    wasteX + wasteCardOffsetX * 2;
    }

    @Override
    public int getStackY(int index) {
        return portrait() ? (SolitaireGame.isStack(index) ? row2Y : stateHeight) : SolitaireGame
                .isStack(index) ? stateHeight : SolitaireGame.isFoundation(index) ? stateHeight + (cardHeight + vSpacing)
                * (index - SolitaireGame.FOUNDATION_0) : SolitaireGame.isWaste(index) ? getToolbarY() - cardHeight / 2 - cardHeight * 2 - spacing
                        * 3 : getToolbarY() - cardHeight / 2 - cardHeight;
    }

    public int getWasteCardOffsetX() {
        return wasteCardOffsetX;
    }
}
