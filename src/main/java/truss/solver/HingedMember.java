/*
 * Models one segment of a frame member, spanning the fractions start to end of its length, for a
 * matrix stiffness solve. getStiffnessMatrix picks one of four local 6x6 matrices by the current
 * hinge state. getGlobalStiffness and getEquivalentLoads transform that matrix and the summed load
 * vector with the member's getStiffnessMatrix result. Loads come from the global lists in
 * AppHelper.getSettings(), plus a uniform self-weight load built from the section. buildXLoadCase
 * and buildYLoadCase read the forces stored through setStartForces and setEndForces, so those
 * setters must run first for the diagrams to reflect solved forces; the five diagram slots are
 * filled only through setters.
 */
package truss.solver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.colors.AppHelper;
import app.beam.load.DistributedLoad;
import app.beam.load.FrameMember;
import app.beam.load.MomentElement;
import app.beam.load.PointLoad;
import app.model.material.Material;
import app.geometry.Matrix;
import app.geometry.Matrix4;
import app.geometry.Vector2;
import kotlin.NoWhenBranchMatchedException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HingedMember {
   @Nullable
   private Diagram axialDiagram;
   @Nullable
   private Diagram shearDiagram;
   @Nullable
   private Diagram momentDiagram;
   @Nullable
   private Diagram slopeDiagram;
   @Nullable
   private Diagram deflectionDiagram;
   @NotNull
   private final FrameMember member;
   /**
    * Fraction of the parent member's length where this segment begins; also the exclusive lower
    * bound when picking point loads and moments in range.
    */
   private final double start;
   /**
    * Fraction where the segment ends, and the inclusive upper bound of the in-range filters.
    */
   private final double end;
   /**
    * First and last global degree-of-freedom indices handed to SixComponentVector when the load
    * vector is built.
    */
   private final int firstDof;
   private final int lastDof;
   /**
    * Holds the member's elastic modulus; times stiffnessB (moment of inertia) it forms EI, and
    * times stiffnessC (area) it forms EA.
    */
   private final double stiffnessA;
   private final double stiffnessB;
   private final double stiffnessC;
   /**
    * Segment length, not member length; every stiffness term divides by it, so a zero span (start
    * equal to end) yields infinite or NaN entries.
    */
   private final double length;
   /**
    * Six end-force components; entries 0, 1 and 2 seed the x and y load diagrams.
    */
   @NotNull
   private Matrix startForces;
   /**
    * Only entries 1 and 2 are read, as the y diagram's initial slope and initial moment.
    */
   @NotNull
   private Matrix endForces;
   /**
    * Mutable, so getStiffnessMatrix reflects whatever state was set last.
    */
   @NotNull
   private HingeState hingeState;


   public HingedMember(@NotNull FrameMember member, int N, double start, double end, @NotNull HingeState hinges, int firstDof, int lastDof) {
      this.member = member;
      this.start = start;
      this.end = end;
      this.hingeState = hinges;
      this.firstDof = firstDof;
      this.lastDof = lastDof;
      this.stiffnessA = this.member.getElasticModulus();
      this.stiffnessB = this.member.getMomentOfInertia();
      this.stiffnessC = this.member.getArea();
      // Example: a member 10 long with start 0.2 and end 0.7 gives a segment length of 10 * 0.5 =
      // 5.
      this.length = this.member.getLength() * (end - start);
      this.startForces = new Matrix(6);
      this.endForces = new Matrix(6);
   }

   // Local 6x6 stiffness matrix with hinges at both ends (axial terms only)
   private final Matrix4 stiffnessBothHinged() {
      double[][] stiff = new double[6][];

      int i;
      int j;
      for (i = 0; i < 6; ++i) {
         stiff[i] = new double[6];
      }

      // Only indices 0 and 3 carry terms, coupled by EA/L; for E 200, A 0.01 and L 4 the entries
      // are 0.5 on the diagonal and -0.5 off it, while every bending row stays zero.
      stiff[0][0] = this.stiffnessA * this.stiffnessC / this.length;
      stiff[0][1] = 0.0D;
      stiff[0][2] = 0.0D;
      stiff[0][3] = -(this.stiffnessA * this.stiffnessC) / this.length;
      stiff[0][4] = 0.0D;
      stiff[0][5] = 0.0D;
      stiff[1][1] = 0.0D;
      stiff[1][2] = 0.0D;
      stiff[1][3] = 0.0D;
      stiff[1][4] = 0.0D;
      stiff[1][5] = 0.0D;
      stiff[2][2] = 0.0D;
      stiff[2][3] = 0.0D;
      stiff[2][4] = 0.0D;
      stiff[2][5] = 0.0D;
      stiff[3][3] = this.stiffnessA * this.stiffnessC / this.length;
      stiff[3][4] = 0.0D;
      stiff[3][5] = 0.0D;
      stiff[4][4] = 0.0D;
      stiff[4][5] = 0.0D;
      stiff[5][5] = 0.0D;

      // mirror the upper triangle into the lower one
      for (i = 1; i <= 5; ++i) {
         // Copies each [j][i] below the diagonal; Java zero-fills new arrays, so skipping this
         // would leave entries such as [3][0] at 0 and the matrix would not be symmetric.
         for (j = 0; j < i; ++j) {
            stiff[i][j] = stiff[j][i];
         }
      }

      return new Matrix4(stiff);
   }

   // Local 6x6 stiffness matrix of a rigidly connected member
   private final Matrix4 stiffnessNoHinge() {
      double[][] stiff = new double[6][];

      int i;
      int j;
      for (i = 0; i < 6; ++i) {
         stiff[i] = new double[6];
      }

      double L3 = this.length * this.length * this.length;
      double EI = this.stiffnessA * this.stiffnessB;
      stiff[0][0] = this.stiffnessA * this.stiffnessC / this.length;
      stiff[0][1] = 0.0D;
      stiff[0][2] = 0.0D;
      stiff[0][3] = -(this.stiffnessA * this.stiffnessC) / this.length;
      stiff[0][4] = 0.0D;
      stiff[0][5] = 0.0D;
      // Rows 1 and 4 hold the transverse terms and rows 2 and 5 the rotational ones; with EI 100
      // and L 2 the values are 12EI/L^3 = 150, 6EI/L^2 = 150, 4EI/L = 200 and 2EI/L = 100.
      stiff[1][1] = 12.0D * EI / L3;
      stiff[1][2] = 6.0D * EI / (this.length * this.length);
      stiff[1][3] = 0.0D;
      stiff[1][4] = -12.0D * EI / L3;
      // The start transverse row couples to the end rotation with the same +6EI/L^2 it uses for
      // the start rotation, while [4][5] reuses the negative [2][4].
      stiff[1][5] = stiff[1][2];
      stiff[2][2] = 4.0D * EI / this.length;
      stiff[2][3] = 0.0D;
      stiff[2][4] = -6.0D * EI / (this.length * this.length);
      stiff[2][5] = 2.0D * EI / this.length;
      stiff[3][3] = this.stiffnessC * this.stiffnessA / this.length;
      stiff[3][4] = 0.0D;
      stiff[3][5] = 0.0D;
      stiff[4][4] = stiff[1][1];
      stiff[4][5] = stiff[2][4];
      stiff[5][5] = 4.0D * EI / this.length;

      // mirror the upper triangle into the lower one
      for (i = 1; i <= 5; ++i) {
         for (j = 0; j < i; ++j) {
            stiff[i][j] = stiff[j][i];
         }
      }

      return new Matrix4(stiff);
   }

   // Local 6x6 stiffness matrix with a hinge at the start node
   private final Matrix4 stiffnessStartHinged() {
      double[][] stiff = new double[6][];

      int i;
      int j;
      for (i = 0; i < 6; ++i) {
         stiff[i] = new double[6];
      }

      double L3 = this.length * this.length * this.length;
      double EI = this.stiffnessA * this.stiffnessB;
      stiff[0][0] = this.stiffnessA * this.stiffnessC / this.length;
      stiff[0][1] = 0.0D;
      stiff[0][2] = 0.0D;
      stiff[0][3] = -(this.stiffnessA * this.stiffnessC) / this.length;
      stiff[0][4] = 0.0D;
      stiff[0][5] = 0.0D;
      // Row and column 2 stay zero, and the remaining bending terms drop to 3EI/L^3, 3EI/L^2 and
      // 3EI/L; with EI 100 and L 2 these are 37.5, 75 and 150.
      stiff[1][1] = 3.0D * EI / L3;
      stiff[1][2] = 0.0D;
      stiff[1][3] = 0.0D;
      stiff[1][4] = -3.0D * EI / L3;
      stiff[1][5] = 3.0D * EI / (this.length * this.length);
      stiff[2][2] = 0.0D;
      stiff[2][3] = 0.0D;
      stiff[2][4] = 0.0D;
      stiff[2][5] = 0.0D;
      stiff[3][3] = this.stiffnessC * this.stiffnessA / this.length;
      stiff[3][4] = 0.0D;
      stiff[3][5] = 0.0D;
      stiff[4][4] = stiff[1][1];
      stiff[4][5] = -3.0D * EI / (this.length * this.length);
      stiff[5][5] = 3.0D * EI / this.length;

      // mirror the upper triangle into the lower one
      for (i = 1; i <= 5; ++i) {
         for (j = 0; j < i; ++j) {
            stiff[i][j] = stiff[j][i];
         }
      }

      return new Matrix4(stiff);
   }

   // Local 6x6 stiffness matrix with a hinge at the end node
   private final Matrix4 stiffnessEndHinged() {
      double[][] stiff = new double[6][];

      int i;
      int j;
      for (i = 0; i < 6; ++i) {
         stiff[i] = new double[6];
      }

      double L3 = this.length * this.length * this.length;
      double EI = this.stiffnessA * this.stiffnessB;
      stiff[0][0] = this.stiffnessA * this.stiffnessC / this.length;
      stiff[0][1] = 0.0D;
      stiff[0][2] = 0.0D;
      stiff[0][3] = -(this.stiffnessA * this.stiffnessC) / this.length;
      stiff[0][4] = 0.0D;
      stiff[0][5] = 0.0D;
      // Mirror of the start-hinged case: row and column 5 stay zero, and the 3EI/L rotational term
      // moves to [2][2].
      stiff[1][1] = 3.0D * EI / L3;
      stiff[1][2] = 3.0D * EI / (this.length * this.length);
      stiff[1][3] = 0.0D;
      stiff[1][4] = -3.0D * EI / L3;
      stiff[1][5] = 0.0D;
      stiff[2][2] = 3.0D * EI / this.length;
      stiff[2][3] = 0.0D;
      stiff[2][4] = -3.0D * EI / (this.length * this.length);
      stiff[2][5] = 0.0D;
      stiff[3][3] = this.stiffnessC * this.stiffnessA / this.length;
      stiff[3][4] = 0.0D;
      stiff[3][5] = 0.0D;
      stiff[4][4] = stiff[1][1];
      stiff[4][5] = 0.0D;
      stiff[5][5] = 0.0D;

      // mirror the upper triangle into the lower one
      for (i = 1; i <= 5; ++i) {
         for (j = 0; j < i; ++j) {
            stiff[i][j] = stiff[j][i];
         }
      }

      return new Matrix4(stiff);
   }

   public final double getStart() {
      return this.start;
   }

   public final int getFirstDof() {
      return this.firstDof;
   }

   // Member start point moved along the member direction by start * member length
   @NotNull
   public final Vector2 getFixedEndForces() {
      // Example: offset (0.6, 0.8), start 0.5 and member length 10 move the start node position by
      // (3, 4).
      return this.member.getStartNode().getPosition().add(this.member.getOffset().scale(this.start).scale(this.member.getLength()));
   }

   @NotNull
   public final Matrix4 getGlobalStiffness() {
      Matrix4 k_rotated = this.member.getStiffnessMatrix();
      // Computes T^T k T, with T the member's getStiffnessMatrix result and k the hinge-dependent
      // local matrix; the order matters because matrix products do not commute.
      Matrix4 k_global = k_rotated.transpose().multiply(this.getStiffnessMatrix()).multiply(k_rotated);
      return k_global;
   }

   public final void setAxialDiagram(@Nullable Diagram axialDiagram) {
      this.axialDiagram = axialDiagram;
   }

   public final void setMomentDiagram(@Nullable Diagram momentDiagram) {
      this.momentDiagram = momentDiagram;
   }

   public final void setDeflectionDiagram(@Nullable Diagram deflectionDiagram) {
      this.deflectionDiagram = deflectionDiagram;
   }

   public final void setStartForces(@NotNull Matrix startForces) {
      this.startForces = startForces;
   }

   public final void setEndForces(@NotNull Matrix endForces) {
      this.endForces = endForces;
   }

   public final void setHingeState(@NotNull HingeState hingeState) {
      this.hingeState = hingeState;
   }

   public final void setShearDiagram(@Nullable Diagram shearDiagram) {
      this.shearDiagram = shearDiagram;
   }

   public final void setSlopeDiagram(@Nullable Diagram slopeDiagram) {
      this.slopeDiagram = slopeDiagram;
   }

   @NotNull
   public final DistributedLoad createLoadComponent() {
      Matrix q = new Matrix(6);
      // Self-weight intensity is the section's unit weight times 1000 times its area. Since qj equals
      // qi, the load is uniform.
      double qi = this.getSection().getUnitWeight() * (double) 1000 * this.getSection().getArea();
      double qj = qi;
      Vector2 gDirection = new Vector2(0, -1);
      // beta, the member's angle measured from the downward vector (0, -1), is passed with the
      // intensities, and the load covers only this segment's start to end fractions.
      double beta = this.member.angleFrom(gDirection);
      this.member.getPointAt(beta);
      DistributedLoad memberLoad = new DistributedLoad(this.member, this.start, this.end, qi, qj, beta);
      return memberLoad;
   }

   @NotNull
   public final SixComponentVector buildLoadVector() throws CloneNotSupportedException {
      // Sums each contribution into one vector covering firstDof to lastDof: self-weight first,
      // then each global point load, distributed load and moment, each computed against this
      // segment.
      SixComponentVector equiv = new SixComponentVector(this.firstDof, this.lastDof);
      // Self-weight is added unconditionally here, so a zero unit weight still contributes a load
      // with intensity 0.
      equiv.add(this.createLoadComponent().contributeTo(this));
      // The point, distributed and moment lists are global settings rather than per-segment data,
      // so the result depends on the current settings contents.
      Iterable pointLoads = AppHelper.getSettings().getPointLoads();
      Iterator iterator = pointLoads.iterator();

      while (iterator.hasNext()) {
         Object element = iterator.next();
         PointLoad load = (PointLoad) element;
         equiv.add(load.computeForces(this));
      }

      Iterable distributedLoads = AppHelper.getSettings().getDistributedLoadList();
      iterator = distributedLoads.iterator();

      while (iterator.hasNext()) {
         Object element = iterator.next();
         DistributedLoad load = (DistributedLoad) element;
         equiv.add(load.contributeTo(this));
      }

      Iterable momentElements = AppHelper.getSettings().getMoments();
      iterator = momentElements.iterator();

      while (iterator.hasNext()) {
         Object element = iterator.next();
         MomentElement moment = (MomentElement) element;
         equiv.add(moment.computeEndForces(this));
      }

      return equiv;
   }

   @NotNull
   public final Diagram buildXLoadCase() {
      Diagram xLoad = new Diagram(this, DiagramType.XLOAD);
      // The axial start force startForces[0] enters as a concentrated term at x = 0 (exponent -1);
      // the loads then add their own x terms.
      xLoad.getValues().add(new SingularityFunction(this.startForces.get(0), (double) 0, -1));
      Iterable pointLoads = AppHelper.getSettings().getPointLoads();
      Iterator iterator = pointLoads.iterator();

      while (iterator.hasNext()) {
         Object element = iterator.next();
         PointLoad load = (PointLoad) element;
         xLoad.getValues().addAll(load.getXLoads(this).getValues());
      }

      Iterable distributedLoads = AppHelper.getSettings().getDistributedLoadList();
      iterator = distributedLoads.iterator();

      while (iterator.hasNext()) {
         Object element = iterator.next();
         DistributedLoad load = (DistributedLoad) element;
         xLoad.getValues().addAll(load.buildXLoad(this).getValues());
      }

      // Unlike the y case, self-weight is added here even when the unit weight is 0.
      xLoad.getValues().addAll(this.createLoadComponent().buildXLoad(this).getValues());
      return xLoad;
   }

   @NotNull
   public final Diagram buildYLoadCase() {
      Diagram yLoad = new Diagram(this, DiagramType.YLOAD);
      // startForces[1] enters as a concentrated force at x = 0 (exponent -1) and startForces[2] as
      // a concentrated moment (exponent -2), so the y diagram starts from the stored start forces.
      yLoad.getValues().add(new SingularityFunction(this.startForces.get(1), (double) 0, -1));
      yLoad.getValues().add(new SingularityFunction(this.startForces.get(2), (double) 0, -2));
      // The initial slope and moment come from endForces entries 1 and 2, not from startForces, so
      // endForces must be set before this call.
      yLoad.setInitialSlope(this.endForces.get(1));
      yLoad.setInitialMoment(this.endForces.get(2));
      Iterable pointLoads = AppHelper.getSettings().getPointLoads();
      Iterator iterator = pointLoads.iterator();

      while (iterator.hasNext()) {
         Object element = iterator.next();
         PointLoad load = (PointLoad) element;
         yLoad.getValues().addAll(load.getYLoads(this).getValues());
      }

      Iterable loads = AppHelper.getSettings().getDistributedLoadList();
      iterator = loads.iterator();

      while (iterator.hasNext()) {
         Object element = iterator.next();
         DistributedLoad load = (DistributedLoad) element;
         yLoad.getValues().addAll(load.buildYLoad(this).getValues());
      }

      // Self-weight is skipped when the unit weight is exactly 0.
      if (this.getSection().getUnitWeight() != (double) 0) {
         yLoad.getValues().addAll(this.createLoadComponent().buildYLoad(this).getValues());
      }

      // The loads variable is reused for the moment list; moments enter only the y diagram,
      // because buildXLoadCase never reads them.
      loads = AppHelper.getSettings().getMoments();
      iterator = loads.iterator();

      while (iterator.hasNext()) {
         Object element = iterator.next();
         MomentElement moment = (MomentElement) element;
         yLoad.getValues().addAll(moment.getLoadSegments(this).getValues());
      }

      return yLoad;
   }

   @NotNull
   public final ArrayList<MomentElement> getMomentsInRange() {
      Iterable momentElements = AppHelper.getSettings().getMoments();
      Collection matches = new ArrayList();
      Iterator iterator = momentElements.iterator();

      Object element;
      while (iterator.hasNext()) {
         element = iterator.next();
         MomentElement moment = (MomentElement) element;
         boolean inRange;
         // A moment belongs here when it is on the same element and its position lies in (start,
         // end]; with segments [0, 0.5] and [0.5, 1], one at 0.5 goes to the first segment, and
         // one at exactly 0 matches neither.
         if (moment.getElementId() == this.member.getElementId() && moment.getPosition() > this.start && moment.getPosition() <= this.end) {
            inRange = true;
         } else {
            inRange = false;
         }

         if (inRange) {
            matches.add(element);
         }
      }

      // Returns a fresh list, so callers may modify it without touching the global settings.
      return new ArrayList<>(matches);
   }

   @NotNull
   public final ArrayList<PointLoad> getPointLoadsInRange() {
      Iterable pointLoads = AppHelper.getSettings().getPointLoads();
      Collection matches = new ArrayList();
      Iterator iterator = pointLoads.iterator();

      Object element;
      while (iterator.hasNext()) {
         element = iterator.next();
         PointLoad load = (PointLoad) element;
         boolean inRange;
         // Same half-open (start, end] rule as getMomentsInRange, applied to the load's distance
         // along the element.
         if (load.getElemId() == this.member.getElementId() && load.getDistance() > this.start && load.getDistance() <= this.end) {
            inRange = true;
         } else {
            inRange = false;
         }

         if (inRange) {
            matches.add(element);
         }
      }

      return new ArrayList<>(matches);
   }

   @NotNull
   public final Matrix getEquivalentLoads() throws CloneNotSupportedException {
      // Applies the transpose of the same T used in getGlobalStiffness to the summed load vector,
      // so loads and stiffness go through the same transformation.
      return this.member.getStiffnessMatrix().transpose().multiplyVector(this.buildLoadVector());
   }

   @Nullable
   public final Diagram getAxialDiagram() {
      return this.axialDiagram;
   }

   @Nullable
   public final Diagram getMomentDiagram() {
      return this.momentDiagram;
   }

   @Nullable
   public final Diagram getDeflectionDiagram() {
      return this.deflectionDiagram;
   }

   public final double getStiffnessA() {
      return this.stiffnessA;
   }

   @NotNull
   public final Matrix4 getStiffnessMatrix() {
      Matrix4 matrix;
      // The matrix is rebuilt on every call from the current hingeState, so setHingeState takes
      // effect on the next call; each of the four constants has a branch, and the default throws
      // only for a constant without one.
      switch (this.hingeState) {
         case NONE:
            matrix = this.stiffnessNoHinge();
            break;
         case START:
            matrix = this.stiffnessStartHinged();
            break;
         case END:
            matrix = this.stiffnessEndHinged();
            break;
         case BOTH:
            matrix = this.stiffnessBothHinged();
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }

      return matrix;
   }

   public final double getEnd() {
      return this.end;
   }

   @NotNull
   public final Matrix getStartForces() {
      return this.startForces;
   }

   @NotNull
   public final Matrix getEndForces() {
      return this.endForces;
   }

   public final int getLastDof() {
      return this.lastDof;
   }

   @NotNull
   public final HingeState getHingeState() {
      return this.hingeState;
   }

   public final double getStiffnessB() {
      return this.stiffnessB;
   }

   public final double getLength() {
      return this.length;
   }

   @NotNull
   public final FrameMember getMember() {
      return this.member;
   }

   @NotNull
   public final Material getSection() {
      // Looked up from the member on each call; createLoadComponent and buildYLoadCase read unit
      // weight and area from it.
      return this.member.findSection();
   }

   @Nullable
   public final Diagram getShearDiagram() {
      return this.shearDiagram;
   }

   @Nullable
   public final Diagram getSlopeDiagram() {
      return this.slopeDiagram;
   }
}
