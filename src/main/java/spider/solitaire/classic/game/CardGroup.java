/*
 * A run of cards handled as one unit, for example while dragged or moved between stacks. The first
 * card sets the group's stack and its top-left corner. The later cards fan downward by the visible
 * spacing, and the bounding rectangle is built on that layout. An empty group makes getStack, getX
 * and getY throw an IndexOutOfBoundsException, because each reads element 0.
 */
package spider.solitaire.classic.game;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import spider.solitaire.classic.Drawable;
import spider.solitaire.classic.size.SizeManager;
import spider.solitaire.classic.stack.CardStack;

public class CardGroup implements Iterable<Card>, Drawable {

	public static CardGroup create(Game game, Card card) {
		CardGroup group = new CardGroup(game);
		group.cards = Collections.singletonList(card);
		return group;
	}

	/**
	 * The list is copied, so later changes to the caller's list do not reach the group.
	 */
	public static CardGroup create(Game game, List<Card> cards) {
		CardGroup group = new CardGroup(game);
		group.cards = new ArrayList<Card>(cards);
		return group;
	}

	private Game game;
	private List<Card> cards;

	private CardGroup(Game game) {
		this.game = game;
	}

	public Card getCard(int index) {
		return cards.get(index);
	}

	public int size() {
		return cards.size();
	}

	public CardStack getStack() {
		return cards.get(0).getStack();
	}

	public RectF getRectF() {
		float left = getX();
		float right = left + getWidth();
		float top = getY();
		float bottom = top + getHeight();
		return new RectF(left, top, right, bottom);
	}

	/**
	 * Example: with spacing 30 and y = 100, the cards land at y = 100, 130, 160 and so on.
	 */
	public void setPosition(float x, float y) {
		float spacing = game.getSizeManager().getCardVisibleSpacing();
		for (Card c : cards) {
			c.setPosition(x, y);
			y += spacing;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		for (Card card : cards) {
			card.draw(canvas);
		}
	}

	@Override
	public Iterator<Card> iterator() {
		return cards.iterator();
	}

	public float getX() {
		return cards.get(0).getX();
	}

	public float getY() {
		return cards.get(0).getY();
	}

	public float getWidth() {
		return game.getSizeManager().getCardWidth();
	}

	/**
	 * Example: 3 cards, spacing 30 and card height 150 give 2 × 30 + 150 = 210.
	 */
	public float getHeight() {
		SizeManager sm = game.getSizeManager();
		return (size() - 1) * sm.getCardVisibleSpacing()
				+ sm.getCardHeight();
	}

	/**
	 * The group is animated by the stack of its first card.
	 */
	public void animate(int mode) {
		getStack().animate(this, mode);
	}
}
