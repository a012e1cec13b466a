package com.weldemex.gpsarrowlib;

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

		// Same scheme as getPrefUnits. Indices 0 to 2 are later passed to Location.convert as its
		// format code, so the order of settings_gpsformats_values must match codes 0 to 2; 3 is UTM.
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
		} else if (mPrefs
				.getString(
						context.getResources().getString(
								R.string.key_gpsformats),
						context.getResources().getString(
								R.string.settings_gpsformats_default))
				.equalsIgnoreCase(mFormatsArray[3])) {
			prefFormats = 3;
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
		return mPrefs.getString(context.getResources().getString(R.string.key_mappreload), context.getResources().getString(R.string.settings_map_preload_default)).equalsIgnoreCase("true");
	}
	
	/**
	 * Store the last opened destination
	 */
	public void setPrefLastDestination(String prefLastDestination) {		
		// commit() writes synchronously; its success result is not checked.
		mPrefs.edit().putString(context.getResources().getString(R.string.key_lastdestination), prefLastDestination).commit();
	}

	/**
	 * Check if the user has chosen units yet
	 */
	public boolean isPrefUnitsSet() {
		return mPrefs.contains(context.getResources().getString(R.string.key_units));
	}

	/**
	 * Store preferred units (0 = metric, 1 = imperial, 2 = nautical) as the matching settings_units_values entry
	 */
	public void setPrefUnits(int prefUnits) {
		mPrefs.edit().putString(context.getResources().getString(R.string.key_units), mUnitsArray[prefUnits]).commit();
	}

	/**
	 * Get preferred orientation (0 = portrait, 1 = landscape)
	 */
	public int getOrientation() {
		// Stored as a string by the settings list.
		return Integer.parseInt(mPrefs.getString(context.getResources().getString(R.string.key_orientation), context.getResources().getString(R.string.settings_orientation_default)));
	}

	/**
	 * Get the category of the last saved destination
	 */
	public int getprefLastSavedCategory() {
		return mPrefs.getInt(context.getResources().getString(R.string.key_lastsavedcategory), 0);
	}

	/**
	 * Store the category of the last saved destination
	 */
	public void setPrefLastSavedCategory(int prefLastSavedCategory) {
		mPrefs.edit().putInt(context.getResources().getString(R.string.key_lastsavedcategory), prefLastSavedCategory).commit();
	}

	/**
	 * Get the map type the map opens with (1 = normal)
	 */
	public int getDefaultMapType() {
		return mPrefs.getInt(context.getResources().getString(R.string.key_defaultmaptype), 1);
	}

	/**
	 * Store the map type the map opens with
	 */
	public void setDefaultMapType(int mapType) {
		mPrefs.edit().putInt(context.getResources().getString(R.string.key_defaultmaptype), mapType).commit();
	}

	/**
	 * Get whether the map opens with traffic shown
	 */
	public boolean getDefaultMapTraffic() {
		return mPrefs.getBoolean(context.getResources().getString(R.string.key_defaultmaptraffic), false);
	}

	/**
	 * Store whether the map opens with traffic shown
	 */
	public void setDefaultMapTraffic(boolean mapTraffic) {
		mPrefs.edit().putBoolean(context.getResources().getString(R.string.key_defaultmaptraffic), mapTraffic).commit();
	}

}
