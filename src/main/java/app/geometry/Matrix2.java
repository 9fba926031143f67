package app.geometry;

import org.jetbrains.annotations.NotNull;

/**
 * Dense rows × cols matrix of doubles, the base of the square Matrix4.
 */
public class Matrix2 {
    @NotNull
    private final double[][] data;
    private final int rows;
    private final int cols;

    public Matrix2(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        this.data = new double[rows][cols];
    }

    public Matrix2(@NotNull double[][] data) {
        this.rows = data.length;
        this.cols = data.length == 0 ? 0 : data[0].length;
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

    public final int getCols() {
        return this.cols;
    }

    @NotNull
    public final double[] row(int index) {
        return this.data[index];
    }

    @NotNull
    public Matrix2 transpose() {
        Matrix2 t = new Matrix2(this.cols, this.rows);
        for (int i = 0; i < this.rows; ++i)
            for (int j = 0; j < this.cols; ++j)
                t.data[j][i] = this.data[i][j];
        return t;
    }
}
