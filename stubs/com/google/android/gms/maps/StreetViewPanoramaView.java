// Stand-in for Google Play services' StreetViewPanoramaView: a plain view naming the panorama's
// position (no imagery); a tap on it calls the panorama's click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public class StreetViewPanoramaView extends FrameLayout {

	private final StreetViewPanoramaOptions options;
	private final StreetViewPanorama panorama = new StreetViewPanorama();

	public StreetViewPanoramaView(Context context, StreetViewPanoramaOptions options) {
		super(context);
		this.options = options;
	}

	public StreetViewPanorama getStreetViewPanorama() {
		return panorama;
	}

	public void onCreate(Bundle savedInstanceState) {
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setText(options.getPosition() == null ? "Street View: no position" : "Street View at " + options.getPosition().latitude + ", " + options.getPosition().longitude);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new View.OnClickListener() {

			// A flat view: every tap looks straight ahead, level and north
			@Override
			public void onClick(View v) {
				if (panorama.clickListener != null) {
					panorama.clickListener.onStreetViewPanoramaClick(new StreetViewPanoramaOrientation(0, 0));
				}
			}
		});
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
