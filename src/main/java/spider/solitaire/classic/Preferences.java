package spider.solitaire.classic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import spider.solitaire.classic.game.Game;

/**
 * The settings screen. The general settings always show; a game's own settings show for that
 * game, and all of them for Game.NONE.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// An intent without a "type" extra counts as Game.NONE, so every section stays.
		int type = getIntent().getIntExtra("type", Game.NONE);
		PreferenceScreen screen = getPreferenceScreen();
		// A game's section is removed unless that game or NONE was asked for. Only "solitaire" and
		// "spider" sections exist here, so FREECELL loses both.
		if (type != Game.NONE && type != Game.SOLITAIRE) {
			screen.removePreference(findPreference("solitaire"));
		}
		if (type != Game.NONE && type != Game.SPIDER) {
			screen.removePreference(findPreference("spider"));
		}
	}

	/**
	 * Game.NONE keeps every section, as the main menu's settings button uses it.
	 */
	public static void show(Context context, int type) {
		Intent i = new Intent(context, Preferences.class);
		i.putExtra("type", type);
		context.startActivity(i);
	}
}
