/*
 * Builds and holds an ordered list of cards for dealing, and can shuffle it in place.
 */
package spider.solitaire.classic.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Deck implements Iterable<Card> {

	public static final int ONE_DECK = 52;
	public static final int TWO_DECKS = 104;

	List<Card> cards;

	public Deck(Game game) {
		this(game, Card.CARDS, Card.SUITS);
	}

	/**
	 * Cards are made Ace to King, one suit after another, going back to SPADES after maxSuits
	 * suits. Example: 104 cards with maxSuits 2 give eight runs, which is four full spades runs
	 * and four full hearts runs. The loop runs exactly cards times, and 0 gives an empty deck.
	 */
	public Deck(Game game, int cards, int maxSuits) {
		this.cards = new ArrayList<Card>(cards);

		int suit = Card.SPADES;
		int rank = Card.ACE;

		for (int i = cards; --i >= 0;) {
			this.cards.add(new Card(game, suit, rank));

			if (++rank > Card.RANKS) {
				rank = Card.ACE;
				if (++suit >= maxSuits) {
					suit = Card.SPADES;
				}
			}
		}
	}

	/**
	 * The given list is copied, so shuffling this deck leaves the source list unchanged.
	 */
	public Deck(List<Card> cards) {
		this.cards = new ArrayList<Card>(cards);
	}

	public Card get(int index) {
		return cards.get(index);
	}

	@Override
	public Iterator<Card> iterator() {
		return cards.iterator();
	}

	public int size() {
		return cards.size();
	}

	public void shuffle() {
		Collections.shuffle(cards);
	}
}
