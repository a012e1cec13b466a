/*
 * Robolectric tests of the GPS info tab, saving the current location, navigation and UTM
 * conversion. Each test runs Device.prepare first and sets preferences through setting, before a
 * start or between a pause and a resume. Fixes and provider switches go through Robolectric's
 * LocationManager shadow, and the main looper is run so the app's posted updates and timers take
 * effect. Results are read from static views of FragmentGPS_info and FragmentNavigation, so they
 * are only meaningful once the activity has created those fragments.
 */
package com.weldemex.gpsarrowpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldemex.gpsarrowlib.CoordinateConversion;
import com.weldemex.gpsarrowlib.Destination;
import com.weldemex.gpsarrowlib.Storage;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The GPS info tab, saving the current location, navigation; and their rules. */
@RunWith(RobolectricTestRunner.class)
public class GpsNavigationTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	@Test
	public void gpsInfoFollowsTheProviderAndTheFixes() {
		// Imperial units and degrees:minutes:seconds are set before the start, so the first screen
		// already uses them.
		setting(R.string.key_units, "imperial");
		setting(R.string.key_gpsformats, "seconds");
		Device.start(null);
		assertStatus("Waiting for fix", false);
		Device.fix(40.71435, -74.00597, 10, 0, null);
		assertStatus("Fixed", true);
		// 40.71435° gives 40°, then 0.71435 × 60 = 42.861′, then 0.861 × 60 = 51.66″.
		assertEquals("40:42:51.66", text(FragmentGPS_info.textView_GPSlatitude));
		// 0.00597 × 60 = 0.3582′ and 0.3582 × 60 = 21.492″, so the minutes part is 0.
		assertEquals("-74:0:21.492", text(FragmentGPS_info.textView_GPSlongitude));
		assertEquals("11.0 yd", text(FragmentGPS_info.textView_GPSaccuracy));
		assertEquals(View.VISIBLE, FragmentGPS_info.layout_Accuracy.getVisibility());

		// no fix for a while: the fix is lost, the coordinates stay as the last known location
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		// Nine seconds after the fix the status is still Fixed; two seconds later it is waiting.
		// The timeout therefore lies between 9 and 11 seconds.
		assertStatus("Fixed", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertStatus("Waiting for fix", false);
		assertEquals("Last known location", text(FragmentGPS_info.textView_location));
		assertEquals("40:42:51.66", text(FragmentGPS_info.textView_GPSlatitude));
		// A pause and resume keeps the last-known label instead of clearing it.
		Device.controller.pause().resume();
		assertEquals("Last known location", text(FragmentGPS_info.textView_location));
		Device.fix(40.71435, -74.00597, 10, 0, null);
		assertStatus("Fixed", true);

		// With the provider off, eleven seconds later the status reads Disabled, the coordinates
		// are blank and the accuracy row is hidden.
		gpsProvider(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertStatus("Disabled", false);
		assertEquals("", text(FragmentGPS_info.textView_GPSlatitude));
		assertEquals(View.GONE, FragmentGPS_info.layout_Accuracy.getVisibility());
		// Turning the provider back on restores the waiting status and the last known location
		// label.
		gpsProvider(true);
		assertStatus("Waiting for fix", false);
		assertEquals("Last known location", text(FragmentGPS_info.textView_location));
	}

	@Test
	public void savesTheCurrentLocationUnderAName() {
		Device.start(null);
		Device.fix(-33.92487, 18.42406, 5, 0, null);
		// The name has spaces around it; the toast, the saved name and the file name all show it
		// trimmed.
		AlertDialog dialog = saveDialog(" Cape Town ");
		((Spinner) dialog.findViewById(R.id.spinner_savepopup)).setSelection(2);
		click(dialog);
		assertEquals("Saved: Cape Town", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Storage.destinations.size());
		Destination saved = Storage.destinations.get(0);
		assertEquals("Cape Town", saved.getName());
		assertEquals(2, saved.getCategory());
		assertEquals(-33.92487, saved.getLatLng().latitude, 1e-9);
		assertEquals(18.42406, saved.getLatLng().longitude, 1e-9);
		// Saving writes a file named after the trimmed name, puts the same object first in the
		// list adapter and places its marker at the fix.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "GPSarrow/Cape Town.locx").exists());
		assertEquals(saved, FragmentDestinationList.mAdapter.getItem(0));
		assertEquals(saved.getLatLng(), saved.getMarker().getPosition());

		// the next dialog opens on that category; an empty name or only spaces save nothing
		dialog = saveDialog("");
		// The spinner opens on category 2, the one used by the last save.
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner_savepopup)).getSelectedItemPosition());
		// An empty name and a name of spaces are both refused; the last toast and the single file
		// show that nothing was added.
		click(dialog);
		click(saveDialog("   "));
		assertEquals("Could not save", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Storage.destinations.size());
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "GPSarrow").list().length);
	}

	@Test
	public void navigatesToTheDestinationAndResumesItAtTheNextStart() {
		setting(R.string.key_units, "metric");
		MainActivity activity = Device.start(null);
		// Buoy lies at longitude 0, latitude 0.
		Storage.Save("Buoy", 0, 0, 0, "", false);
		MainActivity.setDestination("Buoy", activity);
		Device.idle();
		assertEquals(2, MainActivity.mViewPager.getCurrentItem());
		assertEquals("Buoy", text(FragmentNavigation.UIdestination));
		// 1769 m south of it, heading east at 10 m/s
		Device.fix(-0.016, 0, 5, 10, 90f);
		// 10 m/s × 3.6 = 36.0 km/h.
		assertEquals("36.0 km/h", text(FragmentNavigation.UIspeed));
		assertEquals("E", text(FragmentNavigation.UIdirection));
		// Below 1 km the distance is whole metres (553 m later in this test); above it, km with
		// two decimals.
		assertEquals("1.77 km", text(FragmentNavigation.UIdistance));
		// The fix lies due south of the destination, so the bearing to it is 0.
		assertEquals(0, MainActivity.mGPS.bearingTo, 1e-3);
		// The arrow is the bearing minus the heading, mod 360: heading 90 with bearing 0 gives
		// 270.
		assertEquals(270, FragmentNavigation.arrowAngle);

		// A full destroy and a fresh start keep the destination, and the next fix measures from it
		// again.
		Device.controller.pause().stop().destroy();
		Device.start(null);
		assertTrue(MainActivity.mGPS.hasDestination);
		assertEquals("Buoy", text(FragmentNavigation.UIdestination));
		Device.fix(-0.005, 0, 5, 10, 90f);
		// 0.005° south reads 553 m.
		assertEquals("553 m", text(FragmentNavigation.UIdistance));
	}

	@Test
	public void speedDistanceAndDirectionInEachUnit() {
		MainActivity activity = Device.start(null);
		Storage.Save("Buoy", 0, 0, 0, "", false);
		MainActivity.setDestination("Buoy", activity);
		// {units, latitude due south of the destination, speed m/s, bearing, then the texts shown and the arrow}
		String[][] cases = {
				{"metric", "-0.005", "10", "0", "36.0 km/h", "553 m", "N", "0"},
				{"metric", "-0.016", "1", "45", "<5.0 km/h", "1.77 km", "NE", "315"},
				{"imperial", "-0.005", "10", "180", "22.4 mph", "605 yd", "S", "180"},
				{"imperial", "-0.016", "1", "250", "<3.0 mph", "1.10 mi", "W", "110"},
				{"nautical", "-0.016", "10", "300", "19.4 kn", "1935 yd", "NW", "60"},
				{"nautical", "-0.02", "1", "350", "1.9 kn", "1.19 nmi", "N", "10"}};
		// The units change between fixes without a restart. At 1 m/s km/h and mph show floors,
		// <5.0 and <3.0, while knots show 1.9. 1769 m is 1935 yd, 553 m is 605 yd, and the arrow
		// follows (0 - heading) mod 360, e.g. 360 - 250 = 110.
		for (String[] c : cases) {
			setting(R.string.key_units, c[0]);
			Device.fix(Double.parseDouble(c[1]), 0, 5, Float.parseFloat(c[2]), Float.parseFloat(c[3]));
			// Comparing whole rows makes a failure print the case beside the values actually seen.
			assertArrayEquals(c, new String[] {c[0], c[1], c[2], c[3], text(FragmentNavigation.UIspeed),
					text(FragmentNavigation.UIdistance), text(FragmentNavigation.UIdirection), "" + FragmentNavigation.arrowAngle});
		}
	}

	@Test
	public void coordinateFormatSetInTheSettingsShowsAtResume() {
		Device.start(null);
		// 0.71435 × 60 = 42.861 and 0.00597 × 60 = 0.3582 minutes.
		String[][] cases = {{"degrees", "40.71435°", "-74.00597°"}, {"minutes", "40:42.861", "-74:0.3582"}};
		for (String[] c : cases) {
			setting(R.string.key_gpsformats, c[0]);
			// The format chosen in the preferences shows only after a pause and resume.
			Device.controller.pause().resume();
			Device.fix(40.71435, -74.00597, 5, 0, null);
			assertEquals(c[1], text(FragmentGPS_info.textView_GPSlatitude));
			assertEquals(c[2], text(FragmentGPS_info.textView_GPSlongitude));
		}
		// With no unit set, the accuracy reads in metres with one decimal.
		assertEquals("5.0 m", text(FragmentGPS_info.textView_GPSaccuracy));
		setting(R.string.key_gpsformats, "utm");
		Device.controller.pause().resume();
		Device.fix(40.71435, -74.00597, 5, 0, null);
		// UTM hides the latitude and longitude block and shows zone, easting and northing instead.
		assertEquals(View.GONE, FragmentGPS_info.layout_GPSinfo_geo.getVisibility());
		assertEquals(View.VISIBLE, FragmentGPS_info.layout_GPSinfo_utm.getVisibility());
		// Longitude -74 gives zone floor((-74 + 180) / 6) + 1 = 18, and latitude 40.7 lies in band
		// T (40 to 48).
		assertEquals("18 T", text(FragmentGPS_info.textView_GPSzone));
		assertEquals("583960", text(FragmentGPS_info.textView_GPSeasting));
		assertEquals("4507523", text(FragmentGPS_info.textView_GPSnorthing));
	}

	@Test
	public void utmOfKnownPointsAndTheNorwegianZones() {
		CoordinateConversion utm = new CoordinateConversion();
		// Longitude 18.42 gives zone floor(198.42 / 6) + 1 = 34, and latitude -33.9 lies in band H
		// (-40 to -32).
		assertArrayEquals(new String[] {"34", "H", "261878", "6243186"}, utm.latLon2UTM(-33.92487, 18.42406));
		// In band V, longitudes 3 to 12 belong to zone 32, although the formula gives floor(185.32
		// / 6) + 1 = 31.
		assertEquals("32 V", zone(utm.latLon2UTM(60.39, 5.32)));	// Bergen: widened zone 32
		// Band X uses zones 31, 33, 35 and 37: 15.65 falls in 33 (9 to 21) and 8.9 in 31 (0 to 9).
		assertEquals("33 X", zone(utm.latLon2UTM(78.22, 15.65)));	// Svalbard
		assertEquals("31 X", zone(utm.latLon2UTM(78.22, 8.9)));
	}

	@Test
	public void statusFollowsTheGpsProviderAlsoWhilePaused() {
		gpsProvider(false);
		Device.start(null);
		assertStatus("Disabled", false);
		LocationManager lm = locationManager();
		// Enabling the network provider leaves the status Disabled; only the GPS provider counts.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Device.idle();
		assertStatus("Disabled", false);
		gpsProvider(true);
		assertStatus("Waiting for fix", false);
		Device.fix(1, 1, 5, 0, null);
		assertStatus("Fixed", true);
		// switched off while the app is in the background
		Device.controller.pause();
		// The provider is switched off while paused; after resume the status must follow its
		// current state.
		gpsProvider(false);
		Device.controller.resume();
		Device.idle();
		assertStatus("Disabled", false);
	}

	private static void setting(int key, String value) {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is there when the next start or resume reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The user switches the GPS provider; Robolectric sends PROVIDERS_CHANGED as the system does. */
	private static void gpsProvider(boolean on) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		// Runs the looper so the app reacts to the provider change before the caller asserts.
		Device.idle();
	}

	private static void assertStatus(String status, boolean canSave) {
		assertEquals(status, text(FragmentGPS_info.textView_GPSstatus));
		// In every case these tests check, the save button is enabled exactly when the status is
		// Fixed.
		assertEquals(canSave, FragmentGPS_info.saveButton.isEnabled());
	}

	private static AlertDialog saveDialog(String name) {
		// Clicking save opens the name dialog, which is then taken as the latest AlertDialog.
		FragmentGPS_info.saveButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText_savepopup_input)).setText(name);
		return dialog;
	}

	private static void click(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	private static String zone(String[] utm) {
		// The zone number and band letter, the first two of the four strings from latLon2UTM.
		return utm[0] + " " + utm[1];
	}
}
