// Stand-in for Google Play services' availability check, which needs the Google-signed Play
// services app on the device. It answers as a device with Play services does, unless a test's own
// call to setConnectionResult says otherwise. Not Google's code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private int connectionResult = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** Stand-in only: sets the code that isGooglePlayServicesAvailable answers. */
    public void setConnectionResult(int connectionResult) {
        this.connectionResult = connectionResult;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return connectionResult;
    }

    /** A plain dialog naming the problem for the codes a user can resolve, else null. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        String problem;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                problem = "This app needs Google Play services, which is missing on this device.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                problem = "This app needs a newer version of Google Play services.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                problem = "This app needs Google Play services, which is disabled.";
                break;
            default:
                return null;
        }
        // A title and message only, with requestCode unused; the SDK's dialog has a button that
        // starts resolving the problem through Play services.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(problem)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
