/*
 * Checks Matrix4 on a two-by-two matrix. solve must match a system worked by hand, must throw when
 * the matrix is not positive definite, and copy must return data apart from the original's.
 */
package app.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class Matrix4Test {
    @Test
    public void solvesSymmetricPositiveDefiniteSystem() {
        // [[4,2],[2,3]]·x = [2,5]  →  x = [-0.5, 2] by hand
        Matrix4 k = new Matrix4(new double[][]{{4, 2}, {2, 3}});
        Matrix x = k.solve(new Matrix(new double[]{2, 5}));
        assertArrayEquals(new double[]{-0.5, 2}, x.getData(), 1e-12);
    }

    @Test
    public void refusesMatrixThatIsNotPositiveDefinite() {
        Matrix4 k = new Matrix4(new double[][]{{1, 2}, {2, 1}});
        // The matrix [[1,2],[2,1]] has eigenvalues 3 and -1, so it is not positive definite, and
        // solve must throw some RuntimeException.
        assertThrows(RuntimeException.class, () -> k.solve(new Matrix(new double[]{1, 1})));
    }

    @Test
    public void copyLeavesOriginalUntouched() {
        Matrix4 k = new Matrix4(new double[][]{{4, 2}, {2, 3}});
        // Writing into the copy's array must leave k's entry at 2, so copy cannot share its rows
        // with the original.
        k.copy().getData()[0][1] = 0;
        assertEquals(2, k.getData()[0][1], 0);
    }
}
