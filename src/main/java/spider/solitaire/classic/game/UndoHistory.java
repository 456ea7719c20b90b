/*
 * A last-in, first-out stack of Move objects backed by an ArrayList. peek and pop return null when
 * it is empty instead of throwing, and iteration runs from the oldest move to the newest.
 */
package spider.solitaire.classic.game;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UndoHistory implements Iterable<Move> {

    private List<Move> undos;

    public UndoHistory() {
        undos = new ArrayList<Move>();
    }

    public void push(Move move) {
        undos.add(move);
    }

    public Move peek() {
        int count = undos.size();
        return count > 0 ? undos.get(count - 1) : null;
    }

    public Move pop() {
        int count = undos.size();
        return count > 0 ? undos.remove(count - 1) : null;
    }

    public void clear() {
        undos.clear();
    }

    public int size() {
        return undos.size();
    }

    @Override
    public Iterator<Move> iterator() {
        return undos.iterator();
    }
}
