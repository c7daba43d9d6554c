/*
 * Checks for write access to external storage, runs a callback once it is granted, and otherwise
 * asks for it under request code 1. requestStoragePermission either invokes the callback at once
 * or starts the system request; the activity must pass the later result to handlePermissionResult,
 * which invokes its callback on a grant and otherwise may show a notice that sends the user to the
 * app settings.
 */
package com.ixdator.android.jpeg;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import kotlin.jvm.functions.Function0;

/**
 * External storage permission management routine.
 */
public final class StoragePermissions {

    public static final StoragePermissions INSTANCE = new StoragePermissions();

    private StoragePermissions() {
    }

    public static void handlePermissionResult(
            final AppCompatActivity activity,
            int requestCode,
            int[] grantResults,
            Function0<? extends Object> body) {

        // Only request code 1, the one requestStoragePermission uses, can run the callback; any
        // other code, an empty result array or a denial falls through to the notice.
        if(requestCode == 1) {
            final boolean permissionGranted = grantResults.length != 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (permissionGranted) {
                body.invoke();
                return;
            }
        }

        // Notice to the user
        do{
            // When the platform would still explain and ask again, the loop breaks and no dialog
            // appears; do-while(false) lets that break skip the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                break;

            String title = activity.getString(R.string.permission_dialog_storage_title);
            String message = activity.getString(R.string.permission_dialog_storage_message);
            String positiveButton = activity.getString(R.string.permission_dialog_storage_button);


            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            AlertDialog alert = alertBuilder
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppInfoHelper.INSTANCE.openAppSettings(activity);
                        }
                    })
                    .create();
            // With both cancel paths off, the settings button is the only way to close the dialog.
            alert.setCancelable(false); // not cancelable by back-key
            alert.setCanceledOnTouchOutside(false); // not cancelable by outside-touch
            alert.show();
        }while(false);
    }

    public static void requestStoragePermission(AppCompatActivity activity, Function0<? extends Object> body) {
        if ( ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            body.invoke();
        }else{
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }
}
