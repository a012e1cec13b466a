package com.weldemex.gpsarrowpro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class FragmentPicker extends Fragment {

	// Map type values
	private static final int MAP_TYPE_NORMAL = 1; 
	/**
	 * These numbers match the GoogleMap.MAP_TYPE_* values that get/setMapType use.
	 */
	private static final int MAP_TYPE_SATELLITE = 2;
	private static final int MAP_TYPE_TERRAIN = 3;
	private static final int MAP_TYPE_HYBRID = 4;
	private Tracker myTracker;
	private View view; // the single card view that appears in this Fragment

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Only use options menu if maps are ready
		if (MainActivity.GooglePlayServicesAvailable && MainActivity.GoogleMapsAvailable) {
			setHasOptionsMenu(true);
		}

		// Google Analytics tracker
		GPSarrowProApplication application = (GPSarrowProApplication) getActivity().getApplication();
		myTracker = application.getTracker(GPSarrowProApplication.TrackerName.APP_TRACKER);
	}
	
	//Create the fragment layout depending on available services
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (MainActivity.GooglePlayServicesAvailable && MainActivity.GoogleMapsAvailable) {	
			// Services are checked before Maps, so when both are missing the Play Services screen
			// is shown. The view field must be set before the setUp methods, which search it for
			// their button.
			view = inflater.inflate(R.layout.google_maps, container, false);
		}
		else if (!MainActivity.GooglePlayServicesAvailable) {
			view = inflater.inflate(R.layout.missing_services, container, false);
			setUpGetPlayServices();
		}
		else if (!MainActivity.GoogleMapsAvailable) {
			view = inflater.inflate(R.layout.missing_maps, container, false);
			setUpGetMaps();
		}

		return view;
	}

	//Listener for the 'Get Google Maps' button
	private void setUpGetMaps() {
		Button button = (Button) view.findViewById(R.id.button_getmaps);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Track the button press
				myTracker.send(new HitBuilders.EventBuilder()
				.setCategory("UI_action")
				.setAction("Button_press")
				.setLabel("Get_Maps")
				.build());
				
				//Redirect to Google Play
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.google.android.apps.maps"));
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				getActivity().finish(); // close the activity
			}
		});

	}

	//Listener for the 'Get Google Play Services' button
	private void setUpGetPlayServices() {
		Button button = (Button) view.findViewById(R.id.button_getplay);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//Track the button press
				myTracker.send(new HitBuilders.EventBuilder()
				.setCategory("UI_action")
				.setAction("Button_press")
				.setLabel("Get_PlayServices")
				.build());
			
				//Show the dialog to get Play Services
				int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1;
				int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
				Dialog googleDialog = GooglePlayServicesUtil.getErrorDialog(
						resultCode, getActivity(), REQUEST_CODE_RECOVER_PLAY_SERVICES);
				// No dialog comes for an error that the user can't recover from, or for none.
				if (googleDialog != null) googleDialog.show();
			}
		});

	}

	//Builds the small popup window where maps options can be changed
	private void buildMapOptionsPopup() {
		View mMenuLayout = View.inflate(getActivity().getBaseContext(), R.layout.maps_options_popup, null);
		final PopupWindow mPopup = new PopupWindow(mMenuLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuLayout.setPadding(0, 0, 20, 0);
		mPopup.setFocusable(true);
		mPopup.setOutsideTouchable(true);
		// A background drawable is needed for outside touches to dismiss the popup on older
		// Android versions.
		mPopup.setBackgroundDrawable(new ColorDrawable());
		// The offsets are in pixels, relative to the options menu button.
		mPopup.showAsDropDown(getActivity().findViewById(R.id.maps_options),-40, 5); //open relative to this menu button item

		//Find checked and checkbox objects.
		final CheckBox mCheckBox = (CheckBox) mPopup.getContentView().findViewById(R.id.checkBox_maps_traffic);
		final RadioGroup mRadioGroup = (RadioGroup) mPopup.getContentView().findViewById(R.id.RadioGroup_maps);

		// The current state is set before the listeners are attached, so it does not trigger a
		// traffic or map type change or dismiss the popup.
		mCheckBox.setChecked(MainActivity.mMapFragment.isTrafficEnabled()); //Show current traffic state

		//Set correct style menu as checked
		switch(MainActivity.mMapFragment.getMapType()) {
		case MAP_TYPE_NORMAL: mRadioGroup.check(R.id.RadioButton_maps_normal);
		break;
		case MAP_TYPE_SATELLITE: mRadioGroup.check(R.id.RadioButton_maps_satellite);
		break;
		case MAP_TYPE_TERRAIN: mRadioGroup.check(R.id.RadioButton_maps_terrain);
		break;
		case MAP_TYPE_HYBRID: mRadioGroup.check(R.id.RadioButton_maps_hybrid);
		break;
		// Unknown map types show Normal as selected.
		default: mRadioGroup.check(R.id.RadioButton_maps_normal);
		break;
		}

		//Handle if we check or uncheck the traffic button
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				MainActivity.mMapFragment.setTrafficEnabled(isChecked);
				// The popup closes after each change, so it allows one change per opening.
				mPopup.dismiss();
				
				//Track if traffic is enabled or not
				myTracker.send(new HitBuilders.EventBuilder()
				.setCategory("UI_action")
				.setAction("Button_press")
				.setLabel("Traffic = " + String.valueOf(isChecked))
				.build());
			}
		});

		//Handle when we click a different map type
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.RadioButton_maps_normal: MainActivity.mMapFragment.setMapType(MAP_TYPE_NORMAL);
				break;
				case R.id.RadioButton_maps_hybrid: MainActivity.mMapFragment.setMapType(MAP_TYPE_HYBRID);
				break;
				case R.id.RadioButton_maps_satellite: MainActivity.mMapFragment.setMapType(MAP_TYPE_SATELLITE);
				break;
				case R.id.RadioButton_maps_terrain: MainActivity.mMapFragment.setMapType(MAP_TYPE_TERRAIN);
				break;
				default: MainActivity.mMapFragment.setMapType(MAP_TYPE_NORMAL);
				break;
				}
				mPopup.dismiss();
				
				//Track which style map we choose
				myTracker.send(new HitBuilders.EventBuilder()
				.setCategory("UI_action")
				.setAction("Button_press")
				.setLabel("Map type = " + String.valueOf(MainActivity.mMapFragment.getMapType()))
				.build());
			}
		});

	}

	//Displays menu bar buttons when fragment opens
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.maps_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);

		//Hide menu item if there is nothing to show
		if (MainActivity.mMapFragment == null)
			menu.findItem(R.id.maps_options).setVisible(false).setEnabled(false);
	}

	//Define what the menu buttons do when pressed
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		//Bring up options
		case R.id.maps_options:

			//Track the button press
			myTracker.send(new HitBuilders.EventBuilder()
			.setCategory("UI_action")
			.setAction("Button_press")
			.setLabel("Options_Maps")
			.build());
			
			buildMapOptionsPopup();
			break;

			//Enable/disable swiping
		case R.id.maps_lock:

			//Track the button press
			myTracker.send(new HitBuilders.EventBuilder()
			.setCategory("UI_action")
			.setAction("Button_press")
			.setLabel("Lock_Maps")
			.build());
			
			// The icon shows the new state: lock when swiping is now disabled.
			if (MainActivity.mViewPager.getPagingEnabled()) {
				item.setIcon(R.drawable.lock_icon);
				MainActivity.mViewPager.setPagingEnabled(false);
			} else {
				item.setIcon(R.drawable.unlock_icon);
				MainActivity.mViewPager.setPagingEnabled(true);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
