/*
 * Holds a fixed-length vector of doubles with element-wise arithmetic. Each arithmetic method
 * builds a new instance and leaves this one unchanged. Only set and writes through getData change
 * the stored values.
 */
package app.geometry;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import org.jetbrains.annotations.NotNull;

public class Matrix {

    /**
     * Backing array that getData hands out directly, so a caller who writes into the returned
     * array changes this instance.
     */
    @NotNull
    private final double[] data;
    /**
     * Both constructors set this to the array length, and every loop uses it as the bound.
     */
    private final int size;

    @NotNull
    public final double[] getData() {
        return this.data;
    }

    public final void set(int index, double v) {
        this.data[index] = v;
    }

    public final int getSize() {
        return this.size;
    }

    @NotNull
    public String toString() {
        // Uses the separator ", " with an empty prefix and suffix. The limit of -1 means no
        // element is cut off, so the "..." marker never appears; e.g. [1.0, 2.5] gives "1.0, 2.5".
        return ArraysKt.joinToString(this.data, ", ", "", "", -1, "...", null);
    }

    @NotNull
    public final Matrix multiply(double scalar) {
        double[] newData = new double[this.size];
        int n = this.size;
        for(int i = 0; i < n; ++i) {
            newData[i] = this.data[i] * scalar;
        }
        return new Matrix(newData);
    }

    public final double get(int index) {
        return this.data[index];
    }

    @NotNull
    public final Matrix copy() {
        Matrix x = new Matrix(size);
        int n = this.size;
        for(int i = 0; i < n; ++i) {
            x.data[i] = data[i];
        }
        return x;
    }

    @NotNull
    public final Matrix divide(double d) {
        double[] newData = new double[this.size];
        int n = this.size;
        for(int i = 0; i < n; ++i) {
            // Dividing by zero does not throw: IEEE rules give Infinity, -Infinity or NaN per
            // element.
            newData[i] = this.data[i] / d;
        }
        return new Matrix(newData);
    }

    @NotNull
    public final Matrix subtract(@NotNull Matrix other) {
        Intrinsics.checkNotNullParameter(other, "other");
        if(other.size != this.size) {
            throw new IllegalArgumentException("Invalid Vector Size");
        } else {
            double[] newData = new double[this.size];
            int n = this.size;
            for(int i = 0; i < n; ++i) {
                newData[i] = this.data[i] - other.data[i];
            }
            return new Matrix(newData);
        }
    }

    public Matrix(@NotNull double[] d) {
        this.size = d.length;
        // Cloning keeps the new instance apart from the caller's array, so later edits to d don't
        // show through.
        this.data = (double[])(d.clone());
    }

    public Matrix(int size) {
        this.size = size;
        this.data = new double[size];
    }
}
