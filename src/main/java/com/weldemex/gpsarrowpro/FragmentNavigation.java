package com.weldemex.gpsarrowpro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weldemex.gpsarrowlib.Compass;
import com.weldemex.gpsarrowlib.MyArrowView;

// Main fragment screen with arrow and other navigation information.
public class FragmentNavigation extends Fragment {
	/**
	 * Static so the static GPSupdate and CompassUpdate can reach the view without an instance;
	 * every fragment instance overwrites these fields in onCreateView.
	 */
	public static MyArrowView mArrowView; //this is the arrow
	/**
	 * Last angle sent to the arrow, kept in 0..360 by the update methods below.
	 */
	public static int arrowAngle = 0;
	/**
	 * Gates all static UI updates. It is set once the pre-draw listener is registered, and reset
	 * in onDestroy so a new instance measures again.
	 */
	static boolean viewCreated = false; //flag to indicate if the Fragment has been created yet.
	static Rect fragmentSize;			//size of the main fragment view
	static TextView UIdirection, UIdistance, UIdestination, UIspeed, UIdestinationtext; //UI elements
	static MenuItem iconRemoveDestination; //the menu button to remove a destination
	private ViewTreeObserver vto;	//observer of the fragment's view tree
	private Tracker myTracker;   //Google Analytics
	
	// Speeds below these values are shown as a lower bound only.
	private static final float MIN_SPEED_KMH = 5;
	/**
	 * Knots have no lower bound; speeds are always shown as they are.
	 */
	private static final float MIN_SPEED_MPH = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Google Analytics
		GPSarrowProApplication application = (GPSarrowProApplication) getActivity().getApplication();
		myTracker = application.getTracker(GPSarrowProApplication.TrackerName.APP_TRACKER);
		
		//create view
		View view = inflater.inflate(
				R.layout.fragment_navigation_canvas, container, false);

		// Bound before the pre-draw listener in measureFragment can call initArrow on it.
		mArrowView = (MyArrowView) view.findViewById(R.id.myArrowView);

		setHasOptionsMenu(true); //enables menu sub items
		
		//bind UI elements
		UIdirection = (TextView) view.findViewById(R.id.text_actualDirection);
		UIspeed = (TextView) view.findViewById(R.id.text_actualSpeed);
		UIdistance = (TextView) view.findViewById(R.id.text_actualDistance);
		UIdestination = (TextView) view.findViewById(R.id.text_actualDestination);
		UIdestinationtext = (TextView) view.findViewById(R.id.text_destination);

		//Draw the destination label struck through
		UIdestinationtext.setPaintFlags(UIdestinationtext.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 

		return view;
	}

	//Measure the main view, then use this rectangle to tell MyArrowView how big to draw stuff.
	private void measureFragment() {
		final FrameLayout navigationFrame = (FrameLayout) getActivity().findViewById(
				R.id.fragment_navigation);
		// Kept in a field so the listener below can test and replace it.
		vto = navigationFrame.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The measured size can still be zero on early passes, so the listener stays
				// registered until a non-empty size arrives.
				fragmentSize = new Rect(0, 0, navigationFrame.getMeasuredWidth(), navigationFrame.getMeasuredHeight());
				if (!fragmentSize.isEmpty()) {
					// Remove the listener once a size is known
					if (vto.isAlive()) {
						vto.removeOnPreDrawListener(this);
					} else {
						vto = navigationFrame.getViewTreeObserver();
					}
					mArrowView.initArrow(fragmentSize); //calls the other class to start drawing stuff
				}
				// Returning true lets the current frame draw.
				return true;
			}
		});
		viewCreated = true;
	}

	//Updates the UI with the latest GPS data
	public static void GPSupdate() {
		//Don't update UI before it is ready
		if (viewCreated) {
			// Units 0, 1 and 2 are km/h, mph and knots; any other value leaves the speed text
			// unchanged. A speed of exactly 5 km/h shows "<5.0 km/h".
			if (MainActivity.mPrefs.getPrefUnits() == 0) { //speed KM/H
				if(MainActivity.mGPS.speed > MIN_SPEED_KMH)
					UIspeed.setText(String.valueOf(MainActivity.mGPS.speed) + " km/h");
				else
					UIspeed.setText("<"+String.valueOf(MIN_SPEED_KMH) + " km/h");
			} else if (MainActivity.mPrefs.getPrefUnits() == 1) { //speed MPH
				if(MainActivity.mGPS.speed > MIN_SPEED_MPH)
					UIspeed.setText(String.valueOf(MainActivity.mGPS.speed) + " mph");
				else
					UIspeed.setText("<"+String.valueOf(MIN_SPEED_MPH) + " mph");
			} else if (MainActivity.mPrefs.getPrefUnits() == 2) { //speed Knots
				UIspeed.setText((MainActivity.mGPS.speed) + " kn");
			}

			//GPS bearing gets priority over the Compass
			if(MainActivity.mGPS.hasBearing)
				UIdirection.setText(getDirection(MainActivity.mGPS.bearing));

			//Point the arrow to the destination if there is one.
			if (MainActivity.mGPS.hasDestination) {
				UIdistance.setText(MainActivity.mGPS.distance);

				//Choose the correct direction information, GPS or Compass.
				if(MainActivity.mGPS.hasBearing) {
					//Special case since angle can't be negative
					if ((MainActivity.mGPS.bearingTo - MainActivity.mGPS.bearing) < 0)
						arrowAngle = Math.round((MainActivity.mGPS.bearingTo - MainActivity.mGPS.bearing) + 360);
					else
						arrowAngle = Math.round(MainActivity.mGPS.bearingTo - MainActivity.mGPS.bearing);
				}
				else {
					//Special case since angle can't be negative
					if ((MainActivity.mGPS.bearingTo - Compass.mCircularBuffer.getAverageAzimuth()) < 0)
						arrowAngle = Math.round((MainActivity.mGPS.bearingTo - Compass.mCircularBuffer.getAverageAzimuth()) + 360);
					else
						arrowAngle  = Math.round(MainActivity.mGPS.bearingTo - Compass.mCircularBuffer.getAverageAzimuth());
				}

				if(viewCreated)
					mArrowView.updateArrow(arrowAngle);
			} else {
				if(MainActivity.mGPS.hasBearing) {
					//Draw arrow pointing north since we don't have a destination.
					arrowAngle = Math.round(360 - MainActivity.mGPS.bearing);
					if(viewCreated)
						mArrowView.updateArrow(arrowAngle);
				}

				UIdistance.setText("---");
			}
		}
	}

	//Updates the UI with a new compass azimuth
	public static void CompassUpdate(double azimuth) {
		//If the GPS has a bearing, ignore the Compass.
		if (!MainActivity.mGPS.hasBearing) {
			if (viewCreated)
				UIdirection.setText(getDirection(azimuth));
			
			if (!MainActivity.mGPS.hasDestination) {
				// Math.round(double) returns long, hence the int cast; the float versions in
				// GPSupdate already return int.
				arrowAngle = (int) Math.round(360 - azimuth);
			} else { //special case since angle can't be negative
				if((MainActivity.mGPS.bearingTo - azimuth) < 0)
					arrowAngle = (int) Math.round((MainActivity.mGPS.bearingTo - azimuth) + 360);
				else
					arrowAngle = (int) Math.round(MainActivity.mGPS.bearingTo - azimuth);
			}

			if(viewCreated)
				mArrowView.updateArrow(arrowAngle);
		}
	}

	//Converts angle to its compass letter.
	private static String getDirection(double Degrees) {
		String strDirection;

		//Special case for phones held landscape orientation.
		if(MainActivity.mPrefs.getOrientation() == 1) { //landscape
			// Landscape shifts the reading by a quarter turn: 300 becomes 390, wraps to 30, which
			// is "NE". 270 becomes 360 and stays there, which is still "N".
			Degrees = Degrees + 90;
			if (Degrees > 360)
				Degrees = Degrees - 360;
		}
		// Bands are about 45 degrees wide, centred on each compass point. Negative values or
		// values of 361 and above return "?".
		if (Degrees >= 0 && Degrees < 22)
			strDirection = "N";
		else if (Degrees >= 22 && Degrees < 67)
			strDirection = "NE";
		else if (Degrees >= 67 && Degrees < 112)
			strDirection = "E";
		else if (Degrees >= 112 && Degrees < 157)
			strDirection = "SE";
		else if (Degrees >= 157 && Degrees < 202)
			strDirection = "S";
		else if (Degrees >= 202 && Degrees < 247)
			strDirection = "SW";
		else if (Degrees >= 247 && Degrees < 292)
			strDirection = "W";
		else if (Degrees >= 292 && Degrees < 337)
			strDirection = "NW";
		else if (Degrees >= 337 && Degrees < 361)
			strDirection = "N";
		else
			strDirection = "?"; //angle out of range

		return strDirection;
	}

	//Displays menu bar buttons when fragment opens
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.navigation_menu, menu);

		//Assign menu items to objects
		iconRemoveDestination = menu.findItem(R.id.compass_mode);

		//Hide the button when there is no destination
		if (!MainActivity.mGPS.hasDestination)
			iconRemoveDestination.setEnabled(false).setVisible(false);

		super.onCreateOptionsMenu(menu, inflater);
	}

	//Define what the menu buttons do when pressed.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		//Switch to compass mode by removing the destination
		case R.id.compass_mode:

			//Track Event
			myTracker.send(new HitBuilders.EventBuilder()
			.setCategory("UI_action")
			.setAction("Button_press")
			.setLabel("Enable_compass")
			.build());

			//Ask for confirmation first
			AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
			aDialog.setMessage(getActivity().
					getString(R.string.confirm_compass_mode))
					.setCancelable(true).setPositiveButton(
							R.string.Save_current_OK, 
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									
									// Remove the current destination
									MainActivity.removeDestination(getActivity());
								}
							}).setNegativeButton(
									R.string.Save_current_Cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel(); // close the dialog
										}
									});
			aDialog.show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	//This happens when the Fragment is visible again.
	@Override
	public void onResume() {
		super.onResume();

		//When Fragment is loaded, measure screen
		if (!viewCreated) { //only do this once
			// Runs once per instance; onDestroy clears viewCreated so a recreated fragment
			// measures again.
			measureFragment(); 
		}

		//Check if we have a saved destination and are set to use it.
		if (MainActivity.mPrefs.getPrefLastDestination() != null && MainActivity.resumeNavigation) {
			MainActivity.setDestination(MainActivity.mPrefs.getPrefLastDestination(), getActivity());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		viewCreated = false;
	}
}
