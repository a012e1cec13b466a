/*
 * Covers screens reached from the main activity. Place search goes through a shadow Geocoder and
 * ends in navigation. Settings show their summaries and take effect once the activity resumes, and
 * on a large screen the orientation setting applies. The About screen opens from both the menu and
 * the action bar's home button. Street view is built on its own from a position extra. Each test
 * starts from Device.prepare().
 */
package com.weldemex.gpsarrowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.weldemex.gpsarrowlib.AboutActivity;
import com.weldemex.gpsarrowlib.GPS;
import com.weldemex.gpsarrowlib.PlacesSearchActivity;
import com.weldemex.gpsarrowlib.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Search places, settings, about and street view. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	@Test
	public void searchSavesAPickedPlaceAndNavigatesToIt() {
		MainActivity activity = Device.start(null);
		// Search belongs to the fragment at pager position 1 and is started for a result with
		// request code 1.
		activity.getSupportFragmentManager().findFragmentByTag("android:switcher:1:1").onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		PlacesSearchActivity search = Robolectric.buildActivity(PlacesSearchActivity.class, started.intent).setup().get();
		// An empty query only shows a toast.
		search.findViewById(R.id.search_button).performClick();
		assertEquals(search.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_query)).setText("Dam");
		// mGeocoder is reached by reflection so that its shadow returns the given list as the
		// search result, empty here, which gives the no-results toast.
		shadowOf((Geocoder) ReflectionHelpers.getField(search, "mGeocoder")).setFromLocation(Collections.<Address>emptyList());
		search.findViewById(R.id.search_button).performClick();
		assertEquals(search.getString(R.string.search_none), ShadowToast.getTextOfLatestToast());

		Address dam = new Address(Locale.US);
		dam.setFeatureName("Dam");
		dam.setAddressLine(0, "Dam, Amsterdam");
		dam.setLatitude(52.373);
		dam.setLongitude(4.893);
		List<Address> found = new ArrayList<Address>();
		found.add(dam);
		shadowOf((Geocoder) ReflectionHelpers.getField(search, "mGeocoder")).setFromLocation(found);
		search.findViewById(R.id.search_button).performClick();
		// Tapping the one result opens a list of actions; choosing Navigate finishes the search
		// with a result that asks for a map marker.
		shadowOf((ListView) search.findViewById(R.id.search_results)).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Navigate
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		Intent result = shadowOf(search).getResultIntent();
		assertTrue(result.hasExtra(search.getString(R.string.key_CreateMapMarker)));

		// The result is handed back by hand. The Navigate extra is used as an index into
		// Storage.destinations, where Dam must now have a marker and be the GPS target, with the
		// pager on tab 2.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		Device.idle();
		int i = result.getIntExtra(search.getString(R.string.key_Navigate), -1);
		assertEquals("Dam", Storage.destinations.get(i).getName());
		assertTrue(Storage.destinations.get(i).getMarker() != null);
		assertTrue(MainActivity.mGPS.hasDestination);
		assertEquals(52.373, GPS.destination.getLatitude(), 1e-9);
		assertEquals(2, MainActivity.mViewPager.getCurrentItem());
	}

	@Test
	public void settingsShowTheirChoicesAndTakeEffectOnReturn() {
		MainActivity activity = Device.start(null);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(myPreferenceActivity.class.getName(), started.getComponent().getClassName());
		// The main activity is paused and stopped while settings cover it; restart, start and
		// resume below bring it back so it takes up the new choices.
		Device.controller.pause().stop();
		myPreferenceActivity settings = Robolectric.buildActivity(myPreferenceActivity.class, started).setup().get();
		ListPreference units = (ListPreference) settings.findPreference(settings.getString(R.string.key_units));
		ListPreference formats = (ListPreference) settings.findPreference(settings.getString(R.string.key_gpsformats));
		ListPreference preload = (ListPreference) settings.findPreference(settings.getString(R.string.key_mappreload));
		// Each summary shows the label of the chosen entry, starting from the defaults.
		assertEquals("Metric (km, m)", units.getSummary());
		assertEquals("Degrees (52.5°)", formats.getSummary());
		assertEquals("No", preload.getSummary());
		// Map type 0 is MAP_TYPE_NONE: the map is off away from its tab. Setting preload to "true"
		// turns it on at once, giving type 1 (NORMAL).
		assertEquals(0, MainActivity.mMapFragment.getMapType()); // not preloaded
		choose(units, "imperial");
		choose(formats, "utm");
		choose(preload, "true");
		assertEquals("Imperial (mi, yd)", units.getSummary());
		assertEquals("UTM", formats.getSummary());
		assertEquals(1, MainActivity.mMapFragment.getMapType()); // turned on off the Map tab

		settings.onBackPressed();
		Device.controller.restart().start().resume();
		Device.fix(52.0, 4.0, 10f, 0f, null);
		// A fix with 10 m accuracy now reads in yards, and the zone shows in UTM form: longitude
		// 4.0 falls in zone 31 and latitude 52.0 in band U.
		assertTrue(FragmentGPS_info.textView_GPSaccuracy.getText().toString().endsWith(" yd"));
		assertEquals("31 U", FragmentGPS_info.textView_GPSzone.getText().toString());
		assertTrue(FragmentGPS_info.textView_GPSzone.isShown());
	}

	@Test
	@Config(qualifiers = "large")
	public void onATabletTheOrientationSettingTurnsTheAppToLandscape() {
		MainActivity activity = Device.start(null);
		// A large screen starts in portrait. Choosing "1" turns the settings screen to landscape
		// at once, and the main activity turns on its next resume.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		myPreferenceActivity settings = Robolectric.buildActivity(myPreferenceActivity.class).setup().get();
		ListPreference orientation = (ListPreference) settings.findPreference(settings.getString(R.string.key_orientation));
		assertEquals("Portrait", orientation.getSummary());
		choose(orientation, "1");
		assertEquals("Landscape", orientation.getSummary());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
		Device.controller.pause().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	// as the list's dialog hands the picked value on
	private static void choose(ListPreference list, String value) {
		// Calls the preference's change listener directly, so summaries and side effects run
		// without a dialog; the value passed is the entry value, not its label.
		list.getOnPreferenceChangeListener().onPreferenceChange(list, value);
	}

	@Test
	public void aboutOpensFromTheMenuAndTheHomeButton() {
		MainActivity activity = Device.start(null);
		ImageButton home = homeButton(activity);
		assertEquals(R.drawable.gps_icon, shadowOf(home.getDrawable()).getCreatedFromResId());
		// The same checks run for both ways in: the About menu item and the home button.
		for (Runnable tap : new Runnable[] {() -> activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about)), home::performClick}) {
			tap.run();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
			Activity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
			assertEquals("GPS Arrow Pro", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
			assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		}
	}

	// the app's icon at the start of the action bar (its navigation button)
	private static ImageButton homeButton(MainActivity activity) {
		// Returns the first ImageButton among the action bar's direct children, or null when none
		// is found.
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.action_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ImageButton) return (ImageButton) bar.getChildAt(i);
		}
		return null;
	}

	@Test
	public void streetViewShowsThePanoramaAtTheGivenPlace() {
		// The position travels as a double array, latitude then longitude, under key_showLatLng.
		// The first view in the content frame is the panorama, and its first child shows the
		// position as text.
		Intent intent = new Intent().putExtra("key_showLatLng", new double[] {52.373, 4.893});
		Activity street = Robolectric.buildActivity(MyStreetViewActivity.class, intent).setup().get();
		View panorama = ((ViewGroup) street.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Street View at 52.373, 4.893", ((TextView) ((ViewGroup) panorama).getChildAt(0)).getText().toString());
	}
}
