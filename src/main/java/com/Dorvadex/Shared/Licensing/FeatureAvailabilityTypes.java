package com.Dorvadex.Shared.Licensing;

/**
 * Enums to determine feature availability by the status and conversion type of the license
 */
public enum FeatureAvailabilityTypes {

	/**
	 * Rules for deciding whether a feature is available, combining license status with how the
	 * license converts.
	 */
	Free,
	PurchasedOnly,
    PurchasedOnlyOrBypassed,
	FreeForTrialPeriodOnly,
    FreeForTrialPeriodOnlyOrBypassed
}
