package truss.solver;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Class for a Diagram
 * A Diagram has a series of SingularityFunctions that describe it
 * It is based on a specific Element, and a given DiagramType.
 * A Diagram can be integrated.
 */
@SuppressWarnings("WeakerAccess")
public final class Diagram
{
    // THE HINGED MEMBER CORRESPONDING TO THIS DIAGRAM
    @NotNull
    private HingedMember element;
    // TYPE OF DIAGRAM
    @NotNull
    private DiagramType diagramType;
    // LIST OF SINGULARITY FUNCTIONS THAT DESCRIBE THIS DIAGRAM
    @NotNull
    private ArrayList<SingularityFunction> values;
    //BOUNDARY CONDITION: INITIAL MOMENT
    private double initialMoment;
    //BOUNDARY CONDITION: INITIAL SLOPE
    private double initialSlope;

    public Diagram(@NotNull HingedMember element, @NotNull DiagramType diagramType)
    {
        this.element = element;
        this.diagramType = diagramType;
        this.values = new ArrayList<>();
    }

    // Getters

    /**
     * Returns the element corresponding to this given Diagram
     */
    @NotNull
    public HingedMember getElement()
    {
        return element;
    }

    /**
     * Returns the function values of this given Diagram
     */
    @NotNull
    public ArrayList<SingularityFunction> getValues()
    {
        // Returns the live list, not a copy. Changes made by the caller change this diagram's
        // values.
        return values;
    }

    //Functions

    /**
     * Evaluates this diagram's value at x
     */
    public double valueAt(double x)
    {
        // An empty list evaluates to 0.0 at every x.
        double value = 0.0;
        for (SingularityFunction current : values)
        {
            value += current.evaluate(x);
        }
        return value;
    }

    /**
     * Integrates the diagram
     *
     * @throws Exception When wrong DiagramType is chosen
     */
    @NotNull
    public Diagram integrate() throws Exception
    {
        // The result is a new diagram. This diagram's list and boundary values are left unchanged,
        // but each term comes from function.integrate().
        Diagram newDiagram = new Diagram(element, diagramType);
        ArrayList<SingularityFunction> newFunction = new ArrayList<>();

        for (SingularityFunction function : values)
        {
            newFunction.add(function.integrate());
        }

        newDiagram.values = newFunction;
        // Both boundary values are copied forward, so a MOMENT diagram integrated twice still has
        // initialSlope available for the SLOPE step.
        newDiagram.initialMoment = initialMoment;
        newDiagram.initialSlope = initialSlope;

        // Each type steps one level down the chain: XLOAD to AXIAL, YLOAD to SHEAR to MOMENT to
        // SLOPE to DEFLECTION. AXIAL, DEFLECTION and any other type have no next level, so they
        // throw.
        switch (diagramType)
        {
            case XLOAD:
                newDiagram.diagramType = DiagramType.AXIAL;
                break;
            case YLOAD:
                newDiagram.diagramType = DiagramType.SHEAR;
                break;
            case SHEAR:
                newDiagram.diagramType = DiagramType.MOMENT;
                break;
            case MOMENT:
                //Function magnitudes are divided by the product of the element's stiffness terms
                for (SingularityFunction function : newFunction)
                {
                    // The division runs before the constant term is added below, so the boundary
                    // value is not divided by the stiffness product. Example: magnitude 12 with
                    // stiffness terms 2 and 3 becomes 2.
                    function.setMagnitude(function.getMagnitude() / (element.getStiffnessA() * element.getStiffnessB()));
                }
                //Boundary condition is added as a constant term
                newDiagram.values.add(new SingularityFunction(initialMoment, 0.0, 0));
                newDiagram.diagramType = DiagramType.SLOPE;
                break;
            case SLOPE:
                newDiagram.diagramType = DiagramType.DEFLECTION;
                // newFunction is the same list object as newDiagram.values, so adding here also
                // adds the term to the returned diagram.
                newFunction.add(new SingularityFunction(initialSlope, 0.0, 0));
                break;
            case AXIAL:
                throw new Exception("Integrate axial force diagram");
            case DEFLECTION:
                throw new Exception("Integrate deflection");
            default:
                throw new Exception("Unknown diagram type");
        }

        return newDiagram;
    }

    // Setters

    /**
     * Sets the initial slope (boundary condition)
     */
    public void setInitialSlope(double value)
    {
        initialSlope = value;
    }

    /**
     * Sets the initial moment (boundary condition)
     */
    public void setInitialMoment(double value)
    {
        initialMoment = value;
    }
}
