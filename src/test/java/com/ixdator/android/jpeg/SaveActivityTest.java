package com.ixdator.android.jpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdator.android.plslibrary.PLsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {

    // A 40x30 image: the left half is transparent (PNG) or red (JPEG), the right half blue.
    private static File image(Bitmap.CompressFormat format, int exifOrientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                int left = format == Bitmap.CompressFormat.PNG ? Color.TRANSPARENT : Color.RED;
                bitmap.setPixel(x, y, x < 20 ? left : Color.BLUE);
            }
        }
        File file = new File(PLsApplication.appContext.getCacheDir(), "source." + format);
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(format, 100, output);
        }
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return file;
    }

    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean shown(SaveActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // Opens the save screen with the picked image and waits until its preview has loaded or failed.
    private static SaveActivity open(File picked) {
        ActivityController<SaveActivity> controller = Robolectric.buildActivity(SaveActivity.class,
                new Intent(PLsApplication.appContext, SaveActivity.class).setData(Uri.fromFile(picked))).setup();
        controller.windowFocusChanged(true);
        SaveActivity activity = controller.get();
        waitUntil(() -> activity.findViewById(R.id.closeButton).isEnabled()
                && !shown(activity, R.id.progressBar));
        return activity;
    }

    // Saves and returns the JPEG written to Pictures/<save_directory>.
    private static File save(SaveActivity activity) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.save_directory));
        File[] old = directory.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        activity.findViewById(R.id.saveButton).performClick();
        waitUntil(() -> shown(activity, R.id.shareButton) || shown(activity, R.id.textView_fail));
        File[] files = directory.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void transparentPngPreviewsAndSavesAsJpegOnWhite() throws IOException {
        SaveActivity activity = open(image(Bitmap.CompressFormat.PNG, 0));
        ImageView preview = activity.findViewById(R.id.imageView);
        assertNotNull(preview.getDrawable());
        assertEquals(1.0f, preview.getAlpha(), 0.0f);

        File saved = save(activity);
        byte[] bytes = Files.readAllBytes(saved.toPath());
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(40, result.getWidth());
        assertEquals(30, result.getHeight());
        assertTrue(Color.red(result.getPixel(5, 15)) > 240 && Color.blue(result.getPixel(5, 15)) > 240
                && Color.green(result.getPixel(5, 15)) > 240);
        assertTrue(Color.blue(result.getPixel(35, 15)) > 200 && Color.red(result.getPixel(35, 15)) < 50);
        assertTrue(activity.findViewById(R.id.closeButton).isEnabled());

        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://media/external/images/media/"));
        assertEquals("JPEG Converter " + ShareHelper.STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void exifRotatedJpegIsSavedUpright() throws IOException {
        SaveActivity activity = open(image(Bitmap.CompressFormat.JPEG, ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap preview = ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(30, preview.getWidth());
        assertEquals(40, preview.getHeight());

        Bitmap result = BitmapFactory.decodeFile(save(activity).getPath());
        assertEquals(30, result.getWidth());
        assertEquals(40, result.getHeight());
        // Turned clockwise, the red left half is on top.
        assertTrue(Color.red(result.getPixel(15, 5)) > 200 && Color.blue(result.getPixel(15, 5)) < 50);
        assertTrue(Color.blue(result.getPixel(15, 35)) > 200 && Color.red(result.getPixel(15, 35)) < 50);
    }

    @Test
    public void unreadableImageShowsLoadErrorAndCloseFinishesWithoutAdOrRating() throws IOException {
        File broken = new File(PLsApplication.appContext.getCacheDir(), "broken.jpg");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        SaveActivity activity = open(broken);

        assertTrue(shown(activity, R.id.textView_loadError));
        assertFalse(activity.findViewById(R.id.saveButton).isEnabled());
        activity.findViewById(R.id.closeButton).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());

        RatingHelper.INSTANCE.countSuccess();
        RatingHelper.INSTANCE.countSuccess();
        SaveActivity second = open(image(Bitmap.CompressFormat.PNG, 0));
        save(second);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingIsAskedAfterTheThirdSave() throws IOException {
        RatingHelper.INSTANCE.countSuccess();
        RatingHelper.INSTANCE.countSuccess();
        SaveActivity activity = open(image(Bitmap.CompressFormat.PNG, 0));
        save(activity);

        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        ((android.support.v7.app.AlertDialog) rating).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse(ShareHelper.STORE_PAGE), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void closeAndBackShowTheInterstitialAndFinishWhenItCloses() throws IOException {
        SaveActivity activity = open(image(Bitmap.CompressFormat.PNG, 0));
        activity.findViewById(R.id.closeButton).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse(activity.isFinishing());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        SaveActivity second = open(image(Bitmap.CompressFormat.PNG, 0));
        second.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void backIsIgnoredWhileSaving() throws IOException {
        SaveActivity activity = open(image(Bitmap.CompressFormat.PNG, 0));

        activity.findViewById(R.id.saveButton).performClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nativeAdIsShownAndHonoursNonPersonalizedChoice() throws IOException {
        MainActivityTest.storeConsent("NonPersonalized");
        SaveActivity activity = open(image(Bitmap.CompressFormat.PNG, 0));

        ViewGroup adView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.save_ad_frame)).getChildAt(0);
        assertEquals("Test ad (YOUR_SAVE_SCREEN_AD_UNIT_ID)",
                ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Non-personalized test ad", ((TextView) adView.findViewById(R.id.ad_body)).getText().toString());
    }
}
