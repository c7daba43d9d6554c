package app.lib.pls.consent;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.ixdator.android.jpeg.R;

import kotlin.jvm.internal.Ref;

/**
 * Asks the consent SDK whether this user must be asked. Outside the EEA no consent is needed: that
 * is recorded and the flow finishes with RESULT_OK. Otherwise the ad technology providers are
 * listed on the partners screen. Runs on a worker thread; the views are changed through handler.
 */
public final class ConsentCheckTask implements Runnable {

	private final Activity activity;
	private final Ref.ObjectRef<String> textRef;
	private final Handler handler;

	public ConsentCheckTask( Activity activity, Ref.ObjectRef<String> textRef, Handler handler ) {
		this.activity = activity;
		this.textRef = textRef;
		this.handler = handler;
	}

	@ Override public void run() {
		ConsentInformation consent_info = ConsentInformation.getInstance( activity );

		if( !consent_info.isRequestLocationInEeaOrUnknown() ) {
			ConsentPrefs.getEditor().putBoolean( "configured", true ).apply();
			ConsentPrefs.refreshConsent();
			handler.post( new Runnable() {
				@ Override public void run() {
					activity.setResult( Activity.RESULT_OK );
					activity.finish();
				}
			} );
			return;
		}

		for( AdProvider provider : consent_info.getAdProviders() )
			textRef.element += provider.getName() + "\n";

		handler.post( new Runnable() {
			@ Override public void run() {
				( (TextView) activity.findViewById( R.id.partnersTextView ) ).setText( textRef.element );
			}
		} );
	}
}
