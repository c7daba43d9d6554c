package com.ixdator.android.jpeg

import android.content.Context
import android.content.res.Resources
import android.graphics.Point

/**
 * Display size and density, for the preview's target size and the support mail.
 */
object DisplayUtils {

    fun getDisplaySize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    fun getScaledDensity(): Float = Resources.getSystem().displayMetrics.scaledDensity
}
