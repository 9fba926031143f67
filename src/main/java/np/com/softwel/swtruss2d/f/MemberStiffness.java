/*
 * Builds the 4×4 global stiffness matrix of a two-node axial truss member from an axial stiffness
 * and direction taken once from a TrussMember. Rows and columns run start x, start y, end x, end
 * y. The two node ids tell the caller where those entries go in the assembled matrix.
 */
package np.com.softwel.swtruss2d.f;

import app.beam.load.TrussMember;
import app.geometry.Matrix4;
import app.geometry.Vector2;

import org.jetbrains.annotations.NotNull;

public final class MemberStiffness {
   private final double axialStiffness;
   private final int startNodeId;
   private final int endNodeId;
   @NotNull private final Vector2 direction;

   public final int getStartNodeId() {
      return this.startNodeId;
   }

   public final int getEndNodeId() {
      return this.endNodeId;
   }

   @NotNull
   public final Matrix4 stiffnessMatrix() {
      // With direction (c, s), the three products are k·c², k·s² and k·c·s. A horizontal member
      // (1, 0) gives AL = k and AM = AC = 0, so only the x terms couple.
      double AL = this.axialStiffness * this.direction.getX() * this.direction.getX();
      double AM = this.axialStiffness * this.direction.getY() * this.direction.getY();
      double AC = this.axialStiffness * this.direction.getX() * this.direction.getY();
      Matrix4 k_elem = new Matrix4(4);
      // The matrix is symmetric and each row sums to zero, so moving both nodes by the same amount
      // produces no force.
      k_elem.getData() [0][0] = AL;
      k_elem.getData() [0][1] = AC;
      k_elem.getData() [0][2] = -AL;
      k_elem.getData() [0][3] = -AC;
      k_elem.getData() [1][0] = AC;
      k_elem.getData() [1][1] = AM;
      k_elem.getData() [1][2] = -AC;
      k_elem.getData() [1][3] = -AM;
      k_elem.getData() [2][0] = -AL;
      k_elem.getData() [2][1] = -AC;
      k_elem.getData() [2][2] = AL;
      k_elem.getData() [2][3] = AC;
      k_elem.getData() [3][0] = -AC;
      k_elem.getData() [3][1] = -AM;
      k_elem.getData() [3][2] = AC;
      k_elem.getData() [3][3] = AM;
      return k_elem;
   }

   public MemberStiffness(@NotNull TrussMember member) {
      // The axial stiffness E·A/L already holds the length, so the matrix needs no length term.
      this.axialStiffness = member.getAxialStiffness();
      this.startNodeId = member.getStartNode().getSupportIndex();
      // Both ids are the nodes' DOF numbers (supportIndex), as numbered before assembly.
      this.endNodeId = member.getEndNode().getSupportIndex();
      this.direction = member.getOffset();
   }
}
