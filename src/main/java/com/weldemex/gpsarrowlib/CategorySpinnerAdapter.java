package com.weldemex.gpsarrowlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Spinner adapter showing each category with its icon and name. The spinner position is the
 * category number.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<String> {
	private final int layout;
	private final String[] categories;
	private final TypedArray icons;

	public CategorySpinnerAdapter(Context context, int layout, String[] categories, TypedArray icons) {
		super(context, layout, categories);
		this.layout = layout;
		this.categories = categories;
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCategoryView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCategoryView(position, convertView, parent);
	}

	// The closed spinner and its drop down list use the same row.
	private View getCategoryView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		((ImageView) row.findViewById(R.id.category_spinner_icon)).setImageResource(icons.getResourceId(position, 0));
		((TextView) row.findViewById(R.id.category_spinner_text)).setText(categories[position]);
		return row;
	}
}
