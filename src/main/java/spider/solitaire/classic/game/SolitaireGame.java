/*
 * Implements Klondike-style solitaire on top of Game, using seven tableau stacks at indices 0-6,
 * four foundations at 7-10, a deck at 11 and a waste at 12, all in the inherited stacks array.
 * Drawing and turning the waste back both go through flip(), which a tap on the deck triggers from
 * onUp. In Vegas mode the pass counter limits how often the waste may return to the deck, and undo
 * lowers it again when such a move is undone. Hints are ranked in fillHintCache, and autoComplete
 * plays tableau and waste cards onto foundations. Draw count, Vegas mode and pass travel through
 * State.SolitaireExtra.
 */
package spider.solitaire.classic.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import spider.solitaire.classic.Options;
import spider.solitaire.classic.R;
import spider.solitaire.classic.Statistics;
import spider.solitaire.classic.score.SolitaireTimedScore;
import spider.solitaire.classic.score.SolitaireVegasScore;
import spider.solitaire.classic.stack.CardStack;
import spider.solitaire.classic.util.FormatUtils;

public class SolitaireGame extends Game {
    /**
     * Indices into stacks; the loops below rely on tableau 0-6 and foundations 7-10 each being
     * contiguous ranges.
     */
    public static final int STACK_0 = 0;
    public static final int STACK_6 = 6;
    public static final int FOUNDATION_0 = 7;
    public static final int FOUNDATION_3 = 10;
    public static final int DECK = 11;
    public static final int WASTE = 12;
    public static final int STACKS_COUNT = 13;

    /**
     * Cards drawn per flip, 3 or 1; in Vegas mode it also sets how many times the waste may be
     * turned back (see flipable).
     */
    private int flipCount;
    private boolean vegasMode;
    /**
     * Times the waste has been turned back into the deck this game; zeroed by resetState, raised
     * by flip, lowered when a move to DECK is undone.
     */
    private int pass;

    public SolitaireGame() {
        // Read from Options when the game is built; restoreStateExtra overwrites both for a saved
        // game.
        flipCount = Options.draw_three ? 3 : 1;
        vegasMode = Options.vegas_mode;
    }

    @Override
    protected void createStacks() {
        stacks = new CardStack[STACKS_COUNT];
        int i;
        for (i = STACK_0; i <= STACK_6; ++i)
            stacks[i] = CardStack.create(this, CardStack.TYPE_SOLITAIRE_STACK, i);
        for (i = FOUNDATION_0; i <= FOUNDATION_3; ++i)
            stacks[i] = CardStack.create(this, CardStack.TYPE_SOLITAIRE_FOUNDATION, i);
        stacks[DECK] = CardStack.create(this, CardStack.TYPE_SOLITAIRE_DECK, DECK);
        stacks[WASTE] = CardStack.create(this, CardStack.TYPE_SOLITAIRE_WASTE, WASTE);
    }

    @Override
    protected void createScore() {
        // Vegas games score by money; other games use the timed score, which takes the draw count.
        score = vegasMode ? new SolitaireVegasScore() : new SolitaireTimedScore(flipCount);
    }

    @Override
    protected void resetState() {
        super.resetState();
        // Cleared after the base reset so a new or restarted game gets its full pass allowance.
        pass = 0;
    }

    /**
     * Round i puts one card on each stack from i to 6, and only the first of those is face up, so
     * stack k ends with k+1 cards and only its top card showing. Example: round 0 gives stack 0
     * its single face-up card and face-down cards to stacks 1-6; round 6 gives stack 6 its seventh
     * card, face up; 1+2+...+7 = 28 cards in all.
     */
    @Override protected void dealCards() {
        Iterator<Card> dit = deck.iterator();
        for (int i = 0; i < 7; ++i) {
            for (int k = i + STACK_0; k <= STACK_6; ++k)
                dealAdd(stacks[k], dit.next(), k == i + STACK_0);
        }

        // This local CardStack hides the inherited deck field, whose iterator dit still supplies
        // the remaining cards, all face down.
        CardStack deck = stacks[DECK];
        while (dit.hasNext())
            dealAdd(deck, dit.next(), false);
    }

    private void dealAdd(CardStack stack, Card card, boolean visible) {
        if (visible)
            card.unhide();
        else
            card.hide();
        card.attach();
        stack.add(card);
    }

    public boolean isVegasMode() {
        return vegasMode;
    }

    public boolean isDrawThree() {
        return flipCount == 3;
    }

    @Override
    protected boolean checkAutoCompletable() {
        // A single waste card is allowed because its top is playable; more than one, or any card
        // left in the deck, needs drawing.
        if (stacks[DECK].getCardCount() > 0 || stacks[WASTE].getCardCount() > 1)
            return false;

        for (int i = STACK_0; i <= STACK_6; ++i) {
            // A tableau with more cards than movable ones still has cards that can't be played
            // straight to a foundation.
            if (stacks[i].getCardCount() > stacks[i].getMovableCount())
                return false;
        }
        return true;
    }

    @Override
    protected boolean checkCompleted() {
        for (int i = FOUNDATION_0; i <= FOUNDATION_3; ++i) {
            // Each foundation must hold a full suit of Card.RANKS cards.
            if (stacks[i].getCardCount() < Card.RANKS)
                return false;
        }
        return true;
    }

    /**
     * Outside Vegas mode this is always true. In Vegas draw three, passes 0 and 1 allow turning
     * the waste back, so at most two returns, three trips through the deck. In draw one, pass < 0
     * never holds and the last clause needs an empty waste, so a non-empty waste can't go back.
     */
    public boolean flipable() {
        return !vegasMode || pass < (flipCount - 1) ||
                pass == (flipCount - 1) && stacks[WASTE].getCardCount() == 0 && stacks[DECK].getCardCount() > 0;
    }

    @Override
    public boolean autoMove(CardStack pre, int count) {
        CardStack target = null;
        CardGroup cards = pre.getCardGroup(count);
        // A card already on a foundation is not offered to another foundation; it can only go back
        // to the tableau.
        if (!isFoundation(pre.getIndex())) {
            for (int i = FOUNDATION_0; i <= FOUNDATION_3; ++i) {
                CardStack stack = stacks[i];
                if (movable(pre, stack, cards)) {
                    target = stack;
                    break;
                }
            }
        }
        if (target == null) {
            // Starts at -1 so an empty stack, with zero visible cards, can still be chosen; among
            // accepting stacks the one with the most visible cards wins, and ties keep the lowest
            // index.
            int maxCount = -1;
            for (int i = STACK_0; i <= STACK_6; ++i) {
                CardStack stack = stacks[i];
                if (stack != pre) {
                    if (movable(pre, stack, cards)) {
                        int visibleCount = stack.getVisibleCount();
                        if (visibleCount > maxCount) {
                            target = stack;
                            maxCount = visibleCount;
                        }
                    }
                }
            }
        }
        // Returns whether a move was made, so the caller can react when no legal target exists.
        if (target != null) {
            move(pre, target, cards);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void autoComplete() {
        // Runs only from STATE_AUTO_COMPLETABLE and moves to STATE_PROCESSING, so a second call
        // while running does nothing. Input is ignored until it finishes.
        if (state != STATE_AUTO_COMPLETABLE)
            return;
        setIgnoreEvent(true);
        state = STATE_PROCESSING;
        for (;;) {
            boolean completed = true;
            boolean movable = false;
            // Visits 0, 1, ..., 6, then jumps from 6 to WASTE and from WASTE to -1, ending the
            // loop; the deck and the foundations are never scanned.
            for (int i = 0; i != -1; i = i == STACK_6 ? WASTE : (i == WASTE ? -1 : i + 1)) {
                CardStack stack = stacks[i];
                if (stack.getCardCount() > 0) {
                    // Only the top card is tried, and it goes to the first foundation that accepts
                    // it.
                    CardGroup cards = stack.getCardGroup(1);
                    for (int k = FOUNDATION_0; k <= FOUNDATION_3; ++k) {
                        CardStack fStack = stacks[k];
                        if (fStack.dropable(cards)) {
                            move(stack, fStack, cards);
                            movable = true;
                            try {
                                // Pauses 50 ms after each move on the calling thread; an interrupt
                                // is only logged and the loop carries on.
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                Log.w("Solitaire", e);
                            }
                            break;
                        }
                    }
                    // One card left in any scanned stack keeps completed false for this round.
                    if (stack.getCardCount() > 0)
                        completed = false;
                }
            }
            // Stopping when a round moves nothing keeps the loop from spinning forever on a
            // position that can't finish.
            if (completed || !movable)
                break;
        }
        // Input is turned back on before checkGameState, so the new state is evaluated with events
        // accepted again.
        setIgnoreEvent(false);
        checkGameState();
    }

    @Override
    protected void noHint() {
        CardStack deck = stacks[DECK];
        CardStack waste = stacks[WASTE];
        // Drawing is suggested if the deck has cards or the waste may still be turned back;
        // otherwise there is no hint to give.
        if (deck.getCardCount() > 0 || (waste.getCardCount() > 0 && flipable()))
            showMessage(R.string.message_solitaire_draw);
        else
            showMessage(R.string.message_no_hint_available);
    }

    @Override
    protected void fillHintCache() {
        // This list becomes the high-priority part of the hints: foundation moves, moves of a
        // stack's whole movable run, and waste-to-tableau moves. Other moves go to moves and are
        // appended after it.
        List<Move> foundationMoves = new ArrayList<Move>();
        // Same visiting order as autoComplete: tableau 0-6, then the waste.
        for (int i = 0; i != -1; i = i == STACK_6 ? WASTE : (i == WASTE ? -1 : i + 1)) {
            CardStack stack = stacks[i];
            if (stack.getMovableCount() > 0) {
                CardGroup cards = stack.getCardGroup(1);
                for (int k = FOUNDATION_0; k <= FOUNDATION_3; ++k) {
                    CardStack fStack = stacks[k];
                    if (movable(stack, fStack, cards)) {
                        foundationMoves.add(new Move(i, k, 1));
                        break;
                    }
                }
            }
        }
        List<Move> moves = new ArrayList<Move>();
        for (int i = STACK_0; i <= STACK_6; ++i) {
            CardStack pre = stacks[i];
            int maxCount = pre.getMovableCount();
            for (int k = maxCount; k > 0; --k) {
                CardGroup cards = pre.getCardGroup(k);
                boolean isKing = cards.getCard(0).getRank() == Card.KING;
                // Skips moving a king that is already the bottom card of its stack (k equals the
                // stack's card count), since that only moves it from one base to another.
                if (!isKing || k != pre.getCardCount()) {
                    for (int t = STACK_0; t <= STACK_6; ++t) {
                        if (t == i)
                            continue;
                        CardStack stack = stacks[t];
                        if (movable(pre, stack, cards)) {
                            Move move = new Move(i, t, k);
                            // Moving the whole movable run is ranked high; moving only part of it
                            // is ranked low.
                            if (k == maxCount)
                                foundationMoves.add(move);
                            else
                                moves.add(move);
                            // For a king only the first accepting stack is recorded, so equal
                            // targets aren't listed repeatedly.
                            if (isKing)
                                break;
                        }
                    }
                }
            }
        }

        // Visits WASTE, then foundations 7 to 10, then ends at -1.
        for (int i = WASTE; i != -1; i = i == WASTE ? FOUNDATION_0 : (i == FOUNDATION_3 ? -1 : i + 1)) {
            CardStack pre = stacks[i];
            // A foundation card is offered back to the tableau only when that foundation holds
            // more than two cards.
            if (i != WASTE && pre.getCardCount() <= 2)
                continue;
            if (pre.getMovableCount() > 0) {
                CardGroup cards = pre.getCardGroup(1);
                boolean isKing = cards.getCard(0).getRank() == Card.KING;
                for (int t = STACK_0; t <= STACK_6; ++t) {
                    CardStack stack = stacks[t];
                    if (movable(pre, stack, cards)) {
                        Move move = new Move(i, t, 1);
                        // Waste moves join the high-priority list; foundation-to-tableau moves are
                        // ranked low.
                        if (i != WASTE)
                            moves.add(move);
                        else
                            foundationMoves.add(move);
                        if (isKing)
                            break;
                    }
                }
            }
        }
        foundationMoves.addAll(moves);
        // The high-priority moves come first because moves was appended to foundationMoves.
        hintCache = foundationMoves.toArray(EMPTY_HINT_CACHE);
    }

    public void flip() {
        CardStack deck = stacks[DECK];
        CardStack waste = stacks[WASTE];
        // With cards in the deck, up to flipCount are moved to the waste. Once the deck is empty
        // and flipable allows it, the whole waste is moved back and counted as a new pass.
        if (deck.getCardCount() > 0) {
            move(deck, waste, deck.detach(flipCount));
            getSounds().playFlipSound();
        } else if (waste.getCardCount() > 0 && flipable()) {
            // Raised before the move so undo, which lowers pass for any move to DECK, stays
            // balanced.
            ++pass;
            move(waste, deck, waste.detach(waste.getCardCount()));
            getSounds().playFlipOverSound();
        }
    }

    @Override
    protected void undo(Move move) {
        // Only a waste-to-deck move targets DECK, so undoing it gives the pass back.
        if (move.to == DECK)
            --pass;
        super.undo(move);
    }
    
    @Override
    public boolean onUp(float x, float y) {
        // A press and release that both land on the deck, with no drag in progress, count as a tap
        // and flip; anything else goes to the base handling.
        if (!moveGroup.isMoving() && stacks[DECK].contains(downPos.x, downPos.y) && stacks[DECK].contains(x, y)) {
            flip();
            return true;
        } else {
            return super.onUp(x, y);
        }
    }

    @Override
    protected String getScoreString(int t) {
        if (vegasMode) {
            int score = this.score.time(t).score();
            // In cumulative Vegas the carried money is added to the live score; once the game is
            // completed, Options.vegas_money alone is shown.
            if (Options.vegas_cumulative) {
                if (isCompleted())
                    score = Options.vegas_money;
                else
                    score += Options.vegas_money;
            }
            return FormatUtils.vegasScore(score);
        } else
            return super.getScoreString(t);
    }

    @Override
    public void openGameMenu() {
        // Input stays off while the dialog is open; both the item listener and the cancel listener
        // turn it back on.
        setIgnoreEvent(true);
        Resources res = getContext().getResources();
        CharSequence[] items;
        // The main-menu entry, which answers which == 4, is added only when back_button_undo is
        // on.
        if (Options.back_button_undo) {
            items = new CharSequence[] {res.getText(R.string.restart),
                    res.getText(R.string.new_game_draw_1), res.getText(R.string.new_game_draw_3),
                    res.getText(R.string.statistics), res.getText(R.string.main_menu)};
        } else {
            items = new CharSequence[] {res.getText(R.string.restart),
                    res.getText(R.string.new_game_draw_1), res.getText(R.string.new_game_draw_3),
                    res.getText(R.string.statistics)};
        }
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.game_menu_title)
            .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setIgnoreEvent(false);
                        switch (which) {
                        case 0:
                            onClickNewGameOrRestart();
                            restartGame();
                            break;
                        case 1:
                            onClickNewGameOrRestart();
                            // The constructor reads Options.draw_three, so the option is set
                            // before a new game is requested.
                            Options.set("draw_three", false);
                            view.newGame(getType());
                            break;
                        case 2:
                            onClickNewGameOrRestart();
                            Options.set("draw_three", true);
                            view.newGame(getType());
                            break;
                        case 3:
                            Statistics.show(getContext(), getType());
                            break;
                        case 4:
                            ((Activity) getContext()).finish();
                            break;
                        default:
                            break;
                        }
                    }
                })
            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling fires the OnCancelListener below, which turns input back on.
                        dialog.cancel();
                    }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setIgnoreEvent(false);
                    }
                })
            .create().show();
    }

    @Override
    protected State.StateExtra getStateExtra() {
        State.SolitaireExtra extra = new State.SolitaireExtra();
        extra.flipCount = flipCount;
        extra.vegasMode = vegasMode;
        // Saving pass keeps the Vegas pass limit in force after a restore.
        extra.pass = pass;
        return extra;
    }

    @Override
    protected void restoreStateExtra(State.StateExtra ex) {
        // The cast requires the saved extra to have come from getStateExtra of a SolitaireExtra
        // game.
        State.SolitaireExtra extra = (State.SolitaireExtra) ex; 
        flipCount = extra.flipCount;
        vegasMode = extra.vegasMode;
        pass = extra.pass;
    }

    /**
     * Range checks over the index layout above; DECK and WASTE are single indices.
     */
    public static boolean isStack(int index) {
        return index >= STACK_0 && index <= STACK_6;
    }

    public static boolean isFoundation(int index) {
        return index >= FOUNDATION_0 && index <= FOUNDATION_3;
    }

    public static boolean isWaste(int index) {
        return index == WASTE;
    }

    public static boolean isDeck(int index) {
        return index == DECK;
    }
}
