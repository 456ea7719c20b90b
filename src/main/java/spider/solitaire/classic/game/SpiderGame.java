/*
 * Implements Spider on top of Game, with ten tableau stacks at 0-9, a deck at 10 and a recycle
 * pile at 11 that receives completed runs. A tap on the deck calls deal, which posts a runnable
 * that gives each tableau one face-up card and records one Move per card. Every move onto a
 * tableau, and the end of every deal, calls recycle, which after 400 ms moves a run of Card.RANKS
 * movable cards to the recycle pile. Deal and recycle switch input off while their runnables are
 * pending. The game is won when the recycle pile holds Deck.TWO_DECKS cards. Hints are grouped by
 * suit match and run length, sorted by the two comparators and concatenated.
 */
package spider.solitaire.classic.game;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import spider.solitaire.classic.Options;
import spider.solitaire.classic.R;
import spider.solitaire.classic.animation.Animation;
import spider.solitaire.classic.score.SpiderScore;
import spider.solitaire.classic.stack.CardStack;

public class SpiderGame extends Game {
    public static final int STACK_0 = 0;
    public static final int STACK_9 = 9;
    public static final int DECK = 10;
    public static final int RECYCLE = 11;
    public static final int STACKS_COUNT = 12;

    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the game;
     * deal and recycle post their work to it.
     */
    protected Handler handler;
    /**
     * Sorts in descending order of count plus the target's movable count, the length of the run
     * that results. Example: 3 cards onto a stack with 2 movable gives 5, and 1 onto 1 gives 2;
     * compare returns -(5-2) = -3, so the first move sorts first.
     */
    private final Comparator<Move> movableCmp = new Comparator<Move>() {
        @Override
        public int compare(Move lhs, Move rhs) {
            int cc1 = stacks[lhs.to].getMovableCount();
            int cc2 = stacks[rhs.to].getMovableCount();
            return -((lhs.count + cc1) - (rhs.count + cc2));
        }
    };

    /**
     * Ranks moves by the rank of the bottom card of the moved group, highest first. On a tie, the
     * move giving the shorter resulting run (count plus the target's movable count) comes first,
     * the opposite of movableCmp.
     */
    private final Comparator<Move> rankCmp = new Comparator<Move>() {
        @Override
        public int compare(Move lhs, Move rhs) {
            CardStack stack = stacks[lhs.from]; 
            // The card at cardCount - count is the lowest card of the group being moved.
            int rank1 = stack.getCard(stack.getCardCount() - lhs.count).getRank();
            stack = stacks[rhs.from];
            int rank2 = stack.getCard(stack.getCardCount() - rhs.count).getRank();
            int res = -(rank1 - rank2);
            if (res == 0) {
                int cc1 = stacks[lhs.to].getMovableCount();
                int cc2 = stacks[rhs.to].getMovableCount();
                res = (lhs.count + cc1) - (rhs.count + cc2);
            }
            return res;
        }
    };

    /**
     * Suit count for the deck; taken from Options at construction and replaced by
     * restoreStateExtra.
     */
    private int suits;

    public SpiderGame() {
        handler = new Handler();
        suits = Options.spider_suits;
    }

    @Override
    protected void createDeck() {
        // Deck.TWO_DECKS also serves as the total card count in dealCards and checkCompleted.
        deck = new Deck(this, Deck.TWO_DECKS, suits);
    }

    @Override
    protected void createStacks() {
        stacks = new CardStack[STACKS_COUNT];
        for (int i = STACK_0; i <= STACK_9; ++i)
            stacks[i] = CardStack.create(this, CardStack.TYPE_SPIDER_STACK, i);
        stacks[DECK] = CardStack.create(this, CardStack.TYPE_SPIDER_DECK, DECK);
        stacks[RECYCLE] = CardStack.create(this, CardStack.TYPE_SPIDER_RECYCLE, RECYCLE);
    }

    @Override
    protected void createScore() {
        score = new SpiderScore();
    }

    private static final int DEALED_CARDS = 54;

    /**
     * Deals card i to stack i mod 10, and only cards 44-53, the last ten, face up. Example: 54 =
     * 5*10 + 4, so stacks 0-3 get six cards and 4-9 get five. Card 44 lands on stack 4 and card 53
     * on stack 3, so each stack's top card is the face-up one. The remaining cards go face down to
     * the deck.
     */
    @Override protected void dealCards() {
        int k = 0;
        for (int i = 0; i < DEALED_CARDS; ++i) {
            dealAdd(stacks[k], deck.get(i), i >= DEALED_CARDS - 10);
            if (++k > STACK_9)
                k = STACK_0;
        }

        CardStack deckStack = stacks[DECK];
        for (int i = DEALED_CARDS; i < Deck.TWO_DECKS; ++i)
            dealAdd(deckStack, deck.get(i), false);
    }

    private void dealAdd(CardStack stack, Card card, boolean visible) {
        if (visible)
            card.unhide();
        else
            card.hide();
        card.attach();
        stack.add(card);
    }

    public int getSuits() {
        return suits;
    }

    @Override
    protected boolean checkCompleted() {
        // Checks only the recycle pile's size, so the game counts as done once every card has been
        // recycled as a run.
        return stacks[RECYCLE].getCardCount() >= Deck.TWO_DECKS;
    }

    @Override
    public boolean autoMove(CardStack pre, int count) {
        CardStack target = null;
        boolean movable = false;
        CardGroup cards = pre.getCardGroup(count);
        Card mc = cards.getCard(0);
        // Any accepting stack beats the starting 0. Each one is scored 1 if empty, 2 if its top
        // differs in suit from the moved group's first card, and 3 if it matches, and the highest
        // score wins.
        int maxScore = 0;
        int maxCount = 0;
        for (int i = STACK_0; i <= STACK_9; ++i) {
            CardStack stack = stacks[i];
            if (stack != pre && stack.dropable(cards)) {
                Card lastCard = stack.top();
                int score;
                if (lastCard == null)
                    score = 1;
                else if (mc.sameSuit(lastCard))
                    score = 3;
                else
                    score = 2;
                if (score > maxScore) {
                    target = stack;
                    maxScore = score;
                    maxCount = stack.getMovableCount();
                    movable = true;
                } else if (score == maxScore) {
                    // On a same-suit tie the target with more movable cards wins, making a longer
                    // run. On a different-suit tie the one with fewer wins. Ties among empty
                    // stacks keep the first.
                    if (maxScore == 3) {
                        int movableCount = stack.getMovableCount();
                        if (movableCount > maxCount) {
                            target = stack;
                            maxCount = movableCount;
                            movable = true;
                        }
                    } else if (maxScore == 2) {
                        int movableCount = stack.getMovableCount();
                        if (movableCount < maxCount) {
                            target = stack;
                            maxCount = movableCount;
                            movable = true;
                        }
                    }
                }
            }
        }
        // movable is set exactly when target is, so target is non-null here.
        if (movable) {
            move(pre, target, cards);
            return true;
        }
        return false;
    }

    @Override
    protected void noHint() {
        boolean move = false;
        for (int i = STACK_0; i <= STACK_9; ++i) {
            // Any empty tableau is reported first, even if the deck still has cards.
            if (stacks[i].getCardCount() == 0) {
                move = true;
                break;
            }
        }
        if (move) {
            showMessage(R.string.message_spider_move_to_empty_stack);
        } else {
            CardStack deck = stacks[DECK];
            if (deck.getCardCount() > 0)
                showMessage(R.string.message_spider_deal);
            else
                showMessage(R.string.message_no_hint_available);
        }
    }

    @Override
    protected void fillHintCache() {
        List<Move> emptyStackMoves = new ArrayList<Move>();
        List<Move> minorEmptyStackMoves = new ArrayList<Move>();
        List<Move> sameSuitMoves = new ArrayList<Move>();
        List<Move> minorSameSuitMoves = new ArrayList<Move>();
        List<Move> differentSuitMoves = new ArrayList<Move>();
        List<Move> minorDifferentSuitMoves = new ArrayList<Move>();
        // Every run length k, from the full movable run down to one card, is tried against every
        // other non-empty tableau; moves to empty stacks are never hinted.
        for (int i = STACK_0; i <= STACK_9; ++i) {
            CardStack pre = stacks[i];
            int maxCount = pre.getMovableCount();
            for (int k = maxCount; k > 0; --k) {
                CardGroup cards = pre.getCardGroup(k);
                Card card = cards.getCard(0);
                int suit = card.getSuit();
                for (int t = STACK_0; t <= STACK_9; ++t) {
                    if (t == i)
                        continue;
                    CardStack stack = stacks[t];
                    if (stack.getCardCount() == 0 || !movable(pre, stack, cards))
                        continue;
                    Move move = new Move(i, t, k);
                    Card topCard = stack.getCard(stack.getCardCount() - 1);
                    if (suit == topCard.getSuit()) {
                        // k equal to the visible count means every visible card leaves the source.
                        // Otherwise, a move of the whole movable run is minor. A partial move goes
                        // to emptyStackMoves only if the run it forms on the target is longer than
                        // the source's movable run.
                        if (k == pre.getVisibleCount())
                            sameSuitMoves.add(move);
                        else if (k == pre.getMovableCount())
                            minorSameSuitMoves.add(move);
                        else if (stack.getMovableCount() + k > pre.getMovableCount())
                            emptyStackMoves.add(move);
                        else
                            minorEmptyStackMoves.add(move);
                    } else {
                        // Different-suit moves are kept only when they take all visible cards or
                        // the whole movable run; partial ones are dropped.
                        if (k == pre.getVisibleCount())
                            differentSuitMoves.add(move);
                        else if (k == pre.getMovableCount())
                            minorDifferentSuitMoves.add(move);
                    }
                }
            }
        }
        Collections.sort(sameSuitMoves, movableCmp);
        Collections.sort(minorSameSuitMoves, movableCmp);
        Collections.sort(emptyStackMoves, movableCmp);
        Collections.sort(differentSuitMoves, rankCmp);
        Collections.sort(minorDifferentSuitMoves, rankCmp);
        Collections.sort(minorEmptyStackMoves, movableCmp);
        // Final order: same suit, minor same suit, emptyStackMoves, different suit, minor
        // different suit, minorEmptyStackMoves.
        sameSuitMoves.addAll(minorSameSuitMoves);
        sameSuitMoves.addAll(emptyStackMoves);
        sameSuitMoves.addAll(differentSuitMoves);
        sameSuitMoves.addAll(minorDifferentSuitMoves);
        sameSuitMoves.addAll(minorEmptyStackMoves);
        hintCache = sameSuitMoves.toArray(EMPTY_HINT_CACHE);
    }

    public void deal() {
        final CardStack stack = stacks[DECK];
        if (stack.getCardCount() == 0)
            return;

        // With restricted dealing on, any empty tableau blocks the deal and a message is shown
        // instead. STACKS_COUNT - 2 leaves out DECK and RECYCLE.
        if (Options.spider_restricted_deal) {
            boolean allFilled = true;
            for (int i = STACK_0; i < STACKS_COUNT - 2; ++i) {
                if (stacks[i].getCardCount() == 0) {
                    allFilled = false;
                    break;
                }
            }
            if (!allFilled) {
                showMessage(R.string.message_spider_restricted_deal);
                return;
            }
        }
        
        getSounds().playDealSound();
        // Input is turned off before posting and turned back on at the end of the runnable, or by
        // a recycle it schedules.
        setIgnoreEvent(true);

        handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean continuous = false;
                    for (int i = STACK_0; i <= STACK_9; ++i) {
                        CardGroup cards = stack.detach(1);
                        stack.remove(1);
                        cards.getCard(0).unhide();
                        stacks[i].addAndAnimate(cards, Animation.LINEAR);
                        // The first dealt card starts a new undo step and the other nine are
                        // marked continuous; flip is false because the card was unhidden here
                        // rather than through the move.
                        addMove(new Move(DECK, i, 1, false, continuous));
                        continuous = true;
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            Log.w("Solitaire", e);
                        }
                    }
                    // Cards are placed without move(), so move's recycle check doesn't run; each
                    // tableau is checked here instead.
                    boolean recycle = false;
                    for (int i = STACK_0; i <= STACK_9; ++i) {
                        if (recycle(stacks[i]))
                            recycle = true;
                    }
                    hintCacheExpectedMoves = -1;
                    // If any recycle was scheduled, its delayed runnable turns input back on.
                    if (!recycle)
                        setIgnoreEvent(false);
                }
            });
    }

    public boolean recycle(final CardStack stack) {
        // A stack whose movable run is exactly Card.RANKS long holds a complete run ready to
        // recycle.
        if (stack.getMovableCount() == Card.RANKS) {
            setIgnoreEvent(true);
            handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CardGroup cards = stack.detach(Card.RANKS);
                        // remove reports whether the card left on top must be turned face up; that
                        // flag is stored in the Move.
                        boolean flip = stack.remove(Card.RANKS);
                        if (flip)
                            stack.flip();
                        stacks[RECYCLE].addAndAnimate(cards, Animation.LINEAR);
                        // Marked continuous so it is recorded together with the move or deal that
                        // completed the run.
                        addMove(new Move(stack.getIndex(), RECYCLE, Card.RANKS, flip, true));
                        getSounds().playRecycleSound();
                        setIgnoreEvent(false);
                    }
                }, 400);
            // Returns true as soon as the recycle is scheduled; the cards move only after the 400
            // ms delay.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void move(CardStack from, CardStack to, CardGroup cards) {
        super.move(from, to, cards);
        // Only tableau targets can complete a run, so the deck and recycle pile aren't checked.
        if (to.getIndex() >= STACK_0 && to.getIndex() <= STACK_9) {
            recycle(to);
        }
    }

    @Override
    protected void undo(Move move) {
        // A dealt card was unhidden directly and recorded with flip false, so it is turned back
        // over here before the base undo moves it.
        if (move.from == DECK)
            stacks[move.to].flip();
        super.undo(move);
    }

    @Override
    public boolean onUp(float x, float y) {
        // A tap on the deck, with no drag in progress, deals a row instead of the base handling.
        if (!moveGroup.isMoving() && stacks[DECK].contains(downPos.x, downPos.y) && stacks[DECK].contains(x, y)) {
            deal();
            return true;
        } else {
            return super.onUp(x, y);
        }
    }

    @Override
    protected State.StateExtra getStateExtra() {
        State.SpiderExtra extra = new State.SpiderExtra();
        extra.suits = suits;
        return extra;
    }

    @Override
    protected void restoreStateExtra(State.StateExtra ex) {
        // The cast requires the saved extra to have come from a SpiderExtra game.
        State.SpiderExtra extra = (State.SpiderExtra) ex;
        suits = extra.suits;
    }
}
