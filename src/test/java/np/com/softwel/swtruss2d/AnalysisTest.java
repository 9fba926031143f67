package np.com.softwel.swtruss2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.beam.load.LoadArrow;
import app.beam.load.NodeView;
import app.beam.load.RollerSupport;
import app.beam.load.Support;
import app.beam.load.SupportHingeElement;
import app.beam.load.TrussMember;
import app.model.material.CustomSection;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A 3-4-5 truss worked by hand: node 0 (0,0) pinned, node 1 (4,0) on a roller, node 2 (0,3);
 * members 0-1, 1-2, 0-2 with EA = 2e8 N; 10 kN along +x at node 2.
 * Joint 2: T2 = 7.5 kN (tension), T1 = -12.5 kN; joint 1: T0 = 10 kN.
 * Reactions: pin (-10000, -7500), roller (0, +7500).
 */
public class AnalysisTest extends UiTestBase {

    /**
     * E 2e11 times area 0.001 gives the EA of 2e8 N used in the hand solution.
     */
    private void buildTruss(Support roller, double unitWeight) {
        model().getAnnotations().add(new CustomSection("s1", "S1", 2e11, 1e-4, 0.001, unitWeight, 0.0));
        handTruss("s1", roller);
    }

    private double force(int member) {
        return model().getTrussElements().get(member).getAxialForce();
    }

    @Test
    public void analyzeGivesTheHandForcesAndReactions() {
        // A roller at 90 degrees takes only a vertical reaction, as the roller Fx of 0 asserted
        // below shows.
        buildTruss(new RollerSupport(1, 90), 0);
        menu(R.id.action_analyze);
        assertTrue(model().isSolved());
        assertEquals(10000, force(0), 1e-3);
        assertEquals(-12500, force(1), 1e-3);
        assertEquals(7500, force(2), 1e-3);
        // the smallest tension and the smallest compression magnitude
        assertEquals(7500, model().getMinTension(), 1e-3);
        assertEquals(12500, model().getMinCompression(), 1e-3);
        Support pin = model().findSupport(0), roller = model().findSupport(1);
        assertEquals(-10000, pin.getFx(), 1e-3);
        assertEquals(-7500, pin.getFy(), 1e-3);
        assertEquals(0, roller.getFx(), 1e-3);
        assertEquals(7500, roller.getFy(), 1e-3);
        // joint 1 moves by T0 L / EA = 10000 * 4 / 2e8
        assertEquals(2e-4, model().findNode(1).getDisplacementX(), 1e-9);
    }

    @Test
    public void inclinedRollerCarriesAHorizontalReaction() {
        buildTruss(new RollerSupport(1, 45), 0);
        menu(R.id.action_analyze);
        // roller at 45 degrees: its reaction is equal in x and y; vertical equilibrium gives 7500
        assertEquals(-7500, model().findSupport(1).getFx(), 1e-3);
        assertEquals(7500, model().findSupport(1).getFy(), 1e-3);
        // Horizontal equilibrium at joint 1: T0 = 10000 + roller Fx = 10000 - 7500 = 2500.
        assertEquals(2500, force(0), 1e-3);
        assertEquals(-12500, force(1), 1e-3);
    }

    @Test
    public void prescribedDisplacementStretchesTheMember() {
        // both ends pinned, node 1 moved 1 mm along x, no load: T0 = EA/L * 0.001 = 50 kN
        buildTruss(new SupportHingeElement(1, 0.001, 0), 0);
        // With node loads cleared, the support displacement is the only loading, and validate
        // still accepts it.
        model().getNodeLoads().clear();
        menu(R.id.action_analyze);
        assertEquals(50000, force(0), 1e-3);
        assertEquals(0, force(1), 1e-3);
        // Node 1 carries only member 0 and its support, so the reaction equals T0.
        assertEquals(50000, model().findSupport(1).getFx(), 1e-3);
    }

    @Test
    public void selfWeightComesFromTheUnitWeight() {
        buildTruss(new RollerSupport(1, 90), 78.5);
        menu(R.id.action_analyze);
        assertTrue(model().isSolved());
        // total weight 78.5 kN/m3 * 0.001 m2 * 12 m = 942 N, shared by the supports
        assertEquals(942, model().findSupport(0).getFy() + model().findSupport(1).getFy(), 1e-3);
    }

    @Test
    public void unsupportedModelShowsTheSolverError() {
        model().getNodes().add(new NodeView(0, 0, 0));
        model().getNodes().add(new NodeView(1, 4, 0));
        model().getTrussElements().add(new TrussMember(0, 0, 1, "0"));
        model().getNodeLoads().add(new LoadArrow(model().findNode(1), 1000, 90));
        // The model has a load, nodes and a member but no support, so only the support check
        // fails.
        menu(R.id.action_analyze);
        assertFalse(model().isSolved());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Passing the text as the message shows the actual dialog text when the check fails.
        assertTrue(message.getText().toString(), message.getText().toString().contains("Not enough supports assigned."));
    }
}
