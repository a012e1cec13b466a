package com.weldemex.gpsarrowlib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * <h1>Compass class</h1>
 * <p>
 * This class is used to get readings of magnetic and accelerometer data to
 * calculate azimuth (or compass position)
 * </p>
 * 
 * 
 */
public class Compass implements SensorEventListener {
	private SensorManager mSensorManager;
	private Sensor mAccelero;
	private Sensor mMagneto;
	/**
	 * Static, so all Compass instances write into and average the same buffer.
	 */
	public static CircularBuffer mCircularBuffer = new CircularBuffer();

	/** Angle of azimuth in the compass navigation */
	private double mAzimuth = 0;

	/** Angle of pitch in the compass navigation */
	private double mPitch;
	/**
	 * Latest reading of each sensor; every event overwrites one array and reuses the other's last
	 * value.
	 */
	private float[] mGravs = new float[3];
	private float[] mGeoMags = new float[3];
	private float[] mOrientation = new float[3];
	private float[] mRotationM = new float[9];
	private float[] mRemapedRotationM = new float[9];
	private boolean mFailed;
	public boolean CompassAvailable = false;
	private CompassDataListener mListener = null;

	/**
	 * Create a compass (sensory) instance
	 * 
	 * @param context
	 *            - started activity
	 */
	public Compass(Context context) {
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * This method check if a compass sensor is actually present and accessible
	 * 
	 * @return true if it is present or false otherwise
	 */
	public boolean CompassInit() {
		if ((mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null)
				|| (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)) {
			CompassAvailable = false;
			return false;
		} else {
			this.mMagneto = mSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			this.mAccelero = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			CompassAvailable = true;
			return true;
		}
	}

	/**
	 * Calculates an angle depending on sensors readings. This method is part of
	 * an implementation of SensorEventListener interface.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		// Check which sensor type has changed.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Only the first three values are kept.
			System.arraycopy(event.values, 0, mGravs, 0, 3);
			break;

		case Sensor.TYPE_MAGNETIC_FIELD:
			System.arraycopy(event.values, 0, mGeoMags, 0, 3);
			break;

		default:
			// Any other sensor type returns before the matrix is recomputed.
			return;
		}
		// Get the rotation matrix.
		boolean success = SensorManager.getRotationMatrix(mRotationM, null,
				mGravs, mGeoMags);

		// If it was possible to calculate the rotation matrix.
		if (success) {
			// Orientation values are radians, with azimuth from -π to π.
			SensorManager.getOrientation(mRotationM, mOrientation); // Calculate
																		// the
																		// current
																		// orientation.
			onSensorSuccess();/* ... and notify */
		} else {
			// On failure mOrientation and the buffer stay unchanged and no update is sent.
			onSensorFailure();/* ... or notify */
		}
	}

	/**
	 * This method is an another part of the implementation of the
	 * SensorEventListener interface. It listen to the compass' accuracy.
	 * Overwrite if you are interested.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Stores the angle of azimuth and the pitch and passes the averaged
	 * azimuth to the CompassDataListener
	 */
	void onSensorSuccess() {
		if (mFailed) // if previously there was an error...
			mFailed = false; // reset it.

		mPitch = mOrientation[1];

		// -0.6 rad is about -34°. Past that tilt the phone is held toward upright, and remapping X
		// and Z keeps azimuth following where the back of the device points.
		if (mPitch < -0.6) {
			SensorManager.remapCoordinateSystem(mRotationM,
					SensorManager.AXIS_X, SensorManager.AXIS_Z,
					mRemapedRotationM);
			
			// Calculate the orientation using the remapped matrix.
			SensorManager.getOrientation(mRemapedRotationM, mOrientation);

		}
		// Holds the remapped azimuth whenever the tilt branch ran.
		mAzimuth = mOrientation[0];// azimuth is the first element
												// of the mOrientation array.
		
		mCircularBuffer.Write(mAzimuth);
		
		// The averaged value is sent rather than the raw one, which damps sensor jitter.
		final double AverageAzimuth = mCircularBuffer.getAverageAzimuth();
		if (mListener != null)
			mListener.onCompassDataChanged(AverageAzimuth);
	}

	/**
	 * Sets the listener receiving the averaged azimuth (degrees), or null for none.
	 */
	public void setCompassDataListener(CompassDataListener listener) {
		mListener = listener;
	}

	/**
	 * Marks that the rotation matrix could not be calculated.
	 */
	void onSensorFailure() {
		if (!mFailed) {
			mFailed = true;
		}
	}

	/**
	 * Registers this class as an Event Listener to both sensors with the type
	 * SensorManager.SENSOR_DELAY_UI. You must set this in the onResume() method
	 * of your activity.
	 */
	public void CompassEnable() {
		// Does nothing until CompassInit has returned true.
		if (CompassAvailable) {
			mSensorManager.registerListener(this, mMagneto,
					SensorManager.SENSOR_DELAY_UI);
			// Both sensors must deliver, since every matrix uses the last reading of each.
			mSensorManager.registerListener(this, mAccelero,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Unregisters this class as an Event Listener from both sensors. You must
	 * set this in the onPause() method of your activity.
	 */
	public void CompassDisable() {
		// unregisterListener(this) drops both registrations at once.
		if (CompassAvailable)
			mSensorManager.unregisterListener(this);
	}
}
