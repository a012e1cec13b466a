/*
 * Shows a full-screen Street View panorama at a coordinate passed in the starting intent as a
 * double array under the key_showLatLng extra. The panorama view is built in code from options,
 * set as the content view, and then each activity lifecycle callback (create, resume, pause,
 * destroy, save state) is forwarded to it. Panorama clicks are just logged.
 */
package com.weldemex.gpsarrowpro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/**
 * Streetview panorama view object displayed inside the activity layout.
 */
public class MyStreetViewActivity extends FragmentActivity implements StreetViewPanorama.OnStreetViewPanoramaClickListener {

    private StreetViewPanoramaView svpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get intent data
        Intent mIntent = getIntent();

        // Coordinate
        double[] mPoint = mIntent.getDoubleArrayExtra(getResources().getString(R.string.key_showLatLng));

        //Initiate Panoramaview
        StreetViewPanoramaOptions options = new StreetViewPanoramaOptions();

        // Set starting position to the given coordinate
        if (mPoint != null) {

            //Location found, use it
            final LatLng mLatLng = new LatLng(mPoint[0], mPoint[1]);
            // Element 0 is read as latitude and element 1 as longitude; without the extra, no
            // start position is set in the options.
            options.position(mLatLng);
        }

        // Move to Panorama and display view
        svpView = new StreetViewPanoramaView(this, options);

        // Hide title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Show view
        setContentView(svpView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The view gets the same saved state bundle the activity received, and its panorama is
        // fetched only after this call.
        svpView.onCreate(savedInstanceState);

        // Listen for a click inside the panorama
        svpView.getStreetViewPanorama().setOnStreetViewPanoramaClickListener(this);

    }

    @Override
    public void onStreetViewPanoramaClick(StreetViewPanoramaOrientation arg0) {

        Log.d("!!!", "Click");
    }

    @Override
    protected void onResume() {

        svpView.onResume();

        super.onResume();
    }

    @Override
    protected void onPause() {

        svpView.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        svpView.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The view writes its own state into the same bundle that onCreate later hands back to it.
        svpView.onSaveInstanceState(outState);
    }


}
