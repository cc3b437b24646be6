package com.Dorvadex.Shared.Licensing;

/**
 * How an application is sold; a trial app is free for a trial period and then needs a license.
 */
public enum AppTypes {
	/**
	 * The only value. AppFeature measures the trial with the application's trial period in days.
	 */
	Trial
}
