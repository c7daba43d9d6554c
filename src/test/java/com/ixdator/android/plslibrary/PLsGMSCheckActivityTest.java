/*
 * Checks PLsGMSCheckActivity against each answer the stub GoogleApiAvailability can give. check
 * sets the stub's code, then builds the activity with a src_activity_class extra naming
 * MainActivity. Depending on the code, the activity starts that class, shows the stub's error
 * dialog, or finishes.
 */
package com.ixdator.android.plslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdator.android.jpeg.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PLsGMSCheckActivityTest {

    private static PLsGMSCheckActivity check(int connectionResult) {
        GoogleApiAvailability.getInstance().setConnectionResult(connectionResult);
        Intent intent = new Intent().putExtra("src_activity_class", MainActivity.class);
        return Robolectric.buildActivity(PLsGMSCheckActivity.class, intent).setup().get();
    }

    /**
     * The stub is one static instance, so a code set here would otherwise carry into later tests
     * in the same run.
     */
    @After
    public void restorePlayServices() {
        GoogleApiAvailability.getInstance().setConnectionResult(ConnectionResult.SUCCESS);
    }

    /**
     * With services available, the source activity is started as if from the launcher and this one
     * finishes.
     */
    @Test
    public void availableServicesStartTheSourceActivityAsLauncher() {
        PLsGMSCheckActivity activity = check(ConnectionResult.SUCCESS);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateRequiredShowsDialogThatCannotBeCancelled() {
        PLsGMSCheckActivity activity = check(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);

        assertTrue(activity.getErrorDialog().isShowing());
        assertFalse(shadowOf(activity.getErrorDialog()).isCancelable());
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unresolvableProblemWithoutDialogFinishes() {
        PLsGMSCheckActivity activity = check(ConnectionResult.SERVICE_INVALID);

        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
