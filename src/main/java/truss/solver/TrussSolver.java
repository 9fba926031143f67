/*
 * Runs a linear stiffness analysis of the 2D model held in the app settings and turns the results
 * into plot data. solve drives the whole path. validateModel checks the model, and numberNodes
 * gives each connected node, each roller support and each hinge its own block of three degrees of
 * freedom. assembleStiffness and assembleLoadVector build the global system, then applySupports
 * and computeReactions impose the supports. The solved displacements are written back to nodes,
 * truss members, frame segments and supports. The static fields are shared state that each solve
 * call resets and refills, so assembly must run after numberNodes has set nodeCount and after
 * members has been filled.
 */
package truss.solver;

import android.util.Log;

import kotlin.collections.CollectionsKt;

import np.com.softwel.swtruss2d.f.MemberStiffness;

import app.colors.AppHelper;
import app.geometry.Matrix;
import app.geometry.Matrix4;
import app.geometry.Vector2;
import app.beam.load.FixedSupport;
import app.beam.load.FrameMember;
import app.beam.load.InternalHingeElement;
import app.beam.load.MomentElement;
import app.beam.load.LoadArrow;
import app.beam.load.NodeView;
import app.beam.load.PointLoad;
import app.beam.load.RollerSupport;
import app.beam.load.Support;
import app.beam.load.TrussMember;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Only INSTANCE exists and all state is static, so every caller reads the results of the latest
 * solve.
 */
public final class TrussSolver {
   /**
    * Count of three-DOF blocks set by numberNodes; K and P are sized nodeCount * 3.
    */
   private static int nodeCount = 0;
   /**
    * Each block holds x, y and rotation in that order; truss members touch only the first two
    * entries of a block.
    */
   private static int dofPerNode = 3;
   @NotNull
   public static final TrussSolver INSTANCE = new TrussSolver();
   /**
    * Messages from the last solve; solve swaps in a new list, so a list fetched earlier keeps its
    * old messages.
    */
   @NotNull
   private static ArrayList<String> errors = new ArrayList<>();
   /**
    * Frame segments collected from every frame element during solve; assembly and result recovery
    * both iterate this list.
    */
   @NotNull
   private static ArrayList<HingedMember> members = new ArrayList<>();
   /**
    * Holds four plots per segment, added in the order axial, shear, moment, slope.
    */
   @NotNull
   private static ArrayList<DiagramPlot> memberDiagrams = new ArrayList<>();
   /**
    * Holds two curve plots per segment: the deflection curve and a scaled copy sharing its points.
    */
   @NotNull
   private static ArrayList<CurvePlot> diagrams = new ArrayList<>();

   private TrussSolver() {
   }

   @NotNull
   public final ArrayList<String> getErrors() {
      return errors;
   }

   @NotNull
   public final ArrayList<HingedMember> getMembers() {
      return members;
   }

   @NotNull
   public final ArrayList<DiagramPlot> getMemberDiagrams() {
      return memberDiagrams;
   }

   @NotNull
   public final ArrayList<CurvePlot> getDiagrams() {
      return diagrams;
   }

   // Bisection between xa and xb; returns -1 when the diagram has the same sign at both ends.
   public final double findRoot(@NotNull Diagram diagram, double xa, double xb) {
      // xa and xb are fractions of the element length, since each value is taken at length * x.
      // Example: with xa 0.4 and xb 0.45 on a 4 m member, the values are read at 1.6 and 1.8.
      double x = xa;
      double fx = xb;
      double middle;
      double root;
      do {
         // The sign check at the ends repeats on every pass, but the kept half always brackets a
         // sign change, so only the first pass can return -1.
         middle = (x + fx) / 2;
         double leftValue = diagram.valueAt(diagram.getElement().getLength() * x);
         double rightValue = diagram.valueAt(diagram.getElement().getLength() * fx);
         root = diagram.valueAt(diagram.getElement().getLength() * middle);
         if (rightValue * leftValue > 0) {
            return -1.0;
         }

         // Keeps the half whose ends differ in sign, or that holds an exact zero at middle. The
         // loop stops when the middle value is within 1e-8 or the interval is narrower than 1e-4,
         // and returns the last midpoint.
         if (leftValue * root <= 0) {
            fx = middle;
         } else {
            x = middle;
         }
      } while(Math.abs(root) > 1.0E-8 && Math.abs(x - fx) > 1.0E-4);

      return middle;
   }

   /**
    * Scans plot points (x as a length fraction, y as value) for sign changes, skipping the first
    * and last point. A sign change between points i-1 and i, with both i and i+1 clear of 1e-5, is
    * refined by bisection. An exact zero at i after a nonzero point is taken as is. Example: y
    * values 2, -1, -3 at x 0.40, 0.45, 0.50 give findRoot(diagram, 0.40, 0.45) at i = 1.
    */
   @NotNull
   public final ArrayList<Double> findZeroCrossings(@NotNull Diagram diagram, @NotNull ArrayList<ForceDiagramValue> values) {
      ArrayList<Double> zeroes = new ArrayList<>();
      int count = values.size();

      for(int i = 1; i < count - 1; ++i) {
         double value = values.get(i).getY();
         int previous = i - 1;
         if (value * values.get(previous).getY() < 0
            && Math.abs(values.get(i).getY()) > 1.0E-5
            && Math.abs(values.get(i + 1).getY()) > 1.0E-5) {
            zeroes.add(this.findRoot(diagram, values.get(previous).getX(), values.get(i).getX()));
         } else if (values.get(i).getY() == 0.0
            && Math.abs(values.get(previous).getY()) > 1.0E-5) {
            zeroes.add(values.get(i).getX());
         }
      }

      return zeroes;
   }

   /**
    * Returns true only when every stage succeeds; on false, errors says why. The solved flag stays
    * false on every failure path because it is cleared first and set only at the end.
    */
   public final boolean solve() {
      errors = new ArrayList<>();
      AppHelper.getSettings().setSolved(false);
      // These four settings are the running max/min trackers for truss axial forces further down
      // (TrussMember.getColor reads them), so they must start at zero.
      AppHelper.getSettings().setMaxTension(0.0);
      AppHelper.getSettings().setMinTension(0.0);
      AppHelper.getSettings().setMaxCompression(0.0);
      AppHelper.getSettings().setMinCompression(0.0);
      // Clears results of the previous run so old segments and plots never mix with new ones.
      members.clear();
      memberDiagrams.clear();
      diagrams.clear();

      Matrix4 K;
      Matrix4 Kr;
      Matrix P;
      Matrix Pr;
      try {
         // validateModel appends its own messages and stops the solve before any numbering.
         if (!this.validateModel()) {
            return false;
         }

         // numberNodes must run before the load check, because it sets the support indices read
         // there.
         this.numberNodes();
         // Give up if a node load sits on a node that got no number.
         for (LoadArrow load : AppHelper.getSettings().getNodeLoads()) {
            if (load.getNode().getSupportIndex() < 0) {
               errors.add("Load on a node without members.");
               return false;
            }
         }

         // members must be filled before assembleStiffness and assembleLoadVector, which both
         // iterate it.
         for (FrameMember item : AppHelper.getSettings().getFrameElements()) {
            members.addAll(item.getSegments());
         }

         // K is kept unconstrained; applySupports works on a copy, and the unconstrained K is
         // reused for the right-hand side and for support reactions.
         K = this.assembleStiffness();
         Kr = this.applySupports(K);
         P = this.assembleLoadVector();
         // Pr is the load vector with prescribed support displacements moved to the right side and
         // written into the constrained rows.
         Pr = this.computeReactions(P, K);
         Log.e("Kr", "Kr\r\n" + Kr);
         // Kr is scaled by 1e9 and Pr by 1e6; the solution is scaled by 1e3 below, so the factors cancel.
         Kr.scale(1E09);
         Pr = Pr.multiply(1E06);
      } catch (Exception e) {
         errors.add("Error when solving.");
         e.printStackTrace();
         AppHelper.getSettings().setSolved(false);
         return false;
      }

      Matrix U;
      try {
         // A NaN entry or one above 1e9 in magnitude aborts before any node or member is updated.
         U = Kr.solve(Pr).multiply(1000.0);
         for (double v : U.getData()) {
            if (Double.isNaN(v)) {
               errors.add("Unable to solve equilibrium equation. Unstable structure?");
               return false;
            }
            if (Math.abs(v) > 1E09) {
               errors.add("Large deformation detected");
               return false;
            }
         }
      } catch (Exception e) {
         errors.add("Unable to solve equilibrium equation. Unstable structure?");
         return false;
      }

      try {
         Log.e("U", U.toString());
         // Nodes with index -1 are skipped; numberNodes already zeroed their displacements.
         for (NodeView node : AppHelper.getSettings().getNodes()) {
            if (node.getSupportIndex() < 0) {
               continue;
            }
            // Block start is supportIndex * 3. Example: index 2 reads entries 6, 7 and 8 as x, y
            // and rotation.
            node.setDisplacementX(U.getData()[node.getSupportIndex() * dofPerNode]);
            node.setDisplacementY(U.getData()[node.getSupportIndex() * dofPerNode + 1]);
            node.setRotation(U.getData()[node.getSupportIndex() * dofPerNode + 2]);
         }

         for (TrussMember element : AppHelper.getSettings().getTrussElements()) {
            // Uses the node displacements just written above, so this loop must follow the node
            // loop. A positive result counts as tension; exactly zero falls into the compression
            // branch.
            Vector2 deformation = element.getEndNode().getDisplacement().subtract(element.getStartNode().getDisplacement());
            double stiffness = element.getAxialStiffness();
            element.setAxialForce(deformation.dot(element.getOffset()) * stiffness);
            // MaxTension keeps the largest positive force and MaxCompression keeps the largest
            // compressive magnitude.
            if (element.getAxialForce() > 0) {
               AppHelper.getSettings().setMaxTension(Math.max(AppHelper.getSettings().getMaxTension(), element.getAxialForce()));
               // Zero marks an unset minimum, so the first tension force seeds MinTension, and
               // later ones can only lower it.
               AppHelper.getSettings().setMinTension(AppHelper.getSettings().getMinTension() == 0.0 ? element.getAxialForce() : Math.min(AppHelper.getSettings().getMinTension(), element.getAxialForce()));
            } else {
               AppHelper.getSettings().setMaxCompression(Math.max(AppHelper.getSettings().getMaxCompression(), Math.abs(element.getAxialForce())));
               AppHelper.getSettings().setMinCompression(AppHelper.getSettings().getMinCompression() == 0.0 ? Math.abs(element.getAxialForce()) : Math.min(AppHelper.getSettings().getMinCompression(), Math.abs(element.getAxialForce())));
            }
         }

         // For each segment, gathers the six displacements of its first and last DOF blocks.
         // startForces is the parent frame element's stiffness matrix times them. endForces is the
         // segment's own matrix times startForces, minus the segment load vector. The scale by
         // 1000 and the later divide by 1000 cancel in that result.
         for (HingedMember member : members) {
            Matrix memberDisplacements = new Matrix(6);
            memberDisplacements.set(0, U.get(member.getFirstDof() * dofPerNode + 0));
            memberDisplacements.set(1, U.get(member.getFirstDof() * dofPerNode + 1));
            memberDisplacements.set(2, U.get(member.getFirstDof() * dofPerNode + 2));
            memberDisplacements.set(3, U.get(member.getLastDof() * dofPerNode + 0));
            memberDisplacements.set(4, U.get(member.getLastDof() * dofPerNode + 1));
            memberDisplacements.set(5, U.get(member.getLastDof() * dofPerNode + 2));
            member.setStartForces(member.getMember().getStiffnessMatrix().multiplyVector(memberDisplacements));
            Matrix4 stiffness = member.getStiffnessMatrix();
            stiffness.scale(1000.0);
            SixComponentVector forces = member.buildLoadVector();
            member.setEndForces(stiffness.multiplyVector(member.getStartForces()).divide(1000.0).subtract(forces));
            Log.e("LU " + member.getMember().getTypeName(), member.getStartForces().toString());
            Log.e("EA " + member.getMember().getTypeName(), member.getEndForces().toString());
         }

         // With the unconstrained K, K*U - P is zero at free DOFs and equals the reaction at
         // supported ones.
         Matrix InternalForces = K.multiplyVector(U).subtract(P);
         // A roller reads its reaction from its extra block (memberIndex), the same block
         // applySupports constrained; other supports read their joint's block.
         for (Support support : AppHelper.getSettings().getSupports()) {
            int nodeNum;
            if (support instanceof RollerSupport) {
               nodeNum = ((RollerSupport)support).getMemberIndex();
            } else {
               nodeNum = support.getJoint().getSupportIndex();
            }

            // Supports whose node got no number keep the zero reactions numberNodes gave them.
            if (nodeNum < 0) {
               continue;
            }
            support.setFx(InternalForces.get(dofPerNode * nodeNum));
            support.setFy(InternalForces.get(dofPerNode * nodeNum + 1));
            support.setMoment(InternalForces.get(dofPerNode * nodeNum + 2));
         }

         // Each diagram is the integral of the one before. The x load gives axial force, and the y
         // load gives shear, then moment, slope and deflection, matching the plot types below.
         for (HingedMember member : members) {
            Diagram xLoad = member.buildXLoadCase();
            Diagram yLoad = member.buildYLoadCase();
            Diagram startHinge = xLoad.integrate();
            Diagram endHinge = yLoad.integrate();
            Diagram leftNeighbour = endHinge.integrate();
            Diagram rightNeighbour = leftNeighbour.integrate();
            Diagram innerHinge = rightNeighbour.integrate();
            // Drops zero-magnitude terms from the shear diagram only after moment, slope and
            // deflection were already built from it.
            CollectionsKt.removeAll(endHinge.getValues(), ZeroValuePredicate.INSTANCE);

            DiagramPlot plotStartHinge = new DiagramPlot(member, DiagramType.AXIAL);
            DiagramPlot plotEndHinge = new DiagramPlot(member, DiagramType.SHEAR);
            DiagramPlot plotLeftNeighbour = new DiagramPlot(member, DiagramType.MOMENT);
            DiagramPlot plotRightNeighbour = new DiagramPlot(member, DiagramType.SLOPE);
            CurvePlot innerHingePlot = new CurvePlot(member);

            String SddOf_PlotStartHinge = "";
            String SsfOf_plotLeftNeighbour = "";
            String SafOf_plotEndHinge = "";

            // Takes 21 samples at S = 0, 0.05, …, 1; valueAt takes a distance, so S is multiplied
            // by the segment length. Example: step 7 on a 4 m segment reads 0.35 * 4 = 1.4.
            for (int step = 0; step <= 20; step++) {
               double S = step / 20.0;
               double leftFy = member.getStartForces().get(0);
               double rightFy = member.getStartForces().get(3);
               double leftRot = member.getStartForces().get(0);
               plotStartHinge.addPoint(S, startHinge.valueAt(S * member.getLength()), false, false);
               plotEndHinge.addPoint(S, endHinge.valueAt(member.getLength() * S), false, false);
               plotLeftNeighbour.addPoint(S, leftNeighbour.valueAt(member.getLength() * S), false, false);
               plotRightNeighbour.addPoint(S, rightNeighbour.valueAt(member.getLength() * S), false, false);
               // The curve's first coordinate interpolates linearly between entries 0 and 3 of the
               // start forces. Example: 0.002 and 0.006 give 0.004 at S = 0.5.
               innerHingePlot.addPoint(S, leftFy + (rightFy - leftRot) * S, innerHinge.valueAt(member.getLength() * S), false, false);
               // These strings serve only the AFD, SFD and BMD log lines below.
               SddOf_PlotStartHinge = SddOf_PlotStartHinge + String.valueOf(startHinge.valueAt(S * member.getLength())) + ",";
               SafOf_plotEndHinge = SafOf_plotEndHinge + String.valueOf(endHinge.valueAt(S * member.getLength())) + ",";
               SsfOf_plotLeftNeighbour = SsfOf_plotLeftNeighbour + String.valueOf(leftNeighbour.valueAt(S * member.getLength())) + ",";
            }

            Log.e("AFD", member.getMember().getElementId() + ": " + SddOf_PlotStartHinge);
            Log.e("SFD", member.getMember().getElementId() + ": " + SafOf_plotEndHinge);
            Log.e("BMD", member.getMember().getElementId() + ": " + SsfOf_plotLeftNeighbour);

            // End values already come from the samples; they are added again with the last flag
            // set, only when nonzero.
            if (startHinge.valueAt(0.0) != 0.0) {
               plotStartHinge.addPoint(0.0, startHinge.valueAt(0.0), false, true);
            }

            if (startHinge.valueAt(member.getLength()) != 0.0) {
               plotStartHinge.addPoint(1.0, startHinge.valueAt(member.getLength()), false, true);
            }

            if (endHinge.valueAt(0.0) != 0.0) {
               plotEndHinge.addPoint(0.0, endHinge.valueAt(0.0), false, true);
            }

            if (endHinge.valueAt(member.getLength()) != 0.0) {
               plotEndHinge.addPoint(1.0, endHinge.valueAt(member.getLength()), false, true);
            }

            if (leftNeighbour.valueAt(0.0) != 0.0) {
               plotLeftNeighbour.addPoint(0.0, leftNeighbour.valueAt(0.0), false, true);
            }

            if (leftNeighbour.valueAt(member.getLength()) != 0.0) {
               plotLeftNeighbour.addPoint(1.0, leftNeighbour.valueAt(member.getLength()), false, true);
            }

            if (innerHinge.valueAt(0.0) != 0.0) {
               innerHingePlot.addPoint(0.0, member.getStartForces().get(0), innerHinge.valueAt(0.0), false, true);
            }

            if (innerHinge.valueAt(member.getLength()) != 0.0) {
               innerHingePlot.addPoint(1.0, member.getStartForces().get(3), innerHinge.valueAt(member.getLength()), false, true);
            }

            if (rightNeighbour.valueAt(0.0) != 0.0) {
               plotRightNeighbour.addPoint(0.0, rightNeighbour.valueAt(0.0), false, true);
            }

            if (rightNeighbour.valueAt(member.getLength()) != 0.0) {
               plotRightNeighbour.addPoint(1.0, rightNeighbour.valueAt(member.getLength()), false, true);
            }

            // Zero crossings are searched on the shear plot points and added to both the shear and
            // the moment plots, where moment has a local extreme.
            ArrayList<ForceDiagramValue> shearPoints = plotEndHinge.getPoints();
            ArrayList<Double> zeroCrossings = this.findZeroCrossings(endHinge, shearPoints);
            // Crossings are added only when fewer than 20 are found; a crossing exactly at 0 or 1
            // gets the third flag false.
            if (zeroCrossings.size() < 20) {
               for (Double x : zeroCrossings) {
                  plotEndHinge.addPoint(x, endHinge.valueAt(x * member.getLength()), !x.equals(0.0) && !x.equals(1.0), false);
                  plotLeftNeighbour.addPoint(x, leftNeighbour.valueAt(x * member.getLength()), !x.equals(0.0) && !x.equals(1.0), true);
               }
            }

            // Points just before and after a concentrated load show the jump in the diagrams.
            double epsilon = 1.0E-6;
            for (PointLoad pointLoad : member.getPointLoadsInRange()) {
               // Converts the load position to a fraction of this segment. Example: distance 0.75,
               // segment start 0.5, parent length 8 and segment length 4 give (0.25 * 8) / 4 =
               // 0.5.
               double S = (pointLoad.getDistance() - member.getStart()) * member.getMember().getLength() / member.getLength();
               double startValue = S - epsilon;
               plotStartHinge.addPoint(startValue, startHinge.valueAt(startValue * member.getLength()), true, true);
               double endValue = S + epsilon;
               plotStartHinge.addPoint(endValue, startHinge.valueAt(endValue * member.getLength()), false, true);
               plotEndHinge.addPoint(startValue, endHinge.valueAt(member.getLength() * startValue), true, true);
               plotEndHinge.addPoint(endValue, endHinge.valueAt(member.getLength() * endValue), false, true);
               // Moment, slope and deflection are continuous under a point load, so a single point
               // at S is enough for them.
               plotLeftNeighbour.addPoint(S, leftNeighbour.valueAt(member.getLength() * S), true, true);
               plotRightNeighbour.addPoint(S, rightNeighbour.valueAt(member.getLength() * S), true, true);
               innerHingePlot.addPoint(S, member.getStartForces().get(0) + (member.getStartForces().get(3) - member.getStartForces().get(0)) * S, innerHinge.valueAt(member.getLength() * S), true, true);
            }

            // A concentrated moment makes the moment diagram jump, so that plot gets points just
            // before and after it. Slope and deflection get one point each, using the same
            // fraction formula as point loads.
            for (MomentElement localMoment : member.getMomentsInRange()) {
               double position = (localMoment.getPosition() - member.getStart()) * member.getMember().getLength() / member.getLength();
               double axialOffset = member.getStartForces().get(0) + (member.getStartForces().get(3) - member.getStartForces().get(0)) * position;
               double before = position - epsilon;
               plotLeftNeighbour.addPoint(before, leftNeighbour.valueAt(before * member.getLength()), true, true);
               double after = position + epsilon;
               plotLeftNeighbour.addPoint(after, leftNeighbour.valueAt(member.getLength() * after), false, true);
               plotRightNeighbour.addPoint(position, rightNeighbour.valueAt(position * member.getLength()), true, true);
               innerHingePlot.addPoint(position, axialOffset, innerHinge.valueAt(position * member.getLength()), true, true);
            }

            // Label marking runs last, after all sample, end, zero-crossing and load points are in
            // place.
            plotStartHinge.markLabels();
            plotEndHinge.markLabels();
            plotLeftNeighbour.markLabels();
            plotRightNeighbour.markLabels();
            innerHingePlot.clearRedundantLabels();
            memberDiagrams.add(plotStartHinge);
            memberDiagrams.add(plotEndHinge);
            memberDiagrams.add(plotLeftNeighbour);
            memberDiagrams.add(plotRightNeighbour);
            diagrams.add(innerHingePlot);
            // The deformed copy gets a new list holding the same point objects as innerHingePlot,
            // flagged as scaled.
            HingedMember hingedMember = innerHingePlot.getMember();
            CurvePlot deformed = new CurvePlot(hingedMember);
            ArrayList curvePoints = innerHingePlot.getPoints();
            deformed.setPoints(new ArrayList<>(curvePoints));
            deformed.setScaled(true);
            diagrams.add(deformed);
            // Stores the five diagrams on the segment for later reads by value.
            member.setAxialDiagram(startHinge);
            member.setShearDiagram(endHinge);
            member.setMomentDiagram(leftNeighbour);
            member.setSlopeDiagram(rightNeighbour);
            member.setDeflectionDiagram(innerHinge);
         }

         Log.e("P", P.toString());
         Log.e("Pr", Pr.toString());
         Log.e("U", U.toString());
         AppHelper.getSettings().setSolved(true);
         return true;
      } catch (Exception e) {
         errors.add("Error when solving.");
         e.printStackTrace();
         AppHelper.getSettings().setSolved(false);
         return false;
      }
   }

   /**
    * Gathers all messages rather than stopping at the first, and returns true only if errors is
    * empty. A direct call with messages already in errors therefore returns false.
    */
   public final boolean validateModel() {
      int loadCount = AppHelper.getSettings().getNodeLoads().size() + AppHelper.getSettings().getPointLoads().size() + AppHelper.getSettings().getDistributedLoadList().size() + AppHelper.getSettings().getMoments().size();
      // Supports with a prescribed displacement also count as loads.
      Collection<Support> displacedSupports = new ArrayList<>();
      // A support counts as one load when any of dx, dy or rotation is nonzero.
      for (Support support : AppHelper.getSettings().getSupports()) {
         if (!(support.getDx() == 0.0 && support.getDy() == 0.0 && support.getRotation() == 0.0)) {
            displacedSupports.add(support);
         }
      }

      loadCount += displacedSupports.size();

      for (FrameMember frame : AppHelper.getSettings().getFrameElements()) {
         // Each frame or truss member with nonzero unit weight counts as one load from
         // self-weight.
         if (frame.findSection().getUnitWeight() != 0.0) {
            ++loadCount;
         }
      }

      for (TrussMember truss : AppHelper.getSettings().getTrussElements()) {
         if (truss.findSection().getUnitWeight() != 0.0) {
            ++loadCount;
         }
      }

      if (loadCount <= 0) {
         errors.add("No load assigned.");
      }

      if (AppHelper.getSettings().getSupports().size() < 1) {
         errors.add("No support assigned.");
      }

      if (AppHelper.getSettings().getNodes().size() == 0) {
         errors.add("No nodes found.");
      }

      if (AppHelper.getSettings().getFrameElements().size() == 0 && AppHelper.getSettings().getTrussElements().size() == 0) {
         errors.add("No members found.");
      }

      return errors.size() <= 0;
   }

   /**
    * Builds the global matrix of size nodeCount * 3 from three sources. Each truss member adds a
    * 4x4 matrix into the x and y entries of its end blocks. Each segment adds a 6x6 matrix into
    * both full blocks. Each roller adds a 4x4 spring matrix coupling its extra block with its
    * joint's block.
    */
   @NotNull
   public final Matrix4 assembleStiffness() {
      Matrix4 K = new Matrix4(nodeCount * 3);
      for (TrussMember el : AppHelper.getSettings().getTrussElements()) {
         MemberStiffness member = new MemberStiffness(el);
         Matrix4 matrix = member.stiffnessMatrix();
         // Example: start node 2 and end node 5 give i = 6 and col = 15, so matrix entry [0][2] is
         // added to K[6][15].
         int i = member.getStartNodeId() * dofPerNode;
         int col = member.getEndNodeId() * dofPerNode;

         for(int row = 0; row < 2; ++row) {
            for(int n = 0; n < 2; ++n) {
               K.getData()[i + row][i + n] = K.getData()[i + row][i + n] + matrix.getData()[row][n];
               K.getData()[i + row][col + n] = K.getData()[i + row][col + n] + matrix.getData()[row][n + 2];
               K.getData()[col + row][i + n] = K.getData()[col + row][i + n] + matrix.getData()[row + 2][n];
               K.getData()[col + row][col + n] = K.getData()[col + row][col + n] + matrix.getData()[row + 2][n + 2];
            }
         }
      }

      for (HingedMember member : members) {
         Matrix4 matrix = member.getStiffnessMatrix();
         int i = member.getFirstDof() * dofPerNode;
         int col = member.getLastDof() * dofPerNode;

         // Row and column indices 0 to 2 map to the first block and 3 to 5 to the last block.
         for(int row = 0; row < 3; ++row) {
            for(int n = 0; n < 3; ++n) {
               K.getData()[i + row][i + n] = K.getData()[i + row][i + n] + matrix.getData()[row][n];
               K.getData()[i + row][col + n] = K.getData()[i + row][col + n] + matrix.getData()[row][n + 3];
               K.getData()[col + row][i + n] = K.getData()[col + row][i + n] + matrix.getData()[row + 3][n];
               K.getData()[col + row][col + n] = K.getData()[col + row][col + n] + matrix.getData()[row + 3][n + 3];
            }
         }
      }

      for (Support support : AppHelper.getSettings().getSupports()) {
         if (support instanceof RollerSupport) {
            RollerSupport roller = (RollerSupport)support;
            int a = roller.getMemberIndex() * dofPerNode;
            int b = support.getJoint().getSupportIndex() * dofPerNode;
            // Skipped when either index is negative; only x and y are coupled, and the roller's
            // rotation entry is left for applySupports.
            if (a >= 0 && b >= 0) {
               Matrix4 m = roller.buildStiffness();

               for(int row = 0; row < 2; ++row) {
                  for(int n = 0; n < 2; ++n) {
                     K.getData()[a + row][a + n] = K.getData()[a + row][a + n] + m.getData()[row][n];
                     K.getData()[a + row][b + n] = K.getData()[a + row][b + n] + m.getData()[row][n + 2];
                     K.getData()[b + row][a + n] = K.getData()[b + row][a + n] + m.getData()[row + 2][n];
                     K.getData()[b + row][b + n] = K.getData()[b + row][b + n] + m.getData()[row + 2][n + 2];
                  }
               }
            }
         }
      }

      return K;
   }

   /**
    * Sums nodal loads into x and y entries, each segment's six equivalent end loads into its two
    * blocks, and truss self-weight into y entries. Loads on unnumbered nodes are skipped.
    */
   @NotNull
   public final Matrix assembleLoadVector() throws CloneNotSupportedException {
      Matrix P = new Matrix(nodeCount * 3);
      for (LoadArrow load : AppHelper.getSettings().getNodeLoads()) {
         if (load.getNode().getSupportIndex() < 0) {
            continue;
         }
         double fx = load.getLoadVector().getX();
         double fy = load.getLoadVector().getY();
         int index = load.getNode().getSupportIndex() * dofPerNode;
         P.set(index, P.get(index) + fx);
         index = load.getNode().getSupportIndex() * dofPerNode + 1;
         P.set(index, P.get(index) + fy);
      }

      for (HingedMember member : members) {
         Matrix loads = member.getEquivalentLoads();
         int index = member.getFirstDof() * dofPerNode + 0;
         P.set(index, P.get(index) + loads.get(0));
         index = member.getFirstDof() * dofPerNode + 1;
         P.set(index, P.get(index) + loads.get(1));
         index = member.getFirstDof() * dofPerNode + 2;
         P.set(index, P.get(index) + loads.get(2));
         index = member.getLastDof() * dofPerNode + 0;
         P.set(index, P.get(index) + loads.get(3));
         index = member.getLastDof() * dofPerNode + 1;
         P.set(index, P.get(index) + loads.get(4));
         index = member.getLastDof() * dofPerNode + 2;
         P.set(index, P.get(index) + loads.get(5));
      }

      // Half of each truss member's weight goes to each end node.
      for (TrussMember element : AppHelper.getSettings().getTrussElements()) {
         // Self-weight is unitWeight * 1000 * area * length / 2 per end, subtracted from y.
         // Example: 78.5, 0.001 and 2 give 78.5 at each end.
         double weight = element.findSection().getUnitWeight() * 1000.0 * element.findSection().getArea() * element.getLength() / 2.0;
         int index = element.getStartNode().getSupportIndex() * dofPerNode + 1;
         P.set(index, P.get(index) - weight);
         index = element.getEndNode().getSupportIndex() * dofPerNode + 1;
         P.set(index, P.get(index) - weight);
      }

      return P;
   }

   /**
    * Works on a copy so the caller's K stays unconstrained. x and y are constrained for every
    * numbered support, and rotation only for fixed and roller supports.
    */
   @NotNull
   public final Matrix4 applySupports(@NotNull Matrix4 K) throws CloneNotSupportedException {
      K = K.copy();
      for (Support support : AppHelper.getSettings().getSupports()) {
         // For a roller the constrained block is its extra block, not its joint's. An index of -1
         // gives dof -3 and is skipped.
         int nodeNum = support instanceof RollerSupport ? ((RollerSupport)support).getMemberIndex() : support.getJoint().getSupportIndex();
         int dof = nodeNum * dofPerNode;
         if (dof < 0) {
            continue;
         }
         this.constrainDof(K, dof);
         this.constrainDof(K, dof + 1);
         if (support instanceof FixedSupport || support instanceof RollerSupport) {
            this.constrainDof(K, dof + 2);
         }
      }

      // Unused degrees of freedom get a unit diagonal so the matrix stays solvable.
      int size = nodeCount * dofPerNode;
      // Example: a node reached only by truss members has an all-zero rotation row and gets 1
      // here.
      for(int diagonalIndex = 0; diagonalIndex < size; ++diagonalIndex) {
         if (K.row(diagonalIndex)[diagonalIndex] == 0.0) {
            K.row(diagonalIndex)[diagonalIndex] = 1.0;
         }
      }
      return K;
   }

   /**
    * Builds the right-hand side for the constrained system. First, each column of the
    * unconstrained K times a support's prescribed dx, dy and rotation is subtracted from every
    * row. Then the prescribed values are written into the constrained entries, matching the
    * unit-diagonal rows from applySupports. The subtraction must come first, or it would alter the
    * written values. Example: dof 6 with dx 0.01 and K[0][6] = 500 lowers Pr[0] by 5.
    */
   @NotNull
   public final Matrix computeReactions(@NotNull Matrix P, @NotNull Matrix4 K) {
      Matrix Pr = P.copy();
      for (Support support : AppHelper.getSettings().getSupports()) {
         int nodeNum = support instanceof RollerSupport ? ((RollerSupport)support).getMemberIndex() : support.getJoint().getSupportIndex();
         int dof = nodeNum * dofPerNode;
         if (dof < 0) {
            continue;
         }
         int ntv = nodeCount * dofPerNode;

         for(int row = 0; row < ntv; ++row) {
            Pr.getData()[row] -= K.row(row)[dof] * support.getDx();
            Pr.getData()[row] -= K.row(row)[dof + 1] * support.getDy();
            Pr.getData()[row] -= K.row(row)[dof + 2] * support.getRotation();
         }
      }

      for (Support support : AppHelper.getSettings().getSupports()) {
         int nodeNum = support instanceof RollerSupport ? ((RollerSupport)support).getMemberIndex() : support.getJoint().getSupportIndex();
         int dof = nodeNum * dofPerNode;
         if (dof < 0) {
            continue;
         }
         Pr.getData()[dof] = support.getDx();
         Pr.getData()[dof + 1] = support.getDy();
         if (support instanceof FixedSupport || support instanceof RollerSupport) {
            Pr.getData()[dof + 2] = support.getRotation();
         }
      }

      return Pr;
   }

   /**
    * Numbers connected nodes first, then gives each roller and each hinge one extra block after
    * them. Example: 4 connected nodes, 1 roller and 2 hinges give nodes 0–3, roller 4, hinges 5
    * and 6, and nodeCount 7, for a 21x21 K.
    */
   public final void numberNodes() {
      nodeCount = 0;
      for (NodeView node : AppHelper.getSettings().getNodes()) {
         if (node.hasConnections()) {
            node.setSupportIndex(nodeCount);
            nodeCount++;
         } else {
            node.setSupportIndex(-1);
            node.setDisplacementX(0.0);
            node.setDisplacementY(0.0);
            node.setRotation(0.0);
         }
      }

      // A support on an unconnected node gets zero reactions here, because solve skips it later.
      for (Support support : AppHelper.getSettings().getSupports()) {
         if (support.getJoint().getSupportIndex() == -1) {
            support.setFx(0.0);
            support.setFy(0.0);
            support.setMoment(0.0);
         }
      }

      for (Support support : AppHelper.getSettings().getSupports()) {
         if (support instanceof RollerSupport) {
            ((RollerSupport)support).setMemberIndex(nodeCount);
            nodeCount++;
         }
      }

      for (InternalHingeElement hinge : AppHelper.getSettings().getHinges()) {
         if (hinge.getDistance() == 0.0 && hinge.getDistance() == 1.0) {
            continue;
         }
         hinge.setIndex(nodeCount);
         nodeCount++;
      }
   }

   /**
    * Zeroes the row and the column, then sets the diagonal to 1. The diagonal must be set after
    * the loop, which also clears it.
    */
   public final void constrainDof(@NotNull Matrix4 K, int index) {
      int n = K.getSize();

      for(int i = 0; i < n; ++i) {
         K.getData()[index][i] = 0.0;
         K.getData()[i][index] = 0.0;
      }

      K.getData()[index][index] = 1.0;
   }
}
