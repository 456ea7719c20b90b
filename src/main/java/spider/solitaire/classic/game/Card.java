/*
 * A playing card with suit, rank and face-up state, plus its place in a stack and its current
 * drawing coordinates. While an animation moves it, the card is detached and holds a link to that
 * animation. attach, called from Animation.finish or directly, ends that state through the game's
 * AnimationManager. Drawing picks the face or back bitmap from visible.
 */
package spider.solitaire.classic.game;

import android.graphics.Canvas;
import android.graphics.PointF;

import spider.solitaire.classic.Drawable;
import spider.solitaire.classic.animation.Animation;
import spider.solitaire.classic.stack.CardStack;

public class Card implements Drawable {

	public static final int CARDS = 52;
	public static final int SUITS = 4;
	public static final int RANKS = 13;

	public static final int SPADES = 0;
	public static final int HEARTS = 1;
	public static final int CLUBS = 2;
	public static final int DIAMONDS = 3;

	public static final int BLACK = 0;
	public static final int RED = 1;

	public static final int ACE = 1;
	public static final int JACK = 11;
	public static final int QUEEN = 12;
	public static final int KING = 13;

	private Game game;

	private int suit;
	private int rank;

	private boolean visible;
	/**
	 * Cards start attached, so a new card has no animation state to clear.
	 */
	private boolean attached = true;

	private Animation animation;

	private CardStack stack;
	/**
	 * This is the card's position within its stack. getCardPosition uses it to compute the card's
	 * resting point.
	 */
	private int index;

	private float x;
	private float y;

	public Card(Game game, int suit, int rank, boolean visible) {
		this.game = game;

		this.suit = suit;
		this.rank = rank;

		this.visible = visible;
	}

	public Card(Game game, int suit, int rank) {
		this(game, suit, rank, true);
	}

	public int getSuit() {
		return suit;
	}

	public boolean sameSuit(Card card) {
		return suit == card.suit;
	}

	/**
	 * The low bit of the suit gives the color. SPADES 0 and CLUBS 2 map to BLACK, and HEARTS 1 and
	 * DIAMONDS 3 map to RED.
	 */
	public int getColor() {
		return suit & 1;
	}

	public boolean diffColor(Card card) {
		return getColor() != card.getColor();
	}

	public int getRank() {
		return rank;
	}

	/**
	 * This is true only when this card is exactly one rank below the other. For example, a 6
	 * against a 7 gives true, and a King against an Ace gives false.
	 */
	public boolean lessRank(Card card) {
		return rank + 1 == card.rank;
	}

	public boolean isVisible() {
		return visible;
	}

	public void hide() {
		this.visible = false;
	}

	public void unhide() {
		this.visible = true;
	}

	public void flip() {
		this.visible = !visible;
	}

	public boolean isAttached() {
		return attached;
	}

	/**
	 * The animation is stopped only on a change from detached to attached. stopAnimation ignores
	 * an animation that is already finished.
	 */
	public void attach() {
		if (!attached) {
			this.attached = true;
			game.getAnimationManager().stopAnimation(this);
		}
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public void detach() {
		this.attached = false;
	}

	public CardStack getStack() {
		return stack;
	}

	public void setStack(CardStack stack) {
		this.stack = stack;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPosition(PointF p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The resting point comes from the stack at this card's index. If the card already sits there,
	 * it is attached with no animation, which avoids a run of zero-distance frames.
	 */
	public void animate(int mode) {
		if (mode == Animation.NONE ||
				stack.getCardPosition(index).equals(x, y)) {
			this.attach();
		} else {
			game.getAnimationManager().animate(
					this,
					stack.getCardPosition(index),
					mode);
		}
	}

	public void draw(Canvas canvas) {
		if (visible) {
			canvas.drawBitmap(
					game.getBitmaps().getCard(this),
					x,
					y,
					null);
		} else {
			canvas.drawBitmap(
					game.getBitmaps().getCardBack(),
					x,
					y,
					null);
		}
	}

	/**
	 * The border bitmap is drawn after the card, offset by the border size up and left, so that it
	 * surrounds the card.
	 */
	public void drawForHint(Canvas canvas) {
		draw(canvas);
		int border = game.getSizeManager().getHintBorder();
		canvas.drawBitmap(game.getBitmaps().getHintBorder(),
				x - border,
				y - border,
				null);
	}
	
	/**
	 * This moves the card for good, not just for this draw call, because it stores the new
	 * coordinates.
	 */
	public void draw(Canvas canvas, float x, float y) {
		setPosition(x, y);
		draw(canvas);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * A new PointF is returned each call, so an animation's start point does not follow later
	 * moves.
	 */
	public PointF getPosition() {
		return new PointF(x, y);
	}
}
