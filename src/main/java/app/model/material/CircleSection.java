/*
 * Describes a circular section by its diameter, from which area and second moment of area are
 * computed on each call.
 */
package app.model.material;

import org.jetbrains.annotations.NotNull;

public final class CircleSection extends Material {
    private final double diameter;
    @NotNull
    private final SectionShape shape = SectionShape.CIRCLE;

    @Override
    @NotNull
    public SectionShape getKind() {
        return this.shape;
    }

    @Override
    public double getArea() {
        double d = this.diameter;
        // πd²/4: a diameter of 0.1 gives an area of about 0.007854.
        return 3.141592653589793 * d * d / 4.0;
    }

    @Override
    public double getInertia() {
        // πd⁴/64: a diameter of 0.1 gives about 4.909e-6.
        return Math.pow(this.diameter, 4.0d) * 3.141592653589793 / 64.0;
    }

    @Override
    @NotNull
    public String getLabel() {
        return String.valueOf(this.diameter);
    }

    public final double getDiameter() {
        return this.diameter;
    }

    public CircleSection(@NotNull String uuid, @NotNull String name, double diameter, double modulus, double unitWeight, double thermalCoeff) {
        super(uuid, name, modulus, unitWeight, thermalCoeff);
        this.diameter = diameter;
    }
}
