/*
 * Face-down draw pile for Solitaire games: every added card is hidden, nothing can be picked up,
 * and one card back stands for the whole pile. getCardGroup hands out cards top first, and the
 * reversed add restores that order when such a group lands on a deck.
 */
package spider.solitaire.classic.stack;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import spider.solitaire.classic.game.Card;
import spider.solitaire.classic.game.CardGroup;
import spider.solitaire.classic.game.SolitaireGame;

/**
 * <code>DeckStack</code> represents the deck stack in the Solitaire games.<p>
 * 
 * Deck stack is used to put those cards that haven't see yet. It can only
 * contains cards that are facing down. None of them are movable.
 * 
 *
 */
public class DeckStack extends CardStack {

    public DeckStack() {
    }

    public int getVisibleCount() {
        return 0;
    }

    public int getHiddenCount() {
        return getCardCount();
    }

    public int getMovableCount() {
        return 0;
    }

    public void add(Card card) {
        super.add(card);
        card.hide();
    }

    /**
     * Adds from the group's last card to its first. Deck [A,B,C] yields the group [C,B]; adding it
     * puts B on first and then C, so C is on top again.
     */
    public void add(CardGroup cardGroup) {
        for (int i = cardGroup.size(); --i >= 0;)
            add(cardGroup.getCard(i));
    }

    /**
     * Walks down from the top, so the returned group lists the top card first; asking for more
     * cards than remain returns only those that remain.
     */
    public CardGroup getCardGroup(int num) {
        List<Card> newCards = new ArrayList<Card>(num);
        ListIterator<Card> li = cards.listIterator(cards.size());

        for (; --num >= 0 && li.hasPrevious();) {
            Card card = li.previous();
            newCards.add(card);
            if (card.isAttached()) {
                card.setPosition(getCardPosition(index));
            }
        }

        return CardGroup.create(game, newCards);
    }

    public void draw(Canvas canvas) {
        boolean drawed = false;
        if (getCardCount() > 0) {
            // One card back is drawn as soon as any card is attached, whatever the count.
            for (Card card : cards) {
                if (card.isAttached()) {
                    canvas.drawBitmap(game.getBitmaps().getCardBack(), x, y,
                            null);
                    drawed = true;
                    break;
                }
            }
        }
        if (!drawed) {
            // Empty or fully detached pile: the placeholder image depends on flipable, and the
            // cast needs the game to be a SolitaireGame.
            if (((SolitaireGame) game).flipable()) {
                canvas.drawBitmap(game.getBitmaps().getDeckStack(), x, y, null);
            } else {
                canvas.drawBitmap(game.getBitmaps().getDeckStackNo(), x, y,
                        null);
            }
        }
    }
}
