/*
 * Starts MainActivity under Robolectric, checks its four action bar tabs in order, answers the
 * first-run units dialog with nautical, then checks that the stored units (2) outlast a full
 * destroy and restart without a new dialog.
 */
package com.weldemex.gpsarrowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, its tabs and the first-run units question. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	@Test
	public void startsWithItsTabsAndKeepsTheChosenUnits() {
		MainActivity activity = Device.start(null);
		String[] tabs = {"GPS info", "Destinations", "Navigation", "Map"};
		assertEquals(tabs.length, activity.getSupportActionBar().getTabCount());
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(tabs[i], activity.getSupportActionBar().getTabAt(i).getText().toString());
		}
		AlertDialog units = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(units.isShowing());
		// Until the dialog is confirmed, no units are stored.
		assertFalse(MainActivity.mPrefs.isPrefUnitsSet());
		((RadioGroup) units.findViewById(R.id.radioGroup_unit_select)).check(R.id.radioButton_nautical);
		units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		// Choosing nautical and confirming stores units value 2.
		assertEquals(2, MainActivity.mPrefs.getPrefUnits());

		// the next start asks no more
		Device.controller.pause().stop().destroy();
		Device.start(null);
		// The latest dialog is still the first one, so the second start showed none.
		assertFalse(ShadowAlertDialog.getLatestDialog() != units);
		assertEquals(2, MainActivity.mPrefs.getPrefUnits());
	}
}
