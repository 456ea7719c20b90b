/*
 * Mirrors the default shared preferences into public static fields that the rest of the game reads
 * directly. init loads them once and registers a change listener. On any change, every field is
 * re-read and then each object registered through addListener is notified, so those objects
 * already see the updated values. The set methods commit immediately, which triggers that same
 * refresh.
 */
package spider.solitaire.classic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Options
{
    public static final String TAG = "Options";
    public static int orientation;
    public static int background;
    public static int card_back;
    public static boolean sound;
    public static boolean back_button_undo;
    public static boolean draw_three;
    public static boolean vegas_mode;
    public static boolean vegas_cumulative;
    public static int vegas_money;
    public static int spider_suits;
    public static boolean spider_restricted_deal;
    private static SharedPreferences prefs;
    /**
     * Kept in a static field because SharedPreferences holds its change listeners only weakly;
     * without a strong reference the listener could be collected and updates would stop.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // Fields are refreshed before listeners run, so a listener such as Bitmaps reading
            // Options.background gets the new value.
            Options.loadPrefs(key);
            for (SharedPreferences.OnSharedPreferenceChangeListener l : Options.listeners)
                l.onSharedPreferenceChanged(sharedPreferences, key);
        }
    };

    /**
     * Copy-on-write lets a listener add or remove itself during notification without a
     * ConcurrentModificationException.
     */
    private static List<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Runs only once per process; later calls see prefs set and return. Passing false to
     * setDefaultValues applies the XML defaults only if they have not been applied before.
     */
    public static void init(Context context)
    {
        if (prefs == null)
        {
            PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.registerOnSharedPreferenceChangeListener(listener);
            loadPrefs();
        }
    }

    public static SharedPreferences getSharedPreferences()
    {
        return prefs;
    }

    private static void loadPrefs()
    {
        background = getIntFromString("background", 0);
        card_back = getIntFromString("card_back", 0);
        orientation = getIntFromString("orientation", 0);

        sound = getBoolean("sound", true);
        back_button_undo = getBoolean("back_button_undo", false);
        draw_three = getBoolean("draw_three", true);
        vegas_mode = getBoolean("vegas_mode", false);
        vegas_cumulative = getBoolean("vegas_cumulative", false);
        // Read as a stored int with a default of 0, unlike the list-style choices above, which are
        // stored as strings.
        vegas_money = getInt("stat_vegas_money");
        spider_suits = getIntFromString("spider_suits", 2);
        spider_restricted_deal = getBoolean("spider_restricted_deal", true);
    }

    /**
     * The key is ignored; every field is reloaded.
     */
    private static void loadPrefs(String key)
    {
        loadPrefs();
    }

    /**
     * List-style preferences are stored as strings, so "3" becomes 3. Text that does not parse, or
     * a call before init, is logged and yields defaultValue.
     */
    private static int getIntFromString(String key, int defaultValue)
    {
        int result = defaultValue;
        try
        {
            result = Integer.valueOf(prefs.getString(key, String.valueOf(defaultValue)));
        }
        catch (Exception ex)
        {
            Log.w(TAG, ex);
        }
        return result;
    }

    /**
     * A stored value of another type, or a call before init, is caught and logged, and
     * defaultValue is returned.
     */
    public static boolean getBoolean(String key, boolean defaultValue)
    {
        boolean result = defaultValue;
        try
        {
            result = prefs.getBoolean(key, defaultValue);
        }
        catch (Exception ex)
        {
            Log.w(TAG, ex);
        }
        return result;
    }

    public static int getInt(String key)
    {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue)
    {
        int result = defaultValue;
        try
        {
            result = prefs.getInt(key, defaultValue);
        }
        catch (Exception ex)
        {
            Log.w(TAG, ex);
        }
        return result;
    }

    public static void addListener(SharedPreferences.OnSharedPreferenceChangeListener l)
    {
        listeners.add(l);
    }

    public static void removeListener(SharedPreferences.OnSharedPreferenceChangeListener l)
    {
        listeners.remove(l);
    }

    public static SharedPreferences.Editor edit()
    {
        return prefs.edit();
    }

    /**
     * commit writes synchronously and fires the change listener, so the static fields are
     * refreshed as part of this call.
     */
    public static void set(String key, boolean value)
    {
        edit().putBoolean(key, value).commit();
    }

    public static void set(String key, int value)
    {
        edit().putInt(key, value).commit();
    }

    public static void set(String key, String value)
    {
        edit().putString(key, value).commit();
    }
}
