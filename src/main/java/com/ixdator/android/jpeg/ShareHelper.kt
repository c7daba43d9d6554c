package com.ixdator.android.jpeg

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Sharing a saved image with the app's store page.
 */
object ShareHelper {

    const val STORE_PAGE = "https://play.google.com/store/apps/details?id=com.ixdator.android.jpeg"

    fun getShareSuffix(): String = STORE_PAGE

    fun shareImage(activity: Activity, text: String, uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/jpeg"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_button)))
    }
}
