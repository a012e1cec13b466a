/*
 * Robolectric tests that drive MainActivity through simulated sensors, and that exercise Storage
 * and the preferences directly. Each test starts from Device.prepare, which registers the sensors,
 * GPS provider and storage the app expects; tests that need the UI then start MainActivity through
 * Device.start. The compass test feeds accelerometer and magnetometer readings and reads the arrow
 * angle and direction text from FragmentNavigation's static fields. The Storage test writes,
 * overwrites, deletes and imports .locx files, reloading after each step by constructing a new
 * Storage. The settings test checks that the preference wrapper and the default shared preferences
 * agree.
 */
package com.weldemex.gpsarrowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.weldemex.gpsarrowlib.CircularBuffer;
import com.weldemex.gpsarrowlib.Destination;
import com.weldemex.gpsarrowlib.Storage;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

/** Compass mode, and the rules of the core library: the circular average, Storage, the settings. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	@Test
	public void compassTurnsTheArrowAndItsButtonRemovesTheDestination() {
		MainActivity activity = Device.start(null);
		// phone lying flat, its top to the east: magnetic north lies to its left
		sense(activity, 0, 0, 9.81f, -20, 0, -40);
		// Gravity along +z means the screen faces up, and the field's horizontal part lies along
		// -x. North is therefore to the device's left, which gives 270 and the heading text E.
		assertEquals(270, FragmentNavigation.arrowAngle);
		assertEquals("E", FragmentNavigation.UIdirection.getText().toString());

		// The arguments are name, longitude 4.9, latitude 52.4, category 1, an empty description
		// and false.
		Storage.Save("Home", 4.9, 52.4, 1, "", false);
		MainActivity.setDestination("Home", activity);
		assertTrue(MainActivity.mGPS.hasDestination);
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentNavigation) {
				// The compass_mode item goes to the navigation fragment, whose confirm dialog is
				// accepted next. Afterwards the destination, the stored last destination and the
				// distance text are all cleared.
				f.onOptionsItemSelected(new RoboMenuItem(R.id.compass_mode));
			}
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertFalse(MainActivity.mGPS.hasDestination);
		assertNull(MainActivity.mPrefs.getPrefLastDestination());
		assertEquals("---", FragmentNavigation.UIdistance.getText().toString());
		// held upright, its back to the south
		sense(activity, 0, 9.81f, 0, 0, -40, 20);
		// With the screen upright the arrow and heading come out as 180 and S, even though no
		// destination is set.
		assertEquals(180, FragmentNavigation.arrowAngle);
		assertEquals("S", FragmentNavigation.UIdirection.getText().toString());
	}

	/** Sends a gravity and a magnetic reading (device axes) as often as the compass averages. */
	private static void sense(Context context, float ax, float ay, float az, float mx, float my, float mz) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Ten of each reading, as many as the compass averages over, so readings from earlier
		// calls no longer count.
		for (int i = 0; i < 10; i++) {
			shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {ax, ay, az}).build());
			shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {mx, my, mz}).build());
		}
		// Lets the posted UI updates run before the caller reads the arrow.
		Device.idle();
	}

	@Test
	public void averagesAzimuthsAcrossNorthAndSouth() {
		// 350° and 10°, as getOrientation gives them (-π..π)
		assertEquals(0, average(-10, 10), 0.01);
		// 170° and -170° average to 180, not to the 0 that a plain arithmetic mean would give.
		assertEquals(180, average(170, -170), 0.01);
		// -60 and -30 average to -45, which is reported in the 0 to 360 range as 315.
		assertEquals(315, average(-60, -30), 0.01);
	}

	private static double average(double... degrees) {
		CircularBuffer buffer = new CircularBuffer();
		for (double d : degrees) {
			buffer.Write(Math.toRadians(d));
		}
		// The average comes back in degrees, and the next line checks that it lies in [0, 360).
		double a = buffer.getAverageAzimuth();
		assertTrue(String.valueOf(a), a >= 0 && a < 360);
		// An average a hair under 360 is folded to just above 0, so the -10 and 10 case can be
		// compared with 0.
		return a > 359.99 ? a - 360 : a;
	}

	@Test
	public void storageKeepsItsDestinationsInFiles() throws Exception {
		MainActivity activity = Device.start(null);
		// The two names are saved out of order; after a reload Alpha is at index 0 and zulu at
		// index 1.
		assertTrue(Storage.Save("zulu", 4.5, 52.1, 2, "by the sea", false));
		assertTrue(Storage.Save("Alpha", 5.5, 51.1, 0, "", false));
		List<Destination> list = reload(activity);
		assertEquals("Alpha", list.get(0).getName());
		assertEquals(2, list.get(1).getCategory());
		assertEquals("by the sea", list.get(1).getDescription());
		assertEquals(52.1, list.get(1).getLatLng().latitude, 1e-9);

		// A name already saved is refused when the last flag is false, and the file keeps
		// longitude 4.5. With true the same name is overwritten, and the list still holds two
		// entries.
		assertFalse(Storage.Save("zulu", 1, 1, 0, "", false));
		assertEquals(4.5, reload(activity).get(1).getLatLng().longitude, 1e-9);
		assertTrue(Storage.Save("zulu", 6, 50, 3, "moved", true));
		list = reload(activity);
		assertEquals(2, list.size());
		assertEquals(50, list.get(1).getLatLng().latitude, 1e-9);

		assertTrue(Storage.Delete("Alpha", false));
		// Update(0) writes the in-memory entry back, so the changed coordinates survive a reload.
		// The description "moved" from the overwrite stays.
		Storage.destinations.get(0).setLatLng(new LatLng(10, 20));
		assertTrue(Storage.Update(0));
		list = reload(activity);
		assertEquals(1, list.size());
		assertEquals(20, list.get(0).getLatLng().longitude, 1e-9);
		assertEquals("moved", list.get(0).getDescription());

		// An import reads the lines name, longitude, latitude, category and description with CRLF
		// endings. A file cut short after the longitude, or one with a non-numeric longitude, is
		// refused. That leaves Mike beside zulu, Mike first.
		assertTrue(Storage.openFile(file(activity, "Mike\r\n7.25\r\n51.5\r\n4\r\nmarket\r\n")));
		assertFalse(Storage.openFile(file(activity, "Oscar\r\n7.25\r\n")));
		assertFalse(Storage.openFile(file(activity, "Papa\r\neast\r\n51.5\r\n")));
		list = reload(activity);
		assertEquals(2, list.size());
		assertEquals("Mike", list.get(0).getName());
		assertEquals(4, list.get(0).getCategory());
		assertEquals(7.25, list.get(0).getLatLng().longitude, 1e-9);
	}

	private static List<Destination> reload(Context context) {
		// Constructing Storage refills the static destinations list, so the caller reads what was
		// written rather than what was kept in memory.
		new Storage(context);
		return Storage.destinations;
	}

	private static String file(Context context, String text) throws Exception {
		File file = File.createTempFile("import", ".locx", context.getCacheDir());
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file.getPath();
	}

	@Test
	public void readsBackWhatTheSettingsScreenWrites() {
		MainActivity activity = Device.start(null);
		String[] units = activity.getResources().getStringArray(R.array.settings_units_values);
		String[] formats = activity.getResources().getStringArray(R.array.settings_gpsformats_values);
		// setPrefUnits(2) stores the string at index 2 of settings_units_values under key_units.
		MainActivity.mPrefs.setPrefUnits(2);
		assertEquals(units[2], setting(activity, R.string.key_units));
		// When the settings screen's own strings are written directly, the getters answer their
		// indexes: units[1] reads as 1 and formats[3] as 3. Orientation is stored as a plain
		// number string.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(activity.getString(R.string.key_units), units[1])
				.putString(activity.getString(R.string.key_gpsformats), formats[3])
				.putString(activity.getString(R.string.key_orientation), "1").commit();
		assertEquals(1, MainActivity.mPrefs.getPrefUnits());
		assertEquals(3, MainActivity.mPrefs.getPrefFormats());
		assertEquals(1, MainActivity.mPrefs.getOrientation());
	}

	private static String setting(Context context, int key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(key), null);
	}
}
