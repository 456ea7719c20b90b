/*
 * Shows the top of a card pile with at most the last three cards fanned out to the right and any
 * older cards stacked under the leftmost slot. getCardPosition, getWidth, moveCount and draw all
 * use the same fan layout, so a change to it must be made in all four. Cards are turned face up
 * when added, and cards are set to animate after each add or remove so they slide into the new
 * layout.
 */
package spider.solitaire.classic.stack;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.FloatMath;

import java.util.ListIterator;

import spider.solitaire.classic.animation.Animation;
import spider.solitaire.classic.game.Card;
import spider.solitaire.classic.game.CardGroup;
import spider.solitaire.classic.size.SolitaireSizeManager;

public class WasteStack extends CardStack {
	private static final int DISPLAY_COUNT = 3;

	@Override
	public void add(Card card) {
		// Cards join face up, since the top cards are meant to be seen.
		super.add(card);
		card.unhide();
	}

	@Override
	public void addAndAnimate(CardGroup group, int mode) {
		add(group);
		for (Card card : cards) {
			card.animate(mode);
		}
	}

	@Override
	public boolean remove(int count) {
		super.remove(count);
		for (Card card : cards) {
			card.animate(Animation.LINEAR);
		}
		return false;
	}

	@Override
	public void setPosition(float x, float y) {
		// Attached cards are placed again, because their fan positions are measured from the
		// stack's own x.
		super.setPosition(x, y);
		for (Card card : cards)
			if (card.isAttached())
				card.setPosition(getCardPosition(card.getIndex()));
	}

	@Override
	public float getWidth() {
		// For example, with five cards the width is one card plus two fan offsets.
		return cards.size() == 0 ? 0 : game.getSizeManager().getCardWidth() + (Math.min(DISPLAY_COUNT, cards.size()) - 1) * getWasteCardOffsetX();
	}

	protected float getWasteCardOffsetX() {
		return ((SolitaireSizeManager) game.getSizeManager()).getWasteCardOffsetX();
	}

	@Override
	public int moveCount(float x, float y) {
		// leftWidth is the distance from the touch point back to the stack's right edge.
		float leftWidth = this.x + getWidth() - x;
		float cardWidth = game.getSizeManager().getCardWidth();
		// A touch on the rightmost card's face counts as 1 card. Farther left, each fan offset
		// adds one more card. Example: card width 100, offset 20, leftWidth 130 gives ceil(1.5) +
		// 1 = 3.
		return leftWidth <= cardWidth ? 1 : (int) FloatMath.ceil((leftWidth - cardWidth) / getWasteCardOffsetX()) + 1;
	}

	@Override
	public PointF getCardPosition(int index) {
		// Cards below attached_num share the base x. Example: with five cards, attached_num is 2,
		// so index 4 sits at x + 2 × offset.
		int attached_num = Math.max(0, cards.size() - DISPLAY_COUNT);
		return new PointF(index < attached_num ? this.x : this.x + (index - attached_num) * getWasteCardOffsetX(), this.y);
	}

	@Override
	public void draw(Canvas canvas) {
		if (cards.size() > 0) {
			boolean drawed = false;
			// The visible cards are drawn oldest first, so each newer card lands on top, one
			// offset further right.
			int i = Math.min(DISPLAY_COUNT, cards.size());
			float x = this.x;
			float offset_x = getWasteCardOffsetX();
			while (i > 0) {
				Card card = cards.get(cards.size() - i);
				if (card.isAttached()) {
					card.draw(canvas, x, y);
					drawed = true;
				}
				i--;
				x += offset_x;
			}
			// If none of the visible cards is attached, the newest attached card is drawn at the
			// base slot.
			if (!drawed) {
				Card card;
				ListIterator<Card> iter = cards.listIterator(cards.size());
				while (iter.hasPrevious()) {
					card = iter.previous();
					if (card.isAttached()) {
						card.draw(canvas, this.x, y);
						return;
					}
				}
			}
		}
	}
}
