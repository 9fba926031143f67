/*
 * Represents a 2D affine transform as a row-major 3×3 matrix in a nine-element array, paired with
 * its inverse, so points map both ways without inverting at run time. Factory builds rotation,
 * translation and scale transforms with both arrays filled in. compose multiplies the forward and
 * inverse arrays in opposite orders so the pair stays consistent. savePreferences and
 * loadPreferences store both arrays as comma-separated text in the default shared preferences.
 */
package app.geometry;

import android.content.SharedPreferences;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;

import app.colors.AppHelper;

public final class Transform2D {
    /**
     * Row-major 3×3 layout: indices 0–2 are the first row, 3–5 the second and 6–8 the third. The
     * constructor starts it as the identity.
     */
    private double[] forward;
    /**
     * Kept as the inverse of forward by the factory methods and by compose, which always update
     * the two together.
     */
    private double[] inverse;
    @NotNull
    public static final Factory FACTORY = new Factory((DefaultConstructorMarker) null);

    /**
     * Returns the live array; the factory methods rely on this to fill in entries after
     * construction.
     */
    @NotNull
    public final double[] getForward() {
        return this.forward;
    }

    @NotNull
    public final double[] getInverse() {
        return this.inverse;
    }

    @NotNull
    public final Vector2 apply(@NotNull Vector2 pt) {
        Intrinsics.checkNotNullParameter(pt, "pt");
        // Only the first two rows are used, so the third row is taken to be 0, 0, 1 as in an
        // affine transform; e.g. translation(5, 0) maps (1, 2) to (6, 2).
        double newX = this.forward[0] * pt.getX() + this.forward[1] * pt.getY() + this.forward[2];
        double newY = this.forward[3] * pt.getX() + this.forward[4] * pt.getY() + this.forward[5];
        return new Vector2(newX, newY);
    }

    @NotNull
    public final Vector2 inverseApply(@NotNull Vector2 pt) {
        Intrinsics.checkNotNullParameter(pt, "pt");
        double origX = this.inverse[0] * pt.getX() + this.inverse[1] * pt.getY() + this.inverse[2];
        double origY = this.inverse[3] * pt.getX() + this.inverse[4] * pt.getY() + this.inverse[5];
        return new Vector2(origX, origY);
    }

    @NotNull
    public final Transform2D compose(@NotNull Transform2D A) {
        Intrinsics.checkNotNullParameter(A, "A");
        Transform2D C = new Transform2D();
        // forward = this·A, so the result maps a point through A first and then through this.
        C.forward = Transform2D.FACTORY.multiplyMatrices(this.forward, A.forward);
        // The inverse of a product reverses the order: (this·A)⁻¹ = A⁻¹·this⁻¹.
        C.inverse = Transform2D.FACTORY.multiplyMatrices(A.inverse, this.inverse);
        return C;
    }

    public final void savePreferences() {
        SharedPreferences.Editor editor = AppHelper.getDefaultPreferences().edit();
        StringBuilder forwardstring = new StringBuilder();
        StringBuilder inversestring = new StringBuilder();
        // Every value is followed by a comma, so the stored text ends with one. On load, split
        // then gives ten items, and the empty last one is never read.
        for(int i = 0; i < 9; ++i) {
            forwardstring.append(this.forward[i]);
            forwardstring.append(",");
            inversestring.append(this.inverse[i]);
            inversestring.append(",");
        }
        editor.putString("view_transform_matrix", forwardstring.toString());
        editor.putString("view_transform_inverse_matrix", inversestring.toString());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();
    }

    public final void loadPreferences() {
        SharedPreferences prefs = AppHelper.getDefaultPreferences();
        // The default is a scale of 100 in x and -100 in y, and the inverse default below undoes
        // exactly that.
        String forwardValue = prefs.getString("view_transform_matrix", "100,0,0,0,-100,0,0,0,1");
        Intrinsics.checkNotNull(forwardValue);
        Intrinsics.checkNotNullExpressionValue(forwardValue, "AppPreferences.getString\u202600,0,0,0,-100,0,0,0,1\")!!");
        List values = StringsKt.split((CharSequence) forwardValue, new String[]{","}, false, 0);
        prefs = AppHelper.getDefaultPreferences();
        String inverseValue = prefs.getString("view_transform_inverse_matrix", "0.01,0,0,0,-0.01,0,0,0,1");
        Intrinsics.checkNotNull(inverseValue);
        Intrinsics.checkNotNullExpressionValue(inverseValue, "AppPreferences.getString\u20261,0,0,0,-0.01,0,0,0,1\")!!");
        List inversevalues = StringsKt.split((CharSequence) inverseValue, new String[]{","}, false, 0);
        // Only the first nine items are parsed. Fewer than nine items throws
        // IndexOutOfBoundsException, and a non-numeric item throws NumberFormatException. Either
        // can happen after earlier entries have already been overwritten.
        for(int i = 0; i < 9; ++i) {
            this.forward[i] = Double.parseDouble((String) values.get(i));
            this.inverse[i] = Double.parseDouble((String) inversevalues.get(i));
        }
    }

    public Transform2D() {
        this.forward = new double[9];
        this.inverse = new double[9];
        this.forward[0] = 1.0;
        this.forward[4] = 1.0;
        this.forward[8] = 1.0;
        this.inverse[0] = 1.0;
        this.inverse[4] = 1.0;
        this.inverse[8] = 1.0;
    }

    /**
     * Stateless builder reached through FACTORY; each method returns a new transform whose inverse
     * is filled in alongside forward.
     */
    public static final class Factory {
        @NotNull
        public final Transform2D rotation(double degrees) {
            // Positive angles turn counterclockwise when y points up: 90 degrees maps (1, 0) to
            // about (0, 1).
            double radians = Math.PI * degrees / (double)180;
            Transform2D t = new Transform2D();
            t.getForward()[0] = Math.cos(radians);
            t.getForward()[1] = -Math.sin(radians);
            t.getForward()[3] = Math.sin(radians);
            t.getForward()[4] = Math.cos(radians);
            // The inverse is the same rotation by the negated angle.
            t.getInverse()[0] = Math.cos(-radians);
            t.getInverse()[1] = -Math.sin(-radians);
            t.getInverse()[3] = Math.sin(-radians);
            t.getInverse()[4] = Math.cos(-radians);
            return t;
        }

        @NotNull
        public final Transform2D translation(double tx, double ty) {
            Transform2D t = new Transform2D();
            t.getForward()[2] = tx;
            t.getForward()[5] = ty;
            t.getInverse()[2] = -tx;
            t.getInverse()[5] = -ty;
            return t;
        }

        @NotNull
        public final Transform2D scale(double sx, double sy) {
            Transform2D t = new Transform2D();
            t.getForward()[0] = sx;
            t.getForward()[4] = sy;
            // A zero factor gives an infinite inverse entry instead of an exception.
            t.getInverse()[0] = 1 / sx;
            t.getInverse()[4] = 1 / sy;
            return t;
        }

        @NotNull
        public final Transform2D identity() {
            return new Transform2D();
        }

        @NotNull
        public final double[] multiplyMatrices(@NotNull double[] A, @NotNull double[] B) {
            Intrinsics.checkNotNullParameter(A, "A");
            Intrinsics.checkNotNullParameter(B, "B");
            double[] result = new double[9];
            for(int i = 0; i < 3; ++i) {
                for(int j = 0; j < 3; ++j) {
                    result[i * 3 + j] = 0.0;
                    for(int k = 0; k < 3; ++k)
                        result[i * 3 + j] += A[i * 3 + k] * B[k * 3 + j];
                }
            }
            return result;
        }

        @NotNull
        public final Transform2D scaleAround(double cx, double cy, double scaleFactor) {
            // Moves (cx, cy) to the origin, scales, then moves it back, so (cx, cy) stays fixed.
            // Example with cx = 10, cy = 0 and factor 2: (11, 0) → (1, 0) → (2, 0) → (12, 0).
            return Transform2D.FACTORY.translation(cx, cy).compose(Transform2D.FACTORY.uniformScale(scaleFactor)).compose(Transform2D.FACTORY.translation(-cx, -cy));
        }

        @NotNull
        public final Transform2D uniformScale(double s) {
            return Transform2D.FACTORY.scale(s, s);
        }

        private Factory() {
        }

        /**
         * Ignores the marker and only delegates to the private constructor, which lets FACTORY be
         * created from the outer class.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
