/*
 * Static helpers that read and write single typed values in a named, app-private SharedPreferences
 * file. Subclasses supply the file name through getNamePreferences and call these helpers with a
 * Context. Each write opens an editor, applies one change and calls commit, which writes to disk
 * synchronously on the calling thread. Reads fall back to fixed defaults: false for booleans, null
 * for strings and 0L for longs.
 */
package com.selnovo.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnovo.models.db.IModel;

public abstract class BasePreferences<T extends IModel> {

    /**
     * Each subclass returns the file name its accessors use. The helpers themselves take the name
     * as an argument.
     */
    public abstract  String getNamePreferences();

    protected static boolean readBoolean(Context context, String preferencesName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    protected static String readString(Context context, String preferencesName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    protected static void writeString(Context context, String value, String preferencesName, String key) {
        SharedPreferences savedPrefereces = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedPrefereces.edit();
        editor.putString(key, value);
        editor.commit();
    }

    protected static void writeBoolean(Context context, boolean value, String preferencesName, String key) {
        SharedPreferences savedPrefereces = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedPrefereces.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    protected static void writeLong(Context context, long value, String preferencesName, String key) {
        SharedPreferences savedPrefereces = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedPrefereces.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    protected static long readLong(Context context, String preferencesName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Returns 0L for a missing key, so callers cannot tell an unsaved value from a stored
        // zero.
        return preferences.getLong(key, 0L);
    }

    protected static void clearAll(Context context, String preferencesName) {
        SharedPreferences savedPrefereces = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedPrefereces.edit();
        editor.clear();
        editor.commit();
    }
    /**
     * Parameter order here is key, then preferencesName, which is the reverse of the read and
     * write helpers. Swapping the two would target a file named after the key.
     */
    protected static void removeValue(Context context,  String key,String preferencesName) {
        SharedPreferences savedPrefereces = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedPrefereces.edit();
        editor.remove(key);
        editor.commit();
    }
}
