/*
 * Builds the app's settings screen from a preference resource and keeps each list preference's
 * summary showing its chosen label. For each list, an unset value gets a default index, the
 * summary is filled, and a change listener updates it again. On non-tablets the orientation
 * category is removed. On tablets, a change and every onResume run setOrientation. A map preload
 * change enables or disables the map through static MainActivity fields. Back and Up both leave
 * with the same slide-out animation, and onStart/onStop report the activity to Google Analytics.
 */
package com.weldemex.gpsarrowpro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * PreferenceActivity's resource loading and findPreference are deprecated APIs, so their warnings
 * are suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class myPreferenceActivity extends PreferenceActivity {

	/* Analytics */
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	/* end Analytics */

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findPreference lookup below depends on keys and the category_orientation entry
		// defined in this resource; a missing key gives null and a NullPointerException when its
		// value is read.
		addPreferencesFromResource(R.layout.preferences);

		/* analytics */
		((GPSarrowProApplication) getApplication()).getTracker(GPSarrowProApplication.TrackerName.APP_TRACKER);
		/* end analytics */

		if (android.os.Build.VERSION.SDK_INT >= 11 ) { // Up button on action bar
			// getActionBar exists only from API 11, which is why this block is guarded by the
			// version check.
			ActionBar bar = getActionBar();
			bar.setBackgroundDrawable(new ColorDrawable());
			bar.setDisplayHomeAsUpEnabled(true);
		}

		/* Units */
		final ListPreference listPref_units = (ListPreference) findPreference(getResources().getString(R.string.key_units));
		// getValue is null when nothing has been stored yet, so the first entry becomes the
		// default and getEntry has a label to show.
		if (listPref_units.getValue()==null){
			listPref_units.setValueIndex(0);
		}
		// getEntry returns null when the stored value matches none of the list's entry values;
		// toString then throws, which is caught and logged, and the summary keeps its resource
		// text.
		try {
			listPref_units.setSummary(listPref_units.getEntry().toString());		
		} catch (NullPointerException e) {
			Log.e("APP ERROR","Could not listPref_units.setSummary");
			e.printStackTrace();
		}
		listPref_units.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The value is set by hand before reading getEntry, because the framework only
				// stores newValue after this listener returns true; without it the summary would
				// show the previous label.
				listPref_units.setValue(newValue.toString());
				preference.setSummary(listPref_units.getEntry().toString());
				return true;
			}
		});
		/* End Units */

		/* Orientation */
		final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

		PreferenceCategory category_orientation = (PreferenceCategory)findPreference("category_orientation");
		final ListPreference listPref_orientation = (ListPreference) findPreference(getResources().getString(R.string.key_orientation));

		// On phones the whole orientation category is removed and no listener is attached, but
		// setOrientation still forces portrait there.
		if(!tabletSize) { // Not a tablet
			getPreferenceScreen().removePreference(category_orientation);
		} else {
			if (listPref_orientation.getValue()==null){
				listPref_orientation.setValueIndex(0);
			}
			try {
				listPref_orientation.setSummary(listPref_orientation.getEntry().toString());		
			} catch (NullPointerException e) {
				Log.e("APP ERROR","Could not listPref_orientation.setSummary");
				e.printStackTrace();
			}
			listPref_orientation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					listPref_orientation.setValue(newValue.toString());
					preference.setSummary(listPref_orientation.getEntry().toString());
					setOrientation();  // needs to be called also on onResume
					return true;
				}
			});
		}
		/* End Orientation */

		/* GPSFormats */
		final ListPreference listPref_gpsformats = (ListPreference) findPreference(getResources().getString(R.string.key_gpsformats));
		if (listPref_gpsformats.getValue()==null){
			listPref_gpsformats.setValueIndex(0);
		}
		try {
			listPref_gpsformats.setSummary(listPref_gpsformats.getEntry().toString());		
		} catch (NullPointerException e) {
			Log.e("APP ERROR","Could not listPref_gpsformats.setSummary");
			e.printStackTrace();
		}
		listPref_gpsformats.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				listPref_gpsformats.setValue(newValue.toString());
				preference.setSummary(listPref_gpsformats.getEntry().toString());
				return true;
			}
		});
		/* End GPSFormats */

		/* MapPreload */
		final ListPreference listPref_mapPreload = (ListPreference) findPreference(getResources().getString(R.string.key_mappreload));
		if (listPref_mapPreload.getValue()==null){
			// Unlike the other lists, map preload defaults to the second entry, index 1.
			listPref_mapPreload.setValueIndex(1);
		}
		try {
			listPref_mapPreload.setSummary(listPref_mapPreload.getEntry().toString());		
		} catch (NullPointerException e) {
			Log.e("APP ERROR","Could not listPref_mapPreload.setSummary");
			e.printStackTrace();
		}
		listPref_mapPreload.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				listPref_mapPreload.setValue(newValue.toString());
				preference.setSummary(listPref_mapPreload.getEntry().toString());
				//If user is on map page do not disable the map
				// if he is on another page just disable/enable it
				if (MainActivity.mViewPager.getCurrentItem() != MainActivity.TabsAdapter.FRAGMENT_PICKER) {
					// Any exception from the static MainActivity fields or the map fragment calls
					// is logged, and the change is still accepted.
					try {
						if(MainActivity.mPrefs.isPrefPreloadMap()) {
							MainActivity.mMapFragment.enableMap();
						} else {
							MainActivity.mMapFragment.disableMap();
						}
					} catch (Exception e) {
						Log.e("APP ERROR","Could not enable/disable map listener: " + e.getMessage());
					}
				}
				// Always true, so the new value is stored even when toggling the map failed.
				return true;
			}
		});
		/* End MapPreload */		
	}

	@Override
	public void onBackPressed() {
		// The transition override must follow finish so it replaces the default exit animation.
		finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.right_slide_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				// This activity is not part of the application's task, so create a new task
				// with a synthesized back stack.
				TaskStackBuilder.create(this)
				.addNextIntentWithParentStack(upIntent)
				.startActivities();
			} else {
				// This activity is part of the application's task, so simply
				// navigate up to the hierarchical parent activity.
				NavUtils.navigateUpTo(this, upIntent);
			}
			// Uses the same fade-in and right slide-out pair as onBackPressed, so Up and Back look
			// alike.
			overridePendingTransition(R.anim.abc_fade_in, R.anim.right_slide_out);
			break;
		default:
			// Items other than Home go to the superclass, and its result is returned unchanged.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void setOrientation() {
		final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		// Landscape only when both conditions hold; for example, a tablet with orientation 0 or
		// any phone gets portrait.
		if (tabletSize && MainActivity.mPrefs.getOrientation() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onResume() { 
		super.onResume();
		// Reapplied on every resume so the requested orientation is enforced again after returning
		// to this screen, not only when the preference changes.
		setOrientation(); 
	}

	/* Analytics */
	@Override
	public void onStart() {
		super.onStart();
		// analytics start
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// dispatchLocalHits sends any locally queued analytics hits right after the start is
		// reported.
		GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// analytics end
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		// The stop is reported after super.onStop, and queued hits are sent again.
		GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}
	/* end Analytics */
}
