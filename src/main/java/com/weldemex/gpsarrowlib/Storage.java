package com.weldemex.gpsarrowpro;

import android.os.Environment;
import android.util.Log;

import com.weldemex.gpsarrowlib.Destination;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the list of saved destinations and their .loc files in the GPSarrow folder on external
 * storage. The list is static, and each constructor call starts it empty.
 */
public class Storage {
	
	private static final String NEWLINE = "\r\n";
	private static final String AppName = "GPS Arrow";
	
	private static final String FileLocation = Environment.getExternalStorageDirectory().getPath() + "/" + "GPSarrow" + "/";
	private static final String FileExtension = ".loc";
	
	static boolean mExternalStorageAvailable = false;
	static boolean mExternalStorageWriteable = false;
    
    public static List<Destination> destinations = null;

	StringBuilder fileContents = new StringBuilder();

	public Storage(MainActivity mainActivity) {
	    destinations =  new ArrayList<Destination>();
	    
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    	File sdCard = new File(FileLocation);
			// A folder that was just created has no files, so locations are loaded only when it
			// already exists.
			if(!sdCard.exists()) {
				try{
					sdCard.mkdir();
				} catch (Exception e) {
					Log.e("APP ERROR","Could not create directory! " + e.getMessage());
				}
			} else {
				loadLocations();
			}
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        // Something else is wrong
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	}

    /**
     * Rebuilds the list from every .loc file. A file that fails to read is logged and skipped, and
     * the others still load.
     */
    private void loadLocations() {
    	File sdCard = new File(FileLocation);
    	FileFilter fileFilter = new FileFilter()
    	{
    		public boolean accept(File file)
    		{
    			// The backslash escapes the dot, so "Home.loc" matches and "Home.loc.bak" does
    			// not.
    			return file.getAbsolutePath().matches(".*\\" + FileExtension);
    		}
    	};
        File[] files = sdCard.listFiles(fileFilter);
        destinations.clear();
        for(int i = 0; i < files.length; i++) {
        	try  { 
        		BufferedReader in = new BufferedReader(new FileReader(files[i])); 
        		// The line order is name, longitude, latitude, the same order Save writes them.
        		// Any later lines are ignored.
        		String name = in.readLine();
        		String longitude = in.readLine();
        		String latitude = in.readLine(); 
            	destinations.add(new Destination(name, longitude, latitude, files[i].toString()));
        		in.close(); 
            }  
        	catch (Exception e) { 
        		Log.e("APP ERROR","Could not load file " + files[i].toString() + " E.Message: " + e.getMessage());
            }
        } 
        // Delete and Save look entries up with binarySearch, which needs this list sorted. Every
        // change re-sorts it.
        Collections.sort(destinations);
    }
    
	public boolean Delete(String filename) {
		// The search key has only the name filled in. Its other fields are placeholders.
		int index = Collections.binarySearch(destinations, new Destination(filename, "0", "0", ""));
		if (index < 0) {
			Log.e("APP ERROR","Object not found! " + filename);
			return false;
		}
		else {
			String filePath = destinations.get(index).getFilePath();
	        if (mExternalStorageAvailable && mExternalStorageWriteable) {
		    	try {
		    		File myFile = new File(filePath);
		    		if (myFile.exists()) {
		    			// Remove the map marker; failures here don't stop the delete
		    			try {
		    				// The marker is removed by list position before the entry leaves the
		    				// list, so the index still points at this destination.
		    				MainActivity.mMapFragment.deleteMarker(index);
			    		} catch (Exception e) {
			    			Log.e("APP ERROR","Could not remove marker. ERROR: " + e);
			    		}
		    			myFile.delete();
		    			destinations.remove(index);
		    			Collections.sort(destinations);
		    			// Update UI
		    			MainActivity.updateList();
		    			return true;
		    		} else {
		    			Log.e("APP ERROR","Could not delete file. ERROR: File does not exists");
		    			return false;
		    		}
		    	} catch (Exception e) {
		    		Log.e("APP ERROR","Could not read/write file. ERROR: " + e.getMessage());
		    		return false;
		    	}
	    	} else {
	    		Log.e("APP ERROR","Could not delete file. ERROR: SD not available or not writable");
	    		return false;
	    	}
    	}
    }

    public boolean Save(String filename, double longitude, double latitude) {
		// The trimmed name is used for the file name, the name stored in the file and the list
		// entry.
		filename = filename.trim();
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
	    	try {
		    	File myFile = new File(FileLocation + filename + FileExtension);
		    	// FileOutputStream truncates, so an existing file with this name is overwritten.
		    	myFile.createNewFile();
		    	FileOutputStream fOut = new FileOutputStream(myFile);
		    	OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
		    	myOutWriter.append(filename + NEWLINE).append(longitude + NEWLINE).append(latitude + NEWLINE).append("File created by ").append(AppName).append(" on ").append(MainActivity.mGPS.getDate(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss")); 
		    	myOutWriter.close(); 
	    		fOut.close();
	    		// Update UI
	    		destinations.add(new Destination(filename, String.valueOf(longitude), String.valueOf(latitude), myFile.toString()));
	    		Collections.sort(destinations);
	    		MainActivity.updateList();
		    	// Add a new marker for the location we are currently adding
	    		int index = Collections.binarySearch(destinations, new Destination(filename, "0", "0", ""));
				if (index < 0) {
					return false;
				} else {
					// Map Marker - add a new marker to the map
					if (MainActivity.mMapFragment != null) {
						MainActivity.mMapFragment.addMarker(index);
					}
					return true;
				}
	    	} catch (Exception e) {
	    		Log.e("APP ERROR","Could not read/write file " + e.getMessage());
	    		return false;
	    	}
    	} else {
    		Log.e("APP ERROR","Could not read/write file ERROR: SD not available or not writable");
    		return false;
    	}
    }
}
