/*
 * Shows a picked image as a preview, saves an upright copy of it on white as a JPG, offers to
 * share the saved copy and may show an interstitial ad before leaving. onCreate wires the buttons,
 * starts them disabled and attaches the ad listener. The first window focus copies the intent's
 * Uri to a private file and decodes a display-sized preview on a worker thread. Saving later
 * re-reads that private file by name, so it depends on the preview step having written it. Results
 * of the background work return to the UI through a main-thread Handler, and the fields
 * exitAllowed, adEnabled and savedUri carry state between saving, the back key, closing and
 * sharing.
 */
package com.ixdator.android.jpeg

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

class SaveActivity : AppCompatActivity() {

    companion object {
        /**
         * Name of the private copy of the picked image. The preview step writes it through
         * MediaSaver.copyUriToFile and startSaving reads it back through getFileStreamPath, so
         * both must use this same name.
         */
        private const val PICKED_TEMP_FILENAME = "picked.imagecopy"
    }

    private var pickedUri: Uri? = null
    private var savedUri: Uri? = null

    /**
     * Makes the decode in onWindowFocusChanged run once only, even though focus comes back after
     * dialogs, the share chooser or an ad.
     */
    private var focusHandled = false

    private var interstitialAd: InterstitialAd? = null
    private var alertDialog: AlertDialog? = null

    /**
     * Makes the native ad load on the first onResume only; later resumes just re-enable the share
     * button.
     */
    private var adPending = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null bundle means the activity is being recreated; it finishes instead, because
        // none of these fields are written to the bundle.
        if (savedInstanceState != null) {
            finish()
        }

        setContentView(R.layout.activity_save)

        pickedUri = intent.data

        // The close button disables itself on the first tap, so repeated taps do not call
        // showAdOrFinish again.
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            findViewById<Button>(R.id.closeButton).isEnabled = false
            showAdOrFinish()
        }
        findViewById<Button>(R.id.saveButton).setOnClickListener {
            startSaving()
        }
        findViewById<Button>(R.id.shareButton).setOnClickListener {
            findViewById<Button>(R.id.shareButton).isEnabled = false
            shareImage()
        }

        // All three buttons start disabled. Close is enabled when the preview decode ends, save
        // only when that decode succeeds, and share by every onResume.
        findViewById<Button>(R.id.saveButton).isEnabled = false
        findViewById<Button>(R.id.shareButton).isEnabled = false
        findViewById<Button>(R.id.closeButton).isEnabled = false

        interstitialAd = AdManager.loadInterstitialAd(this, "YOUR_INTERSTITIAL_AD_UNIT_ID")
        // Closing the interstitial finishes the activity, so showAdOrFinish ends the screen either
        // at once or after the ad is dismissed.
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Detaches the ad listener and dismisses any open rating dialog before the activity is
        // torn down.
        AdManager.clearAdListener(interstitialAd)
        RatingHelper.dismissDialog(alertDialog)
        super.onDestroy()
    }

    override fun onResume() {
        // Runs on every resume, which also undoes the disable from the share click after the user
        // returns from sharing.
        findViewById<Button>(R.id.shareButton).isEnabled = true
        if (adPending) {
            adPending = false
            NativeAdHelper.loadNativeAd(this, findViewById<FrameLayout>(R.id.save_ad_frame), "YOUR_SAVE_SCREEN_AD_UNIT_ID")
        }
        super.onResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            if (!focusHandled) {
                focusHandled = true

                // The progress bar stays visible while decoding and is faded out by either
                // animation posted below.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

                // Created on the main thread, so the runnable posted from the worker thread runs
                // its view changes on the main thread.
                val handler = Handler()
                Thread {
                    var resultBitmap: Bitmap? = null

                    val pickedUri = pickedUri
                    val filePath = if (pickedUri == null) null else
                        MediaSaver.copyUriToFile(this, pickedUri, PICKED_TEMP_FILENAME)
                    if (filePath != null) {
                        // Rotation from the copied file's EXIF data; it is applied to the preview
                        // only after decoding.
                        val rotation = ImageOrientation.getExifRotation(filePath)

                        val displaySize = DisplayUtils.getDisplaySize(this)
                        // Target pixel count for the preview. For example, a 1080x1920 display
                        // gives 2,073,600 × 1.05 = 2,177,280 pixels.
                        val bitmapPixels =
                            (displaySize.x.toDouble() * displaySize.y * 1.05).toInt()// 5% larger than display

                        // Read the image size first
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(filePath, options)
                        val srcWidth = options.outWidth.toDouble()
                        val srcHeight = options.outHeight.toDouble()
                        // Linear scale per side, taken as a square root because subsampling
                        // divides both width and height. For example, a 4000x3000 photo
                        // (12,000,000 px) against 2,177,280 gives sqrt(5.51) ≈ 2.35.
                        val reqSubsampling =
                            Math.sqrt(srcWidth * srcHeight / bitmapPixels)

                        // Decode subsampled down to about the target pixel count
                        options.inJustDecodeBounds = false
                        // Rounds up, giving 3 in that example. BitmapFactory may reduce a sample
                        // size that is not a power of two to the next lower power of two, so the
                        // preview can come out larger than the target.
                        options.inSampleSize = Math.ceil(reqSubsampling).toInt()
                        var bitmap: Bitmap? = BitmapFactory.decodeFile(filePath, options)
                        if (bitmap != null) {
                            StringBuilder()
                                .append("decodeFile : ")
                                .append(options.outMimeType)
                                .append(" : ")
                                .append(srcWidth)
                                .append("x")
                                .append(srcHeight)
                                .append(" : 1/")
                                .append(options.inSampleSize)
                                .append(" : ")
                                .append(bitmap.width)
                                .append("x")
                                .append(bitmap.height)
                        }

                        // Image is loadable or not
                        if (bitmap != null) {
                            // The bitmap is rotated only when EXIF reports a non-zero angle.
                            if (rotation != 0) {
                                bitmap = ImageOrientation.rotateBitmap(bitmap, rotation)
                            }

                            resultBitmap = bitmap
                        }
                    }

                    // Runs on the main thread. Close is enabled whether the decode succeeded or
                    // failed.
                    handler.post {
                        findViewById<Button>(R.id.closeButton).isEnabled = true

                        val valueAnimator: ValueAnimator
                        if (resultBitmap != null) {
                            findViewById<Button>(R.id.saveButton).isEnabled = true

                            val bitmap = resultBitmap

                            // Shrink the background image
                            if (findViewById<View>(R.id.backgroundView).width > 0 &&
                                findViewById<View>(R.id.backgroundView).height > 0
                            ) {

                                val areaW = findViewById<View>(R.id.backgroundView).width.toFloat()
                                val areaH = findViewById<View>(R.id.backgroundView).height.toFloat()
                                val bitmapW = bitmap.width.toFloat()
                                val bitmapH = bitmap.height.toFloat()

                                if (areaW > 0 && areaH > 0 && bitmapW > 0 && bitmapH > 0) {
                                    val lp = findViewById<View>(R.id.backgroundView).layoutParams

                                    val aspectArea = areaW / areaH
                                    val aspectBitmap = bitmapW / bitmapH
                                    // Shrinks one side of backgroundView so its aspect ratio
                                    // matches the bitmap's. For example, with an area of 1080x1600
                                    // (0.675) and a bitmap of 1000x500 (2.0), the area is
                                    // relatively taller, so the height becomes 1080×500/1000 =
                                    // 540. A relatively wider area keeps its height and narrows
                                    // its width instead.
                                    if (aspectArea > aspectBitmap) {
                                        lp.width = (areaH * bitmapW / bitmapH).toInt()
                                    } else {
                                        lp.height = (areaW * bitmapH / bitmapW).toInt()
                                    }

                                    findViewById<View>(R.id.backgroundView).layoutParams = lp
                                    // The repeating background drawable is set only after the view
                                    // has been sized to the image.
                                    findViewById<View>(R.id.backgroundView).background =
                                        ResourcesCompat.getDrawable(
                                            resources,
                                            R.drawable.transparent_repeat_bright,
                                            null
                                        )
                                }
                            }

                            findViewById<ImageView>(R.id.imageView).setImageBitmap(bitmap)
                            findViewById<ImageView>(R.id.imageView).invalidate()

                            // A 700 ms crossfade: the update listener fades the progress bar out
                            // while the image and its background fade in. The end listener then
                            // sets the final alphas explicitly.
                            valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
                            valueAnimator.duration = 700

                            valueAnimator.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    findViewById<ProgressBar>(R.id.progressBar).visibility =
                                        View.INVISIBLE
                                    findViewById<ImageView>(R.id.imageView).alpha = 1.0f
                                    findViewById<View>(R.id.backgroundView).alpha = 1.0f
                                }
                            })

                            valueAnimator.addUpdateListener { animation ->
                                val value = animation.animatedValue as Float
                                findViewById<ProgressBar>(R.id.progressBar).alpha = 1.0f - value
                                findViewById<ImageView>(R.id.imageView).alpha = value
                                findViewById<View>(R.id.backgroundView).alpha = value
                            }
                        } else {
                            // After a failed load, the interstitial is suppressed and rating is
                            // denied. Save stays disabled, so closing is the only action left
                            // while the error text fades in.
                            adEnabled = false
                            RatingHelper.denyRating()
                            findViewById<TextView>(R.id.textView_loadError).visibility = View.VISIBLE

                            valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
                            valueAnimator.duration = 700

                            valueAnimator.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    findViewById<ProgressBar>(R.id.progressBar).visibility =
                                        View.INVISIBLE
                                }
                            })

                            valueAnimator.addUpdateListener { animation ->
                                val value = animation.animatedValue as Float
                                findViewById<ProgressBar>(R.id.progressBar).alpha = 1.0f - value
                                findViewById<TextView>(R.id.textView_loadError).alpha = value
                            }
                        }

                        valueAnimator.start()
                    }
                }.start()
            }
        }
    }

    private fun startSaving() {
        var saved = false
        val saveDirectoryName = getString(R.string.save_directory)

        findViewById<Button>(R.id.closeButton).isEnabled = false
        // Blocks the back key while saving; both posted outcomes below set it back to true.
        exitAllowed = false
        findViewById<Button>(R.id.saveButton).isEnabled = false
        findViewById<Button>(R.id.saveButton).visibility = View.INVISIBLE
        findViewById<LinearLayoutCompat>(R.id.savingLinearLayout).visibility = View.VISIBLE

        val pivotX = (findViewById<ImageView>(R.id.savingImageView).width / 2).toFloat()
        val pivotY = (findViewById<ImageView>(R.id.savingImageView).height / 2).toFloat()
        // 7200 degrees over 18000 ms is 20 turns, or 400 degrees per second, pivoting on the view
        // centre. The animation is cancelled once the save result is posted.
        val rotateAnimation = RotateAnimation(0.0f, 7200.0f, pivotX, pivotY)
        rotateAnimation.duration = 18000
        rotateAnimation.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.savingImageView).startAnimation(rotateAnimation)

        val handler = Handler()
        Thread {
            val startTime = System.currentTimeMillis()

            // Decodes the private copy written by the preview step at full size, with no
            // subsampling.
            val copiedImagePath = getFileStreamPath(PICKED_TEMP_FILENAME).absolutePath
            val rotation = ImageOrientation.getExifRotation(copiedImagePath)
            val srcBitmap = BitmapFactory.decodeFile(copiedImagePath)
            if (srcBitmap != null) {
                val width = srcBitmap.width
                val height = srcBitmap.height
                // A 90 or 270 degree rotation swaps the dimensions, so a 4000x3000 source becomes
                // a 3000x4000 destination.
                val dstBitmap = if (rotation != 90 && rotation != 270) {
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                } else {
                    Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888)
                }

                // Draw onto white, applying the EXIF rotation to the pixels
                val canvas = Canvas(dstBitmap)
                // The white fill means transparent source pixels end up white in the saved JPG.
                canvas.drawColor(Color.WHITE)
                when (rotation) {
                    90 -> {
                        canvas.rotate(90.0f)
                        // The translation applies in the rotated frame, so a source pixel (x, y)
                        // lands at (height − y, x), filling the height-by-width destination.
                        canvas.translate(0.0f, -height.toFloat())
                    }
                    180 -> {
                        canvas.rotate(180.0f)
                        // This maps (x, y) to (width − x, height − y).
                        canvas.translate(-width.toFloat(), -height.toFloat())
                    }
                    270 -> {
                        canvas.rotate(270.0f)
                        // This maps (x, y) to (y, width − x), again filling the swapped
                        // destination.
                        canvas.translate(-width.toFloat(), 0.0f)
                    }
                }
                val paint = Paint()
                paint.isAntiAlias = true
                paint.isFilterBitmap = true
                canvas.drawBitmap(srcBitmap, 0.0f, 0.0f, paint)

                // A null Uri from MediaSaver counts as failure and denies rating. If the bitmap
                // could not be decoded, saved also stays false.
                savedUri = MediaSaver.saveBitmap(this, dstBitmap, saveDirectoryName, SaveFormat.JPG)
                if (savedUri != null) {
                    saved = true
                } else {
                    RatingHelper.denyRating()
                }
            }

            // Keep the saving animation visible for at least one second
            val elapsed = System.currentTimeMillis() - startTime
            // Pads short saves; for example, a 300 ms save then sleeps 700 ms.
            if (elapsed < 1000) {
                Thread.sleep(1000 - elapsed)
            }

            handler.post {
                findViewById<LinearLayoutCompat>(R.id.savingLinearLayout).visibility = View.INVISIBLE
                rotateAnimation.cancel()
                if (saved) {
                    // On success, the success text fades in over 1000 ms. When it ends, the
                    // success is counted and the rating dialog is shown, its dialog kept in
                    // alertDialog for onDestroy to dismiss. Share is then revealed, and both close
                    // and back are re-enabled.
                    findViewById<View>(R.id.backgroundView).setBackgroundColor(Color.WHITE)
                    findViewById<TextView>(R.id.textView_succeed).alpha = 0.0f
                    findViewById<TextView>(R.id.textView_succeed).visibility = View.VISIBLE

                    val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
                    valueAnimator.duration = 1000

                    valueAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            RatingHelper.countSuccess()
                            alertDialog = RatingHelper.showRatingDialog(this@SaveActivity)
                            findViewById<TextView>(R.id.textView_succeed).alpha = 0.0f
                            findViewById<TextView>(R.id.textView_succeed).visibility = View.INVISIBLE
                            findViewById<Button>(R.id.shareButton).isEnabled = true
                            findViewById<Button>(R.id.shareButton).alpha = 1.0f
                            findViewById<Button>(R.id.shareButton).visibility = View.VISIBLE
                            findViewById<Button>(R.id.closeButton).isEnabled = true
                            exitAllowed = true
                        }
                    })

                    valueAnimator.addUpdateListener { animation ->
                        findViewById<TextView>(R.id.textView_succeed).alpha = animation.animatedValue as Float
                    }

                    valueAnimator.start()
                } else {
                    // On failure, save stays hidden and disabled, so closing is the only action
                    // left.
                    findViewById<TextView>(R.id.textView_fail).visibility = View.VISIBLE
                    findViewById<Button>(R.id.closeButton).isEnabled = true
                    exitAllowed = true
                }
            }
        }.start()
    }

    private fun shareImage() {
        val shareText = getString(R.string.app_name) + " " + ShareHelper.getShareSuffix()
        StringBuilder("savedImageUri:").append(savedUri!!.toString())
        if (savedUri != null) {
            // Shares the Uri returned by MediaSaver, so it is the saved JPG rather than the picked
            // original that gets shared.
            ShareHelper.shareImage(this, shareText, savedUri!!)
        }
    }

    override fun onBackPressed() {
        // The back key is ignored while exitAllowed is false, that is, during saving.
        if (exitAllowed) {
            showAdOrFinish()
        }
    }

    private fun showAdOrFinish() {
        val ad = interstitialAd
        // The ad is shown only when it has loaded and a failed preview has not disabled ads;
        // otherwise the activity finishes immediately.
        if (ad != null && ad.isLoaded && adEnabled) {
            ad.show()
        } else {
            finish()
        }
    }

    /**
     * Cleared for the duration of startSaving; gates the back key.
     */
    internal var exitAllowed = true
    /**
     * Cleared only when the preview fails to load and never set back, so a failed image suppresses
     * the interstitial for this activity.
     */
    private var adEnabled = true

}
