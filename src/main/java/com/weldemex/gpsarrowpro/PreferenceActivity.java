/*
 * Shows the settings screen built from the preferences resource, with an Up button that closes it.
 * Each of three list preferences gets a default value when none is stored, shows its chosen entry
 * as the summary and updates that summary on change. Changing the map preload setting also turns
 * MainActivity's map on or off, unless the picker page is showing. Analytics tracking starts in
 * onStart and stops in onStop.
 */
package com.weldemex.gpsarrowpro;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

public class PreferenceActivity extends SherlockPreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable());
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Distance Units Listener
		final ListPreference listPref_units = (ListPreference) findPreference(getResources().getString(R.string.key_units));
		// With no stored value, getEntry would return null, so the first entry is chosen as the
		// default.
		if (listPref_units.getValue() == null) listPref_units.setValueIndex(0);
		try {
			listPref_units.setSummary(listPref_units.getEntry().toString());
		} catch (NullPointerException e) {
			Log.e("APP ERROR","Could not listPref_units.setSummary");
			e.printStackTrace();
			listPref_units.setValueIndex(0);
			listPref_units.setSummary(listPref_units.getEntry().toString());
		}

		listPref_units.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value is stored before the summary is read, because getEntry reflects
				// the current value, not newValue; returning true lets the change be saved as
				// well.
				listPref_units.setValue(newValue.toString());
				preference.setSummary(listPref_units.getEntry().toString());
				return true;
			}
		});
		
		// GPS Formats Listener
		final ListPreference listPref_gpsformats = (ListPreference) findPreference(getResources().getString(R.string.key_gpsformats));
		if (listPref_gpsformats.getValue() == null) listPref_gpsformats.setValueIndex(0);
		try {
			listPref_gpsformats.setSummary(listPref_gpsformats.getEntry().toString());
		} catch (NullPointerException e) {
			Log.e("APP ERROR","Could not listPref_gpsformats.setSummary");
			e.printStackTrace();
			listPref_gpsformats.setValueIndex(0);
			listPref_gpsformats.setSummary(listPref_gpsformats.getEntry().toString());
		}

		listPref_gpsformats.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				listPref_gpsformats.setValue(newValue.toString());
				preference.setSummary(listPref_gpsformats.getEntry().toString());
				return true;
			}
		});
		
		// Preload Map Listener
		final ListPreference listPref_mapPreload = (ListPreference) findPreference(getResources().getString(R.string.key_mappreload));
		// Map preload defaults to the second entry rather than the first.
		if (listPref_mapPreload.getValue() == null) listPref_mapPreload.setValueIndex(1);
		try {
			listPref_mapPreload.setSummary(listPref_mapPreload.getEntry().toString());
		} catch (NullPointerException e) {
			Log.e("APP ERROR","Could not listPref_mapPreload.setSummary");
			e.printStackTrace();
			listPref_mapPreload.setValueIndex(1);
			listPref_mapPreload.setSummary(listPref_mapPreload.getEntry().toString());
		}

		listPref_mapPreload.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				listPref_mapPreload.setValue(newValue.toString());
				preference.setSummary(listPref_mapPreload.getEntry().toString());
				// Unless the map page is showing, turn the map on or off to match the preload setting
				if (MainActivity.mViewPager.getCurrentItem() != MainActivity.TabsAdapter.FRAGMENT_PICKER) {
					try {
						// Any failure while switching the map is only logged, and the setting
						// change still stands because true is returned below.
						if (MainActivity.mPrefs.isPrefPreloadMap()) {
							MainActivity.mMapFragment.enableMap();
						} else {
							MainActivity.mMapFragment.disableMap();
						}
					} catch (Exception e) {
						Log.e("APP ERROR","Could not enable/disable map listener: " + e.getMessage());
					}
				}
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up simply finishes this activity, so control returns to the screen beneath it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Pairs with activityStop in onStop, so tracking covers the span the screen is started.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}
}
