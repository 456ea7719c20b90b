/*
 * Runs a FreeCell deal on top of Game, with sixteen stacks addressed by index: four cells (0–3),
 * four foundations (4–7) and eight tableau stacks (8–15). A game number seeds FreecellShuffle. Its
 * card codes are turned into Card objects and dealt round-robin, and the number is kept for
 * display, the selection dialog and saved state. Moves of several cards are capped by
 * maxMovableCount, which movable, autoMove and the hint search all use. autoMove() sweeps cards to
 * the foundations in repeated passes while keeping suits close in rank, and the menu and number
 * dialog block game input while they are open.
 */
package spider.solitaire.classic.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import spider.solitaire.classic.Options;
import spider.solitaire.classic.R;
import spider.solitaire.classic.Statistics;
import spider.solitaire.classic.score.FreecellScore;
import spider.solitaire.classic.size.FreecellSizeManager;
import spider.solitaire.classic.stack.CardStack;
import spider.solitaire.classic.util.FormatUtils;

public class FreecellGame extends Game {
	/**
	 * Index ranges into stacks; isCell, isFoundation and isStack at the end test positions against
	 * these same bounds.
	 */
	public static final int CELL_0 = 0;
	public static final int CELL_3 = 3;
	public static final int FOUNDATION_0 = 4;
	public static final int FOUNDATION_3 = 7;
	public static final int STACK_0 = 8;
	public static final int STACK_7 = 15;
	public static final int STACKS_COUNT = 16;
	
	/**
	 * Random deals pick from 1 to MAX_GAME_NUM. MAX_GAME_NUM_LEN is the character limit in the
	 * number dialog, which fits "1000000" or a minus sign plus digits.
	 */
	public static final int MAX_GAME_NUM = 1000000;
	public static final int MAX_GAME_NUM_LEN = 7;
	
	/**
	 * Built with its default generator, so game numbers -1 to -4 produce the fixed decks.
	 */
	private FreecellShuffle shuffle = new FreecellShuffle();
	private Random random = new Random();
	private int gameNum;
	
	// maps shuffle suits to card suits
	private static int[] suitMap = new int[4];
	
	static {
		suitMap[FreecellShuffle.SPADE] = Card.SPADES;
		suitMap[FreecellShuffle.CLUB] = Card.CLUBS;
		suitMap[FreecellShuffle.HEART] = Card.HEARTS;
		suitMap[FreecellShuffle.DIAMOND] = Card.DIAMONDS;
	}
	
	/**
	 * Fills every slot of stacks and passes each stack its array index.
	 */
	protected void createStacks() {
		stacks = new CardStack[STACKS_COUNT];
		for(int i = CELL_0; i <= CELL_3; i++)
			stacks[i] = CardStack.create(this, CardStack.TYPE_FREECELL_CELL, i);
		for(int i = FOUNDATION_0; i <= FOUNDATION_3; i++)
			stacks[i] = CardStack.create(this, CardStack.TYPE_FREECELL_FOUNDATION, i);
		for(int i = STACK_0; i <= STACK_7; i++)
			stacks[i] = CardStack.create(this, CardStack.TYPE_FREECELL_STACK, i);
	}
	
	protected void createScore() {
		score = new FreecellScore();
	}
	
	public void newGame() {
		// nextInt(MAX_GAME_NUM) gives 0..999999, so the +1 yields 1..1000000; a random deal never
		// reaches the negative special numbers.
		newGame(random.nextInt(MAX_GAME_NUM) + 1);
	}
	
	public void newGame(int gameNum) {
		// Shuffle codes are rank*4+suit with rank from 0, and adding 1 gives Card ranks from 1.
		// Example: code 13 has shuffle suit 1 (DIAMOND, mapped through suitMap) and becomes rank
		// 4.
		int[] cards = shuffle.shuffle(gameNum);
		List<Card> cardList = new ArrayList<Card>(cards.length);
		for(int card : cards) {
			int suit = suitMap[FreecellShuffle.suit(card)];
			int rank = FreecellShuffle.rank(card) + 1;
			cardList.add(new Card(this, suit, rank));
		}
		deck = new Deck(cardList);
		this.gameNum = gameNum;
		restartGame();
	}
	
	/**
	 * Deals in deck order round-robin over the eight tableau stacks, so 52 cards put 7 cards on
	 * stacks 8–11 and 6 on stacks 12–15.
	 */
	protected void dealCards() {
		int i = STACK_0;
		for(Card card : deck) {
			dealAdd(stacks[i], card);
			i++;
			if(i > STACK_7)
				i = STACK_0;
		}
	}
	
	private void dealAdd(CardStack stack, Card card) {
		card.attach();
		stack.add(card);
	}
	
	/**
	 * True only for the fixed decks picked with numbers -1 to -4.
	 */
	public boolean isEasterEgg() {
		return gameNum < 0;
	}
	
	/**
	 * The game is won once every foundation holds Card.RANKS cards.
	 */
	protected boolean checkCompleted() {
		for(int i = FOUNDATION_0; i <= FOUNDATION_3; i++) {
			if(stacks[i].getCardCount() < Card.RANKS)
				return false;
		}
		return true;
	}
	
	/**
	 * Returns (1 + empty cells) * 2^(empty tableau stacks other than to). Example: 2 empty cells
	 * and one empty stack that is not the destination give (1+2)*2 = 6. The destination is left
	 * out because a group landing there cannot also park cards in it; passing -1 counts every
	 * empty stack.
	 */
	private int maxMovableCount(int to) {
		int count = 1;
		
		for(int i = CELL_0; i <= CELL_3; i++) {
			if(stacks[i].getCardCount() == 0)
				count++;
		}
		for(int i = STACK_0; i <= STACK_7; i++) {
			if(i != to) {
				if(stacks[i].getCardCount() == 0)
					count *= 2;
			}
		}
		
		return count;
	}
	
	/**
	 * A single card only needs the target's own drop rule, while larger groups must also fit the
	 * size cap. The from stack is not consulted.
	 */
	protected boolean movable(CardStack from, CardStack to, CardGroup group) {
		if(!to.dropable(group))
			return false;
		if(group.size() == 1)
			return true;
		return group.size() <= maxMovableCount(to.getIndex());
	}

	/**
	 * Picks one target for the top count cards of from, in this order: the first foundation that
	 * accepts them (skipped when from is a foundation), then the best accepting tableau stack,
	 * then the first accepting cell (skipped when from is a cell). If nothing fits, it moves
	 * nothing and returns false.
	 */
	public boolean autoMove(CardStack from, int count) {
		CardGroup group = from.getCardGroup(count);
		CardStack to = null;
		if(!isFoundation(from.getIndex())) {
			for(int i = FOUNDATION_0; i <= FOUNDATION_3; i++) {
				to = stacks[i];
				if(movable(from, to, group))
					break;
				to = null;
			}
		}
		if(to == null) {
			// Among accepting stacks, the one with the largest getMovableCount wins and the first
			// wins a tie. Starting at -1 lets a stack with count 0 still qualify.
			int max = -1;
			for(int i = STACK_0; i <= STACK_7; i++) {
				CardStack s = stacks[i];
				if(s != from) {
					if(movable(from, s, group)) {
						int c = s.getMovableCount();
						if(c > max) {
							max = c;
							to = s;
						}
					}
				}
			}
		}
		if(to == null && !isCell(from.getIndex())) {
			for(int i = CELL_0; i <= CELL_3; i++) {
				to = stacks[i];
				if(movable(from, to, group))
					break;
				to = null;
			}
		}
		if(to != null) {
			move(from, to, group);
			return true;
		}
		return false;
	}
	
	@Override
	public void autoMove() {
		setIgnoreEvent(true);
		
		// Holds the top foundation rank per card suit, 0 when empty, so the card wanted next is
		// foundation[suit] + 1, an ace (rank 1) first. Card suits are used directly as indices
		// 0..3.
		int[] foundation = {0, 0, 0, 0};
		int i;
		for(i = FOUNDATION_0; i <= FOUNDATION_3; i++) {
			Card card = stacks[i].top();
			if(card != null)
				foundation[card.getSuit()] = card.getRank();
		}
		
		boolean moved;
		// Repeats whole passes until one moves nothing, so a card uncovered by an earlier move is
		// picked up on the next pass.
		do {
			moved = false;
			for(int suit = 0; suit < Card.SUITS; suit++) {
				// Aces and twos (foundation at 0 or 1) always go. Beyond that, a suit waits while
				// it is ahead of the suit at index suit^1 or suit^3; for example, suit 0 is held
				// back while it exceeds suit 1 or suit 3.
				if(foundation[suit] > 1) {
					if(foundation[suit] > foundation[suit ^ 1] || foundation[suit] > foundation[suit ^ 3])
						continue;
				}
				// visit the stacks first, then the cells
				for(i = STACK_0; i != -1; i = (i == STACK_7 ? CELL_0 : (i == CELL_3 ? -1 : i + 1))) {
					Card card = stacks[i].top();
					// Only the exact next rank of the current suit moves.
					if(card == null || card.getSuit() != suit || card.getRank() != foundation[suit] + 1)
						continue;
					CardGroup group = stacks[i].getCardGroup(1);
					for(int j = FOUNDATION_0; j <= FOUNDATION_3; j++ ) {
						CardStack stack = stacks[j];
						if(stack.dropable(group)) {
							// Pauses the calling thread for 200 ms before the first move of each
							// pass only.
							if(!moved) {
								try {
									Thread.sleep(200L);
								} catch(InterruptedException e) {
									Log.w("Solitaire", e);
								}
							}
							moved = true;
							// STATE_PROCESSING marks that something moved, so the game state is
							// checked once after the loop.
							state = STATE_PROCESSING;
							move(stacks[i], stack, group);
							// Raising the local rank lets later stacks in the same pass supply the
							// following card of this suit.
							foundation[suit]++;
							break;
						}
					}
				}
			}
			// Plays one drop sound per pass, however many cards the pass moved.
			if(moved)
				getSounds().playDropSound();
		} while(moved);
		
		// Input stays blocked for the whole sweep, pauses included.
		setIgnoreEvent(false);
		if(state == STATE_PROCESSING)
			checkGameState();
	}
	
	/**
	 * An empty tableau stack takes precedence over an empty cell in the suggestion, and only when
	 * both kinds are full does it report that no hint is available.
	 */
	protected void noHint() {
		boolean noStack = true;
		for(int i = STACK_0; i <= STACK_7; i++) {
			if(stacks[i].getCardCount() == 0) {
				noStack = false;
				break;
			}
		}
		if(!noStack) {
			showMessage(R.string.message_freecell_move_to_empty_stack);
			return;
		}
		boolean noCell = true;
		for(int i = CELL_0; i <= CELL_3; i++) {
			if(stacks[i].getCardCount() == 0) {
				noCell = false;
				break;
			}
		}
		if(!noCell) {
			showMessage(R.string.message_freecell_move_to_cell);
			return;
		}
		showMessage(R.string.message_no_hint_available);
	}
	
	protected void fillHintCache() {
		List<Move> movelist = new ArrayList<Move>();
		// Computed with -1 so every empty tableau stack counts toward the cap.
		int max = maxMovableCount(-1);
		
		// Hints are collected in this order: cell to foundation, stack to foundation, cell to
		// stack, stack to stack.
		addHint(movelist, CELL_0, CELL_3, FOUNDATION_0, FOUNDATION_3, max);
		addHint(movelist, STACK_0, STACK_7, FOUNDATION_0, FOUNDATION_3, max);
		addHint(movelist, CELL_0, CELL_3, STACK_0, STACK_7, max);
		addHint(movelist, STACK_0, STACK_7, STACK_0, STACK_7, max);
		
		hintCache = movelist.toArray(EMPTY_HINT_CACHE);
	}

	/**
	 * Adds a Move for each source in fromStart..fromEnd and each accepting target in
	 * toStart..toEnd. For every source it tries group sizes from min(movable count, max) down to
	 * 1.
	 */
	private void addHint(List<Move> movelist, int fromStart, int fromEnd,
			int toStart, int toEnd, int max) {
		for(int i = fromStart; i <= fromEnd; i++) {
			CardStack stack = stacks[i];
			int count = Math.min(stack.getMovableCount(), max);
			for(int c = count; c > 0; c--) {
				CardGroup group = stack.getCardGroup(c);
				for(int j = toStart; j <= toEnd; j++) {
					CardStack dest = stacks[j];
					if(j == i || !dest.dropable(group))
						continue;
					// Moves onto empty tableau stacks are never listed as hints; noHint points the
					// player to them separately.
					if(isStack(j) && dest.getCardCount() == 0)
						continue;
					if(c <= max) {
						movelist.add(new Move(i, j, c));
						// 重複するヒントを出さない
						if(isFoundation(j) || isCell(j))
							break;
					}
				}
			}
		}
	}
	
	/**
	 * movable rejects a group either because the target refuses it or because it exceeds
	 * maxMovableCount. If the target would accept it, the size cap was the cause, so the message
	 * asks for more free cells.
	 */
	protected void dropFailed(CardStack from, CardStack to, CardGroup group) {
		if(to.dropable(group))
			showMessage(R.string.message_freecell_need_more_free_cells);
	}
	
	/**
	 * In portrait it draws the base status and then the game number at the size manager's
	 * position; in landscape drawState_L lays out all four fields itself.
	 */
	protected void drawState(Canvas canvas) {
		if(sizeManager.portrait()) {
			super.drawState(canvas);
			FreecellSizeManager fsm = (FreecellSizeManager)sizeManager;
			drawState(canvas, fsm.getGameNumX_P(), fsm.getGameNumY_P(),
					getBitmaps().getFont_Game(), sizeManager.getFontWidth_Game(),
					getGameNumString(), -1);
		} else
			drawState_L(canvas);
	}
	
	/**
	 * Places moves, score, time and game number at 1/8, 3/8, 5/8 and 7/8 of the width, because
	 * quarter is width/8. Example: an 800-pixel screen puts them at x = 100, 300, 500 and 700.
	 */
	protected void drawState_L(Canvas canvas) {
		int y = sizeManager.getFontY();
		int width = sizeManager.getScreenWidth();
		int half = width / 2;
		int quarter = width / 8;
		// The elapsed time is read once, so the score and the time shown agree.
		int time = watch.time();
		drawState(canvas, quarter, y,
				getBitmaps().getFont_Moves(), sizeManager.getFontWidth_Moves(), String.valueOf(moves));
		drawState(canvas, half - quarter, y,
				getBitmaps().getFont_Score(), sizeManager.getFontWidth_Score(), getScoreString(time));
		drawState(canvas, half + quarter, y,
				getBitmaps().getFont_Time(), sizeManager.getFontWidth_Time(), FormatUtils.time(time));
		drawState(canvas, width - quarter, y,
				getBitmaps().getFont_Game(), sizeManager.getFontWidth_Game(), getGameNumString());
	}
	
	protected String getGameNumString() {
		return "#" + gameNum;
	}
	
	/**
	 * Blocks game input while the menu is open; choosing an item or cancelling both turn it back
	 * on.
	 */
	public void openGameMenu() {
		setIgnoreEvent(true);
		Resources r = getContext().getResources();
		CharSequence[] items;
		// Item positions must match the switch cases below, and the fifth entry (index 4) exists
		// only when back_button_undo is set.
		if(Options.back_button_undo) {
			items = new CharSequence[] {r.getText(R.string.restart),
					r.getText(R.string.new_game), r.getText(R.string.select_game),
					r.getText(R.string.statistics), r.getText(R.string.main_menu)};
		} else {
			items = new CharSequence[] {r.getText(R.string.restart),
					r.getText(R.string.new_game), r.getText(R.string.select_game),
					r.getText(R.string.statistics)};
		}
		AlertDialog menu = new AlertDialog.Builder(getContext())
				.setTitle(R.string.game_menu_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						setIgnoreEvent(false);
						switch(item) {
						// Restart keeps the current deck and gameNum, while New game is handed to
						// view.newGame for this game type.
						case 0:
							onClickNewGameOrRestart();
							restartGame();
							break;
						case 1:
							onClickNewGameOrRestart();
							view.newGame(getType());
							break;
						case 2:
							selectGameNum();
							break;
						case 3:
							Statistics.show(getContext(), getType());
							break;
						case 4:
							// main menu item, only listed when back_button_undo is set
							((Activity)getContext()).finish();
							break;
						}
					}
				})
				.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					// cancel() fires the OnCancelListener below, which re-enables input.
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						setIgnoreEvent(false);
					}
				})
				.create();
		menu.show();
	}
	
	/**
	 * Prefills the current number and accepts 1..MAX_GAME_NUM or -4..-1. Invalid input shows an
	 * error, and that error's OK reopens this dialog.
	 */
	private void selectGameNum() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
			.setTitle(R.string.select_freecell_title).setMessage(R.string.select_freecell_message);
		final EditText input = new EditText(getContext());
		// Signed input is allowed so the special numbers -1 to -4 can be typed.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_GAME_NUM_LEN) });
		input.setLines(1);
		input.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the soft keyboard and is consumed here.
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		input.setText(String.valueOf(gameNum));
		builder.setView(input);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String s = input.getText().toString();
				try {
					// Parsing fails on empty text or a lone minus sign and falls through to the
					// error.
					int i = Integer.parseInt(s);
					// Outside the normal range only -4..-1 is accepted; 0, numbers above
					// MAX_GAME_NUM such as 1000001, and anything below -4 are rejected.
					if(i < 1 || i > FreecellGame.MAX_GAME_NUM) {
						if(i > -1 || i < -4)
							alertInvalidGameNum();
						else {
							onClickNewGameOrRestart();
							newGame(i);
						}
					} else {
						onClickNewGameOrRestart();
						newGame(i);
					}
					return;
				} catch (NumberFormatException e) {
				}
				alertInvalidGameNum();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		
		final Dialog dialog = builder.create();
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field gains focus the prefilled number is selected, so typing replaces
				// it, and the keyboard is forced visible.
				if(hasFocus) {
					input.selectAll();
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * OK reopens the selection dialog, which keeps asking until valid input or cancel.
	 */
	private void alertInvalidGameNum() {
		new AlertDialog.Builder(getContext())
			.setMessage(R.string.select_freecell_error_message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					selectGameNum();
				}
			})
			.create().show();
	}
	
	/**
	 * Only gameNum is stored as extra state, and restoreStateExtra sets it back without
	 * reshuffling.
	 */
	@Override
	protected State.StateExtra getStateExtra() {
		State.FreecellExtra extra = new State.FreecellExtra();
		extra.gameNum = gameNum;
		return extra;
	}
	
	@Override
	protected void restoreStateExtra(State.StateExtra stateExtra) {
		gameNum = ((State.FreecellExtra)stateExtra).gameNum;
	}
	
	public static boolean isCell(int stack) {
		return stack >= CELL_0 && stack <= CELL_3;
	}
	
	public static boolean isFoundation(int stack) {
		return stack >= FOUNDATION_0 && stack <= FOUNDATION_3;
	}
	
	public static boolean isStack(int stack) {
		return stack >= STACK_0 && stack <= STACK_7;
	}
}
