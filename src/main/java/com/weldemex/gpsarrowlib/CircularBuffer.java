package com.weldemex.gpsarrowlib;

/**
 * Keeps the last few azimuths and averages them. The mean is taken over the unit vectors of the
 * angles, so readings either side of north average near 0 rather than 180.
 */
public class CircularBuffer {
	private static final int SIZE = 10;
	private double[] mSin = new double[SIZE];
	private double[] mCos = new double[SIZE];
	private int mNext = 0;

	/**
	 * Stores an azimuth in radians (-π to π, as SensorManager.getOrientation gives it),
	 * overwriting the oldest one once the buffer is full.
	 */
	public void Write(double radians) {
		mSin[mNext] = Math.sin(radians);
		mCos[mNext] = Math.cos(radians);
		mNext = (mNext + 1) % SIZE;
	}

	/**
	 * Circular mean of the stored azimuths in degrees, 0 to under 360 (0 before any write). A
	 * float, as FragmentNavigation rounds it to an int angle.
	 */
	public float getAverageAzimuth() {
		double sin = 0, cos = 0;
		// Slots not yet written hold 0 for both and add nothing.
		for (int i = 0; i < SIZE; i++) {
			sin += mSin[i];
			cos += mCos[i];
		}
		return ((float) Math.toDegrees(Math.atan2(sin, cos)) + 360) % 360;
	}
}
