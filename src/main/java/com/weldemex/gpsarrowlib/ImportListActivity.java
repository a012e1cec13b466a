package com.weldemex.gpsarrowlib;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the entries of an imported file to pick from, saves the picked ones
 */
public class ImportListActivity extends ListActivity {

	// Entries to pick from, set by the caller before it starts this activity
	public static List<ImportEntry> entries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_list);

		// Title is the imported file name
		setTitle(getIntent().getStringExtra(getString(R.string.key_import_title)));

		// Entry titles with checkboxes
		List<String> titles = new ArrayList<String>();
		for (ImportEntry entry : entries)
			titles.add(entry.title);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles));
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		findViewById(R.id.button_import_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save the picked entries
				SparseBooleanArray checked = getListView().getCheckedItemPositions();
				for (int i = 0; i < entries.size(); i++) {
					if (checked.get(i)) {
						ImportEntry entry = entries.get(i);
						Storage.Save(entry.title, entry.coordinates[0], entry.coordinates[1], 0, entry.description, false);
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		});

		findViewById(R.id.button_import_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
