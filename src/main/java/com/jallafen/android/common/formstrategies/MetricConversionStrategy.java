package com.jallafen.android.common.formstrategies;

import com.jallafen.android.common.models.User;

import java.text.DecimalFormat;

/**
 * This strategy provides values formatted to the settings of the user.
 *
 */
public class MetricConversionStrategy {

    /** conversion values */
    private static final Double ConversionStrategy_PoundsInAKg = 2.20462262;
    /**
     * Each X_InY constant is the number of X units in one Y. Example: 0.3048 m in one foot.
     */
    public static final Double ConversionStrategy_MInFt = 0.3048;
    public static final Double ConversionStrategy_KmInFt = 0.0003048;
    public static final Double ConversionStrategy_YdInFt = 0.333333;
    public static final Double ConversionStrategy_MiInFt = 0.000189394;
    public static final Double ConversionStrategy_FtInM = 3.28084;
    public static final Double ConversionStrategy_FtInKm = 3280.84;
    public static final Double ConversionStrategy_FtInYd = 3.0;
    public static final Double ConversionStrategy_FtInMi = 5280.0;

    /** Format an integer to a string
     * @param inInteger integer to format
     * @return formatted string
     */
    public static String formatInteger(Long inInteger) {
        // Example: 1234567 gives "1,234,567", with the separator taken from the default locale.
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(inInteger);
    }

    /** Format a weight value
     * @param inWeightInKgs weight in lbs to convert
     * @return formatted string
     */
    public static String displayWeightValue(Double inWeightInKgs) {
        // The stored weight is in lbs whatever the parameter name says. Metric users see it
        // divided down to kg.
        if (usesMetric()) {
            return displayWeightValueMetric(inWeightInKgs);
        } else {
            return displayWeightValueImperial(inWeightInKgs);
        }
    }

    /** Format a weight value in kg
     * @param inWeightInKgs weight in lbs to convert
     * @return formatted string
     */
    public static String displayWeightValueMetric(Double inWeightInKgs) {
        // Example: 220.462262 lb gives 100 kg. A null input throws when it is unboxed.
        Double result = inWeightInKgs / ConversionStrategy_PoundsInAKg;
        // Up to two decimals, with trailing zeros dropped: 100.50 shows as "100.5".
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        return formatter.format(result);
    }

    /** Format a weight value in lbs
     * @param inWeightInKgs weight in lbs to format
     * @return formatted string
     */
    public static String displayWeightValueImperial(Double inWeightInKgs) {
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        return formatter.format(inWeightInKgs);
    }

    /** Get the weight unit to display
     * @param inWeightUnit weight value the unit is for
     * @return formatted string
     */
    public static String displayWeightUnit(Double inWeightUnit) {
        if (usesMetric()) {
            return "kg";
        } else {
            // The singular "lb" is used at 1 or below, including 0.
            if (inWeightUnit > 1) {
                return "lbs";
            }
            return "lb";
        }
    }

    /** Format a Distance value
     * @param inDistanceInFt distance in Feet to convert
     * @param inDistanceUnit string for unit type
     * @return formatted string
     */
    public static String displayDistanceValue(Double inDistanceInFt, String inDistanceUnit) {
        Double result;
        if (usesMetric()) {
            result = displayDistanceValueMetric(inDistanceInFt, inDistanceUnit);
        } else {
            result = displayDistanceValueImperial(inDistanceInFt, inDistanceUnit);
        }

        DecimalFormat formatter = new DecimalFormat("#,###,###.##");
        return formatter.format(result);
    }

    /** Convert a Distance value to metric
     * @param inDistanceInFt distance in Feet to convert
     * @param inDistanceUnit string for unit type
     * @return converted value
     */
    public static Double displayDistanceValueMetric(Double inDistanceInFt, String inDistanceUnit) {
        // The input is always in feet; the unit only picks the output scale. Miles become km,
        // yards and feet become meters, and any other unit gives 0.0.
        if (inDistanceUnit.equals("miles")) {
            // Example: 5280 ft gives about 1.609 km.
            return ConversionStrategy_KmInFt * inDistanceInFt;
        } else if (inDistanceUnit.equals("yards")) {
            return ConversionStrategy_MInFt * inDistanceInFt;
        } else if (inDistanceUnit.equals("feet")) {
            return ConversionStrategy_MInFt * inDistanceInFt;
        }

        return 0.0;
    }

    /** Convert a Distance value to imperial
     * @param inDistanceInFt distance in Feet to convert
     * @param inDistanceUnit string for unit type
     * @return converted value
     */
    public static Double displayDistanceValueImperial(Double inDistanceInFt, String inDistanceUnit) {
        if (inDistanceUnit.equals("miles")) {
            // Example: 5280 ft gives about 1.0 mi, and 3 ft gives 0.999999 yd, which formats as
            // "1".
            return ConversionStrategy_MiInFt * inDistanceInFt;
        } else if (inDistanceUnit.equals("yards")) {
            return ConversionStrategy_YdInFt * inDistanceInFt;
        } else if (inDistanceUnit.equals("feet")) {
            return inDistanceInFt;
        }

        return 0.0;
    }

    /** Format a Distance unit
     * @param inDistanceUnit unit type as a string to format
     * @return formatted unit
     */
    public static String displayDistanceUnit(String inDistanceUnit) {
        String retString;

        if (usesMetric()) {
            retString = displayDistanceUnitMetric(inDistanceUnit);
        } else {
            retString = displayDistanceUnitImperial(inDistanceUnit);
        }

        return retString;
    }

    /** Format a Distance unit
     * @param inDistanceUnit unit type as a string to format
     * @return formatted unit
     */
    public static String displayDistanceUnitMetric(String inDistanceUnit) {
        // Feet and unknown units keep "m", the same scale that displayDistanceValueMetric uses for
        // feet.
        String retString = "m";

        if (inDistanceUnit.equals("miles")) {
            retString = "km";
        } else if (inDistanceUnit.equals("yards")) {
            retString = "m";
        } else if (inDistanceUnit.equals("feet")) {

        }

        return retString;
    }

    /** Format a Distance unit
     * @param inDistanceUnit unit type as a string to format
     * @return formatted unit
     */
    public static String displayDistanceUnitImperial(String inDistanceUnit) {
        // Feet and unknown units keep "ft".
        String retString = "ft";

        if (inDistanceUnit.equals("miles")) {
            retString = "mi";
        } else if (inDistanceUnit.equals("yards")) {
            retString = "yd";
        } else if (inDistanceUnit.equals("feet")) {

        }

        return retString;
    }


    /** Get the weight increment for the user */
    public static Double getWeightIncrementValue() {
        // The step is expressed in stored lbs. For metric users, one displayed kg equals
        // 2.20462262 lbs.
        Double incrementValue = 1.0;
        if (usesMetric()) {
            incrementValue = ConversionStrategy_PoundsInAKg;
        }
        return incrementValue;
    }

    /** Convert a number that is displayed as per user settings to a lbs number
     * @param inDisplayNumber number that is displayed in UI on per user settings
     * @return number converted to lbs
     */
    public static Double convertDisplayWeightNumber(Double inDisplayNumber) {
        // This reverses displayWeightValueMetric: 100 shown as kg becomes 220.462262 lb.
        Double retValue = inDisplayNumber;

        if (usesMetric()) {
            retValue *= ConversionStrategy_PoundsInAKg;
        }

        return retValue;
    }

    /** Determine if the current user uses metric
     * @return true if metric, false if not
     */
    private static Boolean usesMetric() {
        // With no signed-in user, imperial units are used.
        User user = User.currentUser();
        return user != null && user.getUsesMetric();
    }
}
