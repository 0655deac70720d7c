/*
 * Stores one boolean in SharedPreferences under a per-instance file name and key. When nothing is
 * stored, the last known value is the fallback. Each construction overwrites the static prefsName
 * and prefsKey, so they hold the newest instance's values. Reads and writes use ownPrefsName and
 * ownPrefsKey instead.
 */
package com.cynefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore
{
	public static String prefsName;
	public static String prefsKey;
	private Context context;
	private boolean value;
	private String ownPrefsName;
	private String ownPrefsKey;

	public PreferenceStore( Context context, String prefsName, String prefsKey, boolean initialValue )
	{
		this.context = context;
		PreferenceStore.prefsName = prefsName;
		PreferenceStore.prefsKey = prefsKey;
		this.ownPrefsName = prefsName;
		this.ownPrefsKey = prefsKey;
		this.value = initialValue;
	}

	public void setValue( boolean value )
	{
		SharedPreferences.Editor editor = context.getSharedPreferences( ownPrefsName, Context.MODE_PRIVATE ).edit();
		editor.putBoolean( ownPrefsKey, value );
		// The field becomes getValue's fallback, and commit() writes synchronously.
		this.value = value;
		editor.commit();
	}

	public boolean getValue()
	{
		SharedPreferences prefs = context.getSharedPreferences( ownPrefsName, Context.MODE_PRIVATE );
		return prefs.getBoolean( ownPrefsKey, value );
	}
}
