/*
 * Turns a game number into a fixed 52-card order of codes rank*4+suit. The number seeds a
 * pluggable generator, and a swap loop permutes a deck that starts in reverse order. With the
 * default generator, numbers -1 to -4 return copies of fixed tables instead. The generator is
 * locked while it is seeded and drawn, so a shared instance gives the same deck for the same
 * number.
 */
package spider.solitaire.classic.game;

public class FreecellShuffle {
	public interface Random {
		void srand(long seed);
		int rand();
	}
	
	/**
	 * Wraps java.util.Random; masking clears the sign bit so rand() is never negative and the
	 * modulo in shuffle stays in range.
	 */
	public static class JavaRandom implements Random {
		private java.util.Random r = new java.util.Random(1L);
		public void srand(long seed) {
			r.setSeed(seed);
		}
		public int rand() {
			return r.nextInt() & 0x7fffffff;
		}
	}
	
	/**
	 * A linear congruential generator kept to 31 bits; rand() returns the upper 15 bits, 0..32767,
	 * and srand narrows the seed to int.
	 */
	public static class DefaultRandom implements Random {
		private int next = 1;
		public void srand(long seed) {
			next = (int)seed;
		}
		public int rand() {
			next = (next * 214013 + 2531011) & 0x7fffffff;
			return next >> 16;
		}
	}
	
	public static final int CLUB = 0;
	public static final int DIAMOND = 1;
	public static final int HEART = 2;
	public static final int SPADE = 3;
	
	public static final int ACE = 0;
	public static final int DEUCE = 1;
	
	/**
	 * Suit 0:♣, 1:◆, 2:♥, 3:♠
	 *
	 * Rank  0:A, 1:2, 2:3, ..., 8:9, 9:10, 10:J, 11:Q, 12:K
	 *
	 * Card value = rank * 4 + suit
	 */
	
	public static int suit(int card) {
		return card % 4;
	}
	
	public static int rank(int card) {
		return card / 4;
	}
	
	// fixed decks for game numbers -1 to -4
	private static int[][] easterEggs = {
	  {0, 1, 2, 3, 44, 45, 46, 47, 8, 9, 10, 11, 36, 37, 38, 39, 16, 17, 18, 19, 28, 29, 30, 31, 24, 25, 26, 27, 20, 21, 22, 23, 32, 33, 34, 35, 12, 13, 14, 15, 40, 41, 42, 43, 4, 5, 6, 7, 48, 49, 50, 51},
	  {3, 2, 1, 0, 27, 26, 25, 24, 51, 50, 49, 48, 23, 22, 21, 20, 47, 46, 45, 44, 19, 18, 17, 16, 43, 42, 41, 40, 15, 14, 13, 12, 39, 38, 37, 36, 11, 10, 9, 8, 35, 34, 33, 32, 7, 6, 5, 4, 31, 30, 29, 28},
	  {51, 50, 49, 48, 23, 22, 21, 20, 47, 46, 45, 44, 19, 18, 17, 16, 43, 42, 41, 40, 15, 14, 13, 12, 39, 38, 37, 36, 11, 10, 9, 8, 35, 34, 33, 32, 7, 6, 5, 4, 31, 30, 29, 28, 3, 2, 1, 0, 27, 26, 25, 24},
	  {51, 44, 37, 30, 23, 17, 11, 5, 50, 43, 36, 29, 22, 16, 10, 4, 49, 42, 35, 28, 21, 15, 9, 3, 48, 41, 34, 27, 20, 14, 8, 2, 47, 40, 33, 26, 19, 13, 7, 1, 46, 39, 32, 25, 18, 12, 6, 0, 45, 38, 31, 24},
	};
	
	private Random rnd;
	
	public FreecellShuffle() {
		this(new DefaultRandom());
	}
	
	public FreecellShuffle(Random random) {
		rnd = random;
	}
	
	public int[] shuffle(int gameNumber) {
		// 特殊な場合のゲーム番号
		if((rnd instanceof DefaultRandom) && gameNumber <= -1 && gameNumber >= -4)
			return easterEgg(gameNumber);
		
		// Starts with codes 51 down to 0, so deck[0] is code 51.
		int[] deck = new int[52];
		for(int i = 0; i < 52; i++)
			deck[i] = 51 - i;
		
		synchronized(rnd) {
			rnd.srand(gameNumber);
			// Each step swaps position i with j = 51 - (r % (52-i)), which lies in i..51. For i=0,
			// j can be anywhere in the deck; for i=50, r%2 picks 50 or 51.
			for(int i = 0; i < 51; i++) {
				int j = 51 - (rnd.rand() % (52 - i));
				int tmp = deck[i];
				deck[i] = deck[j];
				deck[j] = tmp;
			}
		}
		return deck;
	}
	
	private int[] easterEgg(int gameNumber) {
		// Maps -1 to row 0 and -4 to row 3, and returns a copy so callers cannot change the table.
		int[] easterEgg = easterEggs[-1 - gameNumber];
		int[] deck = new int[easterEgg.length];
		System.arraycopy(easterEgg, 0, deck, 0, easterEgg.length);
		return deck;
	}
}
