package com.weldemex.gpsarrowpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric (see README): the device's part, optional GPS fixes a second
 * apart (-Dfix=LAT,LON;LAT,LON, the first also the last known location before the start),
 * optional seconds with no fix after them (-Dwait), an optional tab (-Dtab=0..3), then prints the
 * texts on the screen and the map's my-location marker, and writes a PNG of the window
 * (-Dshot=FILE, default target/screen.png). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h900dp")
public class Launcher {

	@Test
	public void start() throws Exception {
		Device.prepare();
		String[] fixes = System.getProperty("fix", "").split(";");
		fix(fixes[0]); // the device's last known location, where the map's my-location marker starts
		MainActivity activity = Device.start(null);
		for (String fix : fixes) {
			fix(fix);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.getInteger("wait", 0)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[dialog]");
			print(dialog.getWindow().getDecorView());
			dialog.dismiss();
		}
		MainActivity.mViewPager.setCurrentItem(Integer.getInteger("tab", 0), false);
		Device.idle();
		View window = activity.getWindow().getDecorView();
		System.out.println("[screen]");
		print(window);
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		String file = System.getProperty("shot", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screenshot] " + file);
		Marker me = MainActivity.mMapFragment == null ? null : (Marker) ReflectionHelpers.getField(MainActivity.mMapFragment, "myLocationMarker");
		if (me != null) {
			System.out.println("[map] " + me.getTitle() + " marker at " + me.getPosition().latitude + "," + me.getPosition().longitude);
		}
	}

	private static void fix(String fix) {
		if (fix.contains(",")) {
			String[] latLon = fix.split(",");
			Device.fix(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), 5, 0, null);
		}
	}

	private static void print(View view) {
		// what lies outside the window (the pager's other pages) is not on the screen
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
