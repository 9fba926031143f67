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

/**
 * Receives tap and edit events from the canvas. For the boolean methods, the return value is left
 * to the caller to interpret.
 */
public interface CanvasEventListener {
    boolean onPointTapped(@NotNull Vector2 point);

    boolean onElementTapped(@NotNull PointLoad load);

    boolean onLineTapped(@NotNull DistributedLoad load);

    boolean onLoadTapped(@NotNull LoadArrow arrow);

    boolean onHingeTapped(@NotNull MomentElement moment);

    boolean onSupportTapped(@NotNull NodeView node);

    /**
     * The method name and the parameter type differ here; use the type to decide what was tapped.
     */
    boolean onNodeTapped(@NotNull InternalHingeElement hinge);

    boolean onDisplacementChanged(@NotNull TrussMember member, double value);

    boolean onForceChanged(@NotNull FrameMember member, double value);

    void onCanceled();
}
