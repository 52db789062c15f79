/*
 * Wraps two private SharedPreferences files: one holds settings read and written by key, the other
 * holds notes keyed by yyyyMMdd date. Writes use apply, so they are queued to disk in the
 * background. The notes can be read back sorted, or rendered as backup text with each note
 * encrypted by EncryptionUtil.
 */
package com.soldatia.hkholidays;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldatia.hkholidays.util.Constants;

import java.util.Map;
import java.util.TreeMap;

/**
 * Settings live in the CONFIG_PREF file, notes (keyed yyyyMMdd) in the CUSTOM_EVENT_PREF file
 */
public class Preferences {

    private static SharedPreferences config(Context context) {
        return context.getSharedPreferences(Constants.CONFIG_PREF, Context.MODE_PRIVATE);
    }

    private static SharedPreferences notes(Context context) {
        return context.getSharedPreferences(Constants.CUSTOM_EVENT_PREF, Context.MODE_PRIVATE);
    }

    public static int getConfigInt(Context context, String key) {
        // -1 stands for an unset key, which callers such as BootReceiver test for.
        return config(context).getInt(key, -1);
    }

    public static void setConfigInt(Context context, String key, int value) {
        config(context).edit().putInt(key, value).apply();
    }

    public static String getConfigString(Context context, String key) {
        return config(context).getString(key, "");
    }

    public static void setConfigString(Context context, String key, String value) {
        config(context).edit().putString(key, value).apply();
    }

    public static long getConfigLong(Context context, String key) {
        return config(context).getLong(key, -1);
    }

    public static void setConfigLong(Context context, String key, long value) {
        config(context).edit().putLong(key, value).apply();
    }

    public static String getNote(Context context, String date) {
        return notes(context).getString(date, "");
    }

    public static void setNotes(Context context, String date, String text) {
        notes(context).edit().putString(date, text).apply();
    }

    public static void removeNote(Context context, String date) {
        notes(context).edit().remove(date).apply();
    }

    public static void removeAllNotes(Context context) {
        notes(context).edit().clear().apply();
    }

    public static int getNoteCount(Context context) {
        // Counts every key in the notes file, dated or not.
        return notes(context).getAll().size();
    }

    /**
     * Every note by its date, in date order
     */
    public static TreeMap<String, String> getNotes(Context context) {
        TreeMap<String, String> notes = new TreeMap<>();
        // TreeMap sorts keys as strings, which for yyyyMMdd is date order: 20231231 comes before
        // 20240101.
        for (Map.Entry<String, ?> entry : notes(context).getAll().entrySet()) {
            // String.valueOf also turns a value stored as another type into text.
            notes.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return notes;
    }

    /**
     * The backup text: one "yyyyMMdd:encrypted note" line per note
     */
    public static String getAllNotes(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> note : getNotes(context).entrySet()) {
            // Base64 never contains a colon, so the first colon on a line separates the date from
            // the note; NO_WRAP keeps each note on one line.
            sb.append(note.getKey()).append(':').append(EncryptionUtil.encrypt(note.getValue())).append('\n');
        }
        return sb.toString();
    }
}
