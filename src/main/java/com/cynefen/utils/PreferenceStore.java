package com.cynefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore
{
	/**
	 * These are static, so every constructor call overwrites them for all instances and the last
	 * one constructed wins.
	 */
	public static String prefsName;
	public static String prefsKey;
	private Context context;
	private boolean value;

	public PreferenceStore( Context context, String prefsName, String prefsKey, boolean initialValue )
	{
		this.context = context;
		PreferenceStore.prefsName = prefsName;
		PreferenceStore.prefsKey = prefsKey;
		this.value = initialValue;
	}

	public void setValue( boolean value )
	{
		SharedPreferences.Editor editor = context.getSharedPreferences( prefsName, 0 ).edit();
		editor.putBoolean( prefsKey, value );
		this.value = value;
		editor.commit();
	}

	public boolean getValue()
	{
		SharedPreferences prefs = context.getSharedPreferences( prefsName, 0 );
		// The in-memory value is only the fallback when the key is absent.
		return prefs.getBoolean( prefsKey, value );
	}
}
