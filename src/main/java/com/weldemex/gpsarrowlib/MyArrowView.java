package com.weldemex.gpsarrowlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the compass image (no destination) or the arrow, rotated by the arrow angle, in the
 * square calculated by initArrow.
 */
public class MyArrowView extends View {
	private final static double SCALEFACTOR = 0.7;
	private final Rect screenImage = new Rect();
	private final Bitmap arrow, compass;
	private int arrowAngle = 0;
	private boolean CompassModeEnabled = true; //start with compass image

	public MyArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		arrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
		compass = BitmapFactory.decodeResource(getResources(), R.drawable.compass);
	}

	/**
	 * A square, centred in the fragment, with sides of 70% of the fragment width (also in a
	 * tall fragment, so it stays square).
	 */
	public void initArrow(Rect fragmentSize) {
		final int side = (int) (fragmentSize.width() * SCALEFACTOR);
		screenImage.set(fragmentSize.centerX() - side / 2, fragmentSize.centerY() - side / 2,
				fragmentSize.centerX() + side / 2, fragmentSize.centerY() + side / 2);
		invalidate();
	}

	// Sets the angle of the image in degrees and redraws
	public void updateArrow(int degrees) {
		arrowAngle = degrees;
		invalidate();
	}

	// Enable or disable the compass image instead of the arrow
	public void SetCompassModeEnabled(boolean enabled) {
		CompassModeEnabled = enabled;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.rotate(arrowAngle, screenImage.exactCenterX(), screenImage.exactCenterY());
		canvas.drawBitmap(CompassModeEnabled ? compass : arrow, null, screenImage, null);
		canvas.restore();
	}
}
