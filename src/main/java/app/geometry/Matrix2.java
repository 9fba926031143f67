package app.geometry;

import org.jetbrains.annotations.NotNull;

/**
 * Dense rows × cols matrix of doubles, the base of the square Matrix4.
 */
public class Matrix2 {
    @NotNull
    private final double[][] data;
    private final int rows;

    /**
     * The column count is not stored; it is the length of each row array.
     */
    public Matrix2(int rows, int cols) {
        this.rows = rows;
        this.data = new double[rows][cols];
    }

    /**
     * Keeps the given array without copying it, so the caller's later writes show up here.
     */
    public Matrix2(@NotNull double[][] data) {
        this.rows = data.length;
        this.data = data;
    }

    /** The backing array: writes through it change this matrix. */
    @NotNull
    public final double[][] getData() {
        return this.data;
    }

    public final int getRows() {
        return this.rows;
    }

    @NotNull
    public final double[] row(int index) {
        return this.data[index];
    }
}
