/*
 * Maps each game event to a sound resource by index and plays it through Sound when Options.sound
 * is on. The first four sounds load up front and the rest load on their first play; recycle
 * releases every loaded sound.
 */
package spider.solitaire.classic;

import android.content.Context;

public class Sounds {
	private static final int button = 0;
	private static final int pick = 1;
	private static final int drop = 2;
	private static final int drop_failed = 3;
	private static final int flip = 4;
	private static final int flip_over = 5;
	private static final int deal = 6;
	private static final int recycle = 7;
	private static final int win = 8;
	/**
	 * Indexed by the constants above, so this order must match theirs.
	 */
	private static final int[] resIds = new int[] { R.raw.sound_button,
			R.raw.sound_pick, R.raw.sound_drop, R.raw.sound_drop_failed,
			R.raw.sound_flip, R.raw.sound_flip_over, R.raw.sound_deal,
			R.raw.sound_recycle, R.raw.sound_win };

	private Context context;
	/**
	 * A slot stays null until its sound is created.
	 */
	private Sound[] sounds = new Sound[9];

	public Sounds(Context context) {
		this.context = context;
		initLoad();
	}

	private void initLoad() {
		// With sound off at construction nothing loads here; the sounds are created on first play
		// once the option is on.
		if (Options.sound) {
			load(button);
			load(pick);
			load(drop);
			load(drop_failed);
		}
	}

	private void load(int what) {
		sounds[what] = Sound.create(context, resIds[what]);
	}

	private void play(int what) {
		if (Options.sound) {
			if (sounds[what] == null) {
				// The second check under the lock keeps two threads playing the same missing sound
				// from creating it twice, while the first check skips locking once it is loaded.
				synchronized (this) {
					if (sounds[what] == null) {
						load(what);
					}
				}
			}
			sounds[what].play();
		}
	}

	public void playButtonSound() {
		play(button);
	}

	public void playPickSound() {
		play(pick);
	}

	public void playDropSound() {
		play(drop);
	}

	public void playDropFailedSound() {
		play(drop_failed);
	}

	public void playFlipSound() {
		play(flip);
	}

	public void playFlipOverSound() {
		play(flip_over);
	}

	public void playDealSound() {
		play(deal);
	}

	public void playRecycleSound() {
		play(recycle);
	}

	public void playWinSound() {
		play(win);
	}

	public void recycle() {
		synchronized (this) {
			// Only loaded slots are released; afterwards the array is null, so play must not be
			// called again.
			for (int i = sounds.length; --i >= 0;) {
				if (sounds[i] != null)
					sounds[i].recycle();
			}
			sounds = null;
		}
	}
}
