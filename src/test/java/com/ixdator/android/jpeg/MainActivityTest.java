package com.ixdator.android.jpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdator.android.plslibrary.PLsApplication;
import com.ixdator.android.plslibrary.PLsConsentActivity;
import com.ixdator.android.plslibrary.PLsGMSCheckActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void storeConsent(String adMobStatus) {
        PLsApplication.appContext.getSharedPreferences("consent", 0).edit()
                .putString("admob_status", adMobStatus).putString("analytics_status", "Allowed").commit();
    }

    static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(PLsApplication.appContext, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    // Prints what a screen shows, so that the README's start command lets one see the main screen.
    static void print(View view, String indent) {
        String words = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + words);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    @After
    public void restorePlayServices() {
        GoogleApiAvailability.getInstance().setConnectionResult(ConnectionResult.SUCCESS);
    }

    @Test
    public void startShowsMainScreenWithButtonsAndAd() {
        storeConsent("Personalized");
        MainActivity activity = launch().get();
        print(activity.findViewById(android.R.id.content), "");

        assertEquals("Load image", ((TextView) activity.findViewById(R.id.loadButton)).getText().toString());
        assertEquals("Report a problem", ((TextView) activity.findViewById(R.id.mailButton)).getText().toString());
        FrameLayout adFrame = activity.findViewById(R.id.ad_frame);
        assertEquals(1, adFrame.getChildCount());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void freshInstallOpensConsentFlowFirstAndAdComesAfterIt() {
        MainActivity activity = launch().get();

        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PLsConsentActivity.class.getName(), consent.getComponent().getClassName());
        FrameLayout adFrame = activity.findViewById(R.id.ad_frame);
        assertEquals(0, adFrame.getChildCount());

        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adFrame.getChildCount());
    }

    @Test
    public void missingPlayServicesHandOverToTheCheckScreen() {
        GoogleApiAvailability.getInstance().setConnectionResult(ConnectionResult.SERVICE_MISSING);
        MainActivity activity = launch().get();

        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(PLsGMSCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(MainActivity.class, check.getSerializableExtra("src_activity_class"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadWithPermissionOpensPickerAndPickedImageOpensSaveScreen() {
        storeConsent("Personalized");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch().get();

        activity.findViewById(R.id.loadButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(picked, save.getData());
    }

    @Test
    public void refusedPermissionLeadsToAppSettings() {
        storeConsent("Personalized");
        MainActivity activity = launch().get();

        activity.findViewById(R.id.loadButton).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();
        // A first denial may be asked again, so it shows no settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ixdator.android.jpeg", settings.getData().toString());
    }

    @Test
    public void mailOpensChooserForSupportMailWithDeviceInformation() {
        storeConsent("Personalized");
        MainActivity activity = launch().get();

        activity.findViewById(R.id.mailButton).performClick();
        Intent start = shadowOf(activity).getNextStartedActivity();
        SupportMailActivity mail = Robolectric.buildActivity(SupportMailActivity.class, start).create().get();

        Intent chooser = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sendTo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", sendTo.getData().toString());
        assertEquals("JPEG Converter", sendTo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sendTo.getStringExtra(Intent.EXTRA_TEXT).contains("OS : Android 35"));
        assertTrue(mail.isFinishing());
    }
}
