package com.weldemex.gpsarrowlib;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;

/**
 * Screen to add a destination by hand, or to edit one (key_isEdit true plus key_DestinationIndex):
 * name, longitude, latitude in the chosen coordinate format, and category.
 */
public class ManualInputActivity extends Activity {
	private MySharedPreferences mPrefs;
	private EditText nameInput, longitudeInput, latitudeInput;
	private Spinner categorySpinner;
	private boolean isEdit;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_input);
		mPrefs = new MySharedPreferences(this);

		nameInput = (EditText) findViewById(R.id.input_name);
		longitudeInput = (EditText) findViewById(R.id.input_longitude);
		latitudeInput = (EditText) findViewById(R.id.input_latitude);
		categorySpinner = (Spinner) findViewById(R.id.spinner_manual_category);
		categorySpinner.setAdapter(new CategorySpinnerAdapter(this, R.layout.category_spinner_item,
				getResources().getStringArray(R.array.category_textArray), getResources().obtainTypedArray(R.array.category_small_iconArray)));

		isEdit = getIntent().getBooleanExtra(getString(R.string.key_isEdit), false);
		if (isEdit) {
			// Fill the fields with the destination being edited
			index = getIntent().getIntExtra(getString(R.string.key_DestinationIndex), 0);
			Destination destination = Storage.destinations.get(index);
			((TextView) findViewById(R.id.manualHeader)).setText(getString(R.string.manual_edit) + " " + destination.getName());
			nameInput.setText(destination.getName());
			longitudeInput.setText(format(destination.getLongitude()));
			latitudeInput.setText(format(destination.getLatitude()));
			categorySpinner.setSelection(destination.getCategory());
		} else categorySpinner.setSelection(mPrefs.getprefLastSavedCategory());

		findViewById(R.id.button_manual_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.button_manual_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Coordinate text in the chosen format: minutes (1) and seconds (2) through Location.convert,
	 * degrees and UTM (shown as degrees here) as stored.
	 */
	private String format(String coordinate) {
		int format = mPrefs.getPrefFormats();
		if (format == 1 || format == 2) return Location.convert(Double.parseDouble(coordinate), format);
		return coordinate;
	}

	/**
	 * Reads a coordinate as degrees, DD:MM or DD:MM:SS, with a point or the decimal comma that
	 * Location.convert writes in some locales. Unreadable text or a value beyond the limit throws
	 * IllegalArgumentException.
	 */
	private static double parse(String text, double limit) {
		double value = Location.convert(text.replace(',', '.'));
		if (!(Math.abs(value) <= limit)) throw new IllegalArgumentException(text);
		return value;
	}

	private void save() {
		// Checks run in order name, longitude, latitude; the first empty or wrong field stops the
		// save with its own message.
		String name = nameInput.getText().toString().trim();
		String longitudeText = longitudeInput.getText().toString().trim();
		String latitudeText = latitudeInput.getText().toString().trim();
		if (name.length() == 0) { toast(R.string.NotSaved_name); return; }
		if (longitudeText.length() == 0) { toast(R.string.NotSaved_lon); return; }
		double longitude, latitude;
		try {
			longitude = parse(longitudeText, 180);
		} catch (IllegalArgumentException e) { toast(R.string.NotSaved_wronglon); return; }
		if (latitudeText.length() == 0) { toast(R.string.NotSaved_lat); return; }
		try {
			latitude = parse(latitudeText, 90);
		} catch (IllegalArgumentException e) { toast(R.string.NotSaved_wronglat); return; }
		int category = Math.max(categorySpinner.getSelectedItemPosition(), 0);

		boolean saved;
		if (!isEdit) saved = Storage.Save(name, longitude, latitude, category, "", false);
		else {
			Destination old = Storage.destinations.get(index);
			// The same name overwrites the entry; a new name is saved first, then the old one goes.
			if (name.equalsIgnoreCase(old.getName()))
				saved = Storage.Save(name, longitude, latitude, category, old.getDescription(), true);
			else saved = Storage.Save(name, longitude, latitude, category, old.getDescription(), false)
					&& Storage.Delete(old.getName(), false);
		}
		if (!saved) { toast(isEdit ? R.string.NotSaved_err_edit : R.string.NotSaved_err_save); return; }

		mPrefs.setPrefLastSavedCategory(category);
		Intent result = new Intent();
		result.putExtra(getString(R.string.key_CreateMapMarker), Collections.binarySearch(Storage.destinations, new Destination(name, "0", "0", "")));
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * The list removed the edited destination's marker, so a cancelled edit asks for it back.
	 */
	private void cancel() {
		if (isEdit) {
			Intent result = new Intent();
			result.putExtra(getString(R.string.key_RecreateMapMarker), true);
			result.putExtra(getString(R.string.key_MarkerIndex), index);
			setResult(RESULT_CANCELED, result);
		} else setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void toast(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
