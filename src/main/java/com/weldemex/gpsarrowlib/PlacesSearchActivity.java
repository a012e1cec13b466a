/*
 * Searches places by name with the platform Geocoder and lets the user pick one. The search button
 * trims the query and calls search. From API 33 the answer comes through a listener; below that it
 * comes from a blocking call. Both paths reach showResults on the UI thread, which fills mResults
 * and the adapter in the same order, so a list position indexes mResults. A tap opens an action
 * dialog. save then stores the address through Storage, finds its index in the sorted
 * Storage.destinations and returns that index to the caller.
 */
package com.weldemex.gpsarrowlib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Place search through the platform geocoder. A picked place is saved as a destination and
 * returned to MainActivity as key_CreateMapMarker, plus key_Navigate or key_ShowOnMap as chosen.
 */
public class PlacesSearchActivity extends Activity {

	/**
	 * Upper bound on the number of addresses asked of the geocoder per search.
	 */
	private static final int MAX_RESULTS = 10;

	private Geocoder mGeocoder;
	private EditText mQuery;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Kept in the same order as the adapter's rows and replaced on each search; it is null until
	 * the first answer arrives.
	 */
	private List<Address> mResults;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.places_search);

		mGeocoder = new Geocoder(this);
		mQuery = (EditText) findViewById(R.id.search_query);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.search_results);
		list.setAdapter(mAdapter);

		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(mQuery.getText().toString().trim());
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mResults because showResults adds exactly one row per
				// address, in list order.
				final Address address = mResults.get(position);
				// Which: 0 save only, 1 navigate, 2 show on map (search_actions)
				new AlertDialog.Builder(PlacesSearchActivity.this)
					.setTitle(mAdapter.getItem(position))
					.setItems(R.array.search_actions, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							save(address, which);
						}
					}).show();
			}
		});
	}

	private void search(String query) {
		if (query.length() == 0) {
			toast(R.string.search_empty);
			return;
		}
		if (Build.VERSION.SDK_INT >= 33) {
			// From API 33 the geocoder answers through a listener, on another thread
			mGeocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
				public void onGeocode(final List<Address> results) {
					runOnUiThread(new Runnable() {
						public void run() {
							showResults(results);
						}
					});
				}

				public void onError(String message) {
					runOnUiThread(new Runnable() {
						public void run() {
							toast(R.string.search_error);
						}
					});
				}
			});
		} else {
			try {
				// This branch runs on the UI thread, straight from the button click. An
				// IOException from the geocoder ends in the same error toast as the listener's
				// onError.
				showResults(mGeocoder.getFromLocationName(query, MAX_RESULTS));
			} catch (IOException e) {
				toast(R.string.search_error);
			}
		}
	}

	private void showResults(List<Address> results) {
		// The blocking call can also answer null for no match
		mResults = results != null ? results : new ArrayList<Address>();
		// Old rows are cleared before new ones are added. On no match the list is left empty and a
		// toast says so.
		mAdapter.clear();
		if (mResults.isEmpty()) {
			toast(R.string.search_none);
		}
		for (Address address : mResults) {
			String text = addressText(address);
			// An address without lines gives an empty text, so its feature name is shown instead.
			mAdapter.add(text.length() > 0 ? text : address.getFeatureName());
		}
	}

	private void save(Address address, int which) {
		// The destination's name is the feature name, or the first address line when there is no
		// feature name.
		String name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
		// The arguments are name, longitude, latitude, category 0, the joined address lines as
		// description, and false. A false answer keeps the screen open with a toast; the tests
		// show this for a name that is already saved.
		if (Storage.Save(name, address.getLongitude(), address.getLatitude(), 0, addressText(address), false)) {
			// Save trims the name; the list is kept sorted by name
			int i = Collections.binarySearch(Storage.destinations, new Destination(name.trim(), "0", "0", ""));
			Intent result = new Intent();
			// The index always goes under key_CreateMapMarker. Action 1 or 2 adds the same index
			// under the navigate or show-on-map key, and action 0 sends the marker key alone.
			result.putExtra(getString(R.string.key_CreateMapMarker), i);
			if (which == 1) result.putExtra(getString(R.string.key_Navigate), i);
			if (which == 2) result.putExtra(getString(R.string.key_ShowOnMap), i);
			setResult(RESULT_OK, result);
			finish();
		} else {
			toast(R.string.NotSaved_err_save);
		}
	}

	private void toast(int message) {
		Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show();
	}

	// The address lines in one line
	private static String addressText(Address address) {
		StringBuilder text = new StringBuilder();
		// getMaxAddressLineIndex answers -1 for an address without lines, so the loop runs zero
		// times and the text is empty.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (i > 0) text.append(", ");
			text.append(address.getAddressLine(i));
		}
		return text.toString();
	}
}
