package com.weldemex.gpsarrowpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.weldemex.gpsarrowlib.GPXparser;
import com.weldemex.gpsarrowlib.ImportEntry;
import com.weldemex.gpsarrowlib.ImportListActivity;
import com.weldemex.gpsarrowlib.KMLparser;
import com.weldemex.gpsarrowlib.LOCparser;
import com.weldemex.gpsarrowlib.Storage;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Selector for Import parser, parse imported file and save
 */
public class ParseSelector {

    /**
     * Result of the latest parse. It is overwritten on each selector call.
     */
    List<ImportEntry> entries;

    // Error messages
    private static final int PARSER_UNSUPPORTED_FILE = 0;
    /**
     * Message codes for buildAlertMessageParseError. Any other value produces a dialog with no
     * message text.
     */
    private static final int PARSER_OPEN_ERROR = 1;
    private static final int PARSER_IMPORT_ERROR = 2;
    private static final int PARSER_IMPORT_SUCCESS = 3;

    // Context
    private Context mContext;


    /**
     * Constructor
     */
    ParseSelector(Context context) {

        // Save context
        mContext = context;
    }


    /**
     * Start parsing file
     *
     * @param path
     */
    public void selector(String path) {

        // Check if parser is supported
        if (path.endsWith("kml")) {

            // KML file
            KMLparser mKMLparser = new KMLparser();

            // Extensions are matched case-sensitively and without the dot, so "trip.KML" is
            // reported as unsupported. An XmlPullParserException means bad content and gives the
            // import error; an IOException gives the open error. After parsing, exactly one entry
            // is saved directly with category 0. Any other count, including zero, opens
            // ImportListActivity with the entries, titled with the file name.
            try {
                // Start parsing
                entries = mKMLparser.parseKML(path);
            } catch (XmlPullParserException e) {

                // Error
                buildAlertMessageParseError(PARSER_IMPORT_ERROR, mContext);

                // Debug
                e.printStackTrace();
                return;
            } catch (IOException e) {

                buildAlertMessageParseError(PARSER_OPEN_ERROR, mContext);

                // Debug
                e.printStackTrace();
                // The parse step must succeed before entries is read. Returning here keeps a value
                // from an earlier call from being used.
                return;
            }

            // Add or select, only one entry parsed
            if (entries.size() == 1) {

                // Save
                if (Storage.Save(entries.get(0).title, entries.get(0).coordinates[0], entries.get(0).coordinates[1], 0, entries.get(0).description, false)) {

                    // Update list
                    MainActivity.updateList();

                    // Done
                    buildAlertMessageParseError(PARSER_IMPORT_SUCCESS, mContext);
                } else {

                    // Error
                    buildAlertMessageParseError(PARSER_IMPORT_ERROR, mContext);
                }
            } else {

                // Intent to select list activity, files containing multiple entries
                startImportListActivity(path);
            }

        } else if (path.endsWith("kmz")) {


            // KMZ file
            KMLparser mKMLparser = new KMLparser();

            // Same flow as KML. Storage.Save takes longitude before latitude, so coordinates[0] is
            // stored as longitude.
            try {
                // Start parsing
                entries = mKMLparser.parseKMZ(path);

            } catch (XmlPullParserException e) {

                // Error
                buildAlertMessageParseError(PARSER_IMPORT_ERROR, mContext);

                // Debug
                e.printStackTrace();
                return;
            } catch (IOException e) {

                buildAlertMessageParseError(PARSER_OPEN_ERROR, mContext);

                // Debug
                e.printStackTrace();
                return;
            }

            // Add or select, only one entry parsed
            if (entries.size() == 1) {

                // Save
                if (Storage.Save(entries.get(0).title, entries.get(0).coordinates[0], entries.get(0).coordinates[1], 0, entries.get(0).description, false)) {

                    // Update list
                    MainActivity.updateList();

                    // Done
                    buildAlertMessageParseError(PARSER_IMPORT_SUCCESS, mContext);

                } else {

                    // Error
                    buildAlertMessageParseError(PARSER_IMPORT_ERROR, mContext);
                }
            } else {

                // Intent to select list activity, files containing multiple entries
                startImportListActivity(path);
            }

        } else if (path.endsWith("loc")) {


            // LOC file
            LOCparser mLOCparser = new LOCparser();

            // Same flow as KML, except that no description is passed to Storage.Save.
            try {
                // Start parsing
                entries = mLOCparser.parseLOC(path);

            } catch (XmlPullParserException e) {

                // Error
                buildAlertMessageParseError(PARSER_IMPORT_ERROR, mContext);

                // Debug
                e.printStackTrace();
                return;
            } catch (IOException e) {

                buildAlertMessageParseError(PARSER_OPEN_ERROR, mContext);

                // Debug
                e.printStackTrace();
                return;
            }

            // Add or select, only one entry parsed
            if (entries.size() == 1) {

                // Save
                if (Storage.Save(entries.get(0).title, entries.get(0).coordinates[0], entries.get(0).coordinates[1], 0, "", false)) {

                    // Update list
                    MainActivity.updateList();

                    // Done
                    buildAlertMessageParseError(PARSER_IMPORT_SUCCESS, mContext);

                } else {

                    // Error
                    buildAlertMessageParseError(PARSER_IMPORT_ERROR, mContext);
                }
            } else {

                // Intent to select list activity, files containing multiple entries
                startImportListActivity(path);
            }

        } else if (path.endsWith("gpx")) {

            // GPX file
            GPXparser mGPXparser = new GPXparser();

            // Same flow as LOC. No description is passed for a single GPX entry.
            try {
                // Start parsing
                entries = mGPXparser.parseGPX(path);

            } catch (XmlPullParserException e) {

                // Error
                buildAlertMessageParseError(PARSER_IMPORT_ERROR, mContext);

                // Debug
                e.printStackTrace();
                return;
            } catch (IOException e) {

                buildAlertMessageParseError(PARSER_OPEN_ERROR, mContext);

                // Debug
                e.printStackTrace();
                return;
            }


            // Add or select, only one entry parsed
            if (entries.size() == 1) {

                // Save
                if (Storage.Save(entries.get(0).title, entries.get(0).coordinates[0], entries.get(0).coordinates[1], 0, "", false)) {

                    // Update list
                    MainActivity.updateList();

                    // Done
                    buildAlertMessageParseError(PARSER_IMPORT_SUCCESS, mContext);

                } else {

                    // Error
                    buildAlertMessageParseError(PARSER_IMPORT_ERROR, mContext);
                }
            } else {

                // Intent to select list activity, files containing multiple entries
                startImportListActivity(path);
            }

        } else if (path.endsWith("locx")) {

            // LOCX file
            if (Storage.openFile(path)) {

                // Update list
                MainActivity.updateList();

                // Done
                buildAlertMessageParseError(PARSER_IMPORT_SUCCESS, mContext);

            } else {

                // Error
                buildAlertMessageParseError(PARSER_IMPORT_ERROR, mContext);
            }


        } else {

            // Unsupported file
            buildAlertMessageParseError(PARSER_UNSUPPORTED_FILE, mContext);
        }
        MainActivity.addImportedMarkers();
    }


    /**
     * Create message dialog
     *
     * @param error
     * @param mContext
     */
    private static void buildAlertMessageParseError(int error, Context mContext) {

        // mContext has to be an activity to show a dialog; startImportListActivity casts it to
        // MainActivity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        if (error == PARSER_UNSUPPORTED_FILE) {
            builder.setMessage(R.string.unsupported_file);
        } else if (error == PARSER_OPEN_ERROR) {
            builder.setMessage(R.string.error_opening);
        } else if (error == PARSER_IMPORT_ERROR) {
            builder.setMessage(R.string.error_import);
        } else if (error == PARSER_IMPORT_SUCCESS) {
            builder.setMessage(R.string.import_ok);
        }

        // Wait for button click
        builder.setCancelable(true).setPositiveButton(R.string.Set_unit_OK, new DialogInterface.OnClickListener() {

            // The dialog is informational only; OK just closes it.
            public void onClick(final DialogInterface dialog, final int id) {

                dialog.dismiss();

            }
        });

        final AlertDialog alert = builder.create();

        // Show dialog
        alert.show();
    }


    /**
     * Start import list activity
     */
    private void startImportListActivity(String path) {

        // Start import list activity and put import filename
        Intent importListIntent = new Intent(mContext, ImportListActivity.class);

        // Split path, last part is filename
        String[] splitPath = path.split("/");
        // The last path segment is used as the title. For example, "/sdcard/x/trip.gpx" gives
        // "trip.gpx". A path without '/' is used whole. The result returns to MainActivity.
        importListIntent.putExtra(mContext.getString(R.string.key_import_title), splitPath[splitPath.length - 1]);

        ImportListActivity.entries = entries;
        ((MainActivity) mContext).startActivityForResult(importListIntent, MainActivity.REQUEST_CODE_IMPORTLIST);
        ((MainActivity) mContext).overridePendingTransition(R.anim.right_slide_in, R.anim.abc_fade_out);
    }

}
