package com.weldemex.gpsarrowpro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weldemex.gpsarrowlib.CategorySpinnerAdapter;
import com.weldemex.gpsarrowlib.CoordinateConversion;
import com.weldemex.gpsarrowlib.Destination;
import com.weldemex.gpsarrowlib.GPS;
import com.weldemex.gpsarrowlib.Storage;

import java.util.Collections;

// Displays dynamically updated information about the current GPSposition
public class FragmentGPS_info extends Fragment {

	/**
	 * The views and this flag are static so the static update methods can run without an instance.
	 * Until the first onCreateView they are null, and the flag keeps the updates from touching
	 * them. Nothing shown resets the flag.
	 */
	private static boolean viewCreated = false;
	static RelativeLayout layout_GPSinfo_geo;
	static RelativeLayout layout_GPSinfo_utm;
	static LinearLayout layout_Accuracy;
	static TextView textView_GPSstatus;
	static TextView textView_GPSlatitude;
	static TextView textView_GPSlongitude;
	static TextView textView_GPSeasting;
	static TextView textView_GPSnorthing;
	static TextView textView_GPSzone;
	static TextView textView_location;
	static Button saveButton;

	/**
	 * Created only when the format is 3 (UTM). The format 3 branch of GPSupdate depends on it
	 * being set.
	 */
	private static CoordinateConversion mCoordinateConversion;
	private CategorySpinnerAdapter mCategorySpinnerAdapter = null;
	static TextView textView_GPSaccuracy;
	
	// Google Analytics tracker
	private Tracker myTracker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
        // Get tracker. 
        myTracker = ((GPSarrowProApplication) getActivity().getApplication()).getTracker(GPSarrowProApplication.TrackerName.APP_TRACKER);
        
		View view =  inflater.inflate(R.layout.fragment_gpsinfo, container, false);
		
		view.setBackgroundColor(Color.BLACK);  // Set background color
		
		// Associate UI variables with their resources
		textView_location = (TextView) view.findViewById(R.id.textView_CurrentLocation);
		textView_GPSstatus = (TextView) view.findViewById(R.id.text_GPSstatus_value);
		textView_GPSlatitude = (TextView) view.findViewById(R.id.text_GPSlatitude_value);
		textView_GPSlongitude = (TextView) view.findViewById(R.id.text_GPSlongitude_value);
		textView_GPSaccuracy = (TextView) view.findViewById(R.id.text_GPSaccuracy_value);
		textView_GPSeasting = (TextView) view.findViewById(R.id.text_GPSeasting_value);
		textView_GPSnorthing = (TextView) view.findViewById(R.id.text_GPSnorthing_value);
		textView_GPSzone = (TextView) view.findViewById(R.id.text_GPSzone_value);
		layout_Accuracy = (LinearLayout) view.findViewById(R.id.linearLayout_accuracy);
		
		// Hide the accuracy field until a value is available
		layout_Accuracy.setVisibility(View.GONE);
		
		layout_GPSinfo_geo = (RelativeLayout) view.findViewById(R.id.layout_gpsinfo_geo);
		layout_GPSinfo_utm = (RelativeLayout) view.findViewById(R.id.layout_gpsinfo_utm);
		// Format 3 shows the UTM layout. Formats 0 to 2 show the latitude/longitude layout.
		if(MainActivity.mPrefs.getPrefFormats()==3)
		{
			layout_GPSinfo_geo.setVisibility(View.GONE);
			mCoordinateConversion = new CoordinateConversion();
		}
		else{
			layout_GPSinfo_utm.setVisibility(View.GONE);
		}
		

		// Starts disabled. Only status 2 (fixed) enables it.
		saveButton = (Button) view.findViewById(R.id.saveButton);

		// Disable it if there is no fix yet
		saveButton.setEnabled(false);

		saveButton.setOnClickListener(new Button.OnClickListener() {					
		@SuppressLint("Recycle")
		public void onClick(View v) {
				
				// Send a Google Analytics event
				myTracker.send(new HitBuilders.EventBuilder()
				    .setCategory("UI_action")
				    .setAction("Button_press")
				    .setLabel("Save_current")
				    .build());
				
				// Save location if the GPS device is ready
				if(GPS.HasGPSLocation){				
					// Checked again on click, and a toast explains when there is no fix.
					showDialogSaveLocation();
				}
			else {
					Toast.makeText(getActivity(),
							R.string.Save_current_NotSavedNoFix,
					Toast.LENGTH_LONG).show();
					}
				}
		});	
		
		// Indicate that the view has been created
		viewCreated=true;
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Set before the status, which says 'last known location' while waiting for a fix
		textView_location.setText(R.string.Current_location);
		
		// Initialize the GPS status
		if(GPS.deviceHasGpsEnabled)
			GPSstatusUpdate(1);
		else
			GPSstatusUpdate(0);
		
		// Update the UTM layout
		if(MainActivity.mPrefs.getPrefFormats()==3)
		{
			layout_GPSinfo_geo.setVisibility(View.GONE);
			layout_GPSinfo_utm.setVisibility(View.VISIBLE);
			// The format may have changed while paused, so the layouts and converter are reset
			// here.
			mCoordinateConversion = new CoordinateConversion();
		}
		else{
			layout_GPSinfo_utm.setVisibility(View.GONE);
			layout_GPSinfo_geo.setVisibility(View.VISIBLE);
		}
		
	}
	
	// Update the information on the fragment view
	static void GPSupdate(){
		 if(viewCreated)
			{	
			//Update the latitude and longitude
			if (MainActivity.mPrefs.getPrefFormats()==0){
				// For example, 52.5 is shown as 52.5° here, 52:30 in the minutes format and
				// 52:30:0 in the seconds format. The separators may follow the device locale.
				textView_GPSlatitude.setText(Location.convert(MainActivity.mGPS.latitude,Location.FORMAT_DEGREES)+"\u00B0");
				textView_GPSlongitude.setText(Location.convert(MainActivity.mGPS.longitude,Location.FORMAT_DEGREES)+"\u00B0");
				}
			else if (MainActivity.mPrefs.getPrefFormats()==1){
				textView_GPSlatitude.setText(Location.convert(MainActivity.mGPS.latitude,Location.FORMAT_MINUTES));
				textView_GPSlongitude.setText(Location.convert(MainActivity.mGPS.longitude,Location.FORMAT_MINUTES));
				}
			else if (MainActivity.mPrefs.getPrefFormats()==2){
				textView_GPSlatitude.setText(Location.convert(MainActivity.mGPS.latitude, Location.FORMAT_SECONDS));
				textView_GPSlongitude.setText(Location.convert(MainActivity.mGPS.longitude,Location.FORMAT_SECONDS));
				}
			else if (MainActivity.mPrefs.getPrefFormats()==3){
				// The code reads UTM[0] and UTM[1] as the zone, UTM[2] as easting and UTM[3] as
				// northing.
				String[] UTM = mCoordinateConversion.latLon2UTM(MainActivity.mGPS.latitude,MainActivity.mGPS.longitude);
				textView_GPSeasting.setText(UTM[2]);
				textView_GPSnorthing.setText(UTM[3]);	
				textView_GPSzone.setText(UTM[0]+" "+UTM[1]);
				}
			
			// Update the accuracy
			if (MainActivity.mPrefs.getPrefUnits()==0){
				//m
				textView_GPSaccuracy.setText(String.valueOf(MainActivity.mGPS.accuracy)+" m");
				}
			else if (MainActivity.mPrefs.getPrefUnits()==1){
				textView_GPSaccuracy.setText(String.valueOf(MainActivity.mGPS.accuracy)+" yd");
				}
			else if (MainActivity.mPrefs.getPrefUnits()==2){
				textView_GPSaccuracy.setText(String.valueOf(MainActivity.mGPS.accuracy)+" yd");
				}			
		
			}
		 }
	
	// Update the GPS status
	static void GPSstatusUpdate(int status){
		if(viewCreated)
		{
			// 0 = disabled, 1 = waiting, 2 = fixed. Any other value changes nothing.
			switch(status){

			case 0:
				// Disabled. 
				textView_GPSstatus.setText(R.string.GPSstatus_disabled);
				textView_GPSstatus.setTextColor(Color.RED);
				saveButton.setEnabled(false);
				
				// Hide accuracy field
				layout_Accuracy.setVisibility(View.GONE);
				
				// Clear old values
				textView_GPSlatitude.setText("");
				textView_GPSlongitude.setText("");
				textView_GPSeasting.setText("");
				textView_GPSnorthing.setText("");
				textView_GPSzone.setText("");
				textView_GPSaccuracy.setText("");
				
				break;
				
			case 1:
				// Waiting. 
				textView_GPSstatus.setText(R.string.GPSstatus_waiting);
				textView_GPSstatus.setTextColor(Color.YELLOW);					
				
				saveButton.setEnabled(false);
				// The label changes because the coordinates shown are kept from before the fix was
				// lost.
				textView_location.setText(R.string.Last_known_location);
				
				// Clear old value
				textView_GPSaccuracy.setText("");
				
				// Hide the accuracy field until an updated value is available
				layout_Accuracy.setVisibility(View.GONE);
				
				break;
	
			case 2:
				// Fixed.
				// Show the current status...
				textView_GPSstatus.setText(R.string.GPSstatus_fixed);					
				textView_GPSstatus.setTextColor(Color.GREEN);					
					
				// ...And enable the button
				saveButton.setEnabled(true);
				
				// Show the accuracy field
				layout_Accuracy.setVisibility(View.VISIBLE);
				
				// New values have been loaded. 
				textView_location.setText(R.string.Current_location);
						
				break;						
			}			
		}


	}
		
	@SuppressLint("Recycle")
	private void showDialogSaveLocation() {
	
		// Prepare the location alert view. 
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	    View customLayout = View.inflate(getActivity().getBaseContext(),
                R.layout.save_popup, null);

	    final EditText input = (EditText) customLayout.findViewById(R.id.editText_savepopup_input); 
	    final Spinner categorySpinner = (Spinner) customLayout.findViewById(R.id.spinner_savepopup);
	    
	    // Load resources
        String [] categories = getResources().getStringArray(R.array.category_textArray); // Restore temp list from resources
        TypedArray iconArray = getResources().obtainTypedArray(R.array.category_small_iconArray); // Retrieves and obtains category icons from the App resources
        
        mCategorySpinnerAdapter = new CategorySpinnerAdapter(getActivity(), R.layout.category_spinner_item, categories, iconArray);
        // The spinner opens on the category saved last time.
        categorySpinner.setAdapter(mCategorySpinnerAdapter);
        
        // Select the last one that was used.
        categorySpinner.setSelection(MainActivity.mPrefs.getprefLastSavedCategory()); 
        

		//Define a new builder and use the popup
		alert.setView(customLayout);
		alert.setPositiveButton(R.string.Save_current_OK,
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
				{
				// Empty input saves nothing and only hides the keyboard. A name of only spaces
				// passes this check and is trimmed to an empty string before Save.
				if (input.length()>0) {				
					// Set desired name.
					String saveName = input.getText().toString();
					saveName = saveName.trim();
					
					// Get selected category
					int category = categorySpinner.getSelectedItemPosition();
					// -1 is the spinner's "no selection" position and is treated like category 0.
					if(category==0||category==-1)  // Category "none selected".
					{
						category=0; // Uncategorized
					}
					
					// Try to save...
					if(!Storage.Save(saveName,MainActivity.mGPS.longitude,MainActivity.mGPS.latitude,category,"",false))
					{
					// Save did not succeed.
					Toast.makeText(getActivity(),
					getActivity().getString(R.string.NotSaved_err_save),
					Toast.LENGTH_SHORT).show();
					}
					else {
						// On success the list is refreshed before the binary search below, so the
						// search sees the new entry.
						Toast.makeText(getActivity(),
								getString(R.string.Save_current_Saved)+": "+saveName,
								Toast.LENGTH_SHORT).show();
						
						// Update the list of locations
						MainActivity.updateList();
						
						// Remember the category that was last used. 
						MainActivity.mPrefs.setPrefLastSavedCategory(category);
						
                        // The index comes from the refreshed, sorted list. No marker is added if
                        // the name is not found or the map fragment does not exist yet.
                        int destinationIndex = Collections.binarySearch(Storage.destinations, new Destination(saveName,"0","0",""));                    
                        // Index valid?
                        if (destinationIndex>=0&&MainActivity.mMapFragment!=null){                            
                            // Add a marker to the map
                            MainActivity.mMapFragment.addMarker(destinationIndex);
                        }
					}
				
					//Close keyboard
					MainActivity.mKeyboard.hideKeyboard();					
				}
				else 
				{	//close the keyboard
				// Hides the keyboard that was shown when the dialog opened.
				MainActivity.mKeyboard.hideKeyboard();
				}
			}
		});

			// Cancel only hides the keyboard; nothing is saved.
			alert.setNegativeButton(R.string.Save_current_Cancel,
			new DialogInterface.OnClickListener() {
				// 'Cancel' the dialog
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					MainActivity.mKeyboard.hideKeyboard();
				}
			});

			//run the alert
			alert.show();
						
			// Request focus
			input.requestFocus();
			// Show the keyboard
			MainActivity.mKeyboard.showKeyboard();
  }   
}
