/*
 * Describes a section whose area and second moment of area are given directly rather than derived
 * from dimensions, so its label is empty.
 */
package app.model.material;

import org.jetbrains.annotations.NotNull;

public final class CustomSection extends Material {
    private final double area;
    private final double inertia;
    @NotNull
    private final SectionShape shape = SectionShape.CUSTOM;

    @Override
    @NotNull
    public SectionShape getKind() {
        return this.shape;
    }

    @Override
    public double getInertia() {
        return this.inertia;
    }

    @Override
    public double getArea() {
        return this.area;
    }

    @Override
    @NotNull
    public String getLabel() {
        return "";
    }

    /**
     * Arguments come as modulus, inertia, then area, so here inertia precedes area.
     */
    public CustomSection(@NotNull String uuid, @NotNull String name, double modulus, double inertia, double area, double unitWeight, double thermalCoeff) {
        super(uuid, name, modulus, unitWeight, thermalCoeff);
        this.inertia = inertia;
        this.area = area;
    }
}
