package truss.solver;

import org.jetbrains.annotations.NotNull;

// ENUM OF THE DIFFERENT DIAGRAM TYPES
public enum DiagramType
{
    // No Diagram chosen
    NONE        ("NONE"),

    // Loads on Element
    XLOAD       ("XLOAD"),
    YLOAD       ("YLOAD"),

    // Forces on Element
    AXIAL       ("AXIAL"),
    SHEAR       ("SHEAR"),
    MOMENT      ("MOMENT"),

    // Deflections of Element
    SLOPE       ("SLOPE"),
    DEFLECTION  ("DEFLECTION"),

    /**
     * Adding a constant here needs no change to Diagram.integrate, whose default branch throws for
     * it.
     */
    DEFLECTION_SCALED ("DEFLECTION_SCALED");

    private @NotNull String label;

    /**
     * The label is always the constant's own name, so toString gives the same text as name().
     */
    DiagramType(String forceType) {
        this.label = forceType;
    }

    /**
     * Gets the string version of the diagram type
     * @return The string version
     */
    @Override
    public @NotNull String toString() {
        return label;
    }
}
