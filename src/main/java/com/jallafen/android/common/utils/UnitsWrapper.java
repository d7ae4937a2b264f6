package com.jallafen.android.common.utils;

import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.models.User;

/**
 * Totals as text in the signed-in user's units: weights are kept in lbs and distances in feet,
 * and are shown in kg / km for a metric user, lbs / mi otherwise.
 */
public class UnitsWrapper {

    /**
     * 1234567 gives "1,234,567"; null gives "0".
     */
    public static String getThousands(Long number) {
        return MetricConversionStrategy.formatInteger(number == null ? 0L : number);
    }

    /**
     * 12 gives "12 pts" ("12 points" with fullUnit); 1 gives "1 pt" ("1 point").
     */
    public static String getPointsString(long points, boolean fullUnit) {
        String unit = fullUnit ? "point" : "pt";
        // Only exactly 1 is singular: 0 gives "0 pts".
        return getThousands(points) + " " + unit + (points == 1 ? "" : "s");
    }

    /**
     * 225 lbs gives "225 lbs", or "102.06 kg" for a metric user.
     */
    public static String getResolvedWeightString(double weightInLbs) {
        return MetricConversionStrategy.displayWeightValue(weightInLbs) + " " + MetricConversionStrategy.displayWeightUnit(weightInLbs);
    }

    /**
     * 7920 ft gives "1.5 mi" ("1.5 miles" with fullUnit), or "2.41 km" ("2.41 kilometers") for a
     * metric user.
     */
    public static String getResolvedDistanceString(double distanceInFeet, boolean fullUnit) {
        String value = MetricConversionStrategy.displayDistanceValue(distanceInFeet, "miles");
        String unit = MetricConversionStrategy.displayDistanceUnit("miles");
        if (fullUnit) {
            // Any unit other than "km" becomes "miles", so only these two come out with fullUnit.
            unit = unit.equals("km") ? "kilometers" : "miles";
        }
        return value + " " + unit;
    }

    public static String getWeightUnitsString() {
        User user = User.currentUser();
        // With nobody signed in the unit is lbs.
        return (user != null && user.getUsesMetric()) ? "kg" : "lbs";
    }
}
