/*
 * Runs a linear static stiffness analysis of the 2D truss held in AppHelper's shared settings,
 * with two translational DOFs per numbered index. solve drives the sequence: validate, numberDofs,
 * assembleStiffnessMatrix, applyBoundaryConditions, buildForceVector and computeReducedLoad, then
 * solves the reduced system and writes node displacements, member axial forces, tension and
 * compression extremes and support reactions back onto the model objects. The static dofCount set
 * by numberDofs sizes every matrix and vector, so the assembly methods must run after it. Forces
 * and displacements are carried at 1e6 times their values during the solve and divided back when
 * stored.
 */
package truss.solver;

import android.util.Log;

import app.colors.AppHelper;
import app.geometry.Matrix;
import app.geometry.Matrix4;
import app.geometry.Vector2;
import app.beam.load.LoadArrow;
import app.beam.load.NodeView;
import app.beam.load.RollerSupport;
import app.beam.load.Support;
import app.beam.load.TrussMember;
import np.com.softwel.swtruss2d.f.MemberStiffness;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton whose working state (errors, dofCount) is static, so every caller shares one solve at
 * a time.
 */
public final class TrussModeSolver {
    
    @NotNull
    public static final TrussModeSolver INSTANCE = new TrussModeSolver();

    /**
     * Messages from the last solve; solve replaces the list at its start, but validate called on
     * its own appends to whatever list is current.
     */
    @NotNull
    private static ArrayList<String> errors = new ArrayList<>();

    /**
     * Number of index pairs, one per connected node plus one extra per roller support; matrices
     * are dofCount * 2 square.
     */
    private static int dofCount;

    private TrussModeSolver () {}

    public final boolean solve() {
        // Clears results of any earlier run so a failed solve leaves the flag false and the
        // extremes at zero.
        errors = new ArrayList<>();
        AppHelper.getSettings().setSolved(false);
        AppHelper.getSettings().setMaxTension(0.0);
        AppHelper.getSettings().setMinTension(0.0);
        AppHelper.getSettings().setMaxCompression(0.0);
        AppHelper.getSettings().setMinCompression(0.0);
        Matrix4 K;
        Matrix P, Pr, U;

        try {
            // validate only records messages; returning here keeps them for getErrors.
            if (!validate()) return false;

            numberDofs();

            for (LoadArrow load : AppHelper.getSettings().getNodeLoads()) {
                // A point load on a node with no connections has no DOF to act on, so the solve
                // aborts.
                if (load.getNode().getSupportIndex() < 0) {
                    errors.add("Load on a node without members.");
                    return false;
                }
            }

            // K stays unreduced because computeReducedLoad and the reaction step both need the
            // original coupling terms.
            K = assembleStiffnessMatrix();
            Matrix4 Kr = applyBoundaryConditions(K);
            P = buildForceVector();

            Pr = computeReducedLoad(P, K);

            try {
                U = Kr.solve(Pr);
                // A singular Kr can show up as NaN instead of an exception, so every entry is
                // checked.
                for (double d : U.getData()) {
                    if (Double.isNaN(d)) {
                        errors.add("Unable to solve equilibrium equation. Truss may be unstable.");
                        return false;
                    }
                    // U is scaled by 1e6, so 1e9 means a displacement above 1000 m.
                    if (Math.abs(d) > 1e9) {
                        errors.add("Large deformation detected.");
                        return false;
                    }
                }
            } catch (Exception e) {
                errors.add("Unable to solve equilibrium equation. Truss may be unstable.");
                return false;
            }

            for (NodeView n : AppHelper.getSettings().getNodes()) {
                if (n.getSupportIndex() < 0) continue;
                // The x entry of a pair sits at 2 * index and y at 2 * index + 1; dividing by 1e6
                // gives metres.
                n.setDisplacementX(U.getData()[n.getSupportIndex() * 2] / 1e6);
                n.setDisplacementY(U.getData()[n.getSupportIndex() * 2 + 1] / 1e6);
            }

            for (TrussMember member : AppHelper.getSettings().getTrussElements()) {

                Vector2 deformationVector = member.getEndNode().getDisplacement().subtract(member.getStartNode().getDisplacement());
                // Projects the relative end displacement onto the member offset and multiplies by
                // the axial stiffness. The 1e6 puts the displacement back on the scale of U and P,
                // and /1e6 turns the force back into N, as for the reactions.
                double scaledForce = member.getAxialStiffness() * 1e6 * deformationVector.dot(member.getOffset());
                member.setAxialForce(scaledForce / 1e6);

                // A member with exactly zero force takes the compression branch.
                if (member.getAxialForce() > 0) {
                    AppHelper.getSettings().setMaxTension(Math.max(AppHelper.getSettings().getMaxTension(), member.getAxialForce()));
                    // Zero stands for "not yet set", so the first tensile member seeds the
                    // minimum; with forces 5 then 3 the minimum becomes 5, then 3.
                    AppHelper.getSettings().setMinTension(AppHelper.getSettings().getMinTension() == 0.0 ? member.getAxialForce() : Math.min(AppHelper.getSettings().getMinTension(), member.getAxialForce()));
                } else {
                    AppHelper.getSettings().setMaxCompression(Math.max(AppHelper.getSettings().getMaxCompression(), Math.abs(member.getAxialForce())));
                    AppHelper.getSettings().setMinCompression(AppHelper.getSettings().getMinCompression() == 0.0 ? Math.abs(member.getAxialForce()) : Math.min(AppHelper.getSettings().getMinCompression(), Math.abs(member.getAxialForce())));

                }
            }

            // Free DOFs give a residual near zero; at a support pair the residual is the reaction,
            // still at the 1e6 scale.
            Matrix R = K.multiplyVector(U).subtract(P);
            for(Support s : AppHelper.getSettings().getSupports()) {
                // A roller's reaction is read from its extra index pair, not from its joint's
                // pair.
                int dof = (s instanceof RollerSupport ? ((RollerSupport) s).getMemberIndex() : s.getJoint().getSupportIndex()) * 2;
                double rx = R.get(dof);
                s.setFx(rx / 1e6);
                double ry = R.get(dof + 1);
                s.setFy(ry / 1e6);
            }

            // Dumps the scaled vectors at error log level.
            Log.e("P", P.toString());
            Log.e("Pr", Pr.toString());
            Log.e("U", U.toString());

            // Global equilibrium check
            Vector2 sumLoad = new Vector2();
            for (LoadArrow l : AppHelper.getSettings().getNodeLoads()) {
                sumLoad = sumLoad.add(l.getLoadVector());
            }
            // the member self-weight that buildForceVector applies is a load as well
            for (TrussMember m : AppHelper.getSettings().getTrussElements()) {
                // Unscaled here because the reactions were already divided back to N.
                sumLoad = sumLoad.add(new Vector2(0.0, -m.findSection().getArea() * 1000 * m.findSection().getUnitWeight() * m.getLength()));
            }

            Vector2 sumReaction = new Vector2();
            for (Support s : AppHelper.getSettings().getSupports()) {
                sumReaction = sumReaction.add(new Vector2(s.getFx(), s.getFy()));
            }

            // Loads and reactions must cancel within 1e-5 in each direction; on failure false is
            // returned without adding a message.
            if (Math.abs(sumLoad.getX() + sumReaction.getX()) < 1e-5 && Math.abs(sumLoad.getY() + sumReaction.getY()) < 1e-5) {
                AppHelper.getSettings().setSolved(true);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any unexpected exception, including CloneNotSupportedException from
            // applyBoundaryConditions, ends here and resets the flag.
            errors.add("Error when solving.");
            e.printStackTrace();
            AppHelper.getSettings().setSolved(false);
            return false;
        }
    }

    public final boolean validate () {
        int loadCount = 0;
        loadCount += AppHelper.getSettings().getNodeLoads().size();
        loadCount += AppHelper.getSettings().getDistributedLoadList().size();
        loadCount += AppHelper.getSettings().getPointLoads().size();
        loadCount += AppHelper.getSettings().getTemperatureLoads().size();
        loadCount += AppHelper.getSettings().getPressureLoads().size();

        // supports with a prescribed displacement also count as loading
        Iterable<Support> supports = AppHelper.getSettings().getSupports();
        Collection<Support> displacedSupports = new ArrayList<>();
        for (Support s : supports) {
            // A support counts as loading if any of dx, dy or rotation is non-zero.
            if (!(s.getDx() == 0.0 && s.getDy() == 0.0 && s.getRotation() == 0.0)) {
                displacedSupports.add(s);
            }
        }

        if (loadCount + displacedSupports.size() <= 0) errors.add("No load assigned.");
        // At least two supports are required, whatever their type.
        if (!(AppHelper.getSettings().getSupports().size() >= 2)) errors.add("Not enough supports assigned.");
        if (!(AppHelper.getSettings().getNodes().size() != 0)) errors.add("No nodes found.");
        if (!(AppHelper.getSettings().getFrameElements().size() != 0 || AppHelper.getSettings().getTrussElements().size() != 0)) errors.add("No members found.");

        // True only when the list is empty, including messages left from before this call.
        return errors.size() <= 0;
    }

    @NotNull
    public final Matrix4 assembleStiffnessMatrix () {
        // Dense square matrix over all index pairs, zero-filled before members add into it.
        Matrix4 stiffness = new Matrix4(dofCount * 2);

        for(TrussMember member : AppHelper.getSettings().getTrussElements()) {
            MemberStiffness memberStiffness = new MemberStiffness(member);
            Matrix4 temp = memberStiffness.stiffnessMatrix();
            // The member's 4x4 matrix is split into four 2x2 blocks placed at its end pairs; with
            // start id 1 and end id 3, s = 2 and e = 6, so temp[0][2] goes to K[2][6].
            int s = memberStiffness.getStartNodeId()* 2;
            int e = memberStiffness.getEndNodeId()* 2;
            for (int a = 0; a < 2; a++)
                for (int b = 0; b < 2; b++) {
                    stiffness.getData()[s + a][s + b] += temp.getData()[a][b];
                    stiffness.getData()[s + a][e + b] += temp.getData()[a][b + 2];
                    stiffness.getData()[e + a][s + b] += temp.getData()[a + 2][b];
                    stiffness.getData()[e + a][e + b] += temp.getData()[a + 2][b + 2];
                }

        }

        // Each roller adds a 4x4 matrix coupling its extra pair (s1) to its joint's pair (e1), in
        // the same block layout as a member.
        for(Support s : AppHelper.getSettings().getSupports()) {
            if (s instanceof RollerSupport) {
                RollerSupport sup = (RollerSupport) s;
                int s1 = sup.getMemberIndex() * 2;
                int e1 = s.getJoint().getSupportIndex() * 2;
                Matrix4 temp = sup.buildStiffness();
                for (int a = 0; a < 2; a++)
                    for (int b = 0; b < 2; b++) {
                        stiffness.getData()[s1 + a][s1 + b] += temp.getData()[a][b];
                        stiffness.getData()[s1 + a][e1 + b] += temp.getData()[a][b + 2];
                        stiffness.getData()[e1 + a][s1 + b] += temp.getData()[a + 2][b];
                        stiffness.getData()[e1 + a][e1 + b] += temp.getData()[a + 2][b + 2];
                    }
            }
        }

        return stiffness;
    }

    @NotNull
    public final Matrix buildForceVector () {
        // Free entries stay zero; arrows on unconnected nodes are skipped here, though solve has
        // already rejected them.
        Matrix P = new Matrix(dofCount * 2);

        for(LoadArrow ld : AppHelper.getSettings().getNodeLoads()) {
            if (ld.getNode().getSupportIndex() < 0) continue;
            double dx = ld.getLoadVector().getX();
            double dy = ld.getLoadVector().getY();
            int i1 = ld.getNode().getSupportIndex() * 2;
            // Loads (N) are multiplied by 1e6, the scale of the prescribed displacements, so U
            // holds displacements in m times 1e6. Several arrows on one node add up.
            P.set(i1, P.get(i1) + dx * 1e6);
            int i2 = ld.getNode().getSupportIndex() * 2 + 1;
            P.set(i2, P.get(i2) + dy * 1e6);
        }

        // self-weight of each member, split equally between its end nodes
        for(TrussMember ld : AppHelper.getSettings().getTrussElements()) {
            // Weight from area * 1000 * unit weight * length acts downward, half at each end's y
            // entry.
            double weight = ld.findSection().getArea() * 1000 * ld.findSection().getUnitWeight() * ld.getLength() * 1e6;
            double perNode = weight / 2;
            int i1 = ld.getStartNode().getSupportIndex() * 2 + 1;
            P.set(i1, P.get(i1) - perNode);
            int i2 = ld.getEndNode().getSupportIndex() * 2 + 1;
            P.set(i2, P.get(i2) - perNode);
        }

        return P;
    }

    @NotNull
    public final Matrix4 applyBoundaryConditions (@NotNull Matrix4 K) throws CloneNotSupportedException {
        // Works on a copy so K keeps the coupling terms needed later.
        Matrix4 Kr = K.copy();

        for(Support s : AppHelper.getSettings().getSupports()) {
            // For a roller the constrained pair is its extra one, leaving the joint itself free.
            int i = (s instanceof RollerSupport ? ((RollerSupport) s).getMemberIndex() : s.getJoint().getSupportIndex()) * 2;
            clearRowAndColumn(Kr, i);
            clearRowAndColumn(Kr, i + 1);
        }

        return Kr;
    }

    @NotNull
    public final Matrix computeReducedLoad (@NotNull Matrix P, @NotNull Matrix4 K) {
        // Prescribed displacements are moved to the right-hand side; with a support at pair 1 and
        // dy = 0.002, every Pr[j] loses K[j][3] * 2000.
        Matrix Pr = P.copy();

        // move the prescribed support displacements to the right-hand side
        for(Support s : AppHelper.getSettings().getSupports()) {
            int i = (s instanceof RollerSupport ? ((RollerSupport) s).getMemberIndex() : s.getJoint().getSupportIndex()) * 2;
            for (int j = 0; j < dofCount * 2; j++) {
                Pr.getData()[j] -= K.row(j)[i] * s.getDx() * 1e6;
                Pr.getData()[j] -= K.row(j)[i + 1] * s.getDy() * 1e6;
            }
        }


        // Runs after the subtraction so support rows hold exactly the prescribed value, matching
        // the identity rows of Kr; moving it earlier would let the subtraction alter them.
        for(Support s : AppHelper.getSettings().getSupports()) {
            int i = (s instanceof RollerSupport ? ((RollerSupport) s).getMemberIndex() : s.getJoint().getSupportIndex()) * 2;
            Pr.getData()[i] = s.getDx() * 1e6;
            Pr.getData()[i + 1] = s.getDy() * 1e6;
        }

        return Pr;
    }

    /**
     * Example: nodes A connected, B not, C connected and one roller give A = 0, B = -1, C = 1,
     * roller = 2, so dofCount is 3 and matrices are 6x6.
     */
    public final void numberDofs () {
        dofCount = 0;

        for(NodeView n : AppHelper.getSettings().getNodes()) {
            if(n.hasConnections()) {
                n.setSupportIndex(dofCount);
                dofCount++;
            } else {
                n.setSupportIndex(-1);
            }
        }

        for(Support s : AppHelper.getSettings().getSupports()) {
            if(s instanceof RollerSupport) {
                RollerSupport rs = (RollerSupport) s;
                rs.setMemberIndex(dofCount);
                dofCount++;
            }
        }
    }

    /**
     * Zeroing both row and column keeps Kr symmetric and decouples the DOF from the rest.
     */
    public final void clearRowAndColumn (@NotNull Matrix4 K, int i) {
        for(int j = 0; j < K.getSize(); j++) {
            K.getData()[i][j] = 0;
            K.getData()[j][i] = 0;
        }

        // The unit diagonal keeps Kr non-singular and makes the row read U[i] = Pr[i].
        K.getData()[i][i] = 1;

    }

    @NotNull
    public final ArrayList<String> getErrors() {
        // Returns the live list, not a copy, so a later solve replaces it.
        return errors;
    }
}
