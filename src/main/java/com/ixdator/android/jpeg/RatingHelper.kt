package com.ixdator.android.jpeg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import com.ixdator.android.plslibrary.PLsApplication

/**
 * Asks for a rating after SAVES_BEFORE_RATING successful saves. A failed load or save means the
 * user is never asked.
 */
object RatingHelper {

    private const val SAVES_BEFORE_RATING = 3

    private fun prefs() = PLsApplication.appContext.getSharedPreferences("rating", Context.MODE_PRIVATE)

    fun countSuccess() {
        val prefs = prefs()
        prefs.edit().putInt("success_count", prefs.getInt("success_count", 0) + 1).apply()
    }

    fun denyRating() {
        prefs().edit().putBoolean("denied", true).apply()
    }

    /** Shows the rating dialog when it is due, and returns it; else null. */
    fun showRatingDialog(activity: Activity): AlertDialog? {
        val prefs = prefs()
        if (prefs.getBoolean("denied", false) || prefs.getInt("success_count", 0) != SAVES_BEFORE_RATING) {
            return null
        }
        return AlertDialog.Builder(activity)
            .setTitle(R.string.rating_title)
            .setMessage(R.string.rating_message)
            .setPositiveButton(R.string.rating_rate) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ShareHelper.STORE_PAGE)))
            }
            .setNegativeButton(R.string.rating_later, null)
            .show()
    }

    fun dismissDialog(dialog: AlertDialog?) {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
