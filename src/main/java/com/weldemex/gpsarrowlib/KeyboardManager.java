package com.weldemex.gpsarrowlib;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardManager {
	Context mContext = null;
	View activityRootView = null;
	InputMethodManager imm = null;
	private boolean state;
	private boolean listening;
	
	public KeyboardManager(Context context, View rootView) {
		mContext = context;
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		activityRootView = rootView;
	}
	
	/**
	 * The first call adds a layout listener. state changes only when a later layout pass runs it,
	 * so the value returned is the last one stored, false before any pass.
	 */
	private boolean getKeyboardState() {
		if (listening) return state;
		listening = true;
		//Check if keyboard is visible or not
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						// r will be populated with the coordinates of your view
						// that area still visible.
						activityRootView.getWindowVisibleDisplayFrame(r);

						int heightDiff = activityRootView.getRootView()
								.getHeight() - r.height();
						// A visible frame more than 100 px shorter than the root view counts as an
						// open soft keyboard.
						if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
							state = true;
						}else{
							state = false;
						}
							
					}
				});
		return state;
	}
		
	public void showKeyboard() {
		if (!getKeyboardState()) 
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public void hideKeyboard() {
		// toggleSoftInput flips visibility, so the same call hides the keyboard here.
		if (getKeyboardState())
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
}
