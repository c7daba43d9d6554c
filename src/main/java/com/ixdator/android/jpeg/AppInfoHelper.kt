package com.ixdator.android.jpeg

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * The app's page in the system settings.
 */
object AppInfoHelper {

    fun openAppSettings(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
