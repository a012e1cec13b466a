package com.weldemex.gpsarrowlib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the list of saved destinations and their .locx files in the GPSarrow folder on external
 * storage. The list is static, and each constructor call starts it empty. Callers add or remove
 * map markers and refresh the list themselves.
 */
public class Storage {
	
	private static final String NEWLINE = "\r\n";
	private static final String AppName = "GPS Arrow";
	
	// Set by the constructor, which reads the storage directory of the time.
	private static String FileLocation = null;
	private static final String FileExtension = ".locx";
	
	static boolean mExternalStorageAvailable = false;
	static boolean mExternalStorageWriteable = false;
    
    public static List<Destination> destinations = null;

	StringBuilder fileContents = new StringBuilder();

	public Storage(Context context) {
	    destinations =  new ArrayList<Destination>();
	    FileLocation = Environment.getExternalStorageDirectory().getPath() + "/" + "GPSarrow" + "/";
	    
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
	        if (new File(FileLocation).isDirectory()) loadLocations();
	    } else {
	        // Something else is wrong
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	}

    /**
     * Rebuilds the list from every .locx file. A file that fails to read is logged and skipped, and
     * the others still load.
     */
    private void loadLocations() {
    	File sdCard = new File(FileLocation);
    	FileFilter fileFilter = new FileFilter()
    	{
    		public boolean accept(File file)
    		{
    			// The backslash escapes the dot, so "Home.locx" matches and "Home.locx.bak" does
    			// not.
    			return file.getAbsolutePath().matches(".*\\" + FileExtension);
    		}
    	};
        File[] files = sdCard.listFiles(fileFilter);
        destinations.clear();
        for(int i = 0; i < files.length; i++) {
        	try  { 
            	destinations.add(read(new BufferedReader(new FileReader(files[i])), files[i].toString()));
            }  
        	catch (Exception e) { 
        		Log.e("APP ERROR","Could not load file " + files[i].toString() + " E.Message: " + e.getMessage());
            }
        } 
        // Delete and Save look entries up with binarySearch, which needs this list sorted. Every
        // change re-sorts it.
        Collections.sort(destinations);
    }

    /**
     * Reads one destination in the own format and closes the reader. A missing or unparsable
     * name, longitude or latitude line, or a category line that is no number, throws.
     */
    private static Destination read(BufferedReader in, String filePath) throws IOException {
		// The line order is name, longitude, latitude, category, description, the same order
		// Save writes them. Category and description may be missing; any later lines are ignored.
        		String name = in.readLine();
        		String longitude = in.readLine();
        		String latitude = in.readLine(); 
		Destination destination = new Destination(name, longitude, latitude, filePath);
		String category = in.readLine();
		if (category != null) destination.setCategory(Integer.parseInt(category.trim()));
		String description = in.readLine();
		if (description != null) destination.setDescription(description);
        		in.close(); 
		return destination;
    }

	/**
	 * Removes the destination of this name from the list and, unless keepFile, its file.
	 */
	public static boolean Delete(String filename, boolean keepFile) {
		// The search key has only the name filled in. Its other fields are placeholders.
		int index = Collections.binarySearch(destinations, new Destination(filename, "0", "0", ""));
		if (index < 0) {
			Log.e("APP ERROR","Object not found! " + filename);
			return false;
		}
		else {
			String filePath = destinations.get(index).getFilePath();
	        if (keepFile) {
	        	destinations.remove(index);
	        	return true;
	        } else if (mExternalStorageAvailable && mExternalStorageWriteable) {
		    	try {
		    		File myFile = new File(filePath);
		    		if (myFile.exists()) {
		    			myFile.delete();
		    			destinations.remove(index);
		    			Collections.sort(destinations);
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

	/**
	 * Writes a destination file and adds the destination to the list. An empty name is refused,
	 * and so is a name already listed unless overwrite is set, which replaces that entry.
	 */
    public static boolean Save(String filename, double longitude, double latitude, int category, String description, boolean overwrite) {
		// The trimmed name is used for the file name, the name stored in the file and the list
		// entry.
		filename = filename.trim();
		// The file holds one line each, so line breaks in the description become spaces.
		description = description == null ? "" : description.replaceAll("[\r\n]+", " ");
		int index = Collections.binarySearch(destinations, new Destination(filename, "0", "0", ""));
		if (filename.length() == 0 || (index >= 0 && !overwrite)) {
			return false;
		}
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
	    	try {
		    	// A replaced entry's own file is rewritten, since names match ignoring case.
		    	File myFile = new File(index >= 0 ? destinations.get(index).getFilePath() : FileLocation + filename + FileExtension);
		    	write(myFile, filename, longitude, latitude, category, description);
		    	if (index >= 0) Delete(filename, true);
	    		Destination destination = new Destination(filename, String.valueOf(longitude), String.valueOf(latitude), myFile.toString());
	    		destination.setCategory(category);
	    		destination.setDescription(description);
	    		destinations.add(destination);
	    		Collections.sort(destinations);
	    		return true;
	    	} catch (Exception e) {
	    		Log.e("APP ERROR","Could not read/write file " + e.getMessage());
	    		return false;
	    	}
    	} else {
    		Log.e("APP ERROR","Could not read/write file ERROR: SD not available or not writable");
    		return false;
    	}
    }

	/**
	 * Rewrites the file of the destination at index from its fields (after its marker was dragged).
	 */
	public static boolean Update(int index) {
		Destination destination = destinations.get(index);
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
	    	try {
	    		write(new File(destination.getFilePath()), destination.getName(), destination.getLatLng().longitude, destination.getLatLng().latitude, destination.getCategory(), destination.getDescription());
	    		return true;
	    	} catch (Exception e) {
	    		Log.e("APP ERROR","Could not read/write file " + e.getMessage());
	    	}
		}
		return false;
	}

	private static void write(File myFile, String filename, double longitude, double latitude, int category, String description) throws IOException {
		    	// FileOutputStream truncates, so an existing file with this name is overwritten.
		    	myFile.createNewFile();
		    	FileOutputStream fOut = new FileOutputStream(myFile);
		    	OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
		    	myOutWriter.append(filename + NEWLINE).append(longitude + NEWLINE).append(latitude + NEWLINE).append(category + NEWLINE).append(description + NEWLINE).append("File created by ").append(AppName).append(" on ").append(GPS.getDate(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss")); 
		    	myOutWriter.close(); 
	    		fOut.close();
	}

	/**
	 * Imports one file in the own format as a new destination; false on any error.
	 */
	public static boolean openFile(String path) {
		try {
			return open(new FileReader(path));
		} catch (Exception e) {
			Log.e("APP ERROR","Could not open file " + path + " E.Message: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Imports one destination in the own format from a stream; false on any error.
	 */
	public static boolean openContent(InputStream in) {
		return open(new InputStreamReader(in));
	}

	private static boolean open(Reader reader) {
		try {
			Destination destination = read(new BufferedReader(reader), "");
			return Save(destination.getName(), destination.getLatLng().longitude, destination.getLatLng().latitude, destination.getCategory(), destination.getDescription(), false);
		} catch (Exception e) {
			Log.e("APP ERROR","Could not import E.Message: " + e.getMessage());
			return false;
		}
	}
}
