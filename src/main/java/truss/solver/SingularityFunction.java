/*
 * Represents one singularity term magnitude × <x − position>^power. evaluate gives zero left of
 * position and for negative powers. integrate returns a new term one power higher, and equality
 * and hashing cover all three fields.
 */
package truss.solver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SingularityFunction {
    private double magnitude;
    private double position;
    private int power;

    public SingularityFunction(double magnitude, double position, int power) {
        this.magnitude = magnitude;
        this.position = position;
        this.power = power;
    }

    public final double getPosition() {
        return this.position;
    }

    public final double getMagnitude() {
        return this.magnitude;
    }

    /**
     * Magnitude 2, position 1 and power 2 give 2 × (3 − 1)² = 8 at x = 3 and 0 at x = 0.5; power 0
     * is a step of magnitude from position on.
     */
    public final double evaluate(double x) {
        return this.power < 0?(double)0:(x < this.position?(double)0:this.magnitude * Math.pow(x - this.position, (double)this.power));
    }

    @NotNull
    public final SingularityFunction integrate() {
        // Power −1 becomes 0 with magnitude kept, so a point term of 5 becomes a step of 5; power
        // 1 with magnitude 6 becomes power 2 with magnitude 3.
        return this.power + 1 == 0?new SingularityFunction(this.magnitude, this.position, this.power + 1):new SingularityFunction(this.magnitude / (double)(this.power + 1), this.position, this.power + 1);
    }

    public final void setMagnitude(double magnitude) {
        this.magnitude = magnitude;
    }


    @Override
    public boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof SingularityFunction) {
                    SingularityFunction function = (SingularityFunction)other;
                    // Double.compare treats NaN as equal to itself and 0.0 as unequal to −0.0,
                    // matching the doubleToLongBits hashing.
                    if (Double.compare(this.magnitude, function.magnitude) == 0 && Double.compare(this.position, function.position) == 0 && this.power == function.power) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }


    @Override
    public int hashCode() {
        long magnitudeBits = Double.doubleToLongBits(this.magnitude);
        int result = (int)(magnitudeBits ^ magnitudeBits >>> 32);
        long positionBits = Double.doubleToLongBits(this.position);
        return (result * 31 + (int)(positionBits ^ positionBits >>> 32)) * 31 + this.power;
    }


    @Override
    @NotNull
    public String toString() {
        return "SingularityFunction(P=" + this.magnitude + ", a=" + this.position + ", b=" + this.power + ")";
    }

}
