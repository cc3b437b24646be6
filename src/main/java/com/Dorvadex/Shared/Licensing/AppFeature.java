package com.Dorvadex.Shared.Licensing;

import com.Dorvadex.Shared.DorvadexApplication;
import com.Dorvadex.Shared.Utils.DateUtils;

/**
 * A feature of the application and the rule that makes it available.
 */
public class AppFeature {
    private String _name;
    private String _description;
    private FeatureAvailabilityTypes _availabilityType;
    private boolean _bypassed;
    /**
     * Starts false. The setter is package-private, so only the licensing package changes it.
     */
    private boolean _purchased = false;

    public AppFeature(String name, String description, FeatureAvailabilityTypes availabilityType, boolean bypassed) {
        _name = name;
        _description = description;
        _availabilityType = availabilityType;
        _bypassed = bypassed;
    }

    public String getName() {
        return _name;
    }

    void setPurchased(boolean purchased) {
        _purchased = purchased;
    }

    /**
     * A purchased feature is available whatever its rule. Otherwise the trial rules hold while the
     * days since the first install are at most the trial period (day 30 of 30 still counts), and
     * the "OrBypassed" rules pass only a feature created bypassed.
     */
    public FeatureAvailabilityDetails getFeatureAvailabilityDetails() {
        // The order matters: a purchase beats every rule, then Free, then the bypass, then the
        // trial.
        if (_purchased) {
            return FeatureAvailabilityDetails.FeaturePurchased;
        }
        if (_availabilityType == FeatureAvailabilityTypes.Free) {
            return FeatureAvailabilityDetails.FreeFeature;
        }
        // The bypass flag counts only for the two "OrBypassed" rules. A bypassed
        // FreeForTrialPeriodOnly feature still follows the trial.
        if (_bypassed && (_availabilityType == FeatureAvailabilityTypes.PurchasedOnlyOrBypassed
                || _availabilityType == FeatureAvailabilityTypes.FreeForTrialPeriodOnlyOrBypassed)) {
            return FeatureAvailabilityDetails.FeatureBypassed;
        }

        if (_availabilityType == FeatureAvailabilityTypes.FreeForTrialPeriodOnly
                || _availabilityType == FeatureAvailabilityTypes.FreeForTrialPeriodOnlyOrBypassed) {
            DorvadexApplication application = DorvadexApplication.getCurrent();
            // Whole days rounded down, so 30.9 days counts as 30 and is still inside a 30-day
            // trial.
            long daysUsed = DateUtils.getDaysDiffFromDateTillNow(application.getFirstInstallDate());
            return daysUsed <= application.getTrialPeriodInDays()
                    ? FeatureAvailabilityDetails.InTrialPeriod
                    : FeatureAvailabilityDetails.TrialExpired;
        }

        // Any other rule, e.g. PurchasedOnlyOrBypassed without the bypass, needs a purchase.
        return FeatureAvailabilityDetails.FeatureNotPurchased;
    }
}
