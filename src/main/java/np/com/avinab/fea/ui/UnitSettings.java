/*
 * Converts analysis quantities between fixed base units and display units chosen in stored
 * preferences. The base units are metres, newtons, pascals, m², m⁴ and kN/m³. Each quantity has a
 * getter that reads its unit text, a scale method that multiplies a base value into that unit, and
 * a fromBase method that divides by the scale of 1.0 to turn a display value back into base units.
 * Force per length and moment are built from the force and length scales, so they follow those two
 * settings. Preferences are read on every call, so a changed setting applies at the next
 * conversion without any reset.
 */
package np.com.avinab.fea.ui;

import kotlin.math.MathKt;

import app.colors.AppHelper;
import java.text.DecimalFormat;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no per-instance state and is reached through INSTANCE, since the constructor is private.
 */
public final class UnitSettings {
    public static final UnitSettings INSTANCE = new UnitSettings();
    private UnitSettings() {
    }

    /**
     * Fixed-pattern formats are built once and shared. A 0 in a pattern forces a digit, so 00
     * prints 7 as 07 and 0.00 prints 1.5 as 1.50.
     */
    private static final DecimalFormat zeroDecimalFormat = new DecimalFormat("0");

    private static final DecimalFormat oneZeroDecimalFormat = new DecimalFormat("00");
    private static final DecimalFormat twoZeroDecimalFormat = new DecimalFormat("000");
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    private static final DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");
    private static final DecimalFormat fourDecimalFormat = new DecimalFormat("0.0000");
    private static final DecimalFormat fiveDecimalFormat = new DecimalFormat("0.00000");
    private static final DecimalFormat sixDecimalFormat = new DecimalFormat("0.000000");

    @NotNull
    public final String getAreaUnit() {
        // Falls back to m² when no area unit is stored. requireNonNull throws NullPointerException
        // if the lookup still yields null, so callers always get a non-null string.
        String unit = AppHelper.getDefaultPreferences().getString("pref_area_unit", "m\u00b2");
        Objects.requireNonNull(unit);
        return unit;
    }

    public final double areaFromBase(double value) {
        // Inverse of areaScale. With ft² selected the divisor is about 10.7639, so 10.7639 ft²
        // returns about 1.0 m². With m² the divisor is 1 and the value passes through.
        return value / areaScale(1.0);
    }

    // Converts an area in m² to the selected area unit.
    public final double areaScale(double d) {
        if (Double.isNaN(d))
            return Double.NaN;
        String areaUnit = getAreaUnit();
        // Dispatches on String.hashCode, and each hash branch is confirmed with equals so a
        // colliding string does not match. An unrecognised unit leaves d unchanged, the same as
        // m².
        int hashCode = areaUnit.hashCode();
        if (hashCode != 3557) {
            if (hashCode != 101796) {
                if (hashCode != 104493) {
                    if (hashCode == 108306 && areaUnit.equals("mm\u00b2"))
                        d = d * 1000 * 1000;
                } else if (areaUnit.equals("in\u00b2"))
                    d = d * 39.3700787 * 39.3700787;
            } else if (areaUnit.equals("ft\u00b2")) {
                // Area scales with the square of the length factor: 2 m² becomes 2 × 3.28084² ≈
                // 21.528 ft².
                d = d * 3.28084 * 3.28084;
            }
        } else {
            // m² is the base unit, so d is returned as given.
            areaUnit.equals("m\u00b2");
        }
        return d;
    }

    @NotNull
    public final DecimalFormat getOneDecimalFormat() {
        return oneDecimalFormat;
    }

    @NotNull
    public final DecimalFormat getThreeDecimalFormat() {
        return threeDecimalFormat;
    }

    @NotNull
    public final DecimalFormat getDeflectionFormat() {
        // The pattern text comes from preferences and is parsed into a new DecimalFormat on every
        // call. A pattern DecimalFormat cannot parse throws IllegalArgumentException.
        String precision = AppHelper.getDefaultPreferences().getString("pref_displacement_precision", "0.000");
        Objects.requireNonNull(precision);
        return new DecimalFormat(precision);
    }

    @NotNull
    public final String getDisplacementUnit() {
        String unit = AppHelper.getDefaultPreferences().getString("pref_displacement_unit", "mm");
        Objects.requireNonNull(unit);
        return unit;
    }

    // Converts a displacement in m to the selected unit, rounded to three decimals.
    public final double displacementScale(double d) {
        // This NaN guard matters because Kotlin's roundToLong throws IllegalArgumentException for
        // NaN.
        if (Double.isNaN(d))
            return Double.NaN;
        String displacementUnit = getDisplacementUnit();
        int hashCode = displacementUnit.hashCode();
        if (hashCode != 109) {
            if (hashCode != 3278) {
                if (hashCode != 3365) {
                    if (hashCode == 3488 && displacementUnit.equals("mm")){
                        // The first 1000 converts metres to millimetres and the second shifts
                        // three decimals for rounding; dividing by 1000.0 undoes the shift. For
                        // example, 0.0123456 m gives 12345.6, rounds to 12346, and returns 12.346
                        // mm.
                        return MathKt.roundToLong(d * 1000 * 1000) / 1000.0;
                    }
                } else if (displacementUnit.equals("in")){
                    return MathKt.roundToLong(d * 39.3700787 * 1000)/1000.0;
                }
            } else if (displacementUnit.equals("ft")){
                return MathKt.roundToLong(d * 3.28084 * 1000)/1000.0;
            }
        } else if (displacementUnit.equals("m")){
            return MathKt.roundToLong(d * 1000)/1000.0;
        }
        // Any unit not matched above falls back to metres, with the same three-decimal rounding.
        return MathKt.roundToLong(d * 1000)/1000.0;
    }

    public final double displacementFromBase(double d) {
        // Because displacementScale rounds, the divisor is the rounded factor. With in selected it
        // is 39.37, not 39.3700787, and with ft it is 3.281.
        return d / displacementScale(1.0);
    }

    @NotNull
    public final String getForceUnit() {
        String unit = AppHelper.getDefaultPreferences().getString("pref_force_unit", "kN");
        Objects.requireNonNull(unit);
        return unit;
    }

    @NotNull
    public final DecimalFormat getForceFormat() {
        String precision = AppHelper.getDefaultPreferences().getString("pref_force_precision", "0.000");
        Objects.requireNonNull(precision);
        return new DecimalFormat(precision);
    }

    @NotNull
    public final String getForcePerLengthUnit() {
        // Joins the two current unit labels, giving kN/m with the defaults.
        return getForceUnit() + "/" + getLengthUnit();
    }

    public final double forcePerLengthScale(double d) {
        if (Double.isNaN(d))
            return Double.NaN;
        // With kN and ft selected, forceScale(1.0) is 0.001 and lengthScale(1.0) is 3.281, so 1000
        // N/m becomes 1000 × 0.001 / 3.281 ≈ 0.3048 kN/ft.
        return (d * forceScale(1.0)) / lengthScale(1.0);
    }

    public final double forcePerLengthFromBase(double d) {
        return d / forcePerLengthScale(1.0);
    }

    // Converts a force in N to the selected force unit.
    public final double forceScale(double d) {
        if (Double.isNaN(d))
            return Double.NaN;
        String forceUnit = getForceUnit();
        int hashCode = forceUnit.hashCode();
        // An unrecognised force unit leaves d in newtons.
        if (hashCode != 78) {
            if (hashCode != 3395) {
                if (hashCode != 3446) {
                    // For kgf the value is multiplied by 0.101971621, so 9.80665 N gives about 1.0
                    // kgf.
                    if (hashCode != 106122) {
                        // A kip is handled as 1000 lb: 1000 N × 0.22480894387096 / 1000 ≈ 0.2248
                        // kip.
                        if (hashCode == 106194 && forceUnit.equals("kip"))
                            d = (d * 0.22480894387096) / 1000.0;
                    } else if (forceUnit.equals("kgf"))
                        d *= 0.101971621;
                } else if (forceUnit.equals("lb"))
                    d *= 0.22480894387096;
            } else if (forceUnit.equals("kN"))
                d /= 1000.0;
        } else {
            // Newtons are the base unit, so d passes through unchanged.
            forceUnit.equals("N");
        }
        return d;
    }

    public final double forceFromBase(double d){
        // With kN selected, forceScale(1.0) is 0.001, so 2.5 kN returns 2500 N.
        return d / forceScale(1.0);
    }

    @NotNull
    public final String getLengthUnit() {
        String unit = AppHelper.getDefaultPreferences().getString("pref_length_unit", "m");
        Objects.requireNonNull(unit);
        return unit;
    }

    @NotNull
    public final DecimalFormat getLengthFormat() {
        String precision = AppHelper.getDefaultPreferences().getString("pref_length_precision", "0.000");
        Objects.requireNonNull(precision);
        return new DecimalFormat(precision);
    }

    public final double lengthFromBase(double d) {
        // With mm selected, lengthScale(1.0) is 1000, so 500 mm returns 0.5 m.
        return d / lengthScale(1.0);
    }

    // Converts a length in m to the selected unit, rounded to three decimals.
    public final double lengthScale(double d) {
        if (Double.isNaN(d)){
            return Double.NaN;
        }
        String lengthUnit = getLengthUnit();
        int hashCode = lengthUnit.hashCode();
        if (hashCode != 109) {
            if (hashCode != 3278) {
                if (hashCode != 3365) {
                    if (hashCode == 3488 && lengthUnit.equals("mm")){
                        return MathKt.roundToLong(d * 1000 * 1000) / 1000.0;
                    }
                } else if (lengthUnit.equals("in")){
                    return MathKt.roundToLong(d * 39.3700787 * 1000)/1000.0;
                }
            } else if (lengthUnit.equals("ft")){
                // Example: 2 m gives 6561.68, which rounds to 6562 and returns 6.562 ft.
                return MathKt.roundToLong(d * 3.28084 * 1000)/1000.0;
            }
        } else if (lengthUnit.equals("m")){
            return MathKt.roundToLong(d * 1000)/1000.0;
        }
        // An unmatched unit is treated as metres, still rounded to three decimals.
        return MathKt.roundToLong(d * 1000)/1000.0;
    }

    @NotNull
    public final String getModulusUnit() {
        // The unit text includes the bracketed label, and a case below matches only if the whole
        // string is equal.
        String unit = AppHelper.getDefaultPreferences().getString("pref_e_unit", "GPa (kN/mm\u00b2)");
        Objects.requireNonNull(unit);
        return unit;
    }

    public final double modulusFromBase(double d){
       // With GPa selected the divisor is 1e-9, so 200 GPa returns 2e11 Pa.
       return d / modulusScale(1.0);
    }

    // Converts a modulus in Pa to the selected unit.
    public final double modulusScale(double d) {
        if (Double.isNaN(d))
            return Double.NaN;
        String modulusUnit = getModulusUnit();
        // A unit with no matching case leaves d in pascals.
        switch (modulusUnit.hashCode()) {
            case -1759500438:
                // Pa is the base unit, so no change is made.
                modulusUnit.equals("Pa (N/m\u00b2)");
                break;
            // Example: 2e11 Pa divided by 1e9 gives 200 GPa.
            case -1586771453:
                if (modulusUnit.equals("GPa (kN/mm\u00b2)"))
                    d /= 1000000000.0;
                break;
            // ksi is psi divided by 1000: 6894757.29 Pa is 1000 psi, which is 1 ksi.
            case 106497:
                if (modulusUnit.equals("ksi"))
                    d = (d / 6894.75729) / 1000.0;
                break;
            case 111302:
                if (modulusUnit.equals("psi"))
                    d /= 6894.75729;
                break;
            case 363698078:
                if (modulusUnit.equals("MPa (N/mm\u00b2)"))
                    d /= 1000000.0;
                break;
        }
        return d;
    }

    @NotNull
    public final String getUnitWeightUnit() {
        String unit = AppHelper.getDefaultPreferences().getString("pref_unitwt_unit", "kN/m\u00b3");
        Objects.requireNonNull(unit);
        return unit;
    }

    @NotNull
    public final DecimalFormat getFourDecimalFormat() {
        return fourDecimalFormat;
    }

    @NotNull
    public final String getInertiaUnit() {
        String unit = AppHelper.getDefaultPreferences().getString("pref_moi_unit", "mm\u2074");
        Objects.requireNonNull(unit);
        return unit;
    }

    public final double inertiaFromBase(double d) {
        return d / inertiaScale(1.0);
    }

    // Converts a moment of inertia in m⁴ to the selected unit.
    public final double inertiaScale(double d) {
        if (Double.isNaN(d))
            return Double.NaN;
        String inertiaUnit = getInertiaUnit();
        int hashCode = inertiaUnit.hashCode();

        // m⁴ and any unrecognised unit leave d unchanged.
        if (hashCode != 11687) {
            if (hashCode != 112623) {
                // For mm⁴, each metre is 1000 mm, so the value is multiplied by 1000⁴ = 1e12.
                if (hashCode == 116436) {
                    if (inertiaUnit.equals("mm\u2074"))
                        d *= Math.pow(1000.0, 4.0);
                }
            } else if (inertiaUnit.equals("in\u2074")) {
                // Inertia scales with the fourth power of length, so 1 m⁴ ≈ 2.4025e6 in⁴.
                d *= Math.pow(39.3700787, 4.0);
            }
        } else {
            inertiaUnit.equals("m\u2074");
        }
        return d;
    }

    @NotNull
    public final String getMomentUnit() {
        // The label has no separator, giving kNm with the defaults.
        return getForceUnit() + getLengthUnit();
    }

    public final double momentFromBase(double d) {
        // This divides by the product of the force and length scales of 1.0, so it follows both
        // settings.
        return d / momentScale(1.0);
    }

    public final double momentScale(double d) {
        if (Double.isNaN(d))
            return Double.NaN;
        // With kN and mm selected the factors are 0.001 × 1000 = 1, so 5 N·m returns 5 kN·mm.
        return d * forceScale(1.0) *lengthScale(1.0);
    }

    // Converts a unit weight in kN/m³ to the selected unit.
    public final double unitWeightScale(double d) {
        if (Double.isNaN(d))
            return Double.NaN;
        String unitWeightUnit = getUnitWeightUnit();

        // The base is kN/m³, and a unit with no matching case returns d unchanged.
        switch (unitWeightUnit.hashCode()) {
            case -1133438069:
                if (unitWeightUnit.equals("kgf/m\u00b3")){
                    // 1 kN/m³ × 101.971621 ≈ 102 kgf/m³.
                    return d * 101.971621;
                }
                break;
            case -1111011956:
                if (unitWeightUnit.equals("lb/ft\u00b3")){
                    // 1 kN is 224.80894387096 lb and 1 m³ is 3.28084³ ≈ 35.3147 ft³, so 1 kN/m³ ≈
                    // 6.366 lb/ft³.
                    return (d * 224.80894387096) / Math.pow(3.28084, 3.0);
                }
                break;
            case -710356760:
                if (unitWeightUnit.equals("kip/ft\u00b3")){
                    return (d * 0.22480894387096) / Math.pow(3.28084, 3.0);
                }
                break;
        case 2372423:
            // 1 kN/m³ is 1000 N/m³.
            if (unitWeightUnit.equals("N/m\u00b3"))
                return 1000 * d;
            break;
        case 101189170:
            if (unitWeightUnit.equals("kN/m\u00b3"))
                return d;
            break;
    }
        return d;
    }

    public final double unitWeightFromBase(double d) {
        // With N/m³ selected the divisor is 1000, so 9810 N/m³ returns 9.81 kN/m³.
        return d / unitWeightScale(1.0);
    }
}
