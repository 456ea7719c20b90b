/*
 * Turns the app's three orientation choices into a requested screen orientation for an activity.
 */
package spider.solitaire.classic.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

public class ActivityUtils {
	public static final int ORIENTATION_AUTO = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_LANDSCAPE = 2;

	public static void setOrientation(Activity activity, int orientation) {
		switch (orientation) {
			case ORIENTATION_AUTO:
				// From API 9 the full-sensor variants are used, so the screen can follow the
				// device through both directions. Unknown values leave the request unchanged.
				activity.setRequestedOrientation(Build.VERSION.SDK_INT >= 9 ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case ORIENTATION_PORTRAIT:
				activity.setRequestedOrientation(Build.VERSION.SDK_INT >= 9 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case ORIENTATION_LANDSCAPE:
				activity.setRequestedOrientation(Build.VERSION.SDK_INT >= 9 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}
}
