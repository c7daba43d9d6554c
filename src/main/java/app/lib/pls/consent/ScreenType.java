package app.lib.pls.consent;

/**
 * The screens of the consent flow. PLsConsentActivity keeps the current one in its instance state.
 */
public enum ScreenType {
	AdTypeSelect,
	Partners,
	NonPersonalized,
	Analytics
}
