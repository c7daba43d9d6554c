/*
 * Handles clicks from the buttons of the consent activity by comparing the clicked view with its
 * cached buttons, then either changing screens, recording the ad consent choice, or storing the
 * analytics choice and closing the activity. The ad consent choice goes to the consent SDK and to
 * the "admob_status" key of the "consent" preferences. Personalized ads lead straight to the
 * analytics screen, while non-personalized ads only get there after the agree button on their own
 * screen. Each button has its own instance, but all of them share the parent activity's screen
 * type and view cache.
 */
package com.ixdator.android.plslibrary;

import app.lib.pls.consent.ConsentPrefs;
import app.lib.pls.consent.ConsentPrefs.AdMobStatus;
import app.lib.pls.consent.ConsentPrefs.AnalyticsStatus;
import app.lib.pls.consent.PrivacyPolicyLauncher;
import app.lib.pls.consent.ScreenType;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ixdator.android.jpeg.R;

final class ConsentButtonListener implements View.OnClickListener {

	ConsentButtonListener( PLsConsentActivity activity ) { parent_activity = activity; }

	private final PLsConsentActivity parent_activity;

	@ Override public void onClick( View view ) {

		// Views are compared by identity, which works because findCachedViewById returns the same
		// instance that was given this listener in onCreate.
		if( view == parent_activity.findCachedViewById( R.id.adTypeSelectPartnersButton ) ) {

			// The screen type is set before the animation starts, so a back press or a saved state
			// during the 200 ms slide already refers to the target screen.
			parent_activity.currentScreenType = ScreenType.Partners;
			parent_activity.animateScreenBack( parent_activity.findCachedViewById( R.id.partnersLayout ), parent_activity.findCachedViewById( R.id.adTypeSelectLayout ) );
	    }
		else if( view == parent_activity.findCachedViewById( R.id.adTypeSelectPersonalizedAdButton ) ) {

			ConsentInformation consent_info =
				ConsentInformation.getInstance( parent_activity );
			consent_info.setConsentStatus( ConsentStatus.PERSONALIZED, "programmatic" );

			// The library's own copy of the choice is what onBackPressed reads on the analytics
			// screen to decide where back leads.
			SharedPreferences.Editor editor =
				PLsApplication.appContext.getSharedPreferences( "consent", Context.MODE_PRIVATE ).edit();
			editor.putString( "admob_status", AdMobStatus.Personalized.name() );
			editor.apply();

			parent_activity.currentScreenType = ScreenType.Analytics;
			parent_activity.animateScreenBack( parent_activity.findCachedViewById( R.id.analyticsLayout ), parent_activity.findCachedViewById( R.id.adTypeSelectLayout ) );
	    }
		else if( view == parent_activity.findCachedViewById( R.id.adTypeSelectNonPersonalizedAdButton ) ) {

			parent_activity.currentScreenType = ScreenType.NonPersonalized;
			parent_activity.animateScreenBack( parent_activity.findCachedViewById( R.id.nonPersonalizedLayout ), parent_activity.findCachedViewById( R.id.adTypeSelectLayout ) );
	    }
		else if( view == parent_activity.findCachedViewById( R.id.partnersBackButton ) ) {

			parent_activity.returnFromPartners();
		}
		else if( view == parent_activity.findCachedViewById( R.id.partnersPrivacyPolicyButton ) ) {

			PrivacyPolicyLauncher.openPrivacyPolicy( parent_activity );
		}
		else if( view == parent_activity.findCachedViewById( R.id.npaBackButton ) ) {

			parent_activity.returnFromNonPersonalized();
		}
		else if( view == parent_activity.findCachedViewById( R.id.npaPrivacyPolicyButton ) ) {

			PrivacyPolicyLauncher.openPrivacyPolicy( parent_activity );
		}
		else if( view == parent_activity.findCachedViewById( R.id.npaAgreeButton ) ) {

			ConsentInformation consent_info =
				ConsentInformation.getInstance( parent_activity );
			consent_info.setConsentStatus( ConsentStatus.NON_PERSONALIZED, "programmatic" );

			SharedPreferences.Editor editor =
				PLsApplication.appContext.getSharedPreferences( "consent", Context.MODE_PRIVATE ).edit();
			editor.putString( "admob_status", AdMobStatus.NonPersonalized.name() );
			editor.apply();

			parent_activity.currentScreenType = ScreenType.Analytics;
			// The analytics screen slides in over the non-personalized screen, and the stored
			// NonPersonalized value sends back from analytics to that screen.
			parent_activity.animateScreenBack( parent_activity.findCachedViewById( R.id.analyticsLayout ), parent_activity.findCachedViewById( R.id.nonPersonalizedLayout ) );
	    }
		else if( view == parent_activity.findCachedViewById( R.id.analyticsPrivacyPolicyButton ) ) {

			PrivacyPolicyLauncher.openPrivacyPolicy( parent_activity );
	    }
		else if( view == parent_activity.findCachedViewById( R.id.analyticsAllowButton ) ) {

			SharedPreferences.Editor editor = ConsentPrefs.getEditor();
			editor.putString( "analytics_status", AnalyticsStatus.Allowed.name() );
			editor.apply();
			// refreshConsent runs only after the new value has been applied.
			ConsentPrefs.refreshConsent();

			// The allow and deny buttons are the only places that finish the flow.
			parent_activity.setResult( Activity.RESULT_OK );
			parent_activity.finish();
	    }
		else if( view == parent_activity.findCachedViewById( R.id.analyticsDenyButton ) ) {

			SharedPreferences.Editor editor = ConsentPrefs.getEditor();
			editor.putString( "analytics_status", AnalyticsStatus.Denied.name() );
			editor.apply();
			ConsentPrefs.refreshConsent();

			// Allow and deny both return RESULT_OK, so the caller learns that the flow ended but
			// not which choice was made.
			parent_activity.setResult( Activity.RESULT_OK );
			parent_activity.finish();
	    }
	}
}
