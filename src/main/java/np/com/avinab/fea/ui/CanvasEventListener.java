/*
 * Callbacks for what a tap on the drawing canvas hit: a grid point, a point or distributed load, a
 * load arrow, a moment, a node, an internal hinge, a truss or frame member, or nothing at all.
 * Every callback except onNothingSelected returns a boolean, and the two member callbacks also
 * receive a double value along with the member.
 */
package np.com.avinab.fea.ui;

import app.geometry.Vector2;
import app.beam.load.DistributedLoad;
import app.beam.load.FrameMember;
import app.beam.load.InternalHingeElement;
import app.beam.load.LoadArrow;
import app.beam.load.MomentElement;
import app.beam.load.NodeView;
import app.beam.load.PointLoad;
import app.beam.load.TrussMember;
import org.jetbrains.annotations.NotNull;

public interface CanvasEventListener {
    boolean onGridPointSelected(@NotNull Vector2 point);

    boolean onPointLoadSelected(@NotNull PointLoad load);

    boolean onDistributedLoadSelected(@NotNull DistributedLoad load);

    boolean onLoadArrowSelected(@NotNull LoadArrow arrow);

    boolean onMomentSelected(@NotNull MomentElement moment);

    boolean onNodeSelected(@NotNull NodeView node);

    boolean onInternalHingeSelected(@NotNull InternalHingeElement hinge);

    boolean onTrussMemberSelected(@NotNull TrussMember member, double value);

    boolean onFrameMemberSelected(@NotNull FrameMember member, double value);

    void onNothingSelected();
}
