/*
 * A ViewPager whose touch handling can be switched off. While the flag is false, both the
 * intercept and touch callbacks answer false before ViewPager sees the event, so drags never turn
 * pages; setCurrentItem is not overridden and still moves pages.
 */
package com.weldemex.gpsarrowlib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off (the map tab's lock).
 */
public class NonSwipeableViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The && short-circuits, so with paging off super.onTouchEvent is never called and the
		// event is reported unhandled.
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	public boolean getPagingEnabled() {
		return pagingEnabled;
	}
}
