/*
 * Formats elapsed seconds and Vegas-style dollar scores as text.
 */
package spider.solitaire.classic.util;

public class FormatUtils {
	public static String time(int sec) {
		int minute = sec / 60;
		int second = sec % 60;
		// Example: 125 seconds gives "2:05".
		return new StringBuilder().append(minute).append(":").append(second >= 10 ? "" : "0").append(second).toString();
	}

	public static String vegasScore(int score) {
		// Example: -15 gives "-$15".
		return score >= 0 ? ("$" + score) : ("-$" + (-score));
	}
}
