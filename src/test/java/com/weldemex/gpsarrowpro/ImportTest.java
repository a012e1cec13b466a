/*
 * Drives imports end to end under Robolectric: a file handed back by the chooser, a URI opened
 * from another app with a view intent, and the three parsers called directly. write() puts text
 * into a file on external storage. pick() feeds that file back as the chooser's result, and open()
 * restarts the activity with a view intent. Both return the message of the latest alert dialog,
 * and most assertions compare that message. Storage.destinations, FragmentDestinationList.mAdapter
 * and MainActivity.mViewPager are static state, read after Device.idle() has let posted work run.
 */
package com.weldemex.gpsarrowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.weldemex.gpsarrowlib.Destination;
import com.weldemex.gpsarrowlib.GPXparser;
import com.weldemex.gpsarrowlib.ImportEntry;
import com.weldemex.gpsarrowlib.ImportListActivity;
import com.weldemex.gpsarrowlib.KMLparser;
import com.weldemex.gpsarrowlib.LOCparser;
import com.weldemex.gpsarrowlib.Storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParserException;

/** Importing a picked file, opening a file from another app; the parsers' rules. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	/**
	 * A KML placemark template whose three %s slots String.format fills in order: name,
	 * description and the coordinates text. KML writes coordinates as
	 * longitude,latitude[,altitude].
	 */
	static final String PLACE = "<Placemark><name>%s</name><description>%s</description><Point><coordinates> %s </coordinates></Point></Placemark>";

	@Before
	public void setUp() {
		Device.prepare();
		// open() tears down Device.controller only when it is non-null, so clearing it here means
		// the first open() of a test stops no activity that this test did not start.
		Device.controller = null;
	}

	@Test
	public void importsAPickedFile() throws Exception {
		// The import item belongs to the destination list fragment's menu, so it goes to that
		// fragment and not to the activity; the loop looks for the fragment among all those the
		// manager holds.
		MainActivity activity = Device.start(null);
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentDestinationList) f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import));
		}
		// The chooser request is captured once, and every pick() below answers this same request
		// again with a new file.
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_CODE_FILECHOOSER, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		MainActivity.mViewPager.setCurrentItem(3); // the map is up
		Device.idle();

		// one placemark: saved at once
		assertEquals("Import done", pick(activity, chooser, write("tower.kml", kml(String.format(PLACE, "Tower", "Old", "4.5,52.25,0")))));
		// The first coordinate becomes longitude and the second latitude, so 4.5,52.25 lands at
		// 52.25 N, 4.5 E. A delta of 0 demands exact doubles, and both values are exact in binary.
		assertEquals(4.5, Storage.destinations.get(0).getLatLng().longitude, 0);
		assertEquals(52.25, Storage.destinations.get(0).getLatLng().latitude, 0);

		// several: picked from the import list
		pick(activity, chooser, write("trip.gpx", "<gpx><wpt lat='1' lon='2'><name>Camp</name></wpt><wpt lat='3' lon='4'><name>Lake</name></wpt>"
				+ "<wpt lat='5' lon='6'><name>Peak</name></wpt></gpx>"));
		// Three waypoints are not saved at once: the activity starts the import list for a result,
		// and that request is answered by hand further down.
		IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_CODE_IMPORTLIST, list.requestCode);
		// The picker is built from the very intent the activity sent, so the title and the three
		// entries it shows must travel inside that intent.
		ImportListActivity picker = Robolectric.buildActivity(ImportListActivity.class, list.intent).setup().visible().get();
		assertEquals("trip.gpx", picker.getActionBar().getTitle().toString()); // shown above the list
		ListView view = picker.getListView();
		assertEquals(3, view.getCount());
		assertEquals("Lake", view.getItemAtPosition(1));
		// Items 0 and 2, Camp and Peak, are ticked and Lake is left out.
		shadowOf(view).performItemClick(0);
		shadowOf(view).performItemClick(2);
		picker.findViewById(R.id.button_import_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());
		// The result comes with a null data intent, yet the destinations below still appear, so
		// the ticked entries do not travel in the result intent.
		shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, null);
		Device.idle();
		// Three in all: the earlier Tower plus Camp and Peak. Index 0 is Camp (its latitude is 1)
		// and index 1 is Peak.
		assertEquals(3, FragmentDestinationList.mAdapter.getCount());
		assertEquals("Peak", Storage.destinations.get(1).getName());
		assertEquals(1, Storage.destinations.get(0).getLatLng().latitude, 0);

		// the app's own format, an unknown extension, a broken file, a missing one
		assertEquals("Import done", pick(activity, chooser, write("home.locx", "Home\r\n5\r\n51\r\n2\r\nMine\r\n")));
		assertEquals(2, Storage.destinations.get(1).getCategory());
		// Each failure has its own message: an extension outside the known formats, a file that
		// opens but does not parse, and a path that cannot be opened at all.
		assertEquals("Unsupported file type", pick(activity, chooser, write("notes.txt", "Home")));
		assertEquals("Import failed", pick(activity, chooser, write("bad.kml", "<kml><Placemark>")));
		assertEquals("Could not open the file", pick(activity, chooser, new File("/nowhere/gone.gpx")));
		// Four destinations (Tower, Camp, Peak and Home); none of the three failures added
		// anything.
		assertEquals(4, Storage.destinations.size());
		// Every stored destination must own a map marker. The destination's name is the assertion
		// message, so a failure names the entry.
		for (Destination d : Storage.destinations) {
			assertNotNull(d.getName(), d.getMarker());
		}
	}

	@Test
	public void opensAFileFromAnotherApp() throws Exception {
		// which URIs Android hands to the app: .locx files, with or without a type, also in dotted folders
		String[][] views = {{"file:///sdcard/Kilimanjaro.locx", null}, {"file:///sdcard/my.trips/Kilimanjaro.locx", null},
				{"file:///sdcard/my.trips/v1.2/Mt.Kenya.locx", "application/octet-stream"}, {"content://files/shop.locx", "*/*"},
				{"file:///sdcard/notes.txt", null}, {"file:///sdcard/my.trips/notes.txt", "text/plain"}};
		// resolveActivity matches the manifest's filters. A .locx URI must resolve to MainActivity
		// and any other URI to no activity, whatever MIME type is set, including inside folders
		// with dots in their names.
		for (String[] view : views) {
			ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
					new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(view[0]), view[1]), 0);
			assertEquals(view[0], view[0].endsWith(".locx") ? MainActivity.class.getName() : null, app == null ? null : app.activityInfo.name);
		}
		// Only three lines here (name and two coordinates), so the category and later lines are
		// not needed for an import.
		assertEquals("Import done", open(Uri.fromFile(write("home.locx", "Home\r\n5\r\n51\r\n"))));
		assertEquals("Home", Storage.destinations.get(0).getName());
		assertEquals(1, FragmentDestinationList.mAdapter.getCount());
		// Opening from another app leaves the pager on tab 1, and the handled URI is no longer in
		// the activity's intent afterwards.
		assertEquals(1, MainActivity.mViewPager.getCurrentItem());
		assertNull(Device.controller.get().getIntent().getData());

		// A content URI has no file behind it. The shadow resolver returns these bytes when the
		// app opens the URI, so this import reads through the content resolver.
		Uri content = Uri.parse("content://files/shop.locx");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(content,
				new ByteArrayInputStream("Shop\r\n6\r\n50\r\n".getBytes("UTF-8")));
		assertEquals("Import done", open(content));
		// Each open() destroys the previous activity and starts a new one, yet the count rises to
		// 2, so destinations outlive the restart.
		assertEquals(2, FragmentDestinationList.mAdapter.getCount());
		assertEquals(1, MainActivity.mViewPager.getCurrentItem());

		// The second line must be a number; "east" makes the .locx fail, and the count stays at
		// two.
		assertEquals("Import failed", open(Uri.fromFile(write("bad.locx", "Bad\r\neast\r\n"))));
		assertEquals(2, Storage.destinations.size());
	}

	@Test
	public void parsersReadTheirEntries() throws Exception {
		List<ImportEntry> kml = new KMLparser().parseKML(write("a.kml", kml(String.format(PLACE, "A", "First", "1.5,2.5")
				+ "<Placemark><Point><coordinates>3,4,10</coordinates></Point></Placemark>"
				+ "<Placemark><name>Road</name><LineString><coordinates>1,2 3,4</coordinates></LineString></Placemark>")).getPath());
		// Of three placemarks, only the two with a Point become entries and the LineString one is
		// dropped. A placemark without name or description gives empty strings, not null; only the
		// first two of 3,4,10 are checked.
		assertEquals(2, kml.size());
		check(kml.get(0), "A", "First", 1.5, 2.5);
		check(kml.get(1), "", "", 3, 4);

		File kmz = new File(Environment.getExternalStorageDirectory(), "a.kmz");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz));
		// This entry stays empty. parseKMZ must pass over it and read doc.kml, the KML entry that
		// follows.
		zip.putNextEntry(new ZipEntry("files/pic.png"));
		zip.putNextEntry(new ZipEntry("doc.kml"));
		zip.write(kml(String.format(PLACE, "Z", "", "7,8")).getBytes("UTF-8"));
		zip.close();
		check(new KMLparser().parseKMZ(kmz.getPath()).get(0), "Z", "", 7, 8);

		List<ImportEntry> gpx = new GPXparser().parseGPX(write("a.gpx", "<gpx xmlns='http://www.topografix.com/GPX/1/1'><metadata><name>Trip</name></metadata>"
				+ "<wpt lat='52.5' lon='-1.25'><name>W</name><desc>Well</desc></wpt><wpt lon='3' lat='4'/><trk><trkseg><trkpt lat='9' lon='9'/></trkseg></trk></gpx>").getPath());
		// Only the two wpt elements count: the metadata name and the trkpt inside a track give no
		// entry. Attribute order does not matter, and check takes longitude first, so lon -1.25
		// comes before lat 52.5.
		assertEquals(2, gpx.size());
		check(gpx.get(0), "W", "Well", -1.25, 52.5);
		check(gpx.get(1), "", "", 3, 4);

		List<ImportEntry> loc = new LOCparser().parseLOC(write("a.loc", "<loc><waypoint><name id='GC1'><![CDATA[Cache one]]></name><coord lat='10' lon='20'/></waypoint>"
				+ "<waypoint><name>No place</name></waypoint><waypoint><coord lat='11' lon='21'/></waypoint></loc>").getPath());
		// A name may sit in CDATA and carry an id attribute. A waypoint without coord is dropped,
		// and one without a name keeps an empty title.
		assertEquals(2, loc.size());
		check(loc.get(0), "Cache one", "", 20, 10);
		check(loc.get(1), "", "", 21, 11);

		// broken documents
		broken("b.kml", kml(String.format(PLACE, "A", "", "east,north")));
		broken("c.gpx", "<gpx><wpt lat='1' lon='2'><name>W</wpt></gpx>");
		broken("d.loc", "<loc><waypoint>");
		// Reusing the kmz path overwrites the archive with one whose only entry is not KML;
		// parseKMZ must throw rather than return an empty list.
		ZipOutputStream empty = new ZipOutputStream(new FileOutputStream(kmz));
		empty.putNextEntry(new ZipEntry("readme.txt"));
		empty.close();
		try {
			new KMLparser().parseKMZ(kmz.getPath());
			fail("a KMZ without KML");
		} catch (XmlPullParserException e) {
		}
	}

	/**
	 * Wraps placemarks in a KML 2.2 Document whose own name never becomes an entry, as the entry
	 * counts above show.
	 */
	private static String kml(String places) {
		return "<?xml version='1.0' encoding='UTF-8'?><kml xmlns='http://www.opengis.net/kml/2.2'><Document><name>Doc</name>" + places + "</Document></kml>";
	}

	/**
	 * Compares exactly, with delta 0. coordinates holds longitude at index 0 and latitude at index
	 * 1, the same order as the parameters.
	 */
	private static void check(ImportEntry entry, String title, String description, double longitude, double latitude) {
		assertEquals(title, entry.title);
		assertEquals(description, entry.description);
		assertEquals(longitude, entry.coordinates[0], 0);
		assertEquals(latitude, entry.coordinates[1], 0);
	}

	/**
	 * Picks a parser from the name's ending, and anything neither kml nor gpx goes to the LOC
	 * parser. Only XmlPullParserException passes; a normal return reaches fail(), and any other
	 * exception fails the test.
	 */
	private static void broken(String name, String text) throws IOException {
		String path = write(name, text).getPath();
		try {
			if (name.endsWith("kml")) new KMLparser().parseKML(path);
			else if (name.endsWith("gpx")) new GPXparser().parseGPX(path);
			else new LOCparser().parseLOC(path);
			fail(name + " is broken");
		} catch (XmlPullParserException e) {
		}
	}

	/**
	 * Overwrites any file of the same name in external storage and returns it, for getPath() with
	 * the parsers or Uri.fromFile with intents.
	 */
	private static File write(String name, String text) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** The file chooser returns this file; gives the message shown. */
	private static String pick(MainActivity activity, IntentForResult chooser, File file) {
		// Answers the captured chooser request with the file's URI as data, then idles so the
		// import runs and its dialog is up before message() reads it.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Device.idle();
		return message();
	}

	/** Another app opens this URI with the app; gives the message shown. */
	private static String open(Uri uri) {
		// Destroys the running activity first, so each call goes through a fresh start with the
		// view intent.
		if (Device.controller != null) Device.controller.pause().stop().destroy();
		Device.start(new Intent(Intent.ACTION_VIEW, uri));
		return message();
	}

	private static String message() {
		// Reads the newest alert dialog. An action that shows no dialog would return the previous
		// message, so each check comes right after its own action.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
