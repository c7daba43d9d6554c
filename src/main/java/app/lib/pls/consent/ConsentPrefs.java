package app.lib.pls.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdator.android.plslibrary.PLsApplication;

/**
 * The consent choices, kept in the "consent" preferences under admob_status and analytics_status
 * as enum names. They are read once and again on refreshConsent(); a missing or unreadable value
 * is Unknown.
 */
public final class ConsentPrefs {

	public enum AdMobStatus { Unknown, Personalized, NonPersonalized }

	public enum AnalyticsStatus { Unknown, Allowed, Denied }

	private static SharedPreferences loadedPrefs;
	private static AdMobStatus adMobStatus;
	private static AnalyticsStatus analyticsStatus;
	private static boolean configured;

	private ConsentPrefs() {}

	private static SharedPreferences getPrefs() {
		return PLsApplication.appContext.getSharedPreferences( "consent", Context.MODE_PRIVATE );
	}

	public static SharedPreferences.Editor getEditor() {
		return getPrefs().edit();
	}

	/** Takes up what was just written to the preferences. */
	public static synchronized void refreshConsent() {
		SharedPreferences prefs = getPrefs();
		adMobStatus = AdMobStatus.Unknown;
		analyticsStatus = AnalyticsStatus.Unknown;
		try {
			adMobStatus = AdMobStatus.valueOf( prefs.getString( "admob_status", adMobStatus.name() ) );
		}
		catch( Throwable ignored ) {}
		try {
			analyticsStatus = AnalyticsStatus.valueOf( prefs.getString( "analytics_status", analyticsStatus.name() ) );
		}
		catch( Throwable ignored ) {}
		configured = prefs.getBoolean( "configured", false );
		loadedPrefs = prefs;
	}

	// Loads the values once per preferences instance, that is once per application.
	private static synchronized void load() {
		if( loadedPrefs != getPrefs() )
			refreshConsent();
	}

	public static AdMobStatus getAdMobStatus() {
		load();
		return adMobStatus;
	}

	public static AnalyticsStatus getAnalyticsStatus() {
		load();
		return analyticsStatus;
	}

	/** True once the consent check found that this user needs no consent. */
	public static boolean isConfigured() {
		load();
		return configured;
	}
}
