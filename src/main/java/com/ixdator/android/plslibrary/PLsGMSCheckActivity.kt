/*
 * Checks on every resume whether Google Play services can be used. On success it starts the
 * activity class passed in the "src_activity_class" extra as a launcher entry and finishes itself;
 * otherwise it shows the library's error dialog. onPause dismisses and clears that dialog, so each
 * resume builds a new one.
 */
package com.ixdator.android.plslibrary

import android.app.Dialog
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class PLsGMSCheckActivity : AppCompatActivity() {

    /**
     * Set only while an error dialog may be on screen; null otherwise.
     */
    var errorDialog : Dialog? = null

    override fun onResume() {
        super.onResume()

        val availability = GoogleApiAvailability.getInstance()
        val result = availability.isGooglePlayServicesAvailable(this)
        when (result) {
            ConnectionResult.SUCCESS -> {
                val activityIntent = intent

                // A missing extra makes this cast throw, since null cannot become Class<*>.
                val srcActivityClass = activityIntent.getSerializableExtra("src_activity_class") as Class<*>
                val intent = Intent(this, srcActivityClass)
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)

                // CLEAR_TOP finishes any activities stacked above an existing instance of the
                // target.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)

                finish()
            }
            else -> {
                // getErrorDialog can return null; the elvis below then finishes this activity,
                // because run returns Unit (non-null) whenever a dialog exists.
                errorDialog = availability.getErrorDialog(this, result, 0, null)
                errorDialog?.run {
                    setCanceledOnTouchOutside(false)
                    // Back presses and outside touches cannot dismiss it.
                    setCancelable(false)
                    show()
                } ?: finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        errorDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
        errorDialog = null
    }
}
