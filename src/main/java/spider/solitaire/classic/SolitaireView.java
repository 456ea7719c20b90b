/*
 * Hosts a solitaire game on a SurfaceView: it loads or creates a Game for a game type, saves it to
 * a private file named after that type, passes touch and back-key input to it, and redraws it from
 * a background loop. RefreshHandler runs that loop only while the host is resumed and the surface
 * exists. The host must call onResume, onPause and onDestroy from its lifecycle, and onPause saves
 * an unfinished game so the next startGame restores it.
 */
package spider.solitaire.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import spider.solitaire.classic.game.Game;

public class SolitaireView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private Game game;
	private Bitmaps bitmaps;
	private Sounds sounds;
	private RefreshHandler refreshHandler;

	public SolitaireView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SolitaireView(Context context) {
		super(context);
		init();
	}

	/**
	 * Both constructors share this setup, which registers for surface callbacks so the render loop
	 * follows the surface, and loads bitmaps and sounds once for the view's lifetime.
	 */
	private void init() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		holder = getHolder();
		holder.addCallback(this);
		refreshHandler = new RefreshHandler();
		bitmaps = new Bitmaps(getContext());
		sounds = new Sounds(getContext());
	}

	/**
	 * Each game type keeps its own save file, so saving one type never overwrites another; any
	 * type other than FREECELL and SPIDER uses the default name.
	 */
	private String getSaveFile(int gameType) {
		String saveFile;
		switch (gameType) {
		case Game.FREECELL:
			saveFile = "freecell.dat";
			break;
		case Game.SPIDER:
			saveFile = "spider.dat";
			break;
		default:
			saveFile = "soliatire.dat";
		}
		return saveFile;
	}

	public Game getGame() {
		return game;
	}

	/**
	 * Restores the saved game for this type when one loads; a missing file, a read error or a
	 * saved game of another type all leave a fresh deal from newGame.
	 */
	public void startGame(int gameType) {
		Game game = null;
		FileInputStream is = null;
		ObjectInputStream ois = null;
		try {
			is = getContext().openFileInput(getSaveFile(gameType));
			ois = new ObjectInputStream(is);
			game = Game.load(ois, this);
			Log.i("Solitaire", "restoreGame success");
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			Log.e("Solitaire", "restoreGame error", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
		}
		if (game == null || game.getType() != gameType)
			newGame(gameType);
		else
			this.game = game;
	}

	public int getGameType() {
		return game.getType();
	}

	/**
	 * An unfinished game being replaced is counted as a loss before it is dropped; a game never
	 * started or already completed is not counted.
	 */
	public void newGame(int gameType) {
		if (game != null && game.isStarted() && !game.isCompleted())
			Statistics.lose(game);
		game = Game.newGame(gameType, this);
	}

	public void restartGame() {
		game.restartGame();
	}

	/**
	 * Failures are only logged, so the caller cannot tell whether the save file was written.
	 */
	public void saveGame() {
		FileOutputStream os = null;
		ObjectOutputStream oos = null;
		try {
			os = getContext().openFileOutput(getSaveFile(game.getType()),
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(os);
			game.save(oos);
			Log.i("Solitaire", "saveGame success");
		} catch (IOException e) {
			Log.e("Solitaire", "saveGame error", e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void deleteSave() {
		getContext().deleteFile(getSaveFile(game.getType()));
	}

	public Bitmaps getBitmaps() {
		return bitmaps;
	}

	public Sounds getSounds() {
		return sounds;
	}

	/**
	 * The render loop is stopped first; an unfinished game is saved for the next startGame, while
	 * any other game has its save removed so it is not restored.
	 */
	public void onPause() {
		game.onPause();
		refreshHandler.onPause();
		if (game.isStarted() && !game.isCompleted()) {
			saveGame();
		} else {
			deleteSave();
		}
	}

	public void onResume() {
		requestFocus();
		game.onResume();
		refreshHandler.onResume();
	}

	public void onSaveInstanceState(Bundle outState) {
		if (!game.isStarted()) {
			saveGame();
		}
	}

	/**
	 * After this, getBitmaps and getSounds return null, so the view must not draw or play sounds
	 * again.
	 */
	public void onDestroy() {
		holder.removeCallback(this);
		bitmaps.recycle();
		bitmaps = null;
		sounds.recycle();
		sounds = null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		refreshHandler.surfaceCreated();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		refreshHandler.surfaceDestroyed();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The rotating flag keeps the render thread from drawing while the game lays itself out
		// for the new size; the finally block clears it even if sizeChanged throws, so drawing
		// resumes.
		refreshHandler.onRotate();
		try {
			game.sizeChanged(w, h);
		} finally {
			refreshHandler.onRotateFinished();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * lockCanvas returns null while the surface is unavailable, in which case nothing is drawn,
	 * and the canvas is posted only when it was actually locked.
	 */
	public void draw() {
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			if (canvas != null)
				game.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// While the game ignores events every touch returns false, as do actions other than the
		// four handled here.
		if (!game.isIgnoreEvent()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ret = game.onDown(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				ret = game.onMove(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				ret = game.onUp(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_CANCEL:
				ret = game.onCancel(event.getX(), event.getY());
				break;
			}
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the option on, back performs an undo and its result decides whether the key counts
		// as consumed; all other keys get default handling.
		if (Options.back_button_undo && keyCode == KeyEvent.KEYCODE_BACK) {
			return game.undo();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The loop runs only while running (set by onResume) and surfacePrepared (set by
	 * surfaceCreated) are both true, so these calls may arrive in either order and whichever comes
	 * second starts the thread.
	 */
	class RefreshHandler implements Runnable {
		/**
		 * A loop whose thread no longer matches this field exits after its current pass, so a
		 * restarted thread takes over alone.
		 */
		private volatile Thread thread;
		private volatile boolean running;
		private volatile boolean rotating;
		private volatile boolean surfacePrepared;
		private volatile int rotateDelay;

		public static final int FPS = 60;
		/**
		 * Integer division gives a 16 ms frame budget, about 62 frames per second rather than
		 * exactly 60.
		 */
		public static final int DELAY = 1000 / FPS;

		public synchronized void onResume() {
			running = true;
			startThread();
		}

		public synchronized void onPause() {
			running = false;
			// Clearing the thread lets a later resume or surface creation start a new one; the old
			// loop exits on its own once the flags turn false or the field names another thread.
			thread = null;
		}

		public synchronized void surfaceCreated() {
			surfacePrepared = true;
			startThread();
		}

		public synchronized void surfaceDestroyed() {
			surfacePrepared = false;
			thread = null;
		}

		public synchronized void onRotate() {
			rotating = true;
		}

		// skip a few frames after a size change before drawing again
		public synchronized void onRotateFinished() {
			rotating = false;
			// Five passes at the 16 ms budget skip roughly 80 ms of drawing.
			rotateDelay = 5;
		}

		/**
		 * Called only from synchronized methods, so the check and the start cannot interleave with
		 * another lifecycle call.
		 */
		private void startThread() {
			if (thread == null && running && surfacePrepared) {
				thread = new Thread(this);
				thread.start();
			}
		}

		@Override
		public void run() {
			while (running && surfacePrepared && thread == Thread.currentThread()) {
				long t = System.currentTimeMillis();
				if (!rotating) {
					if (rotateDelay <= 0) {
						synchronized (holder) {
							draw();
						}
					} else {
						rotateDelay--;
					}
				}
				// Sleeps only for what is left of the budget: a frame drawn in 5 ms sleeps 11 ms,
				// while one taking 16 ms or more loops again at once.
				t = System.currentTimeMillis() - t;
				if (t < DELAY)
					try {
						Thread.sleep(DELAY - t);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
		}
	}
}
