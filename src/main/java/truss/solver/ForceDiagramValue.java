/*
 * Holds one sampled point of a force diagram: a position x, the diagram's value y there, and flags
 * for showing the x and y labels. x is fixed by the constructor, while y and both flags can be
 * changed later. Equality and hashing use all four fields.
 */
package truss.solver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ALL")
public final class ForceDiagramValue
{
    private double x;
    private double y;
    private boolean showXLabel;
    private boolean showYLabel;

    /**
     * Class for Force Diagram values
     * Tracks
     * - a coordinate x
     * - a value y at this point
     */
    public ForceDiagramValue(double x, double y, boolean showXLabel, boolean showYLabel)
    {
        this.x          = x;
        this.y          = y;
        this.showXLabel = showXLabel;
        this.showYLabel = showYLabel;
    }

    /**
     * Getters
     */
    public final boolean isShowXLabel() {
        return showXLabel;
    }

    public final boolean isShowYLabel() {
        return showYLabel;
    }

    public final double getX() {
        return this.x;
    }

    public final double getY() {
        return this.y;
    }

    /**
     * Setters
     */
    public final void setShowXLabel(boolean showXLabel) {
        this.showXLabel = showXLabel;
    }

    public final void setShowYLabel(boolean showYLabel) {
        this.showYLabel = showYLabel;
    }

    /**
     * Changing y or either flag changes equals and hashCode, so an instance must not be mutated
     * while stored in a hash-based set or used as a map key.
     */
    public final void setY(double value) {
        this.y = value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ForceDiagramValue)) {
            return false;
        }
        ForceDiagramValue other = (ForceDiagramValue) o;
        // Double.compare makes NaN equal to NaN and keeps 0.0 distinct from -0.0, matching the
        // doubleToLongBits values used in hashCode.
        return Double.compare(this.x, other.x) == 0
                && Double.compare(this.y, other.y) == 0
                && this.showXLabel == other.showXLabel
                && this.showYLabel == other.showYLabel;
    }

    @Override
    public int hashCode() {
        long xBits = Double.doubleToLongBits(this.x);
        long yBits = Double.doubleToLongBits(this.y);
        // Each 64-bit pattern is folded to 32 bits by XOR-ing its halves, then combined with
        // multiplier 31; each flag adds 1 when true and 0 when false.
        int result = (int) (xBits ^ (xBits >>> 32));
        result = result * 31 + (int) (yBits ^ (yBits >>> 32));
        result = result * 31 + (this.showXLabel ? 1 : 0);
        result = result * 31 + (this.showYLabel ? 1 : 0);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "ForceDiagramValue(x=" + x + ", y=" + y + ", showXLabel=" + showXLabel + ", showYLabel=" + showYLabel + ")";
    }

}
