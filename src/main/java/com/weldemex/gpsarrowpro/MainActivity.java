/*
 * Runs the app's main screen: an action-bar tab row tied to a pager that shows the GPS info,
 * destination list, navigation and, when OpenGL ES 2.0 is present, map pages. Sensors, storage,
 * preferences, keyboard and map state are held in static fields, so the fragments and the static
 * TabsAdapter can reach them without a reference to the activity. Destinations are chosen or
 * cleared by looking them up in Storage.destinations and writing straight into the navigation
 * fragment's static views. Lifecycle callbacks switch the GPS, compass and receivers on and off,
 * and each resume also checks the launching intent for a file to import.
 */
package com.weldemex.gpsarrowpro;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.weldemex.gpsarrowlib.AboutActivity;
import com.weldemex.gpsarrowlib.Compass;
import com.weldemex.gpsarrowlib.CompassDataListener;
import com.weldemex.gpsarrowlib.Destination;
import com.weldemex.gpsarrowlib.GPS;
import com.weldemex.gpsarrowlib.GpsDataListener;
import com.weldemex.gpsarrowlib.GpsSwitchListener;
import com.weldemex.gpsarrowlib.KeyboardManager;
import com.weldemex.gpsarrowlib.MySharedPreferences;
import com.weldemex.gpsarrowlib.NetworkStateMonitor;
import com.weldemex.gpsarrowlib.NonSwipeableViewPager;
import com.weldemex.gpsarrowlib.Storage;
import com.weldemex.gpsarrowlib.trackerHolder;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends ActionBarActivity {

	/**
	 * Static so fragments and the nested adapter can read preferences; it is null until onCreate
	 * runs, so nothing may touch it earlier.
	 */
	public static MySharedPreferences mPrefs = null;
	
	/**
	 * These flags are filled by checkServices and openGLcheck; OpenGL2Available decides in
	 * onCreate whether the map tab exists at all.
	 */
	static boolean GooglePlayServicesAvailable = false;
	static boolean GoogleMapsAvailable = false;
	static boolean OpenGL2Available = false;
	
	/**
	 * Cleared once the user picks a destination and set back to true in onDestroy; other classes
	 * read it to decide whether to restore navigation.
	 */
	static boolean resumeNavigation = true;
	
	/**
	 * Shared sensor, storage and UI helpers; each is replaced with a new instance every time
	 * onCreate runs.
	 */
	static Compass mCompass = null;
	static GPS mGPS = null;
	static Storage mStorage = null;
	static KeyboardManager mKeyboard = null;
	public static MyMapFragment mMapFragment = null;
	public static FragmentNavigation mNavigationFragment = null;
	public static NetworkStateMonitor mNetworkMonitor = null;
	
	TextView tabText;
	TextView tabCenter;
	
	
	/**
	 * Static because TabsAdapter.onPageSelected and setDestination switch or unlock pages without
	 * holding the activity.
	 */
	static NonSwipeableViewPager mViewPager;
	 TabsAdapter mTabsAdapter;
	
	//Google analytics logging
	private Tracker myTracker;
	

	
	/**
	 * Order matters here: the service and OpenGL checks must run before the tabs are built, and
	 * storage and preferences must exist before setOrientation reads the orientation preference.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Google Analytics logging
		myTracker = ((GPSarrowProApplication) getApplication()).getTracker(GPSarrowProApplication.TrackerName.APP_TRACKER);
		trackerHolder.setMyTracker(myTracker);
		
		checkServices();
		openGLcheck();
		
		
		
		final ActionBar bar = getSupportActionBar();
		
		mStorage = new Storage(this);
		mPrefs = new MySharedPreferences(this);
		
		
		//set phone or tablet orientation
		setOrientation();
		
	
		bar.setSubtitle(R.string.SubTitle);

		
		//ActionBar Tab settings
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		//ActionBar BG settings
		bar.setBackgroundDrawable(new ColorDrawable());
		bar.setHomeButtonEnabled(true);
		
		//get OverflowMenu without Hardware button
		getOverflowMenu();
		
		//setup ViewPager
		mViewPager = new NonSwipeableViewPager(this, null);
		//needed to save state of fragments
		mViewPager.setId(1);
		
		mViewPager.setBackgroundColor(Color.BLACK);
		
		//increase the maximal hold amount of fragments
		mViewPager.setOffscreenPageLimit(5);
		
		ActionBar.Tab tab;
		// The adapter registers itself on the pager in its constructor, so tabs added below are
		// shown as pages at once.
		mTabsAdapter = new TabsAdapter(this, mViewPager);

		//Create tabs and start GPS info tab
		tab = bar.newTab().setText(R.string.TabName_gpsInfo);
		// Page positions follow the order of addTab calls, which is why the TabsAdapter constants
		// are 0 for GPS info, 1 for the list, 2 for navigation and 3 for the map picker.
		mTabsAdapter.addTab(tab, FragmentGPS_info.class, null);
	
		//Create tabs and start DestinationList tab
		tab = bar.newTab().setText(R.string.TabName_destinations);
		mTabsAdapter.addTab(tab, FragmentDestinationList.class, null);
		
		//Create tabs and start GPS Navigation tab
		tab = bar.newTab().setText(R.string.TabName_navigation);
		mTabsAdapter.addTab(tab, FragmentNavigation.class, null);

		//Create maps tab
		if (OpenGL2Available) {
			tab = bar.newTab().setText(R.string.TabName_picker);
			mTabsAdapter.addTab(tab, FragmentPicker.class, null);
		}

		// The pager becomes the whole content view only after all tabs are added.
		setContentView(mViewPager);
		
		// The keyboard helper built next takes the pager's root view, so it must come after the
		// pager exists.
		mNetworkMonitor = new NetworkStateMonitor(this);
		
		//Constructor for keyboard
		mKeyboard = new KeyboardManager(this, this.mViewPager.getRootView());

		//enable GPS
		mGPS = new GPS(this, true);
		
		// Constructor for compass
		mCompass = new Compass(this);
		
		//set units
		if (!mPrefs.isPrefUnitsSet()){
			// Shown only on the first run or until a unit is stored; the dialog cannot be
			// cancelled, so a unit is always saved.
			buildAlertMessageSetUnits();
		}
		
	}
	
	
	/**
	 * Finds a destination by name and makes it the navigation target, updating the navigation
	 * page's views, the menu, the stored last destination and the current page.
	 */
	static void setDestination(String destinationToFind, Context context) {
		Destination comparisonDestination = new Destination (destinationToFind, "0","0","");
		// binarySearch gives a defined result only if Storage.destinations is kept sorted in the
		// order Destination's compareTo uses; a negative index means no match and the method then
		// does nothing.
		final int location = Collections.binarySearch(Storage.destinations, comparisonDestination);
		
		//check if there is a result
		if ( (location>=0) ) {

			//set destination from list
			GPS.destination.setLatitude(Storage.destinations.get(location).getLatLng().latitude);
			// Only the coordinates are copied into the shared GPS.destination object; the list
			// entry itself is not referenced.
			GPS.destination.setLongitude(Storage.destinations.get(location).getLatLng().longitude);
			
			//update status
    		mGPS.hasDestination = true;
    		 
    		 //update menu
			if (FragmentNavigation.iconRemoveDestination != null) {
				FragmentNavigation.iconRemoveDestination.setEnabled(true).setVisible(true);
			}
    		 
    		 
			//turn off compass mode
			if (FragmentNavigation.viewCreated) {
				FragmentNavigation.mArrowView.SetCompassModeEnabled(false);
			}

    		 //update view
			String dest_name = Storage.destinations.get(location).getName();
			FragmentNavigation.UIdestination.setText(dest_name);
			FragmentNavigation.UIdestinationtext.setPaintFlags(FragmentNavigation.UIdestinationtext.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			//Toast
			Toast.makeText(context, dest_name + context.getResources().getString(R.string.setDestination), Toast.LENGTH_SHORT).show();
			//change view
			mViewPager.setCurrentItem(TabsAdapter.FRAGMENT_NAVIGATION, true);

    		// remember last destination
    		mPrefs.setPrefLastDestination(dest_name);
			
    		// Marks that the user chose a destination in this session.
    		resumeNavigation = false;
		} 
	}
	
	/**
	 * Does nothing unless a destination is set; otherwise it resets the target, hides the remove
	 * icon, returns the arrow to compass mode and strikes through the destination label.
	 */
	static void removeDestination(Context context) {
	
		if (mGPS.hasDestination) {
			//update status
			GPS.destination.reset();
			mGPS.hasDestination = false;
			//change icons
    		FragmentNavigation.iconRemoveDestination.setVisible(false).setEnabled(false);
			//restart compass mode
			if(FragmentNavigation.viewCreated) {
				FragmentNavigation.mArrowView.SetCompassModeEnabled(true);
			}
    		 
			FragmentNavigation.UIdestination.setText(R.string.UIdestination);
			FragmentNavigation.UIdestinationtext.setPaintFlags(FragmentNavigation.UIdestinationtext.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			FragmentNavigation.UIdistance.setText("---");
			
			Toast.makeText(context, context.getResources().getString(R.string.removeDestination), Toast.LENGTH_SHORT).show();
			
			// Storing null clears the remembered destination so it is not restored later.
			mPrefs.setPrefLastDestination(null);
		} 
	}
	
	/**
	 * Asks for the unit system with a radio group and saves the choice as an int preference.
	 */
	private void buildAlertMessageSetUnits() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		//inflate View
		final View myLayout = View.inflate(this, R.layout.set_units_popup_pro, null);

		final RadioGroup radioGroup = (RadioGroup) myLayout.findViewById(R.id.radioGroup_unit_select);

		//inflate View to alertdialog
		builder.setView(myLayout).setCancelable(false)
			   .setPositiveButton(R.string.Set_unit_OK, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   //set units (0 = metric, 1 = imperial, 2 = nautical)
		        	   int unit = 0;
		        	   // If no button is checked the id is -1, no case matches and unit stays 0,
		        	   // so metric is saved.
		        	   switch (radioGroup.getCheckedRadioButtonId()) {
		        	   case R.id.radioButton_metric:
		        		   unit = 0; 
		        		   break;
		        	   case R.id.radioButton_imperial:
		        		   unit = 1; 
		        		   break;
		        	   case R.id.radioButton_nautical:
		        		   unit = 2; 
		        		   break;
		        	   }
		        	   mPrefs.setPrefUnits(unit);
		           }
		       });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Connects GPS and compass callbacks to the fragments' static update methods and then starts
	 * the sensors; runs from onResume and onRestart.
	 */
	protected void enableSensors(){

		// Devices without GPS get no GPS listeners at all, so the GPS info and navigation pages
		// receive no location updates.
		if (mGPS.deviceHasGps) {
			mGPS.setGpsDataListener(new GpsDataListener() {
				@Override
				public void onGpsStatusChanged(int gpsStatus) {
					FragmentGPS_info.GPSstatusUpdate(gpsStatus);
				}
				@Override
				public void onGpsLocationChanged(boolean hasFix) {
					FragmentNavigation.GPSupdate();
					if (hasFix) {
						FragmentGPS_info.GPSupdate();
					}
				}
				@Override
				public void onSatStatusChanged(int satStatus) {
				}
				@Override
				public void onAllDistancesSet() {
					// when all distances are set, refresh the destination list
					FragmentDestinationList.mAdapter.notifyDataSetChanged();
				}
			});
			mGPS.setGpsSwitchListener(new GpsSwitchListener() {
				@Override
				public void onGpsStatusChanged(int providerStatus) {
					FragmentGPS_info.GPSstatusUpdate(providerStatus);
				}
			});
			mGPS.GPSenable();
		}

		// The compass listener is attached only when CompassInit reports success.
		if (mCompass.CompassInit()) {
			mCompass.setCompassDataListener(new CompassDataListener() {
				@Override
				public void onCompassDataChanged(double azimuth) {
					FragmentNavigation.CompassUpdate(azimuth);
				}
			});
			mCompass.CompassEnable();
		} 
		
	}
	
	/**
	 * Stops the GPS before dropping its listeners; the compass is handled only when
	 * CompassAvailable is true.
	 */
	protected void disableSensors(){
		mGPS.GPSdisable();
		mGPS.setGpsDataListener(null);
		mGPS.setGpsSwitchListener(null);

		if (mCompass.CompassAvailable) {
			mCompass.CompassDisable();
			mCompass.setCompassDataListener(null);
		}

	}
	
	//RESULTS
	public static final int REQUEST_CODE_MANUALINPUT = 0;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult dispatches on them.
	 */
	public static final int REQUEST_CODE_PLACESSEARCH = 1;
	public static final int REQUEST_CODE_FILECHOOSER = 2;
	public static final int REQUEST_CODE_IMPORTLIST = 3;
    public static final String TAG_FILECHOOSER = "FILE CHOOSER";
    
	/**
	 * The keyboard is hidden first because every returning activity may have left it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		mKeyboard.hideKeyboard();
		
		switch (requestCode) {
		// Manual entry: on success the list is refreshed and a marker is added for the index in
		// the extra, which defaults to 0 when missing.
		case REQUEST_CODE_MANUALINPUT:
			if (resultCode == RESULT_OK) {
				FragmentDestinationList.mAdapter.notifyDataSetChanged();
				//create marker
				int i = resultData.getIntExtra(getString(R.string.key_CreateMapMarker), 0);
				if (mMapFragment != null) {
					mMapFragment.addMarker(i);
				}
			} else if (resultCode == RESULT_CANCELED){
				// A cancelled edit may ask for its marker back; the marker index comes from a
				// separate extra, again defaulting to 0.
				if (resultData != null) {
					if (resultData.getBooleanExtra(getResources().getString(R.string.key_RecreateMapMarker), false )==true) {
						int i = resultData.getIntExtra(getString(R.string.key_MarkerIndex), 0);
						if (mMapFragment != null) {
							mMapFragment.addMarker(i);
						}
					}
				}
			}
			break;
		// Places search can return any mix of three extras: create a marker, navigate to an entry,
		// or show an entry on the map.
		case REQUEST_CODE_PLACESSEARCH:
			if (resultCode == RESULT_OK) {
				FragmentDestinationList.mAdapter.notifyDataSetChanged();
				if (resultData.hasExtra(getResources().getString(R.string.key_CreateMapMarker))) {
					//create marker
					int i = resultData.getIntExtra(getString(R.string.key_CreateMapMarker), 0);
					if (mMapFragment != null) {
						mMapFragment.addMarker(i);
					}
				}
				
				
				if (resultData.hasExtra(getResources().getString(R.string.key_Navigate))) {
					String name = "";
					// The index is turned into a name because setDestination looks destinations up
					// by name.
					int i = resultData.getIntExtra(getResources().getString(R.string.key_Navigate), 0);
					name = Storage.destinations.get(i).getName();
					setDestination(name,this);
				}
				if (resultData.hasExtra(getResources().getString(R.string.key_ShowOnMap))) {
					// Any exception here, such as a bad index, a missing marker or an absent map,
					// is only logged and the user stays on the current page.
					try {
					int i = resultData.getIntExtra(getResources().getString(R.string.key_ShowOnMap), 0);
					
						Storage.destinations.get(i).getMarker().showInfoWindow();
						mMapFragment.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Storage.destinations.get(i).getLatLng(), mMapFragment.DEFAULT_ZOOM));
						//go to map tab
						mViewPager.setCurrentItem(TabsAdapter.FRAGMENT_PICKER, true);
					} catch (Exception e) {
						Log.e("APP ERROR","Can't find marker. ERROR: " + e);
					}
				}
			}
			break;
		// The chosen file's URI is resolved to a path and handed to ParseSelector; any failure is
		// logged and shown as an import error toast.
		case REQUEST_CODE_FILECHOOSER:
			if (resultCode == RESULT_OK){
				if (resultData != null) {
					// Get the URI of the selected file 
					final Uri uri = resultData.getData();
					Log.i(TAG_FILECHOOSER, "Uri = " + uri.toString());
					try {
						// Get the file path from the URI
						final String path = FileUtils.getPath(this, uri);
						//process file
						ParseSelector mParseSelector = new ParseSelector(this);
						mParseSelector.selector(path);
					} catch (Exception e) {
						Log.e(TAG_FILECHOOSER, "File select error", e);
						Toast.makeText(this, getResources().getString(R.string.error_import), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		// After a list import, markers are created for every destination that does not yet have
		// one.
		case REQUEST_CODE_IMPORTLIST:
			if (resultCode == RESULT_OK) {
				FragmentDestinationList.mAdapter.notifyDataSetChanged();
				addImportedMarkers();
			}
			break;
		}	
	}
	
	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
	 * action bar shows an overflow button even on devices with a hardware menu key; if the field
	 * is missing the exception is only printed.
	 */
	private void getOverflowMenu() {

	     try {
	        ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	     } catch (Exception e) {
	    	 e.printStackTrace();
	    }
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	
	/**
	 * The home button and the About item both open AboutActivity; only the menu entries set custom
	 * transition animations.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		Intent intent; 

		switch (item.getItemId()) {
		case android.R.id.home:
			//goto about
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
			
		case R.id.menu_settings:
			intent = new Intent(this, myPreferenceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.abc_fade_out);
			break;
			
		case R.id.menu_about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	/**
	 * Re-run from onResume while either flag is false, so installing a service while the app is
	 * paused is noticed on return.
	 */
	private void checkServices(){
		//Check for Google Play services availability
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
		if (result==ConnectionResult.SUCCESS){
			GooglePlayServicesAvailable=true;
		} else {
			GooglePlayServicesAvailable=false;
		}
		Log.d("GooglePlayServicesUtil Check", "Result is: " + result);
		
		//check for GoogleMaps
        try {
            // getApplicationInfo throws NameNotFoundException when the Google Maps package is not
            // installed; that path sets the flag to false.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            GoogleMapsAvailable = true;
        } catch (PackageManager.NameNotFoundException e) {
        	GoogleMapsAvailable = false;
        }
        Log.d("GoogleMaps Check", "Result is: " + GoogleMapsAvailable);
	}

	private void openGLcheck() {
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
	    // reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16,
	    // so 0x20000 is 2.0; for example 0x30000 (3.0) passes and 0x10001 (1.1) fails.
	    OpenGL2Available = configurationInfo.reqGlEsVersion >= 0x20000;
	    Log.d("OPEN GL2.0 available?", "Result is: " + OpenGL2Available);
	    
	}
	
	
/**
 * Keeps the action-bar tabs and the pager pages in step: tab clicks move the pager, page changes
 * select the tab, and each page change also sends an analytics screen view.
 */
public static class TabsAdapter extends FragmentPagerAdapter
implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	//Google analytics logging
	private Tracker myTracker;
	
	/**
	 * Page positions; they match only because onCreate adds tabs in this same order.
	 */
	static final int FRAGMENT_GPSINFO = 0;
	static final int FRAGMENT_DESTINATIONLIST = 1;
	static final int FRAGMENT_NAVIGATION = 2;
	static final int FRAGMENT_PICKER = 3;
	static final int FRAGMENT_TRACKER = 4;
	
	
	private final Context mContext;
	private final ActionBar mActionBar;
	private final ViewPager mViewPager;
	/**
	 * One entry per added tab; its index is the page position and its size is the page count.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>(); //can contain TabInfo objects
	
	/**
	 * Records which fragment class to create for a page and the arguments to give it.
	 */
	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;
		
		//constructor
		TabInfo(Class<?> _class, Bundle _args) {
			clss = _class;
			args = _args;
			
		}
		
	}
		
	public TabsAdapter(ActionBarActivity activity, ViewPager pager) {
	    super(activity.getSupportFragmentManager());
	    
	    mContext = activity;
	    mActionBar = activity.getSupportActionBar();
	    
	    //Google analytics logging
	    myTracker = ((GPSarrowProApplication) activity.getApplication()).getTracker(GPSarrowProApplication.TrackerName.APP_TRACKER);
		
	    //create the viewPager adapter
	    mViewPager = pager;
        // The adapter also listens for page changes, which is how swipes or setCurrentItem calls
        // update the selected tab.
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
		
	}
	
	/**
	 * The TabInfo is stored both as the tab's tag and in mTabs; notifyDataSetChanged lets the
	 * pager see the larger count right away.
	 */
	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
	    TabInfo info = new TabInfo(clss, args);
	    tab.setTag(info);
	    tab.setTabListener(this);
	    mTabs.add(info); //can contain TabInfo objects
	    mActionBar.addTab(tab);
	    // Without this call the pager would keep using the old page count.
	    notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
	    return mTabs.size();
	}
	
	/**
	 * Called by FragmentPagerAdapter only when no fragment already exists for that position; the
	 * fragment is built by class name with the stored arguments.
	 */
	@Override
	public Fragment getItem(int position) {
	    TabInfo info = mTabs.get(position); //can contain TabInfo objects
	    return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	/**
	 * Selects the matching tab, hides the keyboard, then sets the map state and paging for the new
	 * page.
	 */
	@Override
	public void onPageSelected(int position) {
		//actionbar tabs
	    mActionBar.setSelectedNavigationItem(position);
    	mKeyboard.hideKeyboard();
	    
    	// Every non-map page turns the map off unless the preload preference is set and re-enables
    	// paging; the map page only enables the map and leaves paging as it is.
    	switch (position) {
    	case FRAGMENT_GPSINFO:
    		//unset map
			if (mMapFragment != null) {
                if (!mPrefs.isPrefPreloadMap()) {
                    mMapFragment.disableMap();
                }
    		}
    		//unlock view
    		if (MainActivity.mViewPager.getPagingEnabled()==false) {
    			MainActivity.mViewPager.setPagingEnabled(true);
    		}
    		myTracker.setScreenName("GPS info");
    	    myTracker.send(new HitBuilders.AppViewBuilder().build());
    		
    		break;
    	case FRAGMENT_DESTINATIONLIST:
    		//unset map
			if (mMapFragment != null) {
                if (!mPrefs.isPrefPreloadMap()) {
                    mMapFragment.disableMap();
                }
    		}
    		//unlock view
    		if (MainActivity.mViewPager.getPagingEnabled()==false) {
    			MainActivity.mViewPager.setPagingEnabled(true);
    		}
    		myTracker.setScreenName("Destination list");
    	    myTracker.send(new HitBuilders.AppViewBuilder().build());
    		break;

    	case FRAGMENT_NAVIGATION:
    		//unset map
            if (mMapFragment != null) {
                if (!mPrefs.isPrefPreloadMap()) {
                    mMapFragment.disableMap();
                }
            }
    		//unlock view
    		if (MainActivity.mViewPager.getPagingEnabled()==false){
    			MainActivity.mViewPager.setPagingEnabled(true);
    		}
    		myTracker.setScreenName("Navigation");
    	    myTracker.send(new HitBuilders.AppViewBuilder().build());
    		break;

    	case FRAGMENT_PICKER:
    		//enable
    		if (mMapFragment != null) {
    			// A null map fragment means the map page has not created its fragment yet, so
    			// nothing is enabled.
    			mMapFragment.enableMap();
    		}
    		myTracker.setScreenName("Map");
    	    myTracker.send(new HitBuilders.AppViewBuilder().build());
    		break;
    		
    	case FRAGMENT_TRACKER:
    		//unset map
            if (mMapFragment != null) {
                if (!mPrefs.isPrefPreloadMap()) {
                    mMapFragment.disableMap();
                }
            }
    		//unlock view
    		if (MainActivity.mViewPager.getPagingEnabled()==false) {
    			MainActivity.mViewPager.setPagingEnabled(true);
    		}
    		myTracker.setScreenName("Tracker");
    	    myTracker.send(new HitBuilders.AppViewBuilder().build());
    		break;		
    	}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// only switch when the pages differ, otherwise the page listener and the action bar keep calling each other
		if (mViewPager.getCurrentItem() != tab.getPosition()) {
			mViewPager.setCurrentItem(tab.getPosition());
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	
	}
}

	

	/**
	 * Null-checked because the list fragment's adapter does not exist until that fragment has been
	 * created.
	 */
	public static void updateList() {
		if (FragmentDestinationList.mAdapter!=null) {
			FragmentDestinationList.mAdapter.notifyDataSetChanged();
		}
	}

	// Imported destinations get the map markers that Storage.Save no longer adds
	static void addImportedMarkers() {
		// The loop test stops at once when there is no map fragment or it is not attached; only
		// destinations without a marker get one, so repeated calls add no duplicate markers.
		for (int i = 0; mMapFragment != null && mMapFragment.isAdded() && i < Storage.destinations.size(); i++) {
			if (Storage.destinations.get(i).getMarker() == null) mMapFragment.addMarker(i);
		}
	}

	//for opening a file from an external file app
	private void openIntent(){
		//open file from external file explorer 
		Intent intent = getIntent();
		// Runs on each resume and handles only ACTION_VIEW intents, such as a file opened from
		// another app.
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
				Uri data = intent.getData();
				if (data!=null) {
					boolean result = true;
					String scheme = data.getScheme();
					
					// content URIs are read through the ContentResolver as a stream; any other
					// scheme is treated as a file path.
					if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
					    InputStream in;
						try {
							in = getContentResolver().openInputStream(data);
							
							// import
		    		    	result = Storage.openContent(in);
		    		    	if (result == true) {
		    		    		myTracker.send(new HitBuilders.EventBuilder().setCategory("Import").setAction("Import from content (InputStream)").setLabel("Succes").build());
		    		    		
		    		    		builderAlertMessageImport(true);
		    		    		updateList();
		    		    		mViewPager.setCurrentItem(TabsAdapter.FRAGMENT_DESTINATIONLIST, true);
		    		    	} else {
		    		    		myTracker.send(new HitBuilders.EventBuilder().setCategory("Import").setAction("Import from content (InputStream)").setLabel("Failed").build());
		    		    		builderAlertMessageImport(false);
		    		    	}
		    		    	
		    		    	
						} catch (FileNotFoundException e) {
							builderAlertMessageImport(false);
							e.printStackTrace();
						}
					    
					} else {
						// Here the URI's path is passed straight to Storage.openFile.
						String path = data.getPath();
						
						result = Storage.openFile(path);
		    		    if (result == true) {
    		    			myTracker.send(new HitBuilders.EventBuilder().setCategory("Import").setAction("Import from file (filepath").setLabel("Succes").build());
    		    			
		    		    	builderAlertMessageImport(true);
		    		    	updateList();
		    		    	mViewPager.setCurrentItem(TabsAdapter.FRAGMENT_DESTINATIONLIST, true);
		    		    } else {
		    		    	
		    		    	myTracker.send(new HitBuilders.EventBuilder().setCategory("Import").setAction("Import from file (filepath").setLabel("Failed").build());
		    		    	builderAlertMessageImport(false);
		    		    }
					} 
					//clear data
					intent.setData(null);
					// The intent's data has just been cleared, so later resumes see no data and do
					// not import the same file again; markers are then added for any new
					// destinations.
					addImportedMarkers();
				}

			} 
			
	}

	

	/**
	 * Shows one dismissable dialog whose message depends on whether the import succeeded.
	 */
	private void builderAlertMessageImport(boolean succes){
		AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
		String message;
		if (succes) {
			message = getString(R.string.import_ok);
		} else {
			message = getString(R.string.error_import);
		}
		aDialog.setMessage(message)
		.setCancelable(true)
		.setPositiveButton(R.string.Save_current_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
					}});
		aDialog.show();
	}
	
	/**
	 * Runs in onCreate and onResume, so a change to the orientation preference takes effect when
	 * the user comes back from settings.
	 */
	private void setOrientation() {
		//set phone or tablet orientation (preference 1 = landscape)
				final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
				// Landscape requires both the tablet resource flag and preference value 1; a phone
				// with preference 1 still gets portrait.
				if ((tabletSize) && (mPrefs.getOrientation()==1)) {
		    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
	}
	
	/**
	 * Besides stopping the sensors, this unregisters the network and GPS receivers and resets
	 * resumeNavigation for the next launch.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		resumeNavigation = true;
		
		disableSensors();
		if (mNetworkMonitor!=null){
			mNetworkMonitor.toggleReceiver(false);
		}
		if (mGPS!=null){
			mGPS.toggleReceiver(false);
		}
	}
	
	
	/**
	 * Sensors stop whenever the activity leaves the foreground and are started again in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		disableSensors();
	}
	
	/**
	 * Reports the stop to Google Analytics and sends any hits queued locally.
	 */
	@Override
	protected void onStop() {
		super.onStop();

	    disableSensors();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}
	
	/**
	 * Receivers are registered before the sensors start; the null checks cover the static helpers
	 * not existing yet.
	 */
	@Override
	protected void onResume() {
		super.onResume();
			if (mNetworkMonitor!=null){
				mNetworkMonitor.toggleReceiver(true);
			}
			if (mGPS!=null){
				mGPS.toggleReceiver(true);
			}
			enableSensors();
		
		if (!GooglePlayServicesAvailable || !GoogleMapsAvailable) {
			checkServices();
		}
		setOrientation();
		// Checks for a file to import on every resume, since the launching intent may carry one.
		openIntent();
	}
	
	/**
	 * Sensors are started again when a stopped activity comes back.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		enableSensors();
	}
	
	/**
	 * Pairs with onStop so Google Analytics records the activity as visible.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}
	
}
