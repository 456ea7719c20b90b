/*
 * Holds one move between stack indices: source, destination and card count, plus two flags that
 * stay false unless a longer constructor sets them.
 */
package spider.solitaire.classic.game;

public class Move {
	public int from;
	public int to;
	public int count;
	
	public boolean flip;
	public boolean continuous;

	public Move(int from, int to, int count) {
		this.from = from;
		this.to = to;
		this.count = count;
	}
	
	public Move(int from, int to, int count, boolean flip) {
		this(from, to, count);
		this.flip = flip;
	}
	
	public Move(int from, int to, int count, boolean flip, boolean continuous) {
		this(from, to, count, flip);
		this.continuous = continuous;
	}
}
