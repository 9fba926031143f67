/*
 * Models a 2D point or direction with double coordinates. Arithmetic methods such as add, scale,
 * divide and normalize return new instances, while setX and setY change this one in place. equals
 * and hashCode both work on the exact bit patterns of the coordinates, so the two stay consistent.
 */
package app.geometry;

import java.text.DecimalFormat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Vector2 {
    private double xCoord;
    private double yCoord;

    public final float getXFloat() {
        return (float) this.xCoord;
    }

    @NotNull
    public String toString() {
        // The pattern always shows four decimals and drops the leading zero below one, so 0.5
        // prints as ".5000". Rounding is half-even, and the decimal separator follows the default
        // locale.
        DecimalFormat df = new DecimalFormat("#.0000");
        return "(" + df.format(this.xCoord) + " , " + df.format(this.yCoord) + ")";
    }

    @NotNull
    public final Vector2 subtract(@NotNull Vector2 v2) {
        Intrinsics.checkNotNullParameter(v2, "v2");
        double diffX = this.xCoord - v2.xCoord;
        double diffY = this.yCoord - v2.yCoord;
        return new Vector2(diffX, diffY);
    }

    public final double angle() {
        return Math.atan2(this.yCoord, this.xCoord);
    }

    public final float getYFloat() {
        return (float) this.yCoord;
    }

    @NotNull
    public final Vector2 add(@NotNull Vector2 v2) {
        Intrinsics.checkNotNullParameter(v2, "v2");
        double sumX = this.xCoord + v2.xCoord;
        double sumY = this.yCoord + v2.yCoord;
        return new Vector2(sumX, sumY);
    }

    @NotNull
    public final Vector2 flip() {
        // Gives the same result as negate.
        return new Vector2(-this.xCoord, -this.yCoord);
    }

    public final double getXDouble() {
        return xCoord;
    }

    public final double getYDouble() {
        return yCoord;
    }

    @NotNull
    public final Vector2 normalize() {
        // A zero-length vector has no direction, so this returns (0, 0) instead of dividing by
        // zero and getting NaN.
        return this.length() != 0 ? this.divide(this.length()) : new Vector2();
    }

    public Vector2(double xCoord, double yCoord) {
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }

    // bit 1 and bit 2 of defaults replace the coordinate with 0.0
    public Vector2(double xCoord, double yCoord, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? 0.0 : xCoord, (defaults & 2) != 0 ? 0.0 : yCoord);
    }

    public final double getX() {
        return xCoord;
    }

    public final double getY() {
        return yCoord;
    }

    public final void setX(double x){
        this.xCoord = x;
    }

    public final void setY(double y){
        this.yCoord = y;
    }

    public Vector2(int xCoord, int yCoord) {
        this((double) xCoord, (double) yCoord);
    }

    public Vector2(float xCoord, float yCoord) {
        this((double) xCoord, (double) yCoord);
    }

    @NotNull
    public final Vector2 scale(double d) {
        double vx = this.xCoord * d;
        double vy = this.yCoord * d;
        return new Vector2(vx, vy);
    }

    public final double length() {
        return Math.sqrt(this.xCoord * this.xCoord + this.yCoord * this.yCoord);
    }

    /** This vector turned 90° counterclockwise: (-y, x). */
    @NotNull
    public final Vector2 perpendicular() {
        return new Vector2(-this.yCoord, this.xCoord);
    }

    @NotNull
    public final Vector2 negate() {
        double negX = -this.xCoord;
        double negY = -this.yCoord;
        return new Vector2(negX, negY);
    }

    public final double dot(@NotNull Vector2 other) {
        Intrinsics.checkNotNullParameter(other, "other");
        return this.xCoord * other.xCoord + this.yCoord * other.yCoord;
    }

    @NotNull
    public final Vector2 transform(@NotNull Matrix2x2 mat) {
        Intrinsics.checkNotNullParameter(mat, "mat");
        // Multiplies the 2×2 values by the vector as a column: x' = v00·x + v01·y and y' = v10·x +
        // v11·y.
        double m11 = mat.values[0][0] * this.xCoord + mat.values[0][1] * this.yCoord;
        double m12 = mat.values[1][0] * this.xCoord + mat.values[1][1] * this.yCoord;
        return new Vector2(m11, m12);
    }

    public Vector2() {
        this(0, 0);
    }

    public final double angleDegrees() {
        // atan2 gives −180 to 180 degrees, and adding 360 once moves negatives into range; e.g.
        // (0, −1) gives −90, then 270.
        double ang = Math.toDegrees(Math.atan2(this.yCoord, this.xCoord));
        while (ang < 0) {
            ang += 360;
        }
        // A tiny negative angle plus 360 can round to exactly 360.0. The modulo turns that into 0,
        // so the result stays below 360.
        ang = ang % 360;
        return ang;
    }

    @NotNull
    public final Vector2 divide(double d) {
        // Dividing by zero gives Infinity or NaN coordinates rather than an exception.
        double quotX = this.xCoord / d;
        double quotY = this.yCoord / d;
        return new Vector2(quotX, quotY);
    }

    public final double cross(@NotNull Vector2 other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // This is the z part of the 3D cross product. It is positive when other lies
        // counterclockwise from this, e.g. (1, 0)×(0, 1) = 1.
        return this.xCoord * other.yCoord - this.yCoord * other.xCoord;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (o instanceof Vector2) {
                Vector2 other = (Vector2) o;
                // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from
                // −0.0.
                if (Double.compare(this.xCoord, other.xCoord) == 0 && Double.compare(this.yCoord, other.yCoord) == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long xBits = Double.doubleToLongBits(this.xCoord);
        long yBits = Double.doubleToLongBits(this.yCoord);
        // Folds each coordinate's 64 bits into 32 the way Double.hashCode does, then combines them
        // as 31·x + y.
        return (int) (xBits ^ xBits >>> 32) * 31
                + (int) (yBits ^ yBits >>> 32);
    }

}
