/*
 * Integer division helpers that round or round up instead of truncating.
 */
package spider.solitaire.classic.util;

public class MathUtils {
	public static int divideAndRound(int dividend, int divisor) {
		// Example: 7 / 2 gives (7 + 1) / 2 = 4. This assumes non-negative operands.
		return (dividend + (divisor / 2)) / divisor;
	}

	public static int divideAndCeil(int dividend, int divisor) {
		// Example: 7 / 2 gives 8 / 2 = 4.
		return (dividend + divisor - 1) / divisor;
	}
}
