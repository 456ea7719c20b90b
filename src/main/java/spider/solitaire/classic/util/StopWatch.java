/*
 * Measures elapsed wall-clock time across pauses. time holds the milliseconds from finished
 * running spans, and mark holds the moment the current span began.
 */
package spider.solitaire.classic.util;

public class StopWatch {
	private static final int STOPPED = 0;
	private static final int RUNNING = 1;
	private static final int PAUSED = 2;

	private int state = STOPPED;

	private long time;
	private long mark;

	public synchronized void start() {
		state = RUNNING;
		// The state is set to RUNNING first, so that setMillis also records a fresh mark.
		setMillis(0);
	}

	public synchronized void pause() {
		if (state == RUNNING) {
			// The current span is folded into time, so time alone is the total while paused.
			time += currentTimeMillis() - mark;
			state = PAUSED;
		}
	}

	public synchronized void resume() {
		if (state == PAUSED) {
			mark = currentTimeMillis();
			state = RUNNING;
		}
	}

	public synchronized void stop() {
		// The total is kept after stopping, so it can still be read.
		pause();
		state = STOPPED;
	}

	public synchronized void reset() {
		setMillis(0);
	}

	public synchronized void setMillis(long millis) {
		time = millis;
		if (state == RUNNING) {
			mark = currentTimeMillis();
		}
	}

	public boolean isStarted() {
		return state != STOPPED;
	}

	public boolean isRunning() {
		return state == RUNNING;
	}

	public boolean isPaused() {
		return state == PAUSED;
	}

	public boolean isStopped() {
		return state == STOPPED;
	}

	public int time() {
		return (int) (timeMillis() / 1000);
	}

	public synchronized long timeMillis() {
		return state != RUNNING ? time : (time + (currentTimeMillis() - mark));
	}

	private static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
