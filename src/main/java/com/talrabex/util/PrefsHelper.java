/*
 * getDefaultPrefs opens one SharedPreferences file with the first context passed, then reuses it
 * for every later call; getPrefs opens the named file on each call without caching.
 */
package com.talrabex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private static SharedPreferences sharedPrefs;
	
	public static synchronized SharedPreferences getDefaultPrefs(Context mContext) {
		if (sharedPrefs == null) {
			sharedPrefs = mContext.getSharedPreferences("tongji2345",Context.MODE_PRIVATE); 
		}
		return sharedPrefs;
	}
	
	public static synchronized SharedPreferences getPrefs(Context mContext,String prefsName) {
		return mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
}
