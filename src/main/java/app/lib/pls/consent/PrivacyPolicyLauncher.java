package app.lib.pls.consent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixdator.android.jpeg.R;

/**
 * Opens the privacy policy page in a browser.
 */
public final class PrivacyPolicyLauncher {

	private PrivacyPolicyLauncher() {}

	public static void openPrivacyPolicy( Activity activity ) {
		activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( activity.getString( R.string.privacy_policy_url ) ) ) );
	}
}
