/*
 * Exercises the Map tab with destinations loaded from .locx files, calling the GoogleMap listeners
 * directly instead of touching the map. The first test checks marker icons by category, saving
 * from a long press and from the my-location marker's info window, navigating from a destination's
 * info window, and writing a dragged marker's position back to its file. The second checks that
 * the map type and traffic kept in preferences return when the tab is reentered, that the lock
 * stops paging, and that map preload keeps the map on. The third covers the buttons shown when
 * Play services or Google Maps is absent.
 */
package com.weldemex.gpsarrowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.weldemex.gpsarrowlib.Destination;
import com.weldemex.gpsarrowlib.GPS;
import com.weldemex.gpsarrowlib.Storage;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Map tab through the Play services stand-in, and the map's rules. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	@Test
	public void markersLongPressInfoWindowsAndDrags() throws Exception {
		// The two destinations come from files in this folder when the activity starts, so the
		// files are written before Device.start().
		File dir = new File(Environment.getExternalStorageDirectory(), "GPSarrow");
		dir.mkdirs();
		for (String[] d : new String[][] {{"Home", "0"}, {"Work", "3"}}) {
			FileWriter out = new FileWriter(new File(dir, d[0] + ".locx"));
			// Lines: name, longitude 4.9, latitude 52.4, category, then an empty line. Both places
			// share one position.
			out.write(d[0] + "\r\n4.9\r\n52.4\r\n" + d[1] + "\r\n\r\n");
			out.close();
		}
		Device.fix(52.0, 4.0, 5f, 0f, null); // last known location: the my-location marker
		Device.start(null);
		// This fix reaches the running activity; the one before the start served only as the last
		// known location.
		Device.fix(52.0, 4.0, 5f, 0f, null);
		GoogleMap map = MainActivity.mMapFragment.mMap;
		Destination home = Storage.destinations.get(0), work = Storage.destinations.get(1);
		assertEquals(R.drawable.marker1, home.getMarker().getIcon().getResourceId()); // category 0
		assertEquals(R.drawable.marker3, work.getMarker().getIcon().getResourceId());

		// A long press opens the save dialog for the pressed point, and save() names it and
		// confirms. Park is expected at index 1.
		map.getOnMapLongClickListener().onMapLongClick(new LatLng(51.5, -0.1));
		save("Park");
		Destination park = Storage.destinations.get(1);
		assertEquals("Park", park.getName());
		assertEquals(51.5, park.getMarker().getPosition().latitude, 1e-9);
		Marker me = ReflectionHelpers.getField(MainActivity.mMapFragment, "myLocationMarker");
		// The my-location marker's info window saves the current position, so Here is stored at
		// the fix's latitude, 52.0.
		map.getOnInfoWindowClickListener().onInfoWindowClick(me);
		save("Here");
		assertEquals(52.0, Storage.destinations.get(0).getLatLng().latitude, 1e-9); // Here
		Device.fix(52.1, 4.2, 5f, 0f, null); // the my-location marker follows the fixes
		assertEquals(52.1, me.getPosition().latitude, 1e-9);
		assertEquals(4.2, me.getPosition().longitude, 1e-9);

		// A destination's info window makes it the GPS target at its latitude, 52.4, and turns the
		// pager to tab 2.
		map.getOnInfoWindowClickListener().onInfoWindowClick(work.getMarker());
		assertTrue(MainActivity.mGPS.hasDestination);
		assertEquals(52.4, GPS.destination.getLatitude(), 1e-9);
		assertEquals(2, MainActivity.mViewPager.getCurrentItem());

		// The drag is simulated by moving the marker first. onMarkerDragEnd then reads its
		// position into the destination and rewrites Work.locx, with longitude 20.0 on the second
		// line and latitude 10.0 on the third.
		work.getMarker().setPosition(new LatLng(10.0, 20.0));
		map.getOnMarkerDragListener().onMarkerDragEnd(work.getMarker());
		assertEquals(10.0, work.getLatLng().latitude, 1e-9);
		List<String> lines = Files.readAllLines(new File(dir, "Work.locx").toPath());
		assertEquals("20.0", lines.get(1));
		assertEquals("10.0", lines.get(2));

		// a marker of no destination: nothing moves, nothing is written
		Marker stray = map.addMarker(new MarkerOptions().title("Nowhere").position(new LatLng(1.0, 1.0)));
		map.getOnMarkerDragListener().onMarkerDragEnd(stray);
		// Still Home, Work, Park and Here, and Home has not moved.
		assertEquals(4, Storage.destinations.size());
		assertEquals(52.4, home.getLatLng().latitude, 1e-9);
		// Four files for four destinations, so saving from the map also wrote one file each for
		// Park and Here.
		assertEquals(4, dir.list().length);
	}

	/**
	 * Types the name into the latest alert dialog and presses its positive button; idle lets the
	 * save finish before the caller reads Storage.
	 */
	private static void save(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText_savepopup_input)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
	}

	@Test
	public void optionsAreKeptTheLockStopsPagingAndLeavingTurnsTheMapOff() {
		// Only a network location is known and there is no GPS fix, so the my-location marker and
		// the camera must start there.
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(48.85);
		network.setLongitude(2.35);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		MainActivity activity = Device.start(null);
		GoogleMap map = MainActivity.mMapFragment.mMap;
		// no cached GPS fix: the map starts at the network's
		Marker me = ReflectionHelpers.getField(MainActivity.mMapFragment, "myLocationMarker");
		assertEquals(2.35, me.getPosition().longitude, 1e-9);
		assertEquals(48.85, map.getCameraPosition().target.latitude, 1e-9);
		MainActivity.mViewPager.setCurrentItem(3);
		Device.idle();
		// The fragment at pager position 3 is the map tab's, and it owns the options and lock
		// items.
		Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:1:3");
		picker.onOptionsItemSelected(new RoboMenuItem(R.id.maps_options));
		// Each change reopens the options item and clicks in the newest popup, which popup()
		// requires to be showing.
		popup().findViewById(R.id.checkBox_maps_traffic).performClick();
		picker.onOptionsItemSelected(new RoboMenuItem(R.id.maps_options));
		popup().findViewById(R.id.RadioButton_maps_satellite).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertTrue(map.isTrafficEnabled());
		// The choices are kept in preferences as well as set on the map.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, MainActivity.mPrefs.getDefaultMapType());
		assertTrue(MainActivity.mPrefs.getDefaultMapTraffic());
		picker.onOptionsItemSelected(new RoboMenuItem(R.id.maps_lock));
		assertFalse(MainActivity.mViewPager.getPagingEnabled());

		MainActivity.mViewPager.setCurrentItem(0);
		Device.idle();
		// Leaving the tab without preload sets the map type to NONE, turns traffic off and
		// restores the paging that the lock had stopped.
		assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
		assertFalse(map.isTrafficEnabled());
		assertTrue(MainActivity.mViewPager.getPagingEnabled());
		MainActivity.mViewPager.setCurrentItem(3); // enableMap puts the kept options back
		Device.idle();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertTrue(map.isTrafficEnabled());
		// with map preload set, leaving keeps the map on
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(R.string.key_mappreload), "true").commit();
		MainActivity.mViewPager.setCurrentItem(1);
		Device.idle();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
	}

	private static View popup() {
		// Fails when the newest popup is not showing, so a click that opened no popup cannot go on
		// to click inside a stale one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	@Test
	public void withoutPlayServicesOrMapsTheTabOffersToGetThem() {
		// Without the Play services package, the map tab shows a get-Play button that opens a
		// dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
		MainActivity activity = Device.start(null);
		picker(activity).findViewById(R.id.button_getplay).performClick();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		Device.install(RuntimeEnvironment.getApplication(), "com.google.android.gms");
		ShadowAlertDialog.getLatestDialog().dismiss();
		// Play services was installed while the dialog was up, so the next press finds it and
		// shows nothing new.
		picker(activity).findViewById(R.id.button_getplay).performClick(); // installed meanwhile: no dialog
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		// The activity is destroyed so that the next start checks the packages afresh.
		Device.controller.pause().stop().destroy();

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.apps.maps");
		activity = Device.start(null);
		picker(activity).findViewById(R.id.button_getmaps).performClick();
		// Play services is present again but Maps is gone: the get-Maps button opens the Maps
		// store page and finishes the activity.
		assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	private static View picker(MainActivity activity) {
		// The map tab fragment's view, where the get buttons appear when a package is missing.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:1:3").getView();
	}
}
