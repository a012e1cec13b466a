package com.weldemex.gpsarrowpro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.weldemex.gpsarrowlib.CategorySpinnerAdapter;
import com.weldemex.gpsarrowlib.Destination;
import com.weldemex.gpsarrowlib.GPS;
import com.weldemex.gpsarrowlib.MySharedPreferences;
import com.weldemex.gpsarrowlib.Storage;

import java.util.Collections;

/**
 * Subclass of Supported Map fragment. A SupportMapFragment is a fragment which displays a Google map with compatibility
 * for devices with older versions of Android.
 */
public class MyMapFragment extends SupportMapFragment implements GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerDragListener {

    /**
     * Stays null when setup finds no last known location, and is only assigned inside
     * setUpMapIfNeeded. onMyLocationChange relies on its catch block in that case.
     */
    private Marker myLocationMarker = null;
    private Location mLocation;
    private TypedArray markerIcons = null;
    private Tracker myTracker;
    public float DEFAULT_ZOOM = 12;
    public float DEFAULT_TILT = 30;

    /**
     * Static, and replaced with a new instance each time onActivityCreated runs.
     */
    public static MySharedPreferences mPrefs = null;

    /**
     * Null until getMap returns a map. getMapType, setMapType, isTrafficEnabled, setTrafficEnabled
     * and addMarker use it without a null check.
     */
    GoogleMap mMap;
    private UiSettings mMapSettings;

    // Adapter
    private CategorySpinnerAdapter mCategorySpinnerAdapter = null;


    /**
     * Is called when Activity is created (called by main activity). Initiates all properties
     */
    @Override
    @SuppressLint("Recycle")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Google Analytics
        myTracker = ((GPSarrowProApplication) getActivity().getApplication()).getTracker(GPSarrowProApplication.TrackerName.APP_TRACKER);

        // Define map fragment in MainActivity
        MainActivity.mMapFragment = (MyMapFragment) getFragmentManager().findFragmentById(R.id.map);

        // mPrefs and markerIcons must both be set before setUpMapIfNeeded. That method reads the
        // preload setting, and placeDestinationMarkers looks up icons from markerIcons.
        mPrefs = new MySharedPreferences(getActivity());

        // Read in marker icons array
        markerIcons = getResources().obtainTypedArray(R.array.marker_iconArray);

        // Setup this map
        setUpMapIfNeeded();
    }


    /**
     * Is called when the fragment resumes
     */
    @Override
    public void onResume() {
        super.onResume();

        // Retries setup in case the map was not available during onActivityCreated. The null check
        // inside makes repeated calls do nothing once mMap is set.
        setUpMapIfNeeded();
    }


    /**
     * Get a listener for when my location changes
     */
    @Override
    public void onMyLocationChange(Location location) {

        // Only the custom marker follows the location; the camera is never moved here.
        if (mMap != null) {
            try {

                //Location found, use it
                final LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                // Move marker to new position
                myLocationMarker.setPosition(mLatLng);

            } catch (Exception e) {
                // Failures are logged, not rethrown. This includes the case where myLocationMarker
                // was never created.
                Log.e("APP ERROR", "Could not move myLocationMarker: " + e.getMessage());
            }
        }
    }


    // Loads MAP config stored in settings
    public void enableMap() {

        if (mMap != null) {

            // Set map type from settings
            mMap.setMapType(mPrefs.getDefaultMapType());

            // Set traffic from settings
            mMap.setTrafficEnabled(mPrefs.getDefaultMapTraffic());

        }
    }


    // Disables MAP, maptype none, no traffic, stop loading tiles
    public void disableMap() {
        // Only the live map is changed, not the stored preferences, so a later enableMap restores
        // the saved map type and traffic setting. MAP_TYPE_NONE shows no base tiles.
        if (mMap != null) {

            // Hide info window of position marker
            if (myLocationMarker != null) {
                myLocationMarker.hideInfoWindow();
            }

            // Set MAP to none without traffic
            mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            mMap.setTrafficEnabled(false);
        }
    }


    /**
     * Sets up the map if it is possible to do so
     */
    private void setUpMapIfNeeded() {

        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {

            // getMap can return null. mMap then stays null, and the next call to this method tries
            // again.
            mMap = this.getMap();

            // Check if we were successful in obtaining the map.
            if (mMap != null) {

                //Get UI settings
                mMapSettings = mMap.getUiSettings();

                // Add myLocation to map, get ready to receive location changes
                mMap.setMyLocationEnabled(true);
                // The listener is registered before myLocationMarker exists, so callbacks can
                // arrive while the marker is still null.
                mMap.setOnMyLocationChangeListener(this);

                // Keep my location button enabled
                mMapSettings.setMyLocationButtonEnabled(true);

                // Listen for marker drag events
                mMap.setOnMarkerDragListener(this);


                // Check if maps has to be enabled
                if (mPrefs.isPrefPreloadMap()) {
                    // Load MAPS
                    enableMap();
                } else {
                    // Disable MAPS, stops loading tiles
                    disableMap();
                }

                // Place destinationMarkers on map
                placeDestinationMarkers();

                // Listener for simple map tap gestures
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    // Plain taps are consumed with no action; only a long press creates a
                    // destination.
                    @Override
                    public void onMapClick(LatLng point) {
                    }
                });

                // Listener for map long click gestures
                mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

                    @Override
                    public void onMapLongClick(LatLng point) {

                        //Save destination
                        myTracker.send(new HitBuilders.EventBuilder().setCategory("UI_action").setAction("Map_press").setLabel("Add_destination").build());

                        newDestination(point);
                    }
                });

                /**
                 * Define actions for InfoWindow Clicks
                 */
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        infoWindowClickHandler(marker);
                    }
                });


                // Start myLocationMarker on users last location
                if (GPS.mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                    // Network fix first; a cached GPS fix below replaces it when the device has
                    // GPS.
                    this.mLocation = GPS.mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                // Or got a GPS location, use that
                if (GPS.deviceHasGps) {
                    if (GPS.mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                        this.mLocation = GPS.mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    } else if (this.mLocation == null) {
                        return;
                    }
                }

                // No last known location available
                if (this.mLocation == null) {
                    // Without any fix, no location marker and no camera move are made.
                    return;
                }

                // Create a marker for current location
                myLocationMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(this.mLocation.getLatitude(), this.mLocation.getLongitude()))
                        .title(getString(R.string.maps_mylocation))
                        .snippet(getString(R.string.maps_infowindowmylocation))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_trans)));

                // Move camera
                final LatLng mLatLng = new LatLng(this.mLocation.getLatitude(), this.mLocation.getLongitude());

                // Bearing 0 keeps north up; the same zoom and tilt are used in addMarker.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(mLatLng).tilt(DEFAULT_TILT).zoom(DEFAULT_ZOOM).bearing(0).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }


    /**
     * Handler for info window click
     *
     * @param marker
     */
    private void infoWindowClickHandler(Marker marker) {

        // Save when clicking on current location
        if (marker.equals(myLocationMarker)) {

            //Save destination
            myTracker.send(new HitBuilders.EventBuilder().setCategory("UI_action").setAction("Map_press").setLabel("Save_current").build());

            // Use GPS coordinates when user has a GPS fix
            if (GPS.HasGPSLocation) {
                // Prefers the live fix in MainActivity.mGPS, because the marker only moves on
                // onMyLocationChange.
                newDestination(new LatLng(MainActivity.mGPS.latitude, MainActivity.mGPS.longitude));
            } else {
                newDestination(marker.getPosition());
            }
        } else {

            //Start navigation
            myTracker.send(new HitBuilders.EventBuilder().setCategory("UI_action").setAction("Map_press").setLabel("Set_destination").build());

            // Destinations are identified by marker title, which placeDestinationMarkers and
            // addMarker set to the destination name.
            MainActivity.setDestination(marker.getTitle(), this.getActivity());
        }
    }


    /**
     * Create popup to add new destination on the map
     *
     * @param point
     */
    @SuppressLint("Recycle")
    private void newDestination(final LatLng point) {

        // Show input box for new destination
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final View customLayout = View.inflate(getActivity().getBaseContext(), R.layout.save_popup, null);
        final EditText input = (EditText) customLayout.findViewById(R.id.editText_savepopup_input);
        final Spinner categorySpinner = (Spinner) customLayout.findViewById(R.id.spinner_savepopup);

        //Dialog title
        final TextView TitleTextview = (TextView) customLayout.findViewById(R.id.textView_savepopup_title);
        TitleTextview.setText(R.string.Save_new_Message);

        // Define adapter
        String[] categories = getResources().getStringArray(R.array.category_textArray);
        TypedArray categoryIcons = getResources().obtainTypedArray(R.array.category_small_iconArray);

        // Define category list and icons
        mCategorySpinnerAdapter = new CategorySpinnerAdapter(getActivity(), R.layout.category_spinner_item, categories, categoryIcons);
        categorySpinner.setAdapter(mCategorySpinnerAdapter);

        // Get last used category from preferences
        categorySpinner.setSelection(MainActivity.mPrefs.getprefLastSavedCategory());

        alert.setView(customLayout);

        //Listen for OK Click
        alert.setPositiveButton(R.string.Save_current_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Check for empty entry
                if (input.length() > 0) {

                    String name = input.getText().toString();
                    name = name.trim();

                    // Set favorites category
                    int category = categorySpinner.getSelectedItemPosition();
                    // getSelectedItemPosition returns -1 when nothing is selected. Both -1 and 0
                    // are stored as category 0.
                    if (category == 0 | category == -1) {
                        category = 0;
                    }

                    // Save Location, returns false on failure
                    if (Storage.Save(name, point.longitude, point.latitude, category, "", false) == false) {

                        Toast.makeText(MyMapFragment.this.getActivity(), MyMapFragment.this.getActivity().getString(R.string.NotSaved_err_save), Toast.LENGTH_SHORT).show();

                    } else {

                        // Update list
                        MainActivity.updateList();

                        // Store category for next time
                        MainActivity.mPrefs.setPrefLastSavedCategory(category);

                        // Add MyMarker on maps
                        int index = Collections.binarySearch(Storage.destinations, new Destination(name, "0", "0", ""));
                        // binarySearch compares by a Destination that carries only the name.
                        // Storage.destinations must be sorted in Destination's natural order. A
                        // negative result means no match, and then no marker is added.
                        if (index >= 0) {
                            addMarker(index);
                        }
                    }

                    // Hide keyboard
                    MainActivity.mKeyboard.hideKeyboard();

                } else {

                    // Hide keyboard
                    MainActivity.mKeyboard.hideKeyboard();
                }
            }
        });

        // Listen for Cancel Click
        alert.setNegativeButton(R.string.Save_current_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Hide keyboard
                MainActivity.mKeyboard.hideKeyboard();
            }
        });

        // Show dialog
        alert.show();

        // Start keyboard
        input.requestFocus();
        // Called after show() with focus already on the input, so the keyboard opens for the
        // dialog's text field.
        MainActivity.mKeyboard.showKeyboard();
    }

    /**
     * Places destinations stored in Storage class on maps
     */
    private void placeDestinationMarkers() {

        // Each marker is stored back into its Destination so deleteMarker can remove it later.
        for (int i = 0; i < Storage.destinations.size(); i++) {

            // Set marker icon (enumerate category from 1)
            int category = Storage.destinations.get(i).getCategory();
            // Category 0 uses the icon at index 1; every other category uses the icon at its own
            // index. For example, category 3 uses markerIcons[3].
            if (category == 0) {
                category = 1;
            }

            // Markers are draggable; onMarkerDragEnd writes the new position back to storage.
            Marker m = mMap.addMarker(new MarkerOptions()
                    .position(Storage.destinations.get(i).getLatLng())
                    .title(Storage.destinations.get(i).getName())
                    .snippet(getString(R.string.maps_infowindow))
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(markerIcons.getResourceId(category, -1))));

            // Store in Destination class
            Storage.destinations.get(i).setMarker(m);
        }
    }


    /**
     * Deletes a marker from the map
     *
     * @param index
     */
    void deleteMarker(int index) {

        // Remove from map
        Storage.destinations.get(index).getMarker().remove();
    }


    /**
     * Adds a marker to storage Class and in map
     *
     * @param index
     */
    void addMarker(int index) {

        // Set marker icon
        int category = Storage.destinations.get(index).getCategory();

        // Enumerate place of item 0 = first item of array
        if (category == 0) {
            // Same category-to-icon mapping as in placeDestinationMarkers.
            category = 1;
        }

        Marker m = mMap.addMarker(new MarkerOptions()
                .position(Storage.destinations.get(index).getLatLng())
                .title(Storage.destinations.get(index).getName())
                .snippet(getString(R.string.maps_infowindow))
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromResource(markerIcons.getResourceId(category, -1))));

        // Store in Destination class
        Storage.destinations.get(index).setMarker(m);

        // Show info
        m.showInfoWindow();

        // Move map to new added location
        CameraPosition cameraPosition = new CameraPosition.Builder().target(Storage.destinations.get(index).getLatLng()).tilt(DEFAULT_TILT).zoom(DEFAULT_ZOOM).bearing(0).build();
        // Centers the camera on the new marker, whose info window was just opened.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    /**
     * Returns map type of the map
     */
    int getMapType() {
        return mMap.getMapType();
    }

    /**
     * Sets map type of the map
     */
    void setMapType(int mapType) {

        // Saved to preferences so that enableMap applies it again on the next setup.
        mMap.setMapType(mapType);

        // Store - to Shared preferences
        mPrefs.setDefaultMapType(mapType);
    }

    /**
     * Returns traffic state of the map
     */
    boolean isTrafficEnabled() {
        return mMap.isTrafficEnabled();
    }


    /**
     * Sets traffic state of the map
     */
    void setTrafficEnabled(boolean b) {

        // Saved to preferences so that enableMap applies it again on the next setup.
        mMap.setTrafficEnabled(b);

        // Store - to Shared preferences
        mPrefs.setDefaultMapTraffic(b);
    }

    /* (non-Javadoc)
     * @see com.google.android.gms.maps.GoogleMap.OnMarkerDragListener#onMarkerDrag(com.google.android.gms.maps.model.Marker)
     */
    @Override
    public void onMarkerDrag(Marker arg0) {


    }

    /* (non-Javadoc)
     * @see com.google.android.gms.maps.GoogleMap.OnMarkerDragListener#onMarkerDragEnd(com.google.android.gms.maps.model.Marker)
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {

        // Find item in Storage class (use binary search)
        int index = Collections.binarySearch(Storage.destinations, new Destination(marker.getTitle(), "0", "0", ""));
        // Matched by marker title through binarySearch. If no name matches, the dragged position
        // is not written to storage.
        if (index >= 0) {

            // Update marker position
            Storage.destinations.get(index).setLatLng(marker.getPosition());

            // Write to storage, returns false on failure
            if (Storage.Update(index) == false) {

                //Inform user
                Toast.makeText(getActivity(), getActivity().getString(R.string.NotSaved_err_save), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.google.android.gms.maps.GoogleMap.OnMarkerDragListener#onMarkerDragStart(com.google.android.gms.maps.model.Marker)
     */
    @Override
    public void onMarkerDragStart(Marker arg0) {


    }


}
