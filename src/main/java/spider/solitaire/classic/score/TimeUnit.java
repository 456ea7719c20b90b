package spider.solitaire.classic.score;

/**
 * Provide a simple way to count different score based time unit.
 */
public class TimeUnit {

    protected int pastTime;
    protected int unitTime;

    /**
     * @param unit  The unit time by seconds.
     */
    public TimeUnit(int unit) {
        if (unit <= 0)
            throw new IllegalArgumentException("Unit <= 0: " + unit);
        unitTime = unit;
    }

    /**
     * @param t Time in seconds, the time is continuously increasing. And the typical use is as
     *      follow:
     *      <pre>
     *          int unit = time.time(4);        // no full unit, returns 0
     *          unit = time.time(12);           // has full unit, return 1
     *      </pre>
     * @return How many units that are elapsed since the last time invocation of this method.
     */
    public int time(int t) { 
        int unit = 0;
        // If t < pastTime, the diff will be negative and never performs the accumulation.
        int diff = t - pastTime; 
        if (diff >= unitTime) {
            // Remove partial time and round the past time.
            pastTime = t - diff % unitTime;
            unit = diff / unitTime;
        }
        return unit;
    }

    /**
     * Reset time.
     */
    public void reset() {
        pastTime = 0;
    }

    public void setPastUnits(int units) {
        // Stores whole units only, so any partial unit in progress is lost when saved and
        // restored.
        pastTime = unitTime * units;
    }

    public int getPastUnits() {
        return pastTime / unitTime;
    }
}
