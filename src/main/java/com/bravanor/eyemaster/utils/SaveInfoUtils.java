/*
 * Thin wrappers over SharedPreferences that read or write one typed value per call. Every method
 * resolves its file through getSharedPreferences: a null or empty name selects the app's default
 * preferences, and any other name selects a private file of that name. The overloads without a
 * name pass null, so they always use the default file. Writes use commit, so they reach storage
 * before returning and block the calling thread meanwhile.
 */
package com.bravanor.eyemaster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SaveInfoUtils {
	/**
	 * The same name always maps to the same file, so a value is visible only when it is read back
	 * with the name it was saved under.
	 */
	public static SharedPreferences getSharedPreferences(Context mContext,
			String name) {
		SharedPreferences sp = null;
		if (Tools.isEmpty(name)) {
			sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		} else {
			sp = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		return sp;
	}

	public static void saveBoolean(Context mContext, String key,
			boolean values) {
		saveBoolean(mContext, null, key, values);
	}

	public static void saveBoolean(Context mContext, String name, String key,
			boolean values) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		Editor editor = sp.edit();
		editor.putBoolean(key, values);
		// commit returns only after the write; its boolean result is discarded here and in every
		// other writer.
		editor.commit();
	}

	public static boolean getBoolean(Context mContext, String key) {
		return getBoolean(mContext, null, key);
	}

	public static boolean getBoolean(Context mContext, String name, String key) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		// A missing key reads as true, so a flag that was never saved counts as set.
		return sp.getBoolean(key, true);
	}

	public static void saveInt(Context mContext, String key, int value) {
		saveInt(mContext, null, key, value);
	}

	public static void saveInt(Context mContext, String name, String key,
			int value) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt(Context mContext, String key) {
		return getInt(mContext, null, key);
	}

	public static int getInt(Context mContext, String name, String key) {

		SharedPreferences sp = getSharedPreferences(mContext, name);
		// A missing key reads as -1, which callers can tell apart from stored non-negative values.
		return sp.getInt(key, -1);
	}

	public static void saveLong(Context mContext, String key, long value) {
		saveLong(mContext, null, key, value);
	}

	public static void saveLong(Context mContext, String name, String key,
			long value) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLong(Context mContext, String key) {
		return getLong(mContext, null, key);
	}

	public static long getLong(Context mContext, String name, String key) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		// Missing long keys, and missing float keys below, read as 0.
		return sp.getLong(key, 0);
	}

	public static void saveFloat(Context mContext, String key, float value) {
		saveFloat(mContext, null, key, value);
	}

	public static void saveFloat(Context mContext, String name, String key,
			float value) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		Editor editor = sp.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static float getFloat(Context mContext, String key) {
		return getFloat(mContext, null, key);
	}

	public static float getFloat(Context mContext, String name, String key) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		return sp.getFloat(key, 0.0f);
	}

	public static void saveString(Context mContext, String key, String values) {
		saveString(mContext, null, key, values);
	}

	public static void saveString(Context mContext, String name, String key,
			String values) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		Editor editor = sp.edit();
		editor.putString(key, values);
		editor.commit();
	}

	public static String getString(Context mContext, String key) {
		return getString(mContext, null, key);
	}

	public static String getString(Context mContext, String name, String key) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		// A missing key reads as "", and anything Tools.isEmpty treats as empty is also returned
		// as "".
		String res = sp.getString(key, "");
		if (Tools.isEmpty(res))
			res = "";
		return res;
	}

	public static void deleteData(Context mContext, String key) {
		deleteData(mContext, null, key);
	}

	public static void deleteData(Context mContext, String name, String key) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		Editor editor = sp.edit();
		// Removes only this key; clear below empties the whole file.
		editor.remove(key);
		editor.commit();
	}

	public static void clear(Context mContext) {
		clear(mContext, null);
	}

	public static void clear(Context mContext, String name) {
		SharedPreferences sp = getSharedPreferences(mContext, name);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
