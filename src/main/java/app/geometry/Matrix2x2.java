package app.geometry;

import org.jetbrains.annotations.NotNull;

/**
 * 2×2 matrix, row-major in values; Vector2.transform multiplies it by a column vector.
 */
public final class Matrix2x2 {
    @NotNull
    public final double[][] values;

    public Matrix2x2(double a, double b, double c, double d) {
        this.values = new double[][]{{a, b}, {c, d}};
    }

    /** Counter-clockwise rotation by the given angle in radians. */
    @NotNull
    public static Matrix2x2 createRotation(double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // Rotating (1, 0) by pi/2 gives (0, 1).
        return new Matrix2x2(cos, -sin, sin, cos);
    }

    /** Rotation that turns the x axis onto the unit vector dir. */
    @NotNull
    public static Matrix2x2 fromDirection(@NotNull Vector2 dir) {
        // Same layout as createRotation with cos = dir.x and sin = dir.y; if dir is not of length
        // 1, the result also scales.
        return new Matrix2x2(dir.getX(), -dir.getY(), dir.getY(), dir.getX());
    }
}
