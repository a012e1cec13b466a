package com.weldemex.gpsarrowlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the GPS provider: position, accuracy, speed and bearing in the chosen units, the distance
 * and bearing to the destination, and the distance text of every saved destination. Status codes
 * for the listeners: 0 disabled, 1 waiting, 2 fixed.
 */
public class GPS {
	public static LocationManager mLocationManager;
	public static boolean deviceHasGps = false;
	public static boolean deviceHasGpsEnabled = false;
	public static boolean HasGPSLocation = false;
	public static Location destination;

	public boolean hasDestination = false;
	public double latitude, longitude;
	public float accuracy;		// m, or yd for imperial and nautical units
	public float speed;			// km/h, mph or knots
	public float bearing, bearingTo;	// degrees 0..360
	public boolean hasBearing = false;
	public String distance = "---";	// distance to the destination with its unit

	// Per unit setting (0 metric, 1 imperial, 2 nautical): the large unit in metres and its names
	private static final float[] LARGE_UNIT_METRES = { 1000f, 1609.344f, 1852f };
	private static final String[] LARGE_UNIT = { " km", " mi", " nmi" };
	private static final String[] SMALL_UNIT = { " m", " yd", " yd" };

	private Context context;
	private MySharedPreferences mPrefs;
	private GpsDataListener mDataListener = null;
	private GpsSwitchListener mSwitchListener = null;
	private boolean receiverRegistered = false;

	// A fix counts as lost when no new one comes within this time (updates are asked every second)
	private static final long FIX_TIMEOUT = 10000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFixLost = new Runnable() {
		@Override
		public void run() {
			if (!HasGPSLocation)
				return;	// the provider was switched off, which told its own status
			HasGPSLocation = false;
			dataStatus(1);
			if (mDataListener != null)
				mDataListener.onGpsLocationChanged(false);
		}
	};

	/**
	 * watchProvider: true registers the provider switch receiver at once, as toggleReceiver(true).
	 */
	public GPS(Context context, boolean watchProvider) {
		this.context = context;
		mPrefs = new MySharedPreferences(context);
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		deviceHasGps = mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
		deviceHasGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		destination = new Location(LocationManager.GPS_PROVIDER);
		toggleReceiver(watchProvider);
	}

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			int units = mPrefs.getPrefUnits();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			accuracy = Math.round(toSmallUnit(location.getAccuracy(), units));
			// m/s times 3600 is the distance of an hour: km/h, mph or knots, one decimal
			speed = Math.round(toLargeUnit(location.getSpeed() * 3600, units) * 10) / 10f;
			hasBearing = location.hasBearing();
			bearing = location.getBearing();
			HasGPSLocation = true;
			dataStatus(2);
			awaitNextFix();

			if (hasDestination) {
				distance = distanceText(location.distanceTo(destination), units);
				bearingTo = (location.bearingTo(destination) + 360) % 360;
			}
			float[] results = new float[1];
			for (Destination d : Storage.destinations) {
				Location.distanceBetween(latitude, longitude, d.getLatLng().latitude, d.getLatLng().longitude, results);
				d.setDistance(distanceText(results[0], units));
			}
			if (mDataListener != null) {
				mDataListener.onAllDistancesSet();
				mDataListener.onGpsLocationChanged(true);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			deviceHasGpsEnabled = false;
			HasGPSLocation = false;
			dataStatus(0);
		}

		@Override
		public void onProviderEnabled(String provider) {
			deviceHasGpsEnabled = true;
			dataStatus(1);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	// The action comes for every provider, so only a change of the GPS provider is told
	private final BroadcastReceiver mProviderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (enabled == deviceHasGpsEnabled)
				return;
			deviceHasGpsEnabled = enabled;
			if (!enabled)
				HasGPSLocation = false;
			if (mSwitchListener != null)
				mSwitchListener.onGpsStatusChanged(enabled ? 1 : 0);
		}
	};

	private void dataStatus(int status) {
		if (mDataListener != null)
			mDataListener.onGpsStatusChanged(status);
	}

	// Metres to m (metric) or yd (imperial and nautical)
	private static float toSmallUnit(float metres, int units) {
		return units == 0 ? metres : metres / 0.9144f;
	}

	// Metres to km, mi or nmi
	private static float toLargeUnit(float metres, int units) {
		return metres / LARGE_UNIT_METRES[units];
	}

	// Below one km, mi or nmi: whole m or yd; from there on the large unit with two decimals
	private static String distanceText(float metres, int units) {
		if (toLargeUnit(metres, units) < 1)
			return Math.round(toSmallUnit(metres, units)) + SMALL_UNIT[units];
		return String.format(Locale.US, "%.2f", toLargeUnit(metres, units)) + LARGE_UNIT[units];
	}

	public void GPSenable() {
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
		deviceHasGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		dataStatus(deviceHasGpsEnabled ? 1 : 0);
		if (HasGPSLocation)
			awaitNextFix();
	}

	// (Re)starts the wait after which the fix held counts as lost
	private void awaitNextFix() {
		mHandler.removeCallbacks(mFixLost);
		mHandler.postDelayed(mFixLost, FIX_TIMEOUT);
	}

	public void GPSdisable() {
		mLocationManager.removeUpdates(mLocationListener);
		mHandler.removeCallbacks(mFixLost);
	}

	// Registers or unregisters the receiver of GPS provider switches
	public void toggleReceiver(boolean enable) {
		if (enable == receiverRegistered)
			return;
		receiverRegistered = enable;
		if (enable)
			context.registerReceiver(mProviderReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
		else
			context.unregisterReceiver(mProviderReceiver);
	}

	public void setGpsDataListener(GpsDataListener listener) {
		mDataListener = listener;
	}

	public void setGpsSwitchListener(GpsSwitchListener listener) {
		mSwitchListener = listener;
	}

	public static String getDate(long milliSeconds, String dateFormat) {
		return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date(milliSeconds));
	}
}
