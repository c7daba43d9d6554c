/*
 * Drives PLsConsentActivity under Robolectric through each consent path and checks the stored
 * choices and the result. open starts the activity with the app name and icon resources, gives it
 * focus and waits with settle for its consent check; tap clicks a view and waits the same way.
 * Choices are read back through ConsentPrefs and through the preferences of the stub
 * ConsentInformation.
 */
package com.ixdator.android.plslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.ixdator.android.jpeg.MainActivity;
import com.ixdator.android.jpeg.R;

import app.lib.pls.consent.ConsentPrefs;
import app.lib.pls.consent.ScreenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PLsConsentActivityTest {

    /**
     * Returns the controller so a test can recreate the activity. setup has already run create,
     * start and resume before focus is given and the looper is settled.
     */
    private static ActivityController<PLsConsentActivity> open() {
        Intent intent = new Intent().putExtra("app_name_res", R.string.app_name)
                .putExtra("app_icon_res", R.mipmap.ic_launcher);
        ActivityController<PLsConsentActivity> controller =
                Robolectric.buildActivity(PLsConsentActivity.class, intent).setup();
        controller.get().onWindowFocusChanged(true);
        settle(controller.get());
        return controller;
    }

    // Lets the consent check's worker thread and the slides finish.
    private static void settle(Activity activity) {
        // Runs up to 100 rounds. Each round moves the looper clock 250 ms and sleeps 10 ms so the
        // worker thread can post back. The wait ends once the activity is finishing or
        // partnersTextView has text; since that text stays filled, later calls return after one
        // round.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (activity.isFinishing() || ((TextView) activity.findViewById(R.id.partnersTextView)).length() > 0) return;
            // An interrupt is rethrown unchecked so the test fails instead of looping on.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private static void tap(PLsConsentActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Settling after the click lets posted screen changes run before the caller asserts.
        settle(activity);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Trace: with nothing stored the flow opens, and with only admob_status Personalized it still
     * opens. Adding analytics_status Denied stops it. After clear leaves only configured true it
     * stays closed, so that flag alone ends the need.
     */
    @Test
    public void startIfConsentNeededOpensFlowOnlyWhileAChoiceIsUnknown() {
        // Built with get() only, so it is never created; it serves as the context whose started
        // intents Robolectric records.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        assertTrue(PLsConsentActivity.startIfConsentNeeded(main, R.string.app_name, R.mipmap.ic_launcher, 5));
        assertEquals(PLsConsentActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        ConsentPrefs.getEditor().putString("admob_status", "Personalized").apply();
        ConsentPrefs.refreshConsent();
        assertTrue(PLsConsentActivity.startIfConsentNeeded(main, R.string.app_name, R.mipmap.ic_launcher, 5));
        ConsentPrefs.getEditor().putString("analytics_status", "Denied").apply();
        ConsentPrefs.refreshConsent();
        assertFalse(PLsConsentActivity.startIfConsentNeeded(main, R.string.app_name, R.mipmap.ic_launcher, 5));

        ConsentPrefs.getEditor().clear().putBoolean("configured", true).apply();
        ConsentPrefs.refreshConsent();
        assertFalse(PLsConsentActivity.startIfConsentNeeded(main, R.string.app_name, R.mipmap.ic_launcher, 5));
    }

    /**
     * Choosing personalized and then allowing analytics stores both choices, sets the SDK status
     * to PERSONALIZED and finishes with RESULT_OK.
     */
    @Test
    public void personalizedThenAllowStoresChoicesAndFinishesOk() {
        PLsConsentActivity activity = open().get();
        assertEquals("JPEG Converter", ((TextView) activity.findViewById(R.id.appNameTextView)).getText().toString());

        // The personalized choice goes straight to analytics and hides the ad type screen.
        tap(activity, R.id.adTypeSelectPersonalizedAdButton);
        assertTrue(shown(activity, R.id.analyticsLayout));
        assertFalse(shown(activity, R.id.adTypeSelectLayout));
        tap(activity, R.id.analyticsAllowButton);

        assertEquals(ConsentPrefs.AdMobStatus.Personalized, ConsentPrefs.getAdMobStatus());
        assertEquals(ConsentPrefs.AnalyticsStatus.Allowed, ConsentPrefs.getAnalyticsStatus());
        // A fresh stub instance reads the same preferences, so this sees the status the activity
        // set.
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Back from analytics returns to the non-personalized screen, so agree must be tapped again
     * before deny.
     */
    @Test
    public void nonPersonalizedAgreeBackAndDeny() {
        PLsConsentActivity activity = open().get();

        tap(activity, R.id.adTypeSelectNonPersonalizedAdButton);
        assertTrue(shown(activity, R.id.nonPersonalizedLayout));
        tap(activity, R.id.npaAgreeButton);
        assertTrue(shown(activity, R.id.analyticsLayout));

        activity.onBackPressed();
        settle(activity);
        assertEquals(ScreenType.NonPersonalized, activity.currentScreenType);
        assertTrue(shown(activity, R.id.nonPersonalizedLayout));
        assertFalse(shown(activity, R.id.analyticsLayout));

        tap(activity, R.id.npaAgreeButton);
        tap(activity, R.id.analyticsDenyButton);
        assertEquals(ConsentPrefs.AdMobStatus.NonPersonalized, ConsentPrefs.getAdMobStatus());
        assertEquals(ConsentPrefs.AnalyticsStatus.Denied, ConsentPrefs.getAnalyticsStatus());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Back on the ad type screen is ignored: the activity does not finish and the screen does not
     * change.
     */
    @Test
    public void backOnFirstScreenDoesNothing() {
        PLsConsentActivity activity = open().get();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity, R.id.adTypeSelectLayout));
    }

    @Test
    public void partnersListsProvidersAndOpensPrivacyPolicy() {
        PLsConsentActivity activity = open().get();

        // settle returns once partnersTextView has text, so this waits for the list.
        tap(activity, R.id.adTypeSelectPartnersButton);
        assertTrue(shown(activity, R.id.partnersLayout));
        // The stub offers one provider, Google, hence this single name.
        assertEquals("Google", ((TextView) activity.findViewById(R.id.partnersTextView)).getText().toString().trim());

        tap(activity, R.id.partnersPrivacyPolicyButton);
        // The policy opens as an ACTION_VIEW intent on the privacy_policy_url string.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), page.getDataString());

        tap(activity, R.id.partnersBackButton);
        assertTrue(shown(activity, R.id.adTypeSelectLayout));
        assertFalse(shown(activity, R.id.partnersLayout));
    }

    @Test
    public void recreationKeepsTheCurrentScreen() {
        ActivityController<PLsConsentActivity> controller = open();
        tap(controller.get(), R.id.adTypeSelectNonPersonalizedAdButton);

        // recreate rebuilds the activity from its saved state, and controller.get() then returns
        // the new instance.
        controller.recreate();
        PLsConsentActivity activity = controller.get();
        assertEquals(ScreenType.NonPersonalized, activity.currentScreenType);
        assertTrue(shown(activity, R.id.nonPersonalizedLayout));
    }

    @Test
    public void outsideTheEeaTheFlowFinishesByItself() {
        // Set before open because each getInstance builds a new stub that reads the same
        // consent_sdk preferences. NOT_EEA makes isRequestLocationInEeaOrUnknown false.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication())
                .setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        PLsConsentActivity activity = open().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(ConsentPrefs.isConfigured());
    }
}
