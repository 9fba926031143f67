package truss.solver;

import org.jetbrains.annotations.NotNull;
import app.geometry.Matrix;

@SuppressWarnings("ALL")
public final class SixComponentVector extends Matrix
{

    public SixComponentVector(int numRows, int numColumns) {
        // The vector always has six entries. numRows and numColumns are not used.
        super(6);
    }

    /**
     * Adds two vectors together
     *
     * @param other The vector being added to the current one
     */
    public final void add(@NotNull SixComponentVector other) {
        // Indices 0 to 5 cover exactly the six components. other must hold at least six values.
        for (int i = 0; i <= 5; i++) {
            this.getData()[i] += other.getData()[i];
        }
    }

    public SixComponentVector(int numRows, int numColumns, @NotNull double[] data) throws CloneNotSupportedException {
        super(data);
    }

    /**
     *
     * @param data The matrix whose values this vector takes
     */
    public SixComponentVector(int numRows, int numColumns, @NotNull Matrix data) throws CloneNotSupportedException {
        // Only the matrix's data array is passed on. Its row and column counts are not read here.
        super(data.getData());
    }
}
