/*
 * Holds one sampled point of a deflection curve: a position x, the displacement components dx and
 * dy at that point, and two flags saying whether the x and y labels are shown. x is set only by
 * the constructor, while dx, dy and both flags can be changed afterwards through setters. equals,
 * hashCode and toString all cover the same five fields, so two points with identical fields are
 * interchangeable in hash-based collections.
 */
package truss.solver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//Class for deflection values.
@SuppressWarnings("ALL")
public final class DeflectionValue
{
    private double x;
    private double dx;
    private double dy;
    private boolean showXLabel;
    private boolean showYLabel;



    /**
     * Class for a deflection value
     * Tracks
     * - a coordinate x
     * - a deflection of the dx direction
     * - a deflection of the dy direction
     */
    public DeflectionValue(double x, double dx, double dy, boolean showXLabel, boolean showYLabel)
    {
        this.x          = x;
        this.dx         = dx;
        this.dy         = dy;
        this.showXLabel = showXLabel;
        this.showYLabel = showYLabel;
    }

    /**
     * Getters
     */
    public final double getDx() {
        return this.dx;
    }

    public final double getDy() {
        return this.dy;
    }

    public final double magnitude() {
        // Computed on each call rather than stored, so it always reflects the latest setDx or
        // setDy; for example dx = 3 and dy = 4 give sqrt(9 + 16) = 5.
        return Math.sqrt(this.dx * this.dx + this.dy * this.dy);
    }

    public final boolean isShowXLabel() {
        return showXLabel;
    }

    public final boolean isShowYLabel() {
        return showYLabel;
    }

    public final double getX() {
        return this.x;
    }

    /**
     * Setters
     */
    public final void setDx(double value) {
        // Changing dx, dy or either flag changes equals and hashCode results, so an instance must
        // not be mutated while it is held in a HashSet or used as a HashMap key.
        this.dx = value;
    }

    public final void setDy(double value) {
        this.dy = value;
    }

    public final void setShowXLabel(boolean value) {
        this.showXLabel = value;
    }

    public final void setShowYLabel(boolean value) {
        this.showYLabel = value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeflectionValue)) {
            return false;
        }
        DeflectionValue other = (DeflectionValue) o;
        // Double.compare is used instead of == so that NaN matches NaN and 0.0 does not match
        // -0.0, which keeps equality consistent with the bit patterns hashed below.
        return Double.compare(this.x, other.x) == 0
                && Double.compare(this.dx, other.dx) == 0
                && Double.compare(this.dy, other.dy) == 0
                && this.showXLabel == other.showXLabel
                && this.showYLabel == other.showYLabel;
    }

    @Override
    public int hashCode() {
        long xBits  = Double.doubleToLongBits(this.x);
        long dxBits = Double.doubleToLongBits(this.dx);
        long dyBits = Double.doubleToLongBits(this.dy);
        // Each double's 64-bit pattern is folded to 32 bits by XOR-ing its high and low halves, as
        // Double.hashCode does, and the parts are combined with multiplier 31; the booleans
        // contribute 1 or 0.
        int result = (int) (xBits ^ (xBits >>> 32));
        result = result * 31 + (int) (dxBits ^ (dxBits >>> 32));
        result = result * 31 + (int) (dyBits ^ (dyBits >>> 32));
        result = result * 31 + (this.showXLabel ? 1 : 0);
        result = result * 31 + (this.showYLabel ? 1 : 0);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "DeflectionValue(x=" + x + ", dx=" + dx + ", dy=" + dy + ", showXLabel=" + showXLabel + ", showYLabel=" + showYLabel + ")";
    }
}
