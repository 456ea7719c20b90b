/*
 * Base class for the card games. A static factory builds a concrete game from a type id. init then
 * creates the shared drag group, animation manager, undo history, stopwatch and toolbar before the
 * subclass adds its deck, stacks and score, and the size manager lays everything out. Touch
 * callbacks pick up cards, choose a drop target and call move. move records an undo entry through
 * addMove, which starts the clock and lets checkGameState switch between normal, auto-completable
 * and completed. The game is saved to and rebuilt from a serializable State holding parallel
 * arrays.
 */
package spider.solitaire.classic.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;

import spider.solitaire.classic.Bitmaps;
import spider.solitaire.classic.Drawable;
import spider.solitaire.classic.MainMenu;
import spider.solitaire.classic.Options;
import spider.solitaire.classic.R;
import spider.solitaire.classic.Solitaire;
import spider.solitaire.classic.SolitaireView;
import spider.solitaire.classic.Sounds;
import spider.solitaire.classic.Statistics;
import spider.solitaire.classic.Toolbar;
import spider.solitaire.classic.animation.Animation;
import spider.solitaire.classic.animation.AnimationManager;
import spider.solitaire.classic.score.Score;
import spider.solitaire.classic.size.SizeListener;
import spider.solitaire.classic.size.SizeManager;
import spider.solitaire.classic.stack.CardStack;
import spider.solitaire.classic.util.FormatUtils;
import spider.solitaire.classic.util.StopWatch;

/**
 * Subclasses supply the stacks, the score, the deal, the completion test and any extra saved
 * state; the hooks autoMove, autoComplete, noHint and dropFailed do nothing here unless
 * overridden.
 */
public abstract class Game implements Drawable, SizeListener {
	/**
	 * Type ids are passed to create and stored in State; NONE matches no case, so create returns
	 * null for it.
	 */
	public static final int NONE = -1;
	public static final int SOLITAIRE = 1;
	public static final int FREECELL = 2;
	public static final int SPIDER = 3;
	
	/**
	 * A game stays STATE_NEW until its first addMove. While STATE_PROCESSING, addMove skips
	 * checkGameState. STATE_COMPLETED blocks hints, undo and card touches.
	 */
	protected static final int STATE_NEW = 0;
	protected static final int STATE_NORMAL = 1;
	protected static final int STATE_AUTO_COMPLETABLE = 2;
	protected static final int STATE_PROCESSING = 3;
	protected static final int STATE_COMPLETED = 4;
	
	/**
	 * Sets only type and view, with no components, so callers must follow with init or with the
	 * steps loadState repeats; an unknown type yields null.
	 */
	protected static Game create(int type, SolitaireView view) {
		Game game = null;
		switch (type) {
		case SOLITAIRE:
			game = new SolitaireGame();
			break;
		case FREECELL:
			game = new FreecellGame();
			break;
		case SPIDER:
			game = new SpiderGame();
			break;
		}
		if (game != null) {
			game.type = type;
			game.view = view;
		}
		return game;
	}
	
	/**
	 * init builds the components, then newGame shuffles and deals; null is passed through for an
	 * unknown type.
	 */
	public static Game newGame(int type, SolitaireView view) {
		Game game = create(type, view);
		if (game != null) {
			game.init();
			game.newGame();
		}
		return game;
	}

	/**
	 * Returns null when reading fails (the error is logged) or when loadState rejects the saved
	 * arrays as inconsistent.
	 */
	public static Game load(ObjectInputStream in, SolitaireView view) {
		try {
			State state = (State) in.readObject();
			return loadState(state, view);
		} catch (OptionalDataException e) {
			Log.e("Solitaire", "load game state error", e);
		} catch (ClassNotFoundException e) {
			Log.e("Solitaire", "load game state error", e);
		} catch (IOException e) {
			Log.e("Solitaire", "load game state error", e);
		}
		return null;
	}
	
	/**
	 * A write failure is only logged; the caller gets no signal.
	 */
	public void save(ObjectOutputStream out) {
		State state = saveState(this);
		try {
			out.writeObject(state);
		} catch (IOException e) {
			Log.e("Solitaire", "save game state error", e);
		}
	}
	
	public final int getType() {
		return type;
	}
	
	/**
	 * A second press on the same stack with the same card count counts as a double touch if it
	 * comes under this many ms later. Presses at 1000 and 1200 ms qualify; presses at 1000 and
	 * 1250 ms do not, because the test is strict.
	 */
	private static final long DOUBLE_TOUCH_TIME_THRESHOLD = 250; //ms

	protected SolitaireView view;
	
	protected SizeManager sizeManager;
	protected Toolbar toolbar;
	
	protected Deck deck;
	protected CardStack[] stacks;
	protected MoveGroup moveGroup;
	
	protected AnimationManager animationManager;
	protected UndoHistory undos;
	protected int moves;
	protected Score score;
	protected StopWatch watch;
	protected int state;
	private int type;
	/**
	 * Volatile because it is set from dialog callbacks and read by callers through isIgnoreEvent;
	 * it is true while the game menu is open.
	 */
	private volatile boolean ignoreEvent = false;
	
	/**
	 * The previous press that started a drag, kept for double-touch detection; clearLastTouch
	 * nulls only the stack, which alone makes isDoubleTouch fail.
	 */
	private CardStack lastTouchStack;
	private int lastTouchCount;
	private long lastTouchTime;
	
	/**
	 * Hint state: the candidate moves, the position of the next one to show, and the moves count
	 * when the cache was filled; a different moves count marks the cache stale.
	 */
	protected static final Move[] EMPTY_HINT_CACHE = new Move[0];
	protected Move[] hintCache;
	protected int hintCacheIndex;
	protected int hintCacheExpectedMoves;

	/**
	 * Makes the auto-complete prompt appear once per stretch of auto-completable states; it resets
	 * when the game leaves that state.
	 */
	private boolean autoCompleteDialogShowed;
	
	// an interstitial is shown every second hint or undo
	private static volatile int showGoogleAdCountdown = 2;

	/**
	 * createSizeManager must come last, since its sizeChanged call positions every stack and the
	 * toolbar, so both must already exist.
	 */
	protected final void init() {
		createCommonComponents();
		createDeck();
		createStacks();
		createScore();
		createSizeManager();
	}
	
	protected final void createCommonComponents() {
		// The drag group is given the display density, scaling its pixel-based behaviour to the
		// screen.
		moveGroup = new MoveGroup(getContext().getResources().getDisplayMetrics().density);
		animationManager = new AnimationManager();
		undos = new UndoHistory();
		watch = new StopWatch();
		toolbar = new Toolbar(this);
	}
	
	protected abstract void createStacks();
	protected abstract void createScore();
	
	protected void createDeck() {
		deck = new Deck(this);
	}

	protected final void createSizeManager() {
		sizeManager = SizeManager.create(this);
		getBitmaps().setSizeManager(sizeManager);
		// Lays out at once with the view's current size; if the view is not yet measured (zero
		// size), sizeChanged does nothing and a later call must do the layout.
		sizeChanged(view.getWidth(), view.getHeight());
	}

	/**
	 * Shuffles the existing deck in place and then deals it through restartGame, which itself does
	 * not shuffle.
	 */
	public void newGame() {
		deck.shuffle();
		restartGame();
		showGoogleAd();
	}
	
	protected abstract void dealCards();
	
	/**
	 * A game that was started and not completed is recorded as a loss before anything is reset.
	 * resetState runs before the deal so that dealing starts from STATE_NEW with an empty undo
	 * history. The hint cache is cleared because the stacks now hold different cards.
	 */
	public final void restartGame() {
		if (isStarted() && !isCompleted()) {
			Statistics.lose(this);
		}
		
		resetState();
		clearStacks();
		dealCards();
		clearHintCache();
		showGoogleAd();
	}

	/**
	 * The watch is stopped and reset so that addMove starts it again on the first real move.
	 */
	protected void resetState() {
		undos.clear();
		moves = 0;
		score.reset();
		watch.stop();
		watch.reset();
		state = STATE_NEW;
	}
	
	protected final void clearStacks() {
		for (CardStack stack : stacks) {
			stack.clear();
		}
	}
	
	public boolean isEasterEgg() {
		return false;
	}
	
	public final int getMoves() {
		return moves;
	}

	public final int getTime() {
		return watch.time();
	}

	public final int getScore() {
		// Feeds the current elapsed time to the score before reading it, so any time-dependent
		// part of the score is up to date.
		return score.time(getTime()).score();
	}

	public final boolean isStarted() {
		return state != STATE_NEW;
	}
	
	public final boolean isCompleted() {
		return state == STATE_COMPLETED;
	}
	
	/**
	 * On completion it stops the clock and then applies the bonus from the final time and move
	 * count. It records the win, shows the win dialog, offers the rate dialog and plays the win
	 * sound. Otherwise it recomputes whether auto-completion is possible and updates the toolbar
	 * and the prompt.
	 */
	protected final void checkGameState() {
		if (!isCompleted()) {
			if (checkCompleted()) {
				state = STATE_COMPLETED;
				watch.stop();
				score.time(watch.time()).bonus(watch.time(), moves);
				toolbar.setAutoCompletable(false);
				Statistics.win(this);
				showWinDialog();
				// Once this option is set, later wins skip the rate dialog.
				if (!Options.getBoolean("rate_dialog_shown", false)) {
					Options.set("rate_dialog_shown", true);
					showRateDialog();
				}
		        getSounds().playWinSound();
			} else {
				boolean autoCompletable = checkAutoCompletable();
				state = autoCompletable ? STATE_AUTO_COMPLETABLE : STATE_NORMAL;
				toolbar.setAutoCompletable(autoCompletable);
				updateAutoCompleteDialog(autoCompletable);
			}
		}
	}
	
	protected abstract boolean checkCompleted();
	
	protected boolean checkAutoCompletable() {
		return false;
	}

	/**
	 * Both onUp and fillHintCache use this test, so an override changes legal drop targets and
	 * hints together.
	 */
	protected boolean movable(CardStack from, CardStack to, CardGroup group) {
		return to.dropable(group);
	}

	public boolean autoMove(CardStack stack, int count) {
		return false;
	}
	
	public void autoMove() {
	}
	
	public void autoComplete() {
	}
	
	/**
	 * The cache is rebuilt when it is missing or the moves count has changed. An undo also changes
	 * moves, so it too invalidates the cache. Each call shows the next hint in turn: with three
	 * hints, calls show 1 of 3, 2 of 3, 3 of 3, then 1 of 3 again.
	 */
	public final void hint() {
		if (!isCompleted()) {
			if (hintCache == null || hintCacheExpectedMoves != moves) {
				fillHintCache();
				hintCacheIndex = 0;
				hintCacheExpectedMoves = moves;
			}
			if (hintCache != null && hintCache.length != 0) {
				// The message is built before the index advances, so it shows the 1-based position
				// of the hint being animated.
				String s = String.format(getContext().getResources().getString(R.string.message_hint_of), hintCacheIndex + 1, hintCache.length);
				Move hint = hintCache[hintCacheIndex];
				if (++hintCacheIndex >= hintCache.length) {
					hintCacheIndex = 0;
				}
				CardStack from = stacks[hint.from];
				// Both stacks are attached before reading the group and the slot positions. Each
				// hinted card is animated to the target slot after the target's current cards; a
				// target with 4 cards receiving 2 gets slots 4 and 5.
				from.attachAll();
				CardGroup group = from.getCardGroup(hint.count);
				CardStack to = stacks[hint.to];
				to.attachAll();
				int toCount = to.getCardCount();
				for (int i = 0; i < hint.count; i++) {
					animationManager.animate(group.getCard(i), to.getCardPosition(toCount + i), Animation.HINT);
				}
				showMessage(s);
			} else {
				noHint();
			}
		}
		// The counter is shared with undo(Move) and drops even for a completed game or when there
		// are no hints. Starting at 2, every second hint-or-undo call requests an interstitial;
		// one hint followed by one undo also triggers it.
		showGoogleAdCountdown--;
		if (showGoogleAdCountdown == 0) {
			showGoogleAd();
			showGoogleAdCountdown = 2;
		}
	}

	protected void noHint() {
	}
	
	protected final void clearHintCache() {
		hintCache = null;
	}

	/**
	 * For each source stack in index order, it tries groups from the largest movable count down to
	 * 1 against every other stack. Each legal pairing becomes a Move, so larger moves are listed
	 * first for a given source. An empty result leaves a zero-length array, which makes hint call
	 * noHint.
	 */
	protected void fillHintCache() {
		List<Move> list = new ArrayList<Move>();
		for (int i = 0; i < stacks.length; i++) {
			CardStack from = stacks[i];
			for (int k = from.getMovableCount(); k > 0; k--) {
				CardGroup group = from.getCardGroup(k);
				for (int j = 0; j < stacks.length; j++) {
					if (j != i) {
						CardStack to = stacks[j];
						if (movable(from, to, group)) {
							list.add(new Move(i, j, k));
						}
					}
				}
			}
		}
		hintCache = list.toArray(EMPTY_HINT_CACHE);
	}

	/**
	 * While STATE_PROCESSING the state check is skipped, so a caller that batches moves must run
	 * checkGameState itself when it finishes.
	 */
	protected final void addMove(Move move) {
		undos.push(move);
		score.move(move);
		if (watch.isStopped()) {
			watch.start();
		}
		if (state == STATE_NEW) {
			state = STATE_NORMAL;
		}
		if (state != STATE_PROCESSING) {
			checkGameState();
		}
	}

	/**
	 * The flag returned by remove is stored in the Move so that undo can call flip again. moves is
	 * incremented before addMove, which is what makes a cached hint list stale.
	 */
	protected void move(CardStack from, CardStack to, CardGroup group) {
		boolean flip = from.remove(group.size());
		if (flip) {
			from.flip();
		}
		to.addAndAnimate(group, Animation.LINEAR);
		moves++;
		addMove(new Move(from.getIndex(), to.getIndex(), group.size(), flip));
	}

	/**
	 * Records marked continuous are undone together with the record pushed before them. For
	 * example, with the history A (plain), B (continuous), C (continuous), one call pops C, then
	 * B, then A, and adds only one to moves. The undo itself counts as a move, and the method
	 * returns true if any record was popped.
	 */
	public final boolean undo() {
		if (!isCompleted()) {
			Move move = undos.pop();
			if (move != null) {
				score.undo(move);
				undo(move);
				if (move.continuous) {
					undo();
				} else {
					moves++;
					checkGameState();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Reverses a move: the counted cards are detached and removed from the target, and flip is
	 * called on the source before the group is added back. This mirrors move, where flip ran after
	 * the removal and before anything was added.
	 */
	protected void undo(Move move) {
		CardStack from = stacks[move.from];
		CardStack to = stacks[move.to];
		CardGroup group = to.detach(move.count);
		to.remove(move.count);
		if (move.flip) {
			from.flip();
		}
		from.addAndAnimate(group, Animation.LINEAR);
		showGoogleAdCountdown--;
		if (showGoogleAdCountdown == 0) {
			showGoogleAd();
			showGoogleAdCountdown = 2;
		}
	}
	
	public boolean isIgnoreEvent() {
		return ignoreEvent;
	}

	public void setIgnoreEvent(boolean ignore) {
		ignoreEvent = ignore;
	}

	/**
	 * Press position; onMove starts a drag without a prior pickup only when the finger is at or
	 * below it.
	 */
	protected PointF downPos = new PointF();

	/**
	 * Only the first stack that contains the point is examined, and only if the touched count lies
	 * within its movable cards. A double touch whose autoMove succeeds plays the drop sound,
	 * chains further auto moves and returns false without starting a drag. In every other case a
	 * drag of those cards begins.
	 */
	public boolean onDown(final float x, final float y) {
		downPos.set(x, y);
		boolean ret = true;
		if (!isCompleted()) {
			boolean lastTouchSetted = false;
			for (CardStack stack : stacks) {
				if (stack.contains(x, y)) {
					int count = stack.moveCount(x, y);
					if (count > 0 && count <= stack.getMovableCount()) {
						stack.attachAll();
						if (isDoubleTouch(stack, count)) {
							if (autoMove(stack, count)) {
								getSounds().playDropSound();
								autoMove();
								ret = false;
								break;
							}
						} else {
							setLastTouch(stack, count);
							lastTouchSetted = true;
						}
						moveGroup.start(stack.detach(count), x, y);
					}
					break;
				}
			}
			// Clearing when nothing was recorded stops a later press from pairing with an older
			// one; after a double touch the next press starts fresh.
			if (!lastTouchSetted) {
				clearLastTouch();
			}
		}
		// The toolbar sees every press, even in a completed game.
		toolbar.onDown(x, y);
		return ret;
	}
	
	/**
	 * Without an active drag, sliding over a stack starts dragging its whole movable run, but only
	 * when the pointer is on the run's first card (moveCount equals the movable count).
	 */
	public boolean onMove(float x, float y) {
		if (moveGroup.isMoving()) {
			moveGroup.move(x, y);
			if (moveGroup.newMoved()) {
				getSounds().playPickSound();
			}
		} else if (!isCompleted() && y >= downPos.y) {
			for (CardStack stack : stacks) {
				if (stack.contains(x, y)) {
					int count = stack.getMovableCount();
					if (count > 0 && stack.moveCount(x, y) == count) {
						stack.attachAll();
						moveGroup.start(stack.detach(count), x, y);
					}
					break;
				}
			}
		}
		toolbar.onMove(x, y);
		return true;
	}

	/**
	 * Finds the legal target with the largest overlap, where the source itself also counts, and
	 * separately the stack with the largest overlap of all. Example overlaps: source 10, legal
	 * stack 30, illegal stack 50. The move goes to the legal stack, and the illegal one only
	 * matters if no legal move happens.
	 */
	public boolean onUp(float x, float y) {
		boolean ret = false;
		if (moveGroup.isMoving()) {			
			moveGroup.move(x, y);
			CardGroup group = moveGroup.getGroup();
			moveGroup.release();
			CardStack from = group.getStack();
			CardStack to = null;
			float maxSize = 0.0F, maxSizeAll = 0.0F;
			CardStack toAll = null;
			RectF r = group.getRectF();
			for (CardStack stack : stacks) {
				float size = stack.intersectSize(r);
				// Counting the source lets the cards stay put when they still overlap it most, so
				// they return without a move.
				if (size > maxSize && (stack == from || movable(from, stack, group))) {
					to = stack;
					maxSize = size;
				}
				if (size > maxSizeAll) {
					toAll = stack;
					maxSizeAll = size;
				}
			}
			if (to != null && to != from) {
				move(from, to, group);
				getSounds().playDropSound();
				autoMove();
			} else if (moveGroup.isFling() && autoMove(from, group.size())) {
				getSounds().playDropSound();
				autoMove();
			} else {
				// The cards slide back. When they were mostly over some other stack, a failure
				// sound plays and the dropFailed hook runs.
				group.animate(Animation.LINEAR);
				if (toAll != null && toAll != from) {
					getSounds().playDropFailedSound();
					dropFailed(from, toAll, group);
				}
			}
			moveGroup.reset();
			ret = true;
		} else if (toolbar.onUp(x, y)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns the dragged cards to their stack with no move, sound or score change.
	 */
	public boolean onCancel(float x, float y) {
		boolean ret = false;
		if (moveGroup.isMoving()) {			
			moveGroup.getGroup().animate(Animation.LINEAR);
			moveGroup.release();
			moveGroup.reset();
			ret = true;
		}
		return ret;
	}

	protected void dropFailed(CardStack from, CardStack to, CardGroup group) {
	}
	
	private void setLastTouch(CardStack stack, int count) {
		lastTouchStack = stack;
		lastTouchCount = count;
		lastTouchTime = System.currentTimeMillis();
	}
	
	/**
	 * The time check uses the wall clock, so the 250 ms window is measured between the two
	 * presses.
	 */
	private boolean isDoubleTouch(CardStack stack, int count) {
		return lastTouchStack == stack && lastTouchCount == count && System.currentTimeMillis() - lastTouchTime < DOUBLE_TOUCH_TIME_THRESHOLD;
	}
	
	private void clearLastTouch() {
		lastTouchStack = null;
	}
	
	/**
	 * Pausing and resuming the watch keeps time spent outside the activity out of the game time.
	 */
	public void onPause() {
		watch.pause();
	}
	
	public void onResume() {
		watch.resume();
	}
	
	/**
	 * Animation positions are updated before anything is painted. The dragged group is drawn last
	 * so it stays on top of the stacks, toolbar and animations.
	 */
	@Override
	public final void draw(Canvas canvas) {
		animationManager.update();
		Bitmap bg = getBitmaps().getBackground();
		if (bg != null) {
			canvas.drawBitmap(bg, 0, 0, null);
		}
		drawState(canvas);
		for (CardStack stack : stacks) {
			stack.draw(canvas);
		}
		toolbar.draw(canvas);
		animationManager.draw(canvas);
		moveGroup.draw(canvas);
	}

	/**
	 * Splits the width into thirds around the centre. At a width of 900, moves is centred at 150,
	 * score at 450 and time at 750. The time is read once so the score and clock show the same
	 * moment.
	 */
	protected void drawState(Canvas canvas) {
		int y = sizeManager.getFontY();
		int w = sizeManager.getScreenWidth();
		int x = w / 2;
		w = w / 3;
		int t = watch.time();
		drawState(canvas, x - w, y, getBitmaps().getFont_Moves(), sizeManager.getFontWidth_Moves(), String.valueOf(moves));
		drawState(canvas, x, y, getBitmaps().getFont_Score(), sizeManager.getFontWidth_Score(), getScoreString(t));
		drawState(canvas, x + w, y, getBitmaps().getFont_Time(), sizeManager.getFontWidth_Time(), FormatUtils.time(t));
	}
	
	protected final void drawState(Canvas canvas, int x, int y, Bitmap title, int titleWidth, String value) {
		drawState(canvas, x, y, title, titleWidth, value, 0);
	}

	/**
	 * A positive align ends the text at x, zero centres it on x, and a negative align starts it at
	 * x. For example, a 40-pixel title plus a 60-pixel value, centred at 450, starts at 400.
	 * Characters without a font bitmap are skipped and do not advance x.
	 */
	protected final void drawState(Canvas canvas, int x, int y, Bitmap title, int titleWidth, String value, int align) {
		int valueWidth = sizeManager.calcFontWidth(value);
		int width = titleWidth + valueWidth;
		if (align > 0) {
			x -= width;
		} else if (align == 0) {
			x -= width / 2;
		}
		canvas.drawBitmap(title, x, y, null);
		x += titleWidth;
		for (char ch : value.toCharArray()) {
			Bitmap font = getBitmaps().getFont(ch);
			if (font != null) {
				canvas.drawBitmap(font, x, y, null);
				x += sizeManager.getFontWidth(ch) + sizeManager.getFontSpacing();
			}
		}
	}

	/**
	 * Overridable so a game can format its score differently; the time is passed in so it matches
	 * the clock shown.
	 */
	protected String getScoreString(int t) {
		return String.valueOf(score.time(t).score());
	}

	protected final void showMessage(int id) {
		showMessage(getContext().getText(id));
	}

	/**
	 * The view's context must be the Solitaire activity, or the cast throws.
	 */
	protected final void showMessage(CharSequence s) {
		((Solitaire) getContext()).showMessage(s);
	}

	/**
	 * Requests an interstitial only after at least 10 moves or a finished game; at 9 moves nothing
	 * is shown.
	 */
	public final void onClickNewGameOrRestart() {
		if (moves >= 10 || isCompleted()) {
			showGoogleAd();
		}
	}
	
	protected final void showGoogleAd() {
		MainMenu.showInterstitial();
	}
	
	/**
	 * The first auto-completable check shows the prompt, and choosing yes runs autoComplete. While
	 * the state stays auto-completable, the else branch keeps the flag true. When the state drops
	 * out, the flag becomes false, so a later return shows the prompt again.
	 */
	protected final void updateAutoCompleteDialog(boolean autoCompletable) {
		if (autoCompletable && !autoCompleteDialogShowed) {
			autoCompleteDialogShowed = true;
			new AlertDialog.Builder(getContext())
			.setTitle(R.string.auto_complete_title)
			.setMessage(R.string.auto_complete_message)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					autoComplete();
				}
			})
			.setNegativeButton(R.string.no, null)
			.create()
			.show();
		} else {
			autoCompleteDialogShowed = autoCompletable;
		}
	}
	
	protected final void showWinDialog() {
		showGoogleAd();
		new WinDialog(getContext()).show();
	}
	
	protected final void showRateDialog() {
		new AlertDialog.Builder(getContext())
		.setTitle(R.string.rate_title)
		.setMessage(R.string.rate_message)
		.setPositiveButton(R.string.rate_button_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				rate();
			}
		})
		.setNegativeButton(R.string.rate_button_no, null)
		.create()
		.show();
	}
	
	/**
	 * Opens the store listing for this app's package; if no app can handle it, the failure is only
	 * logged.
	 */
	private void rate() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
        	getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Game", e);
        }
	}

	/**
	 * Win dialog buttons: new game asks the view for a fresh game of the same type, restart
	 * redeals this instance, and main menu finishes the activity. Both game buttons first apply
	 * the interstitial rule of onClickNewGameOrRestart.
	 */
	private class WinDialog extends AlertDialog implements DialogInterface.OnClickListener {
		
		protected WinDialog(Context context) {
			super(context);
			setTitle(R.string.win_title);
			setView(getLayoutInflater().inflate(R.layout.win_dialog, null));
			setButton(BUTTON_POSITIVE, context.getText(R.string.new_game), this);
			setButton(BUTTON_NEUTRAL, context.getText(R.string.restart), this);
			setButton(BUTTON_NEGATIVE, context.getText(R.string.main_menu), this);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case BUTTON_POSITIVE:
				onClickNewGameOrRestart();
				Game.this.view.newGame(getType());
				break;
			case BUTTON_NEUTRAL:
				onClickNewGameOrRestart();
				restartGame();
				break;
			case BUTTON_NEGATIVE:
				((Activity) Game.this.getContext()).finish();
				break;
			}
		}
		
	}
	
	/**
	 * Touch events are flagged as ignored while the menu is open; the flag clears on any item
	 * click or on cancel. The item positions 0 to 3 map to the switch cases, and the fourth item
	 * (finish the activity) is offered only when back_button_undo is set.
	 */
	public void openGameMenu() {
		setIgnoreEvent(true);
        final Resources res = getContext().getResources();
        final CharSequence[] items;
        if (Options.back_button_undo) {
            items = new CharSequence[] {res.getText(R.string.restart), res.getText(R.string.new_game), res.getText(R.string.statistics), res.getText(R.string.main_menu)};
        } else {
            items = new CharSequence[] {res.getText(R.string.restart), res.getText(R.string.new_game), res.getText(R.string.statistics)};
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
				setIgnoreEvent(false);
        		switch (which) {
        		case 0:
        			onClickNewGameOrRestart();
        			restartGame();
        			break;
        		case 1:
        			onClickNewGameOrRestart();
        			view.newGame(getType());
        			break;
        		case 2:
					Statistics.show(getContext(), getType());
        			break;
        		case 3:
        			((Activity) getContext()).finish();
        			break;
        		}
        	}
        };
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.game_menu_title)
            .setItems(items, listener)
    		.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					setIgnoreEvent(false);
				}
			})
            .create()
            .show();
	}
	
	/**
	 * Zero sizes are ignored. Running animations are finished first, so no card keeps flying
	 * toward old coordinates. The size manager and bitmaps are updated before the stacks and
	 * toolbar read their new positions from it.
	 */
	@Override
	public final void sizeChanged(int width, int height) {
		if (width > 0 && height > 0) {
			Log.d("Size", "width=" + width + ", height=" + height);
			animationManager.finish();
			sizeManager.sizeChanged(width, height);
			getBitmaps().sizeChanged(width, height);
			for (int i = 0; i < stacks.length; i++) {
				stacks[i].setPosition(sizeManager.getStackX(i), sizeManager.getStackY(i));
				stacks[i].setMaxHeight(sizeManager.getStackMaxHeight(i));
			}
			toolbar.setPosition(sizeManager.getToolbarX(), sizeManager.getToolbarY());
			toolbar.setSize(sizeManager.getToolbarWidth(), sizeManager.getToolbarHeight());
		}
	}
	
	public final SizeManager getSizeManager() {
		return sizeManager;
	}

	public final Bitmaps getBitmaps() {
		return view.getBitmaps();
	}

	public final Sounds getSounds() {
		return view.getSounds();
	}
	
	public final AnimationManager getAnimationManager() {
		return animationManager;
	}
	
	public final Context getContext() {
		return view.getContext();
	}

	/**
	 * Flattens the game into parallel arrays. It stores the deck order, the per-stack card counts
	 * and then every stack's cards joined in stack order, along with the undo records. For
	 * example, counts of 3, 0 and 2 mean entries 0 to 2 belong to stack 0 and entries 3 and 4 to
	 * stack 2. The card arrays are sized by the deck, and loadState checks that the counts add up
	 * to that.
	 */
	private static State saveState(Game game) {
		State state = new State();
		state.type = game.type;
		int index = 0;
		int[] deckCardSuits = new int[game.deck.size()];
		int[] deckCardRanks = new int[game.deck.size()];
		for (Card card : game.deck) {
			deckCardSuits[index] = card.getSuit();
			deckCardRanks[index++] = card.getRank();
		}
		state.deckCardSuits = deckCardSuits;
		state.deckCardRanks = deckCardRanks;
		int[] cardCounts = new int[game.stacks.length];
		for (int i = game.stacks.length; --i >= 0; ) {
			cardCounts[i] = game.stacks[i].getCardCount();
		}
		state.cardCounts = cardCounts;
		int[] cardSuits = new int[game.deck.size()];
		int[] cardRanks = new int[game.deck.size()];
		boolean[] cardVisibles = new boolean[game.deck.size()];
		index = 0;
		for (CardStack stack : game.stacks) {
			for (Card card : stack) {
				cardSuits[index] = card.getSuit();
				cardRanks[index] = card.getRank();
				cardVisibles[index++] = card.isVisible();
			}
		}
		state.cardSuits = cardSuits;
		state.cardRanks = cardRanks;
		state.cardVisibles = cardVisibles;
		int[] undoFrom = new int[game.undos.size()];
		int[] undoTo = new int[game.undos.size()];
		int[] undoCount = new int[game.undos.size()];
		boolean[] undoFlip = new boolean[game.undos.size()];
		boolean[] undoContinuous = new boolean[game.undos.size()];
		index = 0;
		for (Move undo : game.undos) {
			undoFrom[index] = undo.from;
			undoTo[index] = undo.to;
			undoCount[index] = undo.count;
			undoFlip[index] = undo.flip;
			undoContinuous[index++] = undo.continuous;
		}
		state.undoFrom = undoFrom;
		state.undoTo = undoTo;
		state.undoCount = undoCount;
		state.undoFlip = undoFlip;
		state.undoContinuous = undoContinuous;
		
		state.time = game.watch.timeMillis();
		state.moves = game.moves;
		state.score = game.score;
		state.extra = game.getStateExtra();
		return state;
	}
	
	/**
	 * Repeats init except createDeck and createScore: the deck is rebuilt from the saved arrays
	 * and the score object is taken from the state. Any null or mismatched array makes the whole
	 * load return null.
	 */
	private static Game loadState(State state, SolitaireView view) {
		Game game = create(state.type, view);
		if (game != null) {
			game.createCommonComponents();
			game.createStacks();
			game.createSizeManager();

			int[] deckCardSuits = state.deckCardSuits;
			int[] deckCardRanks = state.deckCardRanks;
			if (deckCardSuits == null || deckCardRanks == null || deckCardSuits.length != deckCardRanks.length) {
				game = null;
			} else {
				List<Card> cards = new ArrayList<Card>(deckCardSuits.length);
				for (int i = 0; i < deckCardSuits.length; i++) {
					cards.add(new Card(game, deckCardSuits[i], deckCardRanks[i]));
				}
				game.deck = new Deck(cards);
				
				int[] cardCounts = state.cardCounts;
				if (cardCounts == null || cardCounts.length != game.stacks.length) {
					game = null;
				} else {
					int totalCount = 0;
					for (int cardCount : cardCounts) {
						totalCount += cardCount;
					}
					if (totalCount != game.deck.size()) {
						game = null;
					} else {
						int[] cardSuits = state.cardSuits;
						int[] cardRanks = state.cardRanks;
						boolean[] cardVisibles = state.cardVisibles;
						if (cardSuits == null || cardSuits.length != game.deck.size() ||
								cardRanks == null || cardRanks.length != game.deck.size() ||
								cardVisibles == null || cardVisibles.length != game.deck.size()) {
							game = null;
						} else {
							int index = 0;
							for (int i = 0; i < game.stacks.length; i++) {
								CardStack stack = game.stacks[i];
								stack.clear();
								// Cards are re-added in saved order, with one running index across
								// all stacks.
								for (int k = cardCounts[i]; --k >= 0; ) {
									stack.add(new Card(game, cardSuits[index], cardRanks[index], cardVisibles[index++]));
								}
							}
							
							int[] undoFrom = state.undoFrom;
							int[] undoTo = state.undoTo;
							int[] undoCount = state.undoCount;
							boolean[] undoFlip = state.undoFlip;
							boolean[] undoContinuous = state.undoContinuous;
							if (undoFrom == null || undoTo == null || undoTo.length != undoFrom.length ||
									undoCount == null || undoCount.length != undoFrom.length ||
									undoFlip == null || undoFlip.length != undoFrom.length ||
									undoContinuous == null || undoContinuous.length != undoFrom.length) {
								game = null;
							} else {
								game.undos.clear();
								// Undo records are pushed in the order they were saved.
								for (int i = 0; i < undoFrom.length; i++) {
									game.undos.push(new Move(undoFrom[i], undoTo[i], undoCount[i], undoFlip[i], undoContinuous[i]));
								}
								
								// A save with zero time and zero moves is treated as unstarted,
								// with the clock stopped. Otherwise the clock runs on from the
								// saved elapsed milliseconds.
								if (state.time == 0 && state.moves == 0) {
									game.watch.stop();
									game.watch.reset();
								} else {
									game.watch.start();
									game.watch.setMillis(state.time);
								}
								game.moves = state.moves;
								game.score = state.score;
								game.restoreStateExtra(state.extra);
								// Recomputes state (normal, auto-completable or completed) from
								// the restored cards, since the state field itself is not saved.
								// An unstarted game stays STATE_NEW, as a fresh deal is.
								game.checkGameState();
								if (state.time == 0 && state.moves == 0) {
									game.state = STATE_NEW;
								}
							}
						}
					}
				}
			}
		}
		return game;
	}

	/**
	 * Subclass-specific data that does not fit the common arrays, written into State and handed
	 * back on load.
	 */
	protected abstract State.StateExtra getStateExtra();

	protected abstract void restoreStateExtra(State.StateExtra extra);

}
