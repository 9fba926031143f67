/*
 * Describes a rectangular section of width and height; area and second moment of area are derived
 * from both on each call, and the label lists the two dimensions.
 */
package app.model.material;

import org.jetbrains.annotations.NotNull;

public final class RectSection extends Material {
    private double height;
    private double width;
    @NotNull
    private final SectionShape shape;

    @Override
    @NotNull
    public SectionShape getKind() {
        return this.shape;
    }

    @Override
    public double getArea() {
        return this.width * this.height;
    }

    @Override
    public double getInertia() {
        double w = this.width;
        double h = this.height;
        // w·h³/12: width 0.2 and height 0.4 give 0.2 × 0.064 / 12 ≈ 0.001067, so height dominates
        // the result.
        return (w * Math.pow(h, 3.0d)) / ((double) 12);
    }

    @Override
    @NotNull
    public String getLabel() {
        // Width comes first, so width 0.2 and height 0.4 give "0.2,0.4".
        StringBuilder sb = new StringBuilder();
        sb.append(this.width);
        sb.append(',');
        sb.append(this.height);
        return sb.toString();
    }

    public final double getHeight() {
        return this.height;
    }

    public final double getWidth() {
        return this.width;
    }

    /**
     * Width precedes height in the arguments, matching the label order.
     */
    public RectSection(@NotNull String uuid, @NotNull String name, double width, double height, double modulus, double unitWeight, double thermalCoeff) {
        super(uuid, name, modulus, unitWeight, thermalCoeff);
        this.width = width;
        this.height = height;
        this.shape = SectionShape.RECT;
    }
}
