package com.weldemex.gpsarrowlib;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter showing one destination a row: its category icon, name and distance. It works on
 * the list it is given (Storage.destinations), so notifyDataSetChanged shows that list's changes.
 */
public class DestinationListViewAdapter extends ArrayAdapter<Destination> {
	private final Activity context;
	private final TypedArray icons;

	public DestinationListViewAdapter(Activity context, List<Destination> destinations, TypedArray icons) {
		super(context, R.layout.destinationlist_item, destinations);
		this.context = context;
		this.icons = icons;
	}

	private static class ViewHolder {
		public ImageView icon;
		public TextView name, distance;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;

		// reuse views
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.destinationlist_item, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.destinationlist_item_icon);
			viewHolder.name = (TextView) rowView.findViewById(R.id.destinationlist_item_name);
			viewHolder.distance = (TextView) rowView.findViewById(R.id.destinationlist_item_distance);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		Destination destination = getItem(position);
		holder.icon.setImageResource(icons.getResourceId(destination.getCategory(), 0));
		holder.name.setText(destination.getName());
		holder.distance.setText(destination.getDistance());

		return rowView;
	}
}
