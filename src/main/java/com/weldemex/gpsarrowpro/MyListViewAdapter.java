package com.weldemex.gpsarrowpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldemex.gpsarrowlib.Destination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * <h1>MyListViewAdapter class</h1>
 * <p>
 * This is a custom {@link android.widget.ArrayAdapter} with filtering,
 * searching and some other custom functions implemented. Also allows
 * custom data to be passed through it
 * </p>
 * 
 *
 */
public class MyListViewAdapter extends ArrayAdapter<String> implements Filterable{
	
	private final Activity context;
	/**
	 * Unfiltered snapshot, taken on the first filtering or list rebuild and reused for every later
	 * constraint.
	 */
	private ArrayList<String> mOriginalValues; // Original Values
	/**
	 * The list actually shown. A filter replaces it with a new list, so the ArrayAdapter's own
	 * copy can differ from it.
	 */
	private ArrayList<String> names; 
	private Double longitude, latitude;
	
	/**
	 * Sets up stored names, context and view resource.
	 * 
	 */
	public MyListViewAdapter(Activity context, ArrayList<String> name) {
		super(context, R.layout.destinationlist_item, name);
		//Sets up all prefliminary things: context, resource
		this.context = context;
		//Sets up stored names
		this.names = name;
	}
	
	private static class ViewHolder {
		public TextView text;
		public ImageView arrowIcon;
		public ImageView editIcon, deleteIcon;
	}
	
	@Override
	public int getCount() {
	    // Count and items come from names, so they follow the current filter result.
	    return names.size();
	}

	@Override
	public String getItem(int position) {
	    return names.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		
	    // reuse views
	    if (rowView == null) {
	      LayoutInflater inflater = context.getLayoutInflater();
	      rowView = inflater.inflate(R.layout.destinationlist_item, null);
	      // configure view holder
	      MyListViewAdapter.ViewHolder viewHolder = new MyListViewAdapter.ViewHolder();
	      viewHolder.text = (TextView) rowView.findViewById(R.id.destinationlist_item_name);
	      viewHolder.arrowIcon = (ImageView) rowView.findViewById(R.id.destinationlist_item_load);
	      viewHolder.editIcon = (ImageView) rowView.findViewById(R.id.destinationlist_item_edit);
	      viewHolder.deleteIcon = (ImageView) rowView.findViewById(R.id.destinationlist_item_delete);
	      rowView.setTag(viewHolder);
	    }

	    // fill data
	    ViewHolder holder = (ViewHolder) rowView.getTag();
	    String s = names.get(position);
	    holder.text.setText(s);
	    holder.arrowIcon.setImageResource(R.drawable.gps_icon);
	    holder.editIcon.setImageResource(R.drawable.edit_icon);
	    holder.deleteIcon.setImageResource(R.drawable.delete_icon);
	    
	    // Listeners are set on every bind because recycled rows would otherwise act on the item
	    // they showed before.
	    holder.editIcon.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		MainActivity.mGaTracker.sendEvent("UI_action", "Button_press", "Edit_destination", (long) 0);
	    		// Read at click time, so it uses whatever names holds at that position then.
	    		final String name = names.get(position);
	    		EditDestination(name);
	    	}
	    });
	    
	    holder.deleteIcon.setOnClickListener(new View.OnClickListener(){
	    	// A field initializer, so the name is fixed when the row is bound, not when clicked.
	    	final String name = names.get(position);
	    	@Override
	    	public void onClick(View v) {
	    		MainActivity.mGaTracker.sendEvent("UI_action", "Button_press", "Delete_destination", (long) 0);
	    		AlertDialog.Builder aDialog = new AlertDialog.Builder(getContext());
	    		aDialog.setMessage(context.getString(R.string.Delete_loc)+ " " + name + "?")
	    		.setCancelable(true)
	    		.setPositiveButton(R.string.Delete_button, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int id) {
	    				// The list is rebuilt only when Storage reports a successful delete.
	    				if (MainActivity.mStorage.Delete(name)) updateList();
	    				else Toast.makeText(context, context.getString(R.string.NotSaved_err_delete) + " " + name, Toast.LENGTH_SHORT).show();
	    			}
	    		  })
	    		.setNegativeButton(R.string.Save_current_Cancel, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int id) {
	    				dialog.cancel();
	    			}
	    		});
	    		aDialog.show(); // show delete confirmation dialog
	    	}
	    });

	    return rowView;
	}

	@Override
	public Filter getFilter() {
	    Filter filter = new Filter() {
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When the constraint is empty this is a copy of mOriginalValues, so later changes to
            // names leave the snapshot alone.
            names = (ArrayList<String>) results.values; // has the filtered values
            notifyDataSetChanged();  // notifies the data with new filtered values
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {          
            // Filter runs this method on a worker thread and publishResults on the UI thread.
            FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
            ArrayList<String> FilteredArrList = new ArrayList<String>();

            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<String>(names); // saves the original data in mOriginalValues
            }

            /********
             * 
             * If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
             * else does the Filtering and returns FilteredArrList(Filtered) 
             *
             ********/
            if (constraint == null || constraint.length() == 0) {

                // set the Original result to return  
                results.count = mOriginalValues.size();
                results.values = new ArrayList<String>(mOriginalValues);
            } else {
                // Both sides are lowercased with Locale.ENGLISH, so matching does not depend on
                // the device locale. Example: "par" matches "Paris".
                constraint = constraint.toString().toLowerCase(Locale.ENGLISH);
                for (int i = 0; i < mOriginalValues.size(); i++) {
                    String data = mOriginalValues.get(i);
                    if (data.toLowerCase(Locale.ENGLISH).contains(constraint.toString())) {
                        FilteredArrList.add(data);
                    }
                }
                // set the Filtered result to return
                results.count = FilteredArrList.size();
                results.values = FilteredArrList;
            }
            return results;
        }
	    };
	    return filter;
	}
	
	/**
	 * Rebuilds names and the unfiltered snapshot in Storage.destinations order without reapplying
	 * any active filter.
	 */
	void updateList() {
		this.names.clear();
		for (int i = 0; i < Storage.destinations.size(); i++)
			this.names.add(Storage.destinations.get(i).getName());
		mOriginalValues = new ArrayList<String>(names);

		notifyDataSetChanged();
	}
	
	public void EditDestination(final String name) {
		LayoutInflater inflater = context.getLayoutInflater();		
		final View layout = inflater.inflate(R.layout.manual_input,(ViewGroup) context.findViewById(R.id.layout_root));
		
		final EditText nameInput = (EditText)layout.findViewById(R.id.input_name);
		final EditText longitudeInput = (EditText)layout.findViewById(R.id.input_longitude);
		final EditText latitudeInput = (EditText)layout.findViewById(R.id.input_latitude);		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(inflater.inflate(R.layout.manual_input, null))
	    .setCancelable(true);
		//position in the sorted array of destinations
    	final int destinationNumber = Collections.binarySearch(Storage.destinations, new Destination(name, "0", "0", ""));
    	
    	/**== Fill up some text fields and set up buttons ==**/
    	if (destinationNumber >= 0) {
    		final TextView header = (TextView) layout.findViewById(R.id.manualHeader);
    		header.setText(context.getString(R.string.manual_edit) + " " + Storage.destinations.get(destinationNumber).getName());
    		nameInput.setText(Storage.destinations.get(destinationNumber).getName());
	    	nameInput.setSelectAllOnFocus(true);
	    	
	    	//Bunch of switches to maintain all required formats, hence the HARDCODED numbers.
	    	if(MainActivity.mPrefs.getPrefFormats() == 0) {
	    		// Format 0 shows the stored strings unchanged.
	    		longitudeInput.setText(Storage.destinations.get(destinationNumber).getLongitude());
	    		latitudeInput.setText(Storage.destinations.get(destinationNumber).getLatitude());
	    	} else if(MainActivity.mPrefs.getPrefFormats() == 1) {
	    		// Example: 12.5 becomes "12:30".
	    		longitudeInput.setText(Location.convert(Double.parseDouble(Storage.destinations.get(destinationNumber).getLongitude()), Location.FORMAT_MINUTES));
	    		latitudeInput.setText(Location.convert(Double.parseDouble(Storage.destinations.get(destinationNumber).getLatitude()), Location.FORMAT_MINUTES));
	    	} else if(MainActivity.mPrefs.getPrefFormats() == 2) {
	    		// Example: 12.5 becomes "12:30:0".
	    		longitudeInput.setText(Location.convert(Double.parseDouble(Storage.destinations.get(destinationNumber).getLongitude()), Location.FORMAT_SECONDS));
	    		latitudeInput.setText(Location.convert(Double.parseDouble(Storage.destinations.get(destinationNumber).getLatitude()), Location.FORMAT_SECONDS));
	    	}
	    	longitudeInput.setSelectAllOnFocus(true);
	    	latitudeInput.setSelectAllOnFocus(true);
	    	nameInput.requestFocus();
	    		
	    	builder.setPositiveButton(R.string.Save_current_OK, new DialogInterface.OnClickListener() {
	    		@Override
	           public void onClick(DialogInterface dialog, int id) {			            		
	            	final EditText nameInput = (EditText)layout.findViewById(R.id.input_name);
	            	// Checks run in order name, longitude, latitude. The first empty or unparsable
	            	// field stops the save with its own toast.
	            	if (nameInput.length() > 0) {
	            		String Newname = nameInput.getText().toString();
	            		
	            		final EditText longitudeInput = (EditText)layout.findViewById(R.id.input_longitude);
		            	if (longitudeInput.length() > 0) {
		            		String longitudeStr = longitudeInput.getText().toString();
		            		try {
		            			// The longitude and latitude fields are reused as scratch space
		            			// for the parsed values.
		            			// Also reads the DD:MM and DD:MM:SS that the minutes and seconds formats fill in.
		            			longitude = Location.convert(longitudeStr);
		            		} catch (IllegalArgumentException e) {
		            			e.printStackTrace();
		            			Toast.makeText(getContext(), R.string.NotSaved_wronglon, Toast.LENGTH_SHORT).show();
		            			return;
		            		}
		            		
		            		final EditText latitudeInput = (EditText)layout.findViewById(R.id.input_latitude);
		            		if (latitudeInput.length() > 0) {
		            			String latitudeStr = latitudeInput.getText().toString();
			            		try {
			            			latitude = Location.convert(latitudeStr);
			            		} catch (IllegalArgumentException e) {
			            			e.printStackTrace();
			            			Toast.makeText(getContext(), R.string.NotSaved_wronglat, Toast.LENGTH_SHORT).show();
			            			return;
			            		}
			            		
			            		// The same name is removed first so that it is listed once, and Save
			            		// runs only if Delete succeeded. A new name is saved first, and the old
			            		// entry goes only then, so a failed save loses nothing.
			            		if (Newname.trim().equalsIgnoreCase(name)) {
			            			if (MainActivity.mStorage.Delete(name))
			            				if (!MainActivity.mStorage.Save(Newname, longitude, latitude)) Toast.makeText(getContext(), context.getString(R.string.NotSaved_err_edit), Toast.LENGTH_SHORT).show();
			            		} else if (MainActivity.mStorage.Save(Newname, longitude, latitude)) MainActivity.mStorage.Delete(name);
			            		else Toast.makeText(getContext(), context.getString(R.string.NotSaved_err_edit), Toast.LENGTH_SHORT).show();
			            		
			            		dialog.cancel();
			            		MainActivity.mKeyboard.hideKeyboard();
			            		updateList();
		            		} else Toast.makeText(getContext(), R.string.NotSaved_lat, Toast.LENGTH_SHORT).show();
	            		} else Toast.makeText(getContext(), R.string.NotSaved_lon, Toast.LENGTH_SHORT).show();
	            	}
	            	else Toast.makeText(getContext(), R.string.NotSaved_name, Toast.LENGTH_SHORT).show();
	            }
	        })
	        .setNegativeButton(R.string.Save_current_Cancel, new DialogInterface.OnClickListener() {
	        	@Override
	            public void onClick(DialogInterface dialog, int id) {
	            	dialog.cancel();
	            	MainActivity.mKeyboard.hideKeyboard();
	            }
	        });
	    	builder.setView(layout);
	    	AlertDialog alertDialog = builder.create();
	    	alertDialog.show();
	    	// Called right after show so the keyboard is up for the focused name field.
	    	MainActivity.mKeyboard.showKeyboard();
    	}
	}
}
