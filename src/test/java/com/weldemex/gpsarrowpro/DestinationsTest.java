/*
 * Robolectric tests of the destinations list, its context menu and ManualInputActivity. start
 * saves the given names through Storage before MainActivity starts, then finds the
 * FragmentDestinationList among the activity's fragments. Its ListView has one extra row at
 * position 0, so row n shows Storage.destinations.get(n - 1). Screens started for result are built
 * by open, filled and accepted by ok, and their result is handed back to MainActivity by feedBack,
 * as the system would. Files are checked in the GPSarrow folder on external storage.
 */
package com.weldemex.gpsarrowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.weldemex.gpsarrowlib.Destination;
import com.weldemex.gpsarrowlib.GPS;
import com.weldemex.gpsarrowlib.ManualInputActivity;
import com.weldemex.gpsarrowlib.Storage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Destinations tab, its context menu, and the add/edit screen with its input rules. */
@RunWith(RobolectricTestRunner.class)
public class DestinationsTest {

	/**
	 * Positions of the items in the context menu dialog, as clickOnItem counts them.
	 */
	private static final int SHARE = 0, EDIT = 1, DELETE = 2, SHOW_ON_MAP = 3;
	private MainActivity activity;
	private FragmentDestinationList fragment;
	private ListView list;

	@Test
	public void listShowsTheSavedSortedAndATapNavigates() {
		// Beta gets category 0 and alpha category 1. alpha is still listed first, so the list
		// ignores letter case even though 'B' comes before 'a' in character order.
		start("Beta", "alpha");
		// The fix lies on Beta's coordinates (latitude 50, longitude 5), so Beta shows 0 m. alpha
		// is one degree away in each direction and shows km.
		Device.fix(50, 5, 5, 0, null);
		assertEquals(3, list.getCount());
		assertRow(1, "alpha", R.drawable.cat1);
		assertRow(2, "Beta", R.drawable.cat0);
		assertTrue(text(1, R.id.destinationlist_item_distance).endsWith(" km"));
		assertEquals("0 m", text(2, R.id.destinationlist_item_distance));

		// A tap on Beta's row makes Beta the destination, stores its name as the last destination
		// and moves the pager to page 2.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Device.idle();
		assertEquals(2, MainActivity.mViewPager.getCurrentItem());
		assertEquals(50, GPS.destination.getLatitude(), 1e-9);
		assertEquals("Beta", MainActivity.mPrefs.getPrefLastDestination());
	}

	@Test
	public void addedDestinationIsListedWithItsMarker() {
		start();
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
		// The menu item starts ManualInputActivity for result under REQUEST_CODE_MANUALINPUT. The
		// test then builds that screen itself from the recorded intent.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_CODE_MANUALINPUT, started.requestCode);
		ManualInputActivity input = open(started.intent);
		((Spinner) input.findViewById(R.id.spinner_manual_category)).setSelection(2);
		// The category 2 chosen above is what later gives the row its cat2 icon and what the next
		// add screen opens on.
		ok(input, "Home", "4.9", "52.4");
		// Until the result is handed back, MainActivity has neither the row nor the marker titled
		// Home.
		feedBack(started, input);
		assertRow(1, "Home", R.drawable.cat2);
		assertEquals("Home", Storage.destinations.get(0).getMarker().getTitle());

		// the next add screen opens on the category used last, each row with its icon and name
		View category = ((Spinner) open(started.intent).findViewById(R.id.spinner_manual_category)).getSelectedView();
		// Spinner position 2 is labelled Work.
		assertEquals("Work", ((TextView) category.findViewById(R.id.category_spinner_text)).getText().toString());
		assertEquals(R.drawable.cat2, shadowOf(((ImageView) category.findViewById(R.id.category_spinner_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void editRenamesOrCancelPutsTheMarkerBack() {
		start("Home");
		Marker old = Storage.destinations.get(0).getMarker();
		// Opening edit already removes the destination's marker, before the screen appears.
		IntentForResult started = contextMenu(1, EDIT);
		assertTrue(old.isRemoved());
		ManualInputActivity input = open(started.intent);
		assertEquals("Home", field(input, R.id.input_name));
		// Home was saved at latitude 50 + 0, which the edit screen shows as 50.0.
		assertEquals("50.0", field(input, R.id.input_latitude));
		ok(input, "House", "5", "50");
		feedBack(started, input);
		// The rename replaces Home.locx with House.locx instead of adding a second file.
		assertEquals(1, folder().list().length);
		assertTrue(new File(folder(), "House.locx").exists());
		assertEquals(2, list.getCount());
		assertRow(1, "House", R.drawable.cat0);
		assertFalse(Storage.destinations.get(0).getMarker().isRemoved());

		started = contextMenu(1, EDIT);
		input = open(started.intent);
		// Cancel returns RESULT_CANCELED. MainActivity must still put back a marker for the
		// unchanged entry, titled House.
		input.findViewById(R.id.button_manual_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());
		feedBack(started, input);
		Marker back = Storage.destinations.get(0).getMarker();
		assertFalse(back.isRemoved());
		assertEquals("House", back.getTitle());
	}

	@Test
	public void deleteConfirmedRemovesFileRowAndMarkerOrTellsItFailed() {
		start("Home", "Work");
		// This marker is kept so the test can check that it is removed once the deletion is
		// confirmed.
		Marker marker = Storage.destinations.get(0).getMarker();
		contextMenu(1, DELETE);
		confirm();
		assertFalse(new File(folder(), "Home.locx").exists());
		// After Home is deleted the count stays 2: the extra row plus Work.
		assertEquals(2, list.getCount());
		assertRow(1, "Work", R.drawable.cat1);
		assertTrue(marker.isRemoved());

		contextMenu(1, DELETE);
		// The file is removed outside the app before confirming, so the delete fails and a toast
		// names the destination.
		new File(folder(), "Work.locx").delete();
		confirm();
		assertEquals("Could not delete Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersASendChooserWithTheFile() {
		start("Home");
		contextMenu(1, SHARE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream is the file URI of Home.locx in the app folder.
		assertEquals(Uri.fromFile(new File(folder(), "Home.locx")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void showOnMapOpensTheMarkerThere() {
		start("Home", "Work");
		// Row 2 is Work. Show on map opens its info window, centres the camera on it and moves the
		// pager to page 3.
		contextMenu(2, SHOW_ON_MAP);
		Destination work = Storage.destinations.get(1);
		assertTrue(work.getMarker().isInfoWindowShown());
		assertEquals(work.getLatLng(), MainActivity.mMapFragment.mMap.getCameraPosition().target);
		assertEquals(3, MainActivity.mViewPager.getCurrentItem());
	}

	@Test
	public void eachEmptyOrWrongFieldStopsTheSaveWithItsMessage() {
		start();
		// One screen serves every case because a refused save leaves it open. Each row holds name,
		// longitude, latitude and the expected toast.
		ManualInputActivity input = open(null);
		// A longitude of 181 and a latitude of 91 are out of range; 50:61 is refused as well.
		String[][] cases = {
				{"", "5", "50", "Enter a name"},
				{"Home", "", "50", "Enter a longitude"},
				{"Home", "east", "50", "Wrong longitude"},
				{"Home", "181", "50", "Wrong longitude"},
				{"Home", "5", "", "Enter a latitude"},
				{"Home", "5", "91", "Wrong latitude"},
				{"Home", "5", "50:61", "Wrong latitude"}};
		for (String[] c : cases) {
			ok(input, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the seven cases finished the screen, added an entry or wrote a file.
		assertFalse(input.isFinishing());
		assertEquals(0, Storage.destinations.size());
		assertEquals(0, folder().list().length);

		// a name already saved, in any case, is not saved again
		ok(input, "Home", "5", "50");
		// HOME matches the saved Home regardless of case, so this second save fails and only one
		// file exists.
		ok(open(null), "HOME", "6", "51");
		assertEquals("Could not save", ShadowToast.getTextOfLatestToast());
		assertEquals(1, folder().list().length);
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void coordinatesAreReadInEachFormat() {
		// The de-rDE configuration makes numbers show with a decimal comma.
		start();
		// Three forms of one point: 8 + 15/60 = 8.25, 50 + 30.6/60 = 50.51, and 50 + 30/60 +
		// 36/3600 = 50.51.
		String[][] cases = {{"A", "-8.25", "50.51"}, {"B", "-8:15", "50:30.6"}, {"C", "-8:15:00", "50:30:36"}};
		for (String[] c : cases) {
			ok(open(null), c[0], c[1], c[2]);
		}
		// an edit shows them in the chosen format, here DD:MM with the locale's decimal comma, and saves them unchanged
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(R.string.key_gpsformats), "minutes").commit();
		// Index 1 is B once A, B and C are sorted; key_isEdit opens that entry for editing.
		ManualInputActivity edit = open(new Intent(activity, ManualInputActivity.class)
				.putExtra(activity.getString(R.string.key_isEdit), true).putExtra(activity.getString(R.string.key_DestinationIndex), 1));
		// 50.51 gives 50 degrees and 0.51 × 60 = 30.6 minutes, written with a comma.
		assertEquals("50:30,6", field(edit, R.id.input_latitude));
		edit.findViewById(R.id.button_manual_ok).performClick();
		assertTrue(edit.isFinishing());
		// Accepting the edit unchanged keeps three entries, all at the same coordinates.
		assertEquals(3, Storage.destinations.size());
		for (Destination d : Storage.destinations) {
			assertEquals(-8.25, d.getLatLng().longitude, 1e-9);
			assertEquals(50.51, d.getLatLng().latitude, 1e-9);
		}
	}

	// Saves each name (category = its index) in the folder, then starts the app
	private void start(String... names) {
		// Storage is constructed before the saves, so they go into a freshly loaded list.
		Device.prepare();
		new Storage(RuntimeEnvironment.getApplication());
		for (int i = 0; i < names.length; i++) {
			// Name i is saved at longitude 5 + i and latitude 50 + i with category i.
			Storage.Save(names[i], 5 + i, 50 + i, i, "", false);
		}
		activity = Device.start(null);
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentDestinationList) {
				fragment = (FragmentDestinationList) f;
			}
		}
		list = fragment.getListView();
	}

	// Long press on a list row, then a context menu item; returns the screen started for result, if any
	private IntentForResult contextMenu(int row, int item) {
		// The test fails if the row offers no context menu. The menu shows as an AlertDialog,
		// whose item is clicked next.
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Device.idle();
		// This is null when the item starts nothing for result, as with share or delete.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
	}

	private ManualInputActivity open(Intent intent) {
		// Without an intent a plain add screen opens. setup takes the screen through create, start
		// and resume.
		intent = intent == null ? new Intent(activity, ManualInputActivity.class) : intent;
		return Robolectric.buildActivity(ManualInputActivity.class, intent).setup().get();
	}

	private void ok(ManualInputActivity input, String name, String longitude, String latitude) {
		((EditText) input.findViewById(R.id.input_name)).setText(name);
		((EditText) input.findViewById(R.id.input_longitude)).setText(longitude);
		((EditText) input.findViewById(R.id.input_latitude)).setText(latitude);
		input.findViewById(R.id.button_manual_ok).performClick();
	}

	private void feedBack(IntentForResult started, ManualInputActivity input) {
		assertTrue(input.isFinishing());
		// Passes the input screen's result code and intent to MainActivity as if the system
		// returned them, then runs any posted work.
		shadowOf(activity).receiveResult(started.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		Device.idle();
	}

	private static String field(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String text(int row, int id) {
		// Reads a TextView inside a list row, where row 0 is the extra first row.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private void assertRow(int row, String name, int icon) {
		assertEquals(name, text(row, R.id.destinationlist_item_name));
		ImageView view = (ImageView) list.getChildAt(row).findViewById(R.id.destinationlist_item_icon);
		// Compares the resource the icon's drawable was created from.
		assertEquals(icon, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	private static File folder() {
		// The folder Storage writes to: GPSarrow at the root of external storage.
		return new File(android.os.Environment.getExternalStorageDirectory(), "GPSarrow");
	}
}
