// Stand-in for Google Play services' GooglePlayServicesUtil: answers from the device's installed
// packages and gives a plain dialog saying Play services are missing, none when they are there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS) return null;
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are missing on this device.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
