/*
 * Wraps one loaded sound in a SoundPool that all instances share and the first create call builds.
 * soundCount counts created sounds; when recycle brings it to zero the pool is released and
 * cleared, so a later create builds a new one.
 */
package spider.solitaire.classic;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

public class Sound {
	public static final String TAG = "Sound";
	private static SoundPool soundPool;
	private static int soundCount = 0;
	private int soundId;
	private boolean recycled = false;

	public Sound(int soundId) {
		this.soundId = soundId;
	}

	public static Sound create(Context context, int resId) {
		if (soundPool == null) {
			// Up to 8 streams can play at once, on the music stream.
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
			Log.i(TAG, "SoundPool instance created");
		}
		soundCount++;
		return new Sound(soundPool.load(context, resId, 1));
	}

	public static void volumeControl(Activity context) {
		context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void play() {
		try {
			int retry = 10;
			// the sound may still be loading, so retry for a while
			while (soundPool.play(soundId, 1, 1, 1, 0, 1) == 0) {
				if (--retry < 0)
					break;
				Thread.sleep(50);
			}
			if (retry < 0) {
				Log.w(TAG, "Play sound timed out");
			}
		} catch (Exception e) {
			Log.e(TAG, "Play sound error", e);
		}
	}

	public void recycle() {
		// The flag keeps repeated calls from unloading twice or lowering soundCount more than once
		// per instance.
		if (!recycled) {
			recycled = true;
			soundPool.unload(soundId);
			soundCount--;
			if (soundCount <= 0) {
				Thread thread = new Thread(new Runnable() {
					// The pool is captured before soundPool is cleared, so release runs on its own
					// thread while a new create can already build a fresh pool.
					final SoundPool pool = soundPool;

					@Override
					public void run() {
						pool.release();
						Log.i(TAG, "SoundPool instance released");
					}
				});
				soundPool = null;
				thread.start();
			}
		}
	}
}
