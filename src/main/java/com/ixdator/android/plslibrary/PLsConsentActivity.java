/*
 * Runs a consent flow with four screens: ad type choice, partners, non-personalized confirmation
 * and analytics choice. All four are layouts in one content view, and one is shown at a time.
 * Static helpers decide whether to start the activity for a result. onCreate shows the saved or
 * the first screen and gives each button a ConsentButtonListener. Every navigation sets
 * currentScreenType first and then slides two layouts over 200 ms with all buttons unclickable.
 * The back key reverses these steps, and the first window focus starts a ConsentCheckTask on a new
 * thread.
 */
package com.ixdator.android.plslibrary;

import app.lib.pls.consent.ConsentCheckTask;
import app.lib.pls.consent.ConsentPrefs;
import app.lib.pls.consent.ConsentPrefs.AdMobStatus;
import app.lib.pls.consent.ConsentPrefs.AnalyticsStatus;
import app.lib.pls.consent.ScreenType;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdator.android.jpeg.R;

import android.support.v7.app.AppCompatActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Ref;

import java.util.HashMap;

public final class PLsConsentActivity extends AppCompatActivity {

	public static final int INITIAL_SCREEN_INDEX = 0;

	/**
	 * Holds the screen the flow is on or moving to; onBackPressed reads it and onSaveInstanceState
	 * stores it.
	 */
	public ScreenType currentScreenType;

	/**
	 * Set on the first gain of window focus so the consent check thread starts only once per
	 * activity instance.
	 */
	public boolean focusHandled = false;

	// views already looked up, by id
	public HashMap<Integer, View> viewCache;

	/**
	 * Launches only when the consent config is not set and at least one of the two statuses is
	 * still Unknown, and returns whether it launched. For example, not configured with AdMob
	 * Personalized and analytics Unknown gives true, while once configured it returns false
	 * whatever the statuses are.
	 */
	public static boolean startIfConsentNeeded(
		AppCompatActivity activity,
		int app_name_res,
		int app_icon_res,
		int request_code
	) {
		boolean need_consent =
			!ConsentPrefs.isConfigured()
				&& (
					ConsentPrefs.getAdMobStatus() == AdMobStatus.Unknown
					|| ConsentPrefs.getAnalyticsStatus() == AnalyticsStatus.Unknown
				);

		if( need_consent )
			launch( activity, app_name_res, app_icon_res, request_code );

		return need_consent;
	}

	/**
	 * Resource ids travel as int extras, and onCreate treats 0 as absent and leaves the matching
	 * text or image view unchanged.
	 */
	public static void launch(
		AppCompatActivity activity,
		int app_name_res,
		int app_icon_res,
		int request_code
	) {
		Intent intent = new Intent( activity, PLsConsentActivity.class );
		intent.putExtra( "app_name_res", app_name_res );
		intent.putExtra( "app_icon_res", app_icon_res );
		activity.startActivityForResult( intent, request_code );
	}

	@ Override public void onCreate( Bundle savedInstanceState ) {
		// This default stays unless the saved state holds a ScreenType; a missing or differently
		// typed entry keeps AdTypeSelect.
		currentScreenType = ScreenType.AdTypeSelect;

		super.onCreate( savedInstanceState );
		setContentView( R.layout.pls_consent_activity );

		int app_name_res = getIntent().getIntExtra( "app_name_res", 0 );
		if( app_name_res != 0 )
			( (TextView) findCachedViewById( R.id.appNameTextView ) ).setText( getString( app_name_res ) );

		int app_icon_res = getIntent().getIntExtra( "app_icon_res", 0 );
		if( app_icon_res != 0 )
			( (ImageView) findCachedViewById( R.id.appIconImageView ) ).setImageDrawable( getDrawable( app_icon_res ) );

		if( savedInstanceState != null
			&& savedInstanceState.getSerializable( "current_screen" ) instanceof ScreenType )
		{
			currentScreenType = (ScreenType)
				savedInstanceState.getSerializable( "current_screen" );
		}

		// The current layout is reset to opaque, visible and unshifted, the same end state the
		// slides leave an incoming layout in; any ScreenType outside these four fails at the
		// default branch.
		View current_screen_layout;
		switch( currentScreenType ) {
			case AdTypeSelect: current_screen_layout = findCachedViewById( R.id.adTypeSelectLayout ); break;
			case Analytics: current_screen_layout = findCachedViewById( R.id.analyticsLayout ); break;
			case NonPersonalized: current_screen_layout = findCachedViewById( R.id.nonPersonalizedLayout ); break;
			case Partners: current_screen_layout = findCachedViewById( R.id.partnersLayout ); break;
			default: throw new NoWhenBranchMatchedException();
		}
		current_screen_layout.setAlpha( 1.0f );
		current_screen_layout.setVisibility( View.VISIBLE );
		current_screen_layout.setTranslationX( 0.0f );

		// Every button gets its own listener acting on this activity, and these are the same
		// eleven buttons that setButtonsClickable toggles.
		findCachedViewById( R.id.partnersPrivacyPolicyButton ).setOnClickListener( new ConsentButtonListener( this ) );
		findCachedViewById( R.id.npaPrivacyPolicyButton ).setOnClickListener( new ConsentButtonListener( this ) );
		findCachedViewById( R.id.analyticsPrivacyPolicyButton ).setOnClickListener( new ConsentButtonListener( this ) );

		findCachedViewById( R.id.adTypeSelectPartnersButton ).setOnClickListener( new ConsentButtonListener( this ) );
		findCachedViewById( R.id.adTypeSelectPersonalizedAdButton ).setOnClickListener( new ConsentButtonListener( this ) );
		findCachedViewById( R.id.adTypeSelectNonPersonalizedAdButton ).setOnClickListener( new ConsentButtonListener( this ) );

		findCachedViewById( R.id.partnersBackButton ).setOnClickListener( new ConsentButtonListener( this ) );
		findCachedViewById( R.id.npaBackButton ).setOnClickListener( new ConsentButtonListener( this ) );

		findCachedViewById( R.id.npaAgreeButton ).setOnClickListener( new ConsentButtonListener( this ) );

		findCachedViewById( R.id.analyticsAllowButton ).setOnClickListener( new ConsentButtonListener( this ) );
		findCachedViewById( R.id.analyticsDenyButton ).setOnClickListener( new ConsentButtonListener( this ) );
	}

	/**
	 * Looks each id up once and then returns the stored instance, which lets the listener compare
	 * clicked views by identity. It must be called after setContentView; the map is created on
	 * first use.
	 */
	public View findCachedViewById( int id ) {
		if( viewCache == null )
			viewCache = new HashMap<>();

		View view = viewCache.get( id );
		if( view == null ) {
			view = findViewById( id );
			viewCache.put( id, view );
		}
		return view;
	}

	/**
	 * Each return method slides the ad type screen back in from the left and hides the screen
	 * being left.
	 */
	public void returnFromPartners() {
		currentScreenType = ScreenType.AdTypeSelect;
		animateScreenForward( findCachedViewById( R.id.adTypeSelectLayout ), findCachedViewById( R.id.partnersLayout ) );
	}

	public void returnFromNonPersonalized() {
		currentScreenType = ScreenType.AdTypeSelect;
		animateScreenForward( findCachedViewById( R.id.adTypeSelectLayout ), findCachedViewById( R.id.nonPersonalizedLayout ) );
	}

	public void returnFromAnalytics() {
		currentScreenType = ScreenType.AdTypeSelect;
		animateScreenForward( findCachedViewById( R.id.adTypeSelectLayout ), findCachedViewById( R.id.analyticsLayout ) );
	}

	/**
	 * Back does nothing on the first screen, so it cannot close the activity; on the other screens
	 * it reverses the step that led there.
	 */
	@ Override public void onBackPressed() {
		switch( currentScreenType ) {

			case AdTypeSelect:
				break;

			case Partners:
				returnFromPartners();
				break;

			case NonPersonalized:
				returnFromNonPersonalized();
				break;

			case Analytics: {
				// The stored AdMob choice shows which screen led to analytics. Unknown or
				// Personalized lead back to ad type selection, and NonPersonalized leads back to
				// its confirmation screen.
				AdMobStatus admob_status = AdMobStatus.Unknown;
				SharedPreferences prefs =
					PLsApplication.appContext.getSharedPreferences( "consent", Context.MODE_PRIVATE );
				String status_name = prefs.getString( "admob_status", admob_status.name() );
				if( status_name == null )
					status_name = admob_status.name();
				// valueOf throws on a name that is not a constant, and the empty catch then keeps
				// Unknown.
				try {
					admob_status = AdMobStatus.valueOf( status_name );
				}
				catch( Throwable ignored ) {}

				switch( admob_status ) {

					case Unknown:
					case Personalized:
						returnFromAnalytics();
						break;

					case NonPersonalized:
						currentScreenType = ScreenType.NonPersonalized;
						animateScreenForward( findCachedViewById( R.id.nonPersonalizedLayout ), findCachedViewById( R.id.analyticsLayout ) );
						break;
				}
				break;
			}
		}
	}

	@ Override public void onDestroy() {
		super.onDestroy();
	}

	@ Override public void onWindowFocusChanged( boolean has_focus ) {
		super.onWindowFocusChanged( has_focus );

		if( has_focus && !focusHandled ) {
			focusHandled = true;

			// The task receives this activity, a main-looper handler and a string holder, and runs
			// on a separate thread rather than the UI thread.
			Handler handler = new Handler( Looper.getMainLooper() );
			Ref.ObjectRef<String> text_ref = new Ref.ObjectRef<>();
			text_ref.element = "";
			new Thread( new ConsentCheckTask( this, text_ref, handler ) ).start();
		}
	}

	/**
	 * Slides the first layout in from the left and the second out to the right, then hides the
	 * second. The distance is the second layout's width: with 1080 at fraction 0.5 the first is at
	 * -540 and the second at 540, and at 1 they are at 0 and 1080.
	 */
	public void animateScreenForward(
		final View old_layout,
		final View new_layout
	) {
		setButtonsClickable( false );

		old_layout.setAlpha( 1.0f );
		old_layout.setVisibility( View.VISIBLE );
		new_layout.setAlpha( 1.0f );
		new_layout.setVisibility( View.VISIBLE );

		// Read once before the animation, from the layout that is currently on screen.
		final float screen_width = new_layout.getWidth();
		old_layout.setTranslationX( -screen_width );
		new_layout.setTranslationX( 0.0f );

		ValueAnimator animator = ValueAnimator.ofFloat( 0.0f, 1.0f );

		animator.setInterpolator( new AccelerateInterpolator() );
		animator.setDuration( 200L );

		animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
			@ Override public void onAnimationUpdate( ValueAnimator animation ) {
				float fraction = animation.getAnimatedFraction();

				old_layout.setTranslationX( ( fraction - 1.0f ) * screen_width );
				new_layout.setTranslationX( fraction * screen_width );
			}
		} );

		animator.addListener( new AnimatorListenerAdapter() {
			@ Override public void onAnimationEnd( Animator animator ) {
				// Only the outgoing layout is hidden; the incoming one stays visible at
				// translation 0, and the buttons are enabled again only here.
				new_layout.setAlpha( 0.0f );
				new_layout.setVisibility( View.GONE );

				setButtonsClickable( true );
			}
		} );

		animator.start();
	}

	/**
	 * Mirrors animateScreenForward: the first layout enters from the right and the second leaves
	 * to the left. With a width of 1080 at fraction 0.25 the first is at 810 and the second at
	 * -270.
	 */
	public void animateScreenBack(
		final View old_layout,
		final View new_layout
	) {
		setButtonsClickable( false );

		old_layout.setAlpha( 1.0f );
		old_layout.setVisibility( View.VISIBLE );
		new_layout.setAlpha( 1.0f );
		new_layout.setVisibility( View.VISIBLE );

		final float screen_width = new_layout.getWidth();
		old_layout.setTranslationX( screen_width );
		new_layout.setTranslationX( 0.0f );

		ValueAnimator animator = ValueAnimator.ofFloat( 0.0f, 1.0f );

		animator.setInterpolator( new AccelerateInterpolator() );
		animator.setDuration( 200L );

		animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
			@ Override public void onAnimationUpdate( ValueAnimator animation ) {
				float fraction = animation.getAnimatedFraction();

				old_layout.setTranslationX( ( 1.0f - fraction ) * screen_width );
				new_layout.setTranslationX( -fraction * screen_width );
			}
		} );

		animator.addListener( new AnimatorListenerAdapter() {
			@ Override public void onAnimationEnd( Animator animator ) {
				new_layout.setAlpha( 0.0f );
				new_layout.setVisibility( View.GONE );

				setButtonsClickable( true );
			}
		} );

		animator.start();
	}

	@ Override public void onSaveInstanceState( Bundle outState ) {
		try {
			// Lets onCreate reopen the same screen after recreation; if storing fails, the
			// recreated activity starts on AdTypeSelect.
			outState.putSerializable( "current_screen", currentScreenType );
		}
		catch( Throwable ignored ) {}
		super.onSaveInstanceState( outState );
	}

	/**
	 * Toggles all eleven buttons wired in onCreate, switching them off when a slide starts and on
	 * when it ends, so no click can start a second transition while one is running.
	 */
	public void setButtonsClickable( boolean is_clickable ) {
		findCachedViewById( R.id.adTypeSelectPartnersButton ).setClickable( is_clickable );
		findCachedViewById( R.id.adTypeSelectPersonalizedAdButton ).setClickable( is_clickable );
		findCachedViewById( R.id.adTypeSelectNonPersonalizedAdButton ).setClickable( is_clickable );

		findCachedViewById( R.id.partnersPrivacyPolicyButton ).setClickable( is_clickable );
		findCachedViewById( R.id.partnersBackButton ).setClickable( is_clickable );

		findCachedViewById( R.id.npaPrivacyPolicyButton ).setClickable( is_clickable );
		findCachedViewById( R.id.npaBackButton ).setClickable( is_clickable );
		findCachedViewById( R.id.npaAgreeButton ).setClickable( is_clickable );

		findCachedViewById( R.id.analyticsPrivacyPolicyButton ).setClickable( is_clickable );
		findCachedViewById( R.id.analyticsAllowButton ).setClickable( is_clickable );
		findCachedViewById( R.id.analyticsDenyButton ).setClickable( is_clickable );
	}
}
