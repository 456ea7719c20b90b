/*
 * Runs one game inside a single SolitaireView. onCreate reads the options, applies the orientation
 * and volume control, and then starts the game type from the intent's "type" extra, which defaults
 * to Game.SOLITAIRE. Each lifecycle callback and the saved-state call are passed on to the view
 * after the superclass runs. showMessage sends text through the Messager made at creation.
 */
package spider.solitaire.classic;

import android.app.Activity;
import android.os.Bundle;

import spider.solitaire.classic.game.Game;
import spider.solitaire.classic.util.ActivityUtils;

/**
 * The game screen: one SolitaireView running the game type given in the intent.
 */
public class Solitaire extends Activity {
	private SolitaireView view;
	private Messager messager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Options.init(this);
		ActivityUtils.setOrientation(this, Options.orientation);
		Sound.volumeControl(this);
		messager = new Messager(this);
		// The view is made and its game started before it becomes the content, so the game is set
		// up before the view is attached.
		view = new SolitaireView(this);
		view.startGame(getIntent().getIntExtra("type", Game.SOLITAIRE));
		setContentView(view);
	}

	public void showMessage(CharSequence text) {
		messager.show(text);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		view.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		view.onSaveInstanceState(outState);
	}
}
