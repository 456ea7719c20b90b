/*
 * Records the outcome of each finished game as per-variant counters, bests and streaks in shared
 * preferences, and shows them on a statistics screen. The static win and lose methods are called
 * when a game ends. They pick a key prefix from the game's type and mode through getPrefix, then
 * write every change through one editor and commit it once, except Vegas Solitaire, which goes
 * through vegas(). onCreate reads the same keys back for the type passed in by show(), and fills
 * one page per variant with averages and win rates. The instance methods also show an interstitial
 * ad at most once every 30 seconds, using a time stamp kept in its own preference file, and read
 * and write plain text files.
 */
package spider.solitaire.classic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import spider.solitaire.classic.game.Game;
import spider.solitaire.classic.game.SolitaireGame;
import spider.solitaire.classic.game.SpiderGame;
import spider.solitaire.classic.score.SolitaireVegasScore;
import spider.solitaire.classic.util.ActivityUtils;
import spider.solitaire.classic.util.FormatUtils;
import spider.solitaire.classic.util.MathUtils;

public class Statistics extends Activity {

	// INTERSTITIAL
	InterstitialAd mInterstitialAd;

	@SuppressWarnings("unused")
	public static final String TAG = "Statistics";
	/**
	 * Key suffixes: each stored key is a variant prefix followed by one of these, so spider_2 +
	 * won gives "stat_spider_2_won".
	 */
	private static final String lose_streak = "lose_streak";
	private static final String win_streak = "win_streak";
	private static final String streak = "streak";
	private static final String total_moves = "total_mvoes";
	private static final String best_moves = "best_moves";
	private static final String total_time = "total_time";
	private static final String best_time = "best_time";
	private static final String won = "won";
	private static final String played = "played";
	private static final String high_score = "high_score";
	private static final String win_money = "win_money";
	private static final String lose_money = "lose_money";
	/**
	 * This spells the same key as vegas + money, so it names the current Vegas money that vegas()
	 * writes.
	 */
	public static final String vegas_money = "stat_vegas_money";
	private static final String money = "money";
	/**
	 * Variant prefixes: getPrefix maps a game to one of these, and the arrays below list them in
	 * page order.
	 */
	private static final String freecell = "stat_freecell_";
	private static final String spider_1 = "stat_spider_1_";
	private static final String spider_2 = "stat_spider_2_";
	private static final String spider_3 = "stat_spider_3_";
	private static final String spider_4 = "stat_spider_4_";
	private static final String solitaire_1 = "stat_solitaire_1_";
	private static final String solitaire_3 = "stat_solitaire_3_";
	private static final String vegas = "stat_vegas_";
	private static String[] solitaires = new String[] { solitaire_1,	solitaire_3 };
	private static String[] freecells = new String[] { freecell };
	private static String[] spiders = new String[] { spider_1, spider_2,spider_3, spider_4 };
	/**
	 * View ids in the same order as the prefix arrays above, so solitaire_ids[1] is the page for
	 * solitaire_3.
	 */
	private static int[] solitaire_ids = new int[] { R.id.draw_1, R.id.draw_3 };
	private static int[] freecell_ids = new int[] { R.id.freecell };
	private static int[] spider_ids = new int[] { R.id.spider_1_suit,	R.id.spider_2_suits, R.id.spider_3_suits, R.id.spider_4_suits };

	@Override
	protected void onCreate(Bundle savedInstanceState) { // khởi tạo
		super.onCreate(savedInstanceState);
		Options.init(this);
		ActivityUtils.setOrientation(this, Options.orientation);
		// Lấy giá trị Int
		int type = getIntent().getIntExtra("type", Game.SOLITAIRE);
		String[] prefixes;
		int[] resids;
		if (type == Game.SOLITAIRE) {
			setContentView(R.layout.statistics_solitaire);
			prefixes = solitaires;
			resids = solitaire_ids;
		} else if (type == Game.FREECELL) {
			setContentView(R.layout.statistics_freecell);
			prefixes = freecells;
			resids = freecell_ids;
		} else {
			setContentView(R.layout.statistics_spider);
			prefixes = spiders;
			resids = spider_ids;
		}
		// prefixes and resids are parallel arrays; index i picks both the stored key prefix and
		// the page view for that variant.
		for (int i = 0; i < prefixes.length; i++) {
			String prefix = prefixes[i];
			View page = findViewById(resids[i]);
			text(page, R.id.high_score, Options.getInt(prefix + high_score));
			int played = Options.getInt(prefix + Statistics.played);
			text(page, R.id.game_played, played);
			int won = Options.getInt(prefix + Statistics.won);
			text(page, R.id.game_won, won);
			text(page, R.id.win_percentage, percentage(won, played));
			text(page, R.id.shortest_winning_time, FormatUtils.time(Options.getInt(prefix + best_time)));
			// Averages divide a running total by the win count; with no wins, divide returns 0
			// instead of throwing.
			text(page, R.id.average_winning_time, FormatUtils.time(divide(Options.getInt(prefix + total_time), won)));

			text(page, R.id.fewest_wining_moves, Options.getInt(prefix + best_moves));
			text(
					page,
					R.id.average_wining_moves,
					divide(Options.getInt(prefix + total_moves), won));
			text(page, R.id.longest_winning_streak, Options.getInt(prefix + win_streak));
			text(page, R.id.longest_losing_streak, Options.getInt(prefix + lose_streak));
			text(page, R.id.current_streak, Options.getInt(prefix + streak));
		}
		// Only the Solitaire screen has a Vegas page, and it shows money figures in place of time
		// and move stats.
		if (type == Game.SOLITAIRE) {
			String prefix = vegas;
			View page = findViewById(R.id.vegas);
			// The default is the same INIT_SCORE that vegas() compares against, so a Vegas record
			// that was never saved shows the starting score.
			text(page,	R.id.high_score, FormatUtils.vegasScore(Options.getInt(prefix + high_score, SolitaireVegasScore.INIT_SCORE)));
			int played = Options.getInt(prefix + Statistics.played);
			text(page,	R.id.game_played, played);
			int won = Options.getInt(prefix + Statistics.won);
			text(page, R.id.game_won, won);
			text(page, R.id.win_percentage, percentage(won, played));
			text(page,	R.id.most_money_won,	FormatUtils.vegasScore(Options.getInt(prefix	+ win_money)));
			text(page,	R.id.most_money_lost,	FormatUtils.vegasScore(Options.getInt(prefix + lose_money)));
			text(page,	R.id.current_money,	FormatUtils.vegasScore(Options.getInt(prefix + money)));
		}
		MainMenu.showInterstitial();
	} // end oncreate

	// INTERSTITIAL QUANG CÁO GIỮA MÀN HÌNH
	public void ADinterstitial() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(Keys.ADMOB_ID);
		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (mInterstitialAd.isLoaded()) {
					if (canShowInterstitial()) {
						saveInterstitialTime();
						mInterstitialAd.show();
					}
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {}

			@Override
			public void onAdOpened() {}

			@Override
			public void onAdLeftApplication() {}

			@Override
			public void onAdClosed() {}
		});
	}

	public void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Starts this screen; the type extra picks the layout and pages in onCreate.
	 */
	public static void show(Context context, int type) { // xem thống kê
		Intent i = new Intent(context, Statistics.class);
		i.putExtra("type", type);
		context.startActivity(i);
	}

	private static void text(View parent, int id, int value) {
		text(parent, id, Integer.toString(value));
	}

	private static void text(View parent, int id, String value) {
		((TextView) parent.findViewById(id)).setText(value);
	}
	// phép chia
	private static int divide(int a, int b) {
		return b == 0 ? 0 : MathUtils.divideAndRound(a, b);
	}
	// lấy phần trăm từ a và b
	private static String percentage(int a, int b) {
		return divide(a * 100, b) + "%";
	}
	// thêm 1 vào value
	private static void addInt(SharedPreferences.Editor editor, String key) {
		addInt(editor, key, 1);
	}
	// cộng thêm value vào giá trị đã lưu
	private static void addInt(SharedPreferences.Editor editor, String key, int value) {
		editor.putInt(key, Options.getInt(key) + value);
	}

	/**
	 * Writes only when strictly greater, so a tie leaves the key untouched.
	 */
	private static void setLarger(SharedPreferences.Editor editor, String key, int value) {
		int v = Options.getInt(key);
		if (value > v) {
			editor.putInt(key, value);
		}
	}

	private static void setSmaller(SharedPreferences.Editor editor, String key, int value) {
		// The MAX_VALUE default makes the first recorded value always count as a new best.
		int v = Options.getInt(key, Integer.MAX_VALUE);
		if (value < v) {
			editor.putInt(key, value);
		}
	}

	/**
	 * Returns false and records nothing for easter-egg games or games with no prefix; Vegas
	 * results are handled by vegas().
	 */
	public static boolean win(Game game) {
		if (game.isEasterEgg()) {
			return false;
		}
		String prefix = getPrefix(game);
		if (prefix == null) {
			return false;
		} else if (prefix.equals(vegas)) {
			return vegas(game);
		}
		SharedPreferences.Editor editor = Options.edit();
		setLarger(editor, prefix + high_score, game.getScore());
		addInt(editor, prefix + played);
		addInt(editor, prefix + won);
		setSmaller(editor, prefix + best_time, game.getTime());
		addInt(editor, prefix + total_time, game.getTime());
		setSmaller(editor, prefix + best_moves, game.getMoves());
		addInt(editor, prefix + total_moves, game.getMoves());
		// streak is signed: positive counts wins in a row, negative counts losses. A win after -2
		// clamps to 0 and stores 1; a win after 3 stores 4.
		int streak = Options.getInt(prefix + Statistics.streak);
		streak = Math.max(streak, 0);
		streak = streak + 1;
		editor.putInt(prefix + Statistics.streak, streak);
		setLarger(editor, prefix + win_streak, streak);
		// One commit holds all the writes above.
		editor.commit();
		return true;
	}
    //TIME TẢI QUẢNG CÁO
	public boolean canShowInterstitial() {
		SharedPreferences settime = getSharedPreferences("timeshowinterstitial", MODE_PRIVATE);
		long time = System.currentTimeMillis() - settime.getLong("time", 0);
		if (time >= 30000 || time <= 0)
			return true;
		else
			return false;
	}
	
	/**
	 * A loss only counts as a played game and moves the streak; won, times, moves and the high
	 * score stay as they are.
	 */
	public static boolean lose(Game game) { // thua
		if (game.isEasterEgg()) {
			return false;
		}
		String prefix = getPrefix(game);
		if (prefix == null) {
			return false;
		} else if (prefix.equals(vegas)) {
			vegas(game);
			return true;
		}
		SharedPreferences.Editor editor = Options.edit();
		Statistics.addInt(editor, prefix + Statistics.played);
		int streak = Options.getInt(prefix + Statistics.streak);
		// For example, a streak of 3 clamps to 0 and becomes -1, while -2 becomes -3.
		streak = Math.min(streak, 0);
		streak = streak - 1;
		editor.putInt(prefix + Statistics.streak, streak);
		// Negating gives the length of the losing streak as a positive number, so the largest one
		// is kept.
		setLarger(editor, prefix + lose_streak, -streak);
		editor.commit();
		return true;
	}
	// THỜI GIAN SHOW QUẢNG CÁO
	public void saveInterstitialTime() {
		SharedPreferences settime = getSharedPreferences("timeshowinterstitial", MODE_PRIVATE);
		SharedPreferences.Editor editor = settime.edit();
		editor.putLong("time", System.currentTimeMillis());
		editor.commit();
	}

	private static boolean vegas(Game game) {
		int score = game.getScore();
		// A final score of zero or more counts as a Vegas win.
		boolean win = score >= 0;
		SharedPreferences.Editor editor = Options.edit();
		Statistics.addInt(editor, vegas + played);
		if (win) { addInt(editor, vegas + won); }
		// The high score is compared with the game's own score, before any cumulative money is
		// added.
		int high = Options.getInt(vegas + high_score, SolitaireVegasScore.INIT_SCORE);
		if (score > high) { editor.putInt(vegas + high_score, score); }
		// In cumulative mode the stored money carries over: a score of -20 with vegas_money 100
		// stores 80.
		if (Options.vegas_cumulative) {	score += Options.vegas_money; }
		editor.putInt(vegas + money, score);
		// Both records use the money after the cumulative adjustment. A loss is stored negated, so
		// a deeper loss gives a larger value for setLarger.
		if (win) { setLarger(editor, vegas + win_money, score);
		} else { setLarger(editor, vegas + lose_money, -score); }
		editor.commit();
		return true;
	}

	private static String getPrefix(Game game) {
		if (game.getType() == Game.SOLITAIRE) {
			SolitaireGame ss = (SolitaireGame) game;
			// Vegas is checked first, so a Vegas draw-three game still maps to the vegas prefix.
			return ss.isVegasMode() ? vegas : ss.isDrawThree() ? solitaire_3 : solitaire_1;
		} else if (game.getType() == Game.FREECELL) {
			return freecell;
		} else if (game.getType() == Game.SPIDER) {
			switch (((SpiderGame) game).getSuits()) {
			case 1: return spider_1;
			case 2: return spider_2;
			case 3: return spider_3;
			case 4: return spider_4;
			}
		}
		// Reached for any other game type and for Spider suit counts outside 1 to 4; callers treat
		// null as "don't record".
		return null;
	}

	/**
	 * Creates the directory and file if they are missing, then replaces the whole file content
	 * with fcontent. IO errors are printed, not thrown.
	 */
	public void write(String fcontent, String namefile) {
		try {
			String fpath = "/data/data/spider.solitaire.classic/files/" + namefile + ".txt";
			File file = new File(fpath);
			File dir = new File("/data/data/spider.solitaire.classic/files");
			if (!dir.exists()) { dir.mkdir(); }
			if (!file.exists()) { file.createNewFile(); }
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(fcontent);
			bw.close();
			Log.d("Suceess", fcontent);
		} catch (IOException e) { e.printStackTrace(); 	}
	}

	/**
	 * Joins all lines with no separators, so a file holding "a" and "b" on two lines reads back as
	 * "ab". Returns null if the file can't be opened or read.
	 */
	public String read(String fname) {
		BufferedReader br = null;
		String response = null;
		try {
			StringBuffer output = new StringBuffer();
			String fpath = getFilesDir().toString() + "/" + fname + ".txt";
			br = new BufferedReader(new FileReader(fpath));
			String line = "";
			while ((line = br.readLine()) != null) { 	output.append(line); }
			response = output.toString();
		} catch (IOException e) { 	e.printStackTrace(); }
		finally { if (br != null) { try { br.close(); } catch (IOException e) { } } }
		return response;
	}
}
