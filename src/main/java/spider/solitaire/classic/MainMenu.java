package spider.solitaire.classic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import spider.solitaire.classic.game.Game;
import spider.solitaire.classic.util.ActivityUtils;

/**
 * The launcher: starts the three games, the settings and the how-to-play page, and holds the
 * interstitial ad that the games and the statistics show.
 */
public class MainMenu extends Activity implements View.OnClickListener {
	/**
	 * Static so the game screen and the statistics can reach it through showInterstitial. It holds
	 * the ad of the menu that last ran onCreate, and stays null until a menu has been created.
	 */
	private static InterstitialAd interstitial;
	private View soundButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Options must be loaded first, because setOrientation reads Options.orientation.
		Options.init(this);
		ActivityUtils.setOrientation(this, Options.orientation);
		setContentView(R.layout.main_menu_port);
		int[] ids = { R.id.solitaire_button, R.id.freecell_button, R.id.spider_button,
				R.id.settings_button, R.id.sound_button, R.id.howtoplay_button };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Kept so that showSound can also redraw it from onResume.
		soundButton = findViewById(R.id.sound_button);
		// Each time a menu is created, a new ad replaces the previous one. Its first load starts
		// at once, so an ad may be ready by the time a game asks for one.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(Keys.ADMOB_ID);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the settings screen may have changed the sound option meanwhile
		showSound();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.solitaire_button: startGame(Game.SOLITAIRE); break;
		case R.id.freecell_button: startGame(Game.FREECELL); break;
		case R.id.spider_button: startGame(Game.SPIDER); break;
		case R.id.settings_button: Preferences.show(this, Game.NONE); break;
		case R.id.howtoplay_button: startActivity(new Intent(this, Howtoplay.class)); break;
		case R.id.sound_button:
			// Stores the toggled value first, because showSound picks the image from
			// Options.sound.
			Options.set("sound", !Options.sound);
			showSound();
			break;
		}
	}

	/**
	 * The game screen reads the "type" extra and falls back to Game.SOLITAIRE when it is missing.
	 */
	private void startGame(int type) {
		Intent i = new Intent(this, Solitaire.class);
		i.putExtra("type", type);
		startActivity(i);
	}

	private void showSound() {
		soundButton.setBackgroundResource(Options.sound ? R.drawable.main_menu_sound_on : R.drawable.main_menu_sound_off);
	}

	/**
	 * Shows the interstitial if one is loaded, else asks for the next one. Does nothing before the
	 * main menu has created it.
	 */
	public static void showInterstitial() {
		if (interstitial == null) {
			return;
		}
		if (interstitial.isLoaded()) {
			interstitial.show();
		} else {
			interstitial.loadAd(new AdRequest.Builder().build());
		}
	}
}
