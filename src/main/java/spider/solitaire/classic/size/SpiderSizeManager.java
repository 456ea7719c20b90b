/*
 * Positions Spider stacks in ten columns in portrait and eleven in landscape, where the deck and
 * recycle piles sit at the right edge. Landscape also precomputes the vertical step between
 * stacked recycle cards.
 */
package spider.solitaire.classic.size;

import spider.solitaire.classic.game.SpiderGame;

public class SpiderSizeManager extends SizeManager {

    private int recycleCardOffsetY;

    protected void recalcCard() {
        if (portrait()) {
            autoCalcCard(10);
        } else {
            autoCalcCard(11);
            // Caps the leading margin at the column spacing.
            if(margin > spacing)
                margin = spacing;
            // Needs the cardHeight and spacing that autoCalcCard has just set.
            calcRecycleCardOffsetY();
        }
    }

    @Override
    public int getStackX(int index) {
        return portrait() ? (index <= SpiderGame.STACK_9 ? columnX(index) : 
                index == SpiderGame.DECK ? columnX(9) : 
                    columnX(0)) : 
            (index <= SpiderGame.STACK_9 ? columnX(index) : screenWidth - cardWidth);
    }

    @Override
    public int getStackY(int index) {
        return portrait() ? (index <= SpiderGame.STACK_9 ? stateHeight : getToolbarY() - cardHeight - margin) : 
            (index != SpiderGame.DECK ? stateHeight : getToolbarY() - cardHeight - 1);
    }

    public int getStackMaxHeight(int index) {
        // In portrait the deck sits at the bottom, so stacks must stop just above it.
        return portrait() ? getStackY(SpiderGame.DECK) - stateHeight - 1 : super.getStackMaxHeight(index);
    }

    public int getRecycleCardOffsetX() {
        return portrait() ? cardWidth + spacing : 0;
    }

    public int getRecycleCardOffsetY() {
        return portrait() ? 0 : recycleCardOffsetY;
    }

    private void calcRecycleCardOffsetY() {
        // Vertical room between stack 11 and stack 10, spread over 7 offsets.
        int totalHeight = getStackY(SpiderGame.DECK) - getStackY(SpiderGame.RECYCLE) - spacing;
        // Example: room 400 and card height 100 give (400-100)/7 = 42.
        recycleCardOffsetY = (totalHeight - cardHeight) / 7;
    }
}
