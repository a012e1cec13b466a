package com.weldemex.gpsarrowpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * <h1>MySharedPreferences class</h1>
 * <p>
 * This class is used to access settings, hide some implementation details and
 * trying to keep code a little bit cleaner
 * </p>
 * 
 *
 */
public class MySharedPreferences {
	private SharedPreferences mPrefs;
	private Context context = null;

	String[] mUnitsArray, mFormatsArray;

	/**
	 * Gets a default shared preference of the app and stores available array of
	 * different units and formats
	 */
	public MySharedPreferences(Context context) {
		this.context = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mUnitsArray = context.getResources().getStringArray(
				R.array.settings_units_values);
		mFormatsArray = context.getResources().getStringArray(
				R.array.settings_gpsformats_values);
	}

	//These two simple methods get hardcoded (or provided by user) format of measurements and coordinates
	
	/**
	 * Get preferred units set by user
	 */
	public int getPrefUnits() {
		int prefUnits = 0;

		// The stored string is matched case-insensitively against settings_units_values. Anything
		// matching none of the first three returns 0. The array must hold at least three entries.
		if (mPrefs
				.getString(
						context.getResources().getString(R.string.key_units),
						context.getResources().getString(
								R.string.settings_units_default))
				.equalsIgnoreCase(mUnitsArray[0])) {
			prefUnits = 0;
		} else if (mPrefs
				.getString(
						context.getResources().getString(R.string.key_units),
						context.getResources().getString(
								R.string.settings_units_default))
				.equalsIgnoreCase(mUnitsArray[1])) {
			prefUnits = 1;
		} else if (mPrefs
				.getString(
						context.getResources().getString(R.string.key_units),
						context.getResources().getString(
								R.string.settings_units_default))
				.equalsIgnoreCase(mUnitsArray[2])) {
			prefUnits = 2;
		}

		return prefUnits;
	}

	/**
	 * Get preferred formats of coordinates set by user
	 */
	public int getPrefFormats() {
		int prefFormats = 0;

		// Same scheme as getPrefUnits. The index is later passed to Location.convert as its format
		// code, so the order of settings_gpsformats_values must match codes 0 to 2.
		if (mPrefs
				.getString(
						context.getResources().getString(
								R.string.key_gpsformats),
						context.getResources().getString(
								R.string.settings_gpsformats_default))
				.equalsIgnoreCase(mFormatsArray[0])) {
			prefFormats = 0;
		} else if (mPrefs
				.getString(
						context.getResources().getString(
								R.string.key_gpsformats),
						context.getResources().getString(
								R.string.settings_gpsformats_default))
				.equalsIgnoreCase(mFormatsArray[1])) {
			prefFormats = 1;
		} else if (mPrefs
				.getString(
						context.getResources().getString(
								R.string.key_gpsformats),
						context.getResources().getString(
								R.string.settings_gpsformats_default))
				.equalsIgnoreCase(mFormatsArray[2])) {
			prefFormats = 2;
		}

		return prefFormats;
	}

	/**
	 * Get name of the last opened destination
	 */
	public String getPrefLastDestination() {
		// Returns null if nothing was ever stored.
		return mPrefs.getString(
				context.getResources().getString(R.string.key_lastdestination),
				null);
	}
	
	/**
	 * Get map preload preference
	 */
	public boolean isPrefPreloadMap() {		
		// Stored as a string: "true" in any case gives true and anything else gives false.
		return mPrefs.getString(context.getResources().getString(R.string.key_mappreload), context.getResources().getString(R.string.settings_map_preload_default)).equalsIgnoreCase("true") ? true : false;
	}
	
	/**
	 * Store the last opened destination
	 */
	public void setPrefLastDestination(String prefLastDestination) {		
		// commit() writes synchronously; its success result is not checked.
		mPrefs.edit().putString(context.getResources().getString(R.string.key_lastdestination), prefLastDestination).commit();
	}

}
