/*
 * Wraps the app's default SharedPreferences in a lazily created singleton with typed getters and
 * setters. init must be called with a context before any get or put, because preferences stays
 * null until then and every accessor would throw. Each put opens an editor, writes one value and
 * commits it right away.
 */
package hu.pelradex.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The AppPreferences singleton class is used for accessing the application's default preference file.
 */
public class AppPreferences
{

    private static AppPreferences sInstance = null;
    private SharedPreferences preferences;

    public static AppPreferences getInstance()
    {
        // The instance is created on first use, with preferences still unset until init.
        if (sInstance == null)
        {
            sInstance = new AppPreferences();
        }
        return sInstance;
    }

    /**
     * Calling init again rebinds to the default preferences for the new context.
     */
    public void init(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defaultValue)
    {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }

    public int getInt(String key, int defaultValue)
    {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
