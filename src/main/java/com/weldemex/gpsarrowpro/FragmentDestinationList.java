package com.weldemex.gpsarrowpro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.weldemex.gpsarrowlib.Destination;
import com.weldemex.gpsarrowlib.DestinationListViewAdapter;
import com.weldemex.gpsarrowlib.ManualInputActivity;
import com.weldemex.gpsarrowlib.PlacesSearchActivity;
import com.weldemex.gpsarrowlib.Storage;

import java.io.File;
import java.util.Collections;

// Displays a dynamically updated list of the saved destinations.
public class FragmentDestinationList extends ListFragment implements AdapterView.OnItemLongClickListener {
	/**
	 * Shared statically so code outside this fragment can refresh the list. It is replaced by a
	 * new adapter each time onActivityCreated runs.
	 */
	static public DestinationListViewAdapter mAdapter = null;

	// Context menu item ids
	private static final int MENU_ITEM_SHARE = 0;
	private static final int MENU_ITEM_EDIT = 1;
	private static final int MENU_ITEM_DELETE = 2;
	private static final int MENU_ITEM_SHOWMAP = 3;

	// Google Analytics tracker
	private Tracker myTracker;
    @SuppressLint("Recycle")
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Get tracker. 
        myTracker = ((GPSarrowProApplication) getActivity().getApplication()).getTracker(GPSarrowProApplication.TrackerName.APP_TRACKER);
        
		// Give the fragment a menu
		this.setHasOptionsMenu(true);
		
		View header = View.inflate(getActivity().getBaseContext(),
					R.layout.destinationlist_header, null);		

		final ListView listView = getListView();
        // The header takes adapter position 0, so every list position maps to destination
        // position-1. It is added before the adapter is set because older platforms reject
        // addHeaderView after setAdapter.
        listView.addHeaderView(header);
        listView.setBackgroundColor(Color.BLACK);  // Set background color
        
        // Initialize the list view with an empty adapter.
        this.setListAdapter(null);  
		
        // Load resources
        TypedArray iconArray = getResources().obtainTypedArray(R.array.category_large_iconArray); // Retrieves and obtains category icons from the App resources
       
        // Initialize adapter and attach to the list view
		mAdapter = new DestinationListViewAdapter(getActivity(),Storage.destinations,iconArray);
		this.setListAdapter(mAdapter);
        
		// Set context menu
		registerForContextMenu(listView);
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,	ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, view, menuInfo);

		// Only long presses on this fragment's own list get a context menu.
		if (view.getId()==getListView().getId()) {
				// Don't allow selection of the 
	    	    // 'new destination' item
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
				// Position 0 is the 'new destination' header, so it gets no context menu.
				if(info.position>0)
			    {
				       String [] menuItems =  getResources().getStringArray(R.array.list_context_menu_pro);
				       
				       // Each item's id is its index in list_context_menu_pro, so that array's
				       // order must match the MENU_ITEM_* constants.
				       for (int i = 0; i<menuItems.length; i++) {
				            // Associate unique number with each item
				        	menu.add(0, i, i, menuItems[i]);
				            
				        }
			    }
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

	    int menuItemIndex = item.getItemId();
	    boolean flag;
	    
	    // Get destination
	    // Subtract one because of the 'new destination' item    
	    Destination listItem = (Destination) getListAdapter().getItem(info.position-1);
	    
	    // Get destination name.
 	    String name = listItem.getName();
 	    
 	    // Get destination index.
	    final int destinationIndex = Collections.binarySearch(Storage.destinations, new Destination(name,"0","0",""));
	    
	    // The lookup uses a probe built from the name alone, so it only works while
	    // Storage.destinations stays sorted in the order Destination compares by. A negative
	    // result means the name was not found; no action runs and the event counts as handled.
	    if (destinationIndex < 0){
	    	// Invalid
	    	flag = true;
	    	}
	    else {
	    	// destinationIndex is where the name sits in Storage.destinations, which need not
	    	// equal info.position-1.
	    	switch (menuItemIndex) {
	    	case MENU_ITEM_SHARE:
	    		// Share destination
	    		// Send a Google Analytics event
	    		myTracker.send(new HitBuilders.EventBuilder()
	    		    .setCategory("UI_action")
	    		    .setAction("Button_press")
	    		    .setLabel("Share_destination")
	    		    .build());
	    		
	    		String filePath = listItem.getFilePath();
	    		createShareIntent(filePath);
	    		
				break;
			case MENU_ITEM_EDIT:
				// Edit destination
	    		// Send a Google Analytics event
	    		myTracker.send(new HitBuilders.EventBuilder()
	    		    .setCategory("UI_action")
	    		    .setAction("Button_press")
	    		    .setLabel("Edit_destination")
	    		    .build());
	    		
	    		// Remove the destination
	    		try {
	    			// Remove destination from map
	    			MainActivity.mMapFragment.deleteMarker(destinationIndex);
				}
				catch (Exception e){
					// A missing map fragment or marker is only logged, and the edit goes ahead.
					Log.e("APP ERROR","Could not remove marker. ERROR: "+e);

				}


	    		// Go to the manualInput activity 
            	Intent manualInputIntent = new Intent(getActivity(), ManualInputActivity.class);	    	
            	// isEdit true plus the index tells ManualInputActivity to edit an entry rather
            	// than add one.
            	manualInputIntent.putExtra(getActivity().getString(R.string.key_isEdit), true);
            	// Provide destination details
            	manualInputIntent.putExtra(getActivity().getString(R.string.key_DestinationIndex), destinationIndex);
            	getActivity().startActivityForResult(manualInputIntent, MainActivity.REQUEST_CODE_MANUALINPUT) ;
            	// Must follow the start call so the custom transition applies to that launch.
            	getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.abc_fade_out);
            	
				break;

			case MENU_ITEM_DELETE:
				// Remove destination
	    		// Send a Google Analytics event
	    		myTracker.send(new HitBuilders.EventBuilder()
	    		    .setCategory("UI_action")
	    		    .setAction("Button_press")
	    		    .setLabel("Delete_destination")
	    		    .build());
	    		
				// Ask for confirmation
                AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
			    aDialog.setMessage(getResources().getString(R.string.Delete_loc) + " " + name + "?")
			    .setCancelable(true)
			    .setPositiveButton(R.string.Delete_button,
			    new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The marker is removed first because destinationIndex was taken before
						// deletion, and deleting the entry could shift the indices after it.
						try {
							// Remove destination from map
			    			MainActivity.mMapFragment.deleteMarker(destinationIndex);
						}
						catch (Exception e){
							Log.e("APP ERROR","Could not remove marker. ERROR: "+e);

						}
						
						// Delete the file
				    	if(Storage.Delete(name,false))
				    		{				    		
				    		// Delete entry from list with destinations
				    		 mAdapter.notifyDataSetChanged();
				    		}
				    		
				    	else{
	                        Toast.makeText(getActivity(),
	                        getResources().getString(R.string.NotSaved_err_delete) + " " + name, Toast.LENGTH_SHORT)
	                        .show();
	                     } 
						
					}
				})
				.setNegativeButton(R.string.Save_current_Cancel,
						new DialogInterface.OnClickListener() {
							// 'Cancel' the dialog
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Close the Alert Dialog
								dialog.cancel();
							}
						});

			    aDialog.show();
			    
				break;
			case MENU_ITEM_SHOWMAP:
                // Send a Google Analytics event
	    		myTracker.send(new HitBuilders.EventBuilder()
	    		    .setCategory("UI_action")
	    		    .setAction("List_longpress")
	    		    .setLabel("Show_on_map")
	    		    .build());
                
                // Catches a null marker, map fragment or map, so a failed jump only logs.
                try{
                    
                    // Open the balloon
                    Storage.destinations.get(destinationIndex).getMarker().showInfoWindow();
                    
                    // Move map to focus on the destination
                    CameraPosition cp = new CameraPosition.Builder().target(Storage.destinations
                            .get(destinationIndex).getLatLng()).tilt(MainActivity.mMapFragment.DEFAULT_TILT)
                            .zoom(MainActivity.mMapFragment.DEFAULT_ZOOM).bearing(0).build();
                    // Animates rather than jumps the camera to the destination with the default
                    // tilt and zoom, facing north.
                    MainActivity.mMapFragment.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                    
                    // Switch to the map
                    MainActivity.mViewPager.setCurrentItem(MainActivity.TabsAdapter.FRAGMENT_PICKER, true);
                }
                catch(Exception e){
                    Log.e("APP ERROR","Can't find marker. ERROR: "+e);
                   
                }  

	    	default:
				break;
		}

		// Runs after every recognised action, including ones whose index lookup succeeded but did
		// nothing.
		MainActivity.mKeyboard.hideKeyboard();
		// Handled here, so no other fragment acts on it too
		flag = true;
	    }
		
	    return flag;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header, and the adapter item is position-1.
		if(position>0) // Don't allow selection of the 'new destination' item
		{
    		// Send a Google Analytics event
    		myTracker.send(new HitBuilders.EventBuilder()
    		    .setCategory("UI_action")
    		    .setAction("List_press")
    		    .setLabel("Set_destination")
    		    .build());
    		
			// Get the destination
			Destination listItem = (Destination) getListAdapter().getItem(position-1);
			
			// Set the destination.
			String name = listItem.getName();
			MainActivity.setDestination(name,getActivity());

		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
    private void showFileChooser() {
        Intent target = FileUtils.createGetContentIntent();
        Intent intent = Intent.createChooser(
                target, getString(R.string.title_activity_filechooser));
        try {
        	// Started from the activity so the activity's onActivityResult receives the result.
        	getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_FILECHOOSER);
            							
        } catch (ActivityNotFoundException e) {
        	// Having no activity to pick a file is only logged; the user gets no message.
        	Log.e("FILE CHOOSER", e.toString());
        }
    }
    
    private void createShareIntent(String filePath){
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	// Sent as text/plain with the file as EXTRA_STREAM, plus subject and message text.
    	shareIntent.setType("text/plain");
    	
    	File fileWithinMyDir = new File(filePath);
    	Uri uri = Uri.fromFile(fileWithinMyDir);
    	
    	// Send stream
    	shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    	
    	// Send information along
    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.Share_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT,  getResources().getString(R.string.Share_message));    	
    	
		// Open sharing dialog
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.Share_title)));
	}
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate corresponding menu
		inflater.inflate(R.menu.list_menu_pro, menu);
	
		super.onCreateOptionsMenu(menu,inflater);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
        boolean flag=true;
    	int id = item.getItemId();
       	// Handled items return true; anything else falls through to super.
       	if (id == R.id.menu_add) {
       		// Add destination
       		// Send a Google Analytics event
    		myTracker.send(new HitBuilders.EventBuilder()
    		    .setCategory("UI_action")
    		    .setAction("Button_press")
    		    .setLabel("Add_destination")
    		    .build());
    		
        	// Show the manualInput activity 
        	Intent manualInputIntent = new Intent(getActivity(), ManualInputActivity.class);	    	
        	manualInputIntent.putExtra(getString(R.string.key_isEdit), false);
        	// The request code is shared with editing and is told apart by key_isEdit.
        	getActivity().startActivityForResult(manualInputIntent, MainActivity.REQUEST_CODE_MANUALINPUT) ;
        	getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.abc_fade_out);

    	} 
    	else if (id == R.id.menu_search) {
       		// Send a Google Analytics event
    		myTracker.send(new HitBuilders.EventBuilder()
    		    .setCategory("UI_action")
    		    .setAction("Button_press")
    		    .setLabel("Search")
    		    .build());
    		
    		// Show the search activity 
        	Intent placesSearchIntent = new Intent(getActivity(), PlacesSearchActivity.class);	    		       	
        	placesSearchIntent.putExtra(getString(R.string.key_isEdit), false);
        	getActivity().startActivityForResult(placesSearchIntent, MainActivity.REQUEST_CODE_PLACESSEARCH) ;
        	getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    	} 
    	else if (id == R.id.menu_import) {
       		// Send a Google Analytics event
    		myTracker.send(new HitBuilders.EventBuilder()
    		    .setCategory("UI_action")
    		    .setAction("Button_press")
    		    .setLabel("Import_file")
    		    .build());
    		
    		// Show the file chooser
    		showFileChooser();	
    		
    	} else flag = super.onOptionsItemSelected(item);

    	
	    return flag;
    }
}
