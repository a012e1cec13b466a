package com.weldemex.gpsarrowlib;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * This interface is used by SpriteBatcher to draw your sprites on screen. You
 * have to implement this interface in your extended class of GLSurfaceView.
 * Example of using this interface can be found in MyGLSurfaceView
 * class
 * 
 */
public interface Drawer {
	/**
	 * Implementations draw every sprite of one frame through the given spriteBatcher.
	 */
	public void onDrawFrame(GL10 gl, SpriteBatcher spriteBatcher);
}
