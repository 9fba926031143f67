/*
 * Square matrix of doubles built on Matrix2 rows, offering a product, a transpose, in-place
 * scaling and a Cholesky factorization. solve chains these steps: cholesky gives a
 * lower-triangular L with this = L·Lᵀ, and transpose gives Lᵀ. Forward substitution then solves
 * L·y = b, and back substitution solves Lᵀ·x = y. Every loop takes its bounds from getRows(), so
 * the row count also stands for the column count.
 */
package app.geometry;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public class Matrix4 extends Matrix2 {
    /**
     * Side length as passed to the constructor, or the number of rows in the array form.
     */
    private final int size;
    public Matrix4(int size) {
        super(size, size);
        this.size = size;
    }
    public Matrix4(@NotNull double[][] data) {
        super(data);
        this.size = data.length;
    }
    @NotNull
    public final Matrix4 multiply(@NotNull Matrix4 B) {
        Intrinsics.checkNotNullParameter(B, "B");
        // Only row counts are checked. Entry C[i][j] is the sum over k of this[i][k]·B[k][j].
        if (getRows() != B.getRows())
            throw new RuntimeException("Illegal matrix dimensions.");
        Matrix4 C = new Matrix4(getRows());
        int rows = C.getRows();
        for(int i = 0; i < rows; ++i) {
            int cols = C.getRows();
            for(int j = 0; j < cols; ++j) {
                int n = this.getRows();
                for(int k = 0; k < n; ++k)
                    C.getData()[i][j] += getData()[i][k] * B.getData()[k][j];
            }
        }
        return C;
    }

    @NotNull
    public final Matrix4 copy() {
        double[][] rows = new double[getRows()][];
        // Each row is cloned, so the copy shares no row arrays with this matrix.
        for (int i = 0; i < rows.length; ++i)
            rows[i] = getData()[i].clone();
        return new Matrix4(rows);
    }

    @NotNull
    public final Matrix4 cholesky() {
        int n = this.getRows();
        double[][] L = new double[n][];
        for(int row = 0; row < n; ++row)
            L[row] = new double[this.getRows()];
        // Row i of L is filled left to right for j = 0..i, and only the lower triangle of this
        // matrix is read. Off-diagonal entries divide by the diagonal L[j][j], which is already
        // finished. Example: for [[4,2],[2,3]], L00 = √4 = 2, L10 = (2 − 0)/2 = 1 and L11 = √(3 −
        // 1·1) = √2.
        for(int i = 0; i < n; ++i) {
            if(i >= 0) {
                int j = 0;
                while(true) {
                    double sum = 0.0;
                    for(int k = 0; k < j; ++k)
                        sum += L[i][k] * L[j][k];
                    if(i == j)
                        L[i][i] = Math.sqrt(getData()[i][i] - sum);
                    else
                        L[i][j] = (1.0 / L[j][j]) * (getData()[i][j] - sum);
                    if(j == i)
                        break;
                    ++j;
                }
            }
            // also catches NaN from the square root of a negative value
            if(!(L[i][i] > 0))
                throw new RuntimeException("Matrix not positive definite");
        }
        return new Matrix4(L);
    }

    @NotNull
    public final Matrix solve(@NotNull Matrix b) {
        Intrinsics.checkNotNullParameter(b, "b");
        Matrix4 L = this.cholesky();
        // U is Lᵀ and upper triangular, so back substitution divides by the same diagonal entries
        // as the forward pass.
        Matrix2 U = L.transpose();
        // forward substitution: L * y = b
        Matrix y = new Matrix(this.getRows());
        int n = this.getRows();
        // Rows go top to bottom because y[i] needs every earlier y[k]. A zero diagonal cannot
        // occur here, since cholesky throws unless each L[i][i] is above zero.
        for(int i = 0; i < n; ++i) {
            double sum = 0.0;
            for(int k = 0; k < i; ++k)
                sum += L.getData()[i][k] * y.getData()[k];
            y.getData()[i] = (b.getData()[i] - sum) / L.getData()[i][i];
        }
        // back substitution: U * x = y
        Matrix x = new Matrix(this.getRows());
        int i = this.getRows() - 1;
        // Rows go bottom to top because x[i] needs every later x[k]. Example with the L above and
        // b = (2, 2): y = (1, 1/√2), then x1 = (1/√2)/√2 = 0.5 and x0 = (1 − 1·0.5)/2 = 0.25.
        // Check: 4·0.25 + 2·0.5 = 2 and 2·0.25 + 3·0.5 = 2.
        while(i >= 0) {
            int cols = this.getRows();
            double sum = 0.0;
            for(int k = i + 1; k < cols; ++k)
                sum += U.getData()[i][k] * x.getData()[k];

            x.getData()[i] = (y.getData()[i] - sum) / U.getData()[i][i];
            --i;
        }
        return x;
    }

    /**
     * Writes through the row arrays from getData. A d of zero yields Infinity or NaN entries
     * rather than an exception.
     */
    public final void divideBy(double d) {
        int n = this.getRows();
        for(int i = 0; i < n; ++i) {
            int cols = this.getRows();
            for(int j = 0; j < cols; ++j)
                getData()[i][j] /= d;
        }
    }

    /**
     * Multiplies in place, like divideBy.
     */
    public final void scale(double d) {
        int n = this.getRows();
        for(int i = 0; i < n; ++i) {
            for(int j = 0; j < n; ++j)
                getData()[i][j] *= d;
        }
    }

    public final int getSize() {
        return this.size;
    }

    @NotNull
    public final Matrix multiplyVector(@NotNull Matrix x) {
        Intrinsics.checkNotNullParameter(x, "x");
        // The vector length must equal the side length, and the result has that same length.
        if(x.getSize() != this.getRows())
            throw new IllegalArgumentException("Invalid vector size");
        double[] newData = new double[x.getSize()];
        int n = this.getRows();
        for(int i = 0; i < n; ++i) {
            int cols = this.getRows();
            for(int j = 0; j < cols; ++j)
                newData[i] += getData()[i][j] * x.getData()[j];
        }
        return new Matrix(newData);
    }

    @NotNull
    public Matrix4 transpose() {
        // Entry (i, j) goes to (j, i) of a new matrix, and this matrix is left unchanged.
        Matrix4 B = new Matrix4(this.getRows());
        int n = this.getRows();
        for(int i = 0; i < n; ++i) {
            int cols = this.getRows();
            for(int j = 0; j < cols; ++j)
                B.getData()[j][i] = getData()[i][j];
        }
        return B;
    }
}
