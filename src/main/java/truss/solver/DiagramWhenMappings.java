package truss.solver;

/**
 * The tables the Kotlin compiler makes for a when on DiagramType: the case number of each type,
 * indexed by its ordinal; 0 means no case (the default branch). Used by DiagramPlot.
 */
public final class DiagramWhenMappings {
    // drawCursor: 1-4 force, 5 moment, 6 slope
    public static final int[] cursorLabelCases = new int[DiagramType.values().length];
    // draw: 2-5 force, 6 moment, 7 slope
    public static final int[] pointLabelCases = new int[DiagramType.values().length];
    // getColor: 1-2 white, 3 blue, 4 green, 5 orange, 6 yellow
    public static final int[] colorCases = new int[DiagramType.values().length];

    static {
        // Entries are set by ordinal, so a DiagramType added later stays 0 here and takes the
        // default branch until it gets a case.
        cursorLabelCases[DiagramType.XLOAD.ordinal()] = 1;
        cursorLabelCases[DiagramType.YLOAD.ordinal()] = 2;
        cursorLabelCases[DiagramType.AXIAL.ordinal()] = 3;
        cursorLabelCases[DiagramType.SHEAR.ordinal()] = 4;
        cursorLabelCases[DiagramType.MOMENT.ordinal()] = 5;
        cursorLabelCases[DiagramType.SLOPE.ordinal()] = 6;

        // Only this table gives NONE a case, so every other type sits one higher than in
        // cursorLabelCases.
        pointLabelCases[DiagramType.NONE.ordinal()] = 1;
        pointLabelCases[DiagramType.XLOAD.ordinal()] = 2;
        pointLabelCases[DiagramType.YLOAD.ordinal()] = 3;
        pointLabelCases[DiagramType.AXIAL.ordinal()] = 4;
        pointLabelCases[DiagramType.SHEAR.ordinal()] = 5;
        pointLabelCases[DiagramType.MOMENT.ordinal()] = 6;
        pointLabelCases[DiagramType.SLOPE.ordinal()] = 7;

        // NONE stays 0 here and takes the default color.
        colorCases[DiagramType.XLOAD.ordinal()] = 1;
        colorCases[DiagramType.YLOAD.ordinal()] = 2;
        colorCases[DiagramType.AXIAL.ordinal()] = 3;
        colorCases[DiagramType.SHEAR.ordinal()] = 4;
        colorCases[DiagramType.MOMENT.ordinal()] = 5;
        colorCases[DiagramType.SLOPE.ordinal()] = 6;
    }

    private DiagramWhenMappings() {
    }
}
