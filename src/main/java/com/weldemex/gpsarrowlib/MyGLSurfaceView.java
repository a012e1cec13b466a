package com.weldemex.gpsarrowlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * This class extends the GLSurfaceView and does the sprite drawing through a
 * SpriteBatcher. It draws either the arrow or the compass sprite, rotated by
 * the arrow angle, in the area calculated by "calcImageOnScreen".
 * 
 */

public class MyGLSurfaceView extends GLSurfaceView implements Drawer {
	private int arrowAngle = 0;
	Rect imageSize;
	/**
	 * Static, so every instance shares one target rectangle and the last calcImageOnScreen call
	 * wins.
	 */
	static Rect screenImage;
	int imageWidth, imageHeight;
	private boolean CompassModeEnabled = true;//start with compass image
	private final static double SCALEFACTOR = 0.7;

	public MyGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenImage = new Rect();
		int[] Sprites = { R.drawable.arrow, R.drawable.compass };// put all
																	// sprites
																	// to load
																	// in
																	// memory
		setRenderer(new SpriteBatcher(getResources(), Sprites, this));
		// The arrow bitmap's bounds serve as the source rectangle for both sprites, so the compass
		// drawable is expected to have the same size.
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrow);
		imageSize = new Rect(0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight());
	}

	/**
	 * Sets the angle of an arrow
	 */
	public void SetArrowAngle(int angle) {
		arrowAngle = angle;
	}

	/**
	 * Enable or disable Compass Icon instead of arrow
	 */
	public void SetCompassModeEnabled(boolean enabled) {
		CompassModeEnabled = enabled;
	}
	
	/**
	 * Main method for drawing that is called automatically and many times per second
	 */
	@Override
	public void onDrawFrame(GL10 gl, SpriteBatcher spriteBatcher) {

		// Both sprites rotate by arrowAngle; the flag only picks which texture is drawn.
		if (CompassModeEnabled == false)
			spriteBatcher.draw(gl, R.drawable.arrow, imageSize, screenImage,
					arrowAngle);
		else
			spriteBatcher.draw(gl, R.drawable.compass, imageSize, screenImage,
					arrowAngle);
	}

	/**
	 * Calculate size and space for the sprite: a square, centered in the
	 * fragment, with sides of 70% of the fragment width.
	 */
	public void calcImageOnScreen(Rect fragmentSize) {

		final int newWidth = (int) (fragmentSize.width() * SCALEFACTOR);
		// The height is taken from the width too, so the sprite stays square even in a tall
		// fragment.
		final int newheight = (int) (fragmentSize.width() * SCALEFACTOR);

		// Example: a 400x600 fragment gives side 280 and rect (60,160,340,440). A side of 287
		// (width 410) is drawn 286 wide because 287 / 2 truncates to 143.
		screenImage.set(fragmentSize.centerX() - newWidth / 2,
				fragmentSize.centerY() - newheight / 2, fragmentSize.centerX()
						+ newWidth / 2, fragmentSize.centerY() + newheight / 2);
	}
}
