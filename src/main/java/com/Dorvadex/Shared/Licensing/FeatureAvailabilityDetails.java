/*
 * Six outcomes a feature check can report: trial, purchase, free or bypassed.
 */
package com.Dorvadex.Shared.Licensing;

public enum FeatureAvailabilityDetails {
	InTrialPeriod ,
	TrialExpired,

    FeaturePurchased ,
	FeatureNotPurchased,

    FreeFeature,
	FeatureBypassed
}
