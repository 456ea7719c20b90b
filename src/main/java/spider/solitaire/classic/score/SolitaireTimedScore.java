package spider.solitaire.classic.score;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <pre>
 * Klondike Scoring Rules 
 * Time Scoring (optional) 
 * Value - 2 points each 10 seconds.  
 * 
 * Timed Scoring 
 * Time Score  
 * For example, if played 8 min., then 8*60=480 seconds, get 480/10*2 = 96 points. 
 * 
 * Bonus: 700,000/time, given when the time used is at least 30 seconds.
 * </pre>
 */
public class SolitaireTimedScore extends SolitaireStandardScore {

    private static final int UNIT = 10;
    
    private static final long serialVersionUID = 1L;

    protected TimeUnit timeUnit = new TimeUnit(UNIT);

    /**
     * @param flipCount   How many cards will be flipped each time you use the stock.
     */
    public SolitaireTimedScore(int flipCount) {
        super(flipCount);
    }

    public synchronized Score reset() {
        super.reset();
        timeUnit.reset();
        return this;
    }

    public synchronized Score time(int t) {
        // Each completed 10 second unit costs 2 points, so a jump from 0 to 25 seconds deducts 4
        // and carries the 5 leftover seconds forward.
        int unit = timeUnit.time(t);
        if (unit > 0)
            score.dec(unit * 2);
        return this;
    }

    public Score bonus(int time, int moves) {
        // Under 30 seconds no bonus is given, which also keeps the division away from zero; 100
        // seconds gives 7000.
        if (time >= 30)
            score.inc(700000 / time);
        return this;
    }

    /**
     * Each class in the hierarchy writes its own fields, so only the elapsed units are stored
     * here; the parent stores the score.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(timeUnit.getPastUnits());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        timeUnit = new TimeUnit(UNIT);
        timeUnit.setPastUnits(in.readInt());
    }
}
