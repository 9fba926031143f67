/*
 * A custom Android view that draws the structural model and turns touches into selections and
 * edits. A world-to-screen Transform2D backs toScreen and toWorld, and both drawing and hit
 * testing go through it. drawScene paints the background, the grid, the model held by
 * AppHelper.getSettings() and two text boxes. Touch events go to a gesture detector and a scale
 * detector that share one GestureListener. handleTap tests the point against hinges, moments,
 * nodes, loads, members and grid points in a fixed order, and the first listener callback that
 * returns true ends the search. The view registers itself with AppHelper on construction and
 * clears that registration on detach.
 */
package np.com.avinab.fea.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.colors.AppConfig;
import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.Bounds;
import app.beam.load.DistributedLoad;
import app.beam.load.FrameMember;
import app.beam.load.InternalHingeElement;
import app.beam.load.LoadArrow;
import app.beam.load.MomentElement;
import app.beam.load.NodeView;
import app.beam.load.PointLoad;
import app.beam.load.TrussMember;
import app.geometry.Transform2D;
import app.geometry.Vector2;
import app.undo.NodeDoubleMoveAction;

import java.util.Objects;

import kotlin.NotImplementedError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewControl extends View implements ViewTransform {

    private boolean lockState;

    public final boolean getLockState() {
        return this.lockState;
    }

    public final void setLockState(boolean lockState) {
        this.lockState = lockState;
    }

    /**
     * Receives the hit results from handleTap. While it is null, handleTap never reports a tap as
     * handled, so handleTouch never redraws.
     */
    private CanvasEventListener selectionListener;

    @Nullable public final CanvasEventListener getSelectionListener() {
        return this.selectionListener;
    }

    public final void setSelectionListener(@Nullable CanvasEventListener listener) {
        this.selectionListener = listener;
    }

    private int mWidth;

    public final int getMWidth() {
        return this.mWidth;
    }

    public final void setMWidth(int width) {
        this.mWidth = width;
    }

    private int mHeight;

    public final int getMHeight() {
        return this.mHeight;
    }

    public final void setMHeight(int height) {
        this.mHeight = height;
    }

    private ToolMode state;

    @NotNull public final ToolMode getState() {
        return this.state;
    }

    /**
     * Stores the mode first, then shows a status hint read from string resources. It then saves
     * the last chosen load, support or member type to preferences. SELECTED and LONG_SELECTED
     * throw NotImplementedError after the field has already been assigned; use set_State to assign
     * a mode with no side effects.
     */
    public final void setState(@NotNull ToolMode value) {
        this.state = value;
        switch (value) {
            case NONE: {
                this.setStatusMessage("");
                break;
            }
            case ADD_NODE: {
                Context context = AppHelper.getAppContext();
                String message = context.getString(R.string.add_node_status);
                this.setStatusMessage(message);
                break;
            }
            case ADD_FRAME_ELEMENT: 
            case ADD_TRUSS_ELEMENT: 
            case ADD_CST_ELEMENT: {
                Context context = AppHelper.getAppContext();
                String message = context.getString(R.string.element_first_node);
                this.setStatusMessage(message);
                break;
            }
            case ADD_FIXED_SUPPORT: 
            case ADD_HINGE_SUPPORT: 
            case ADD_ROLLER_SUPPORT: {
                Context context = AppHelper.getAppContext();
                String message = context.getString(R.string.add_support_node);
                this.setStatusMessage(message);
                break;
            }
            case ADD_INTERNAL_HINGE: {
                Context context = AppHelper.getAppContext();
                String message = context.getString(R.string.add_internal_pin_msg);
                this.setStatusMessage(message);
                break;
            }
            case ADD_NODE_LOAD: {
                Context context = AppHelper.getAppContext();
                String message = context.getString(R.string.add_node_load_msg);
                this.setStatusMessage(message);
                break;
            }
            case ADD_POINT_LOAD: {
                Context context = AppHelper.getAppContext();
                String message = context.getString(R.string.add_point_load_msg);
                this.setStatusMessage(message);
                break;
            }
            case ADD_MOMENT_LOAD: {
                Context context = AppHelper.getAppContext();
                String message = context.getString(R.string.add_moment_msg);
                this.setStatusMessage(message);
                break;
            }
            case ADD_DISTRIBUTED_LOAD: {
                Context context = AppHelper.getAppContext();
                String message = context.getString(R.string.add_distributed_load_msg);
                this.setStatusMessage(message);
                break;
            }
            case ADD_SUPPORT_DISPLACEMENT: {
                Context context = AppHelper.getAppContext();
                String message = context.getString(R.string.support_displacement_msg);
                this.setStatusMessage(message);
                break;
            }
            // Reads the string through the view's own context rather than the application context
            // used by the other cases.
            case DELETE_SUPPORT: {
                String message = this.getContext().getString(R.string.delete_support_msg);
                this.setStatusMessage(message);
                break;
            }
            case SELECTED: {
                throw new NotImplementedError();
            }
            case LONG_SELECTED: {
                throw new NotImplementedError();
            }
        }
        // Only load, support and frame or truss member modes are saved, so the getters can restore
        // the last choice. For example, ADD_HINGE_SUPPORT writes "HINGE" under LastSupportType,
        // while ADD_CST_ELEMENT leaves LastMemberType unchanged.
        switch (value) {
            case ADD_NODE_LOAD: {
                this.setLastLoadType("NODE");
                break;
            }
            case ADD_POINT_LOAD: {
                this.setLastLoadType("POINT");
                break;
            }
            case ADD_DISTRIBUTED_LOAD: {
                this.setLastLoadType("DISTRIBUTED");
                break;
            }
            case ADD_MOMENT_LOAD: {
                this.setLastLoadType("MOMENT");
                break;
            }
            case ADD_FIXED_SUPPORT: {
                this.setLastSupportType("FIXED");
                break;
            }
            case ADD_HINGE_SUPPORT: {
                this.setLastSupportType("HINGE");
                break;
            }
            case ADD_ROLLER_SUPPORT: {
                this.setLastSupportType("ROLLER");
                break;
            }
            case ADD_FRAME_ELEMENT: {
                this.setLastMemberType("FRAME");
                break;
            }
            case ADD_TRUSS_ELEMENT: {
                this.setLastMemberType("TRUSS");
                break;
            }
        }
    }

    /**
     * One listener instance serves the gesture detector, its double-tap callbacks (set in the
     * constructor) and the scale detector. Java runs field initializers after the View super
     * constructor returns, so getContext() is already usable in the detector fields below.
     */
    private final GestureListener gestureListener = new GestureListener(this);

    @NotNull public final GestureListener getGestureListener() {
        return this.gestureListener;
    }

    @NotNull private GestureDetector mDetector = new GestureDetector(this.getContext(), gestureListener);

    @NotNull public final GestureDetector getMDetector$fea_release() {
        return this.mDetector;
    }

    public final void setMDetector$fea_release(@NotNull GestureDetector detector) {
        this.mDetector = detector;
    }

    @NotNull private ScaleGestureDetector sDetector = new ScaleGestureDetector(this.getContext(), gestureListener);

    @NotNull public final ScaleGestureDetector getSDetector$fea_release() {
        return this.sDetector;
    }

    public final void setSDetector$fea_release(@NotNull ScaleGestureDetector detector) {
        this.sDetector = detector;
    }

    private boolean scaling;

    public final boolean getScaling() {
        return this.scaling;
    }

    public final void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    @NotNull
    public final String getLastLoadType() {
        // Reads default shared preferences and falls back to "POINT" when nothing has been saved
        // yet.
        String lastLoadType = AppHelper.getDefaultPreferences().getString("LastLoadType", "POINT");
        return lastLoadType;
    }

    public final void setLastLoadType(@NotNull String value) {
        // apply() makes the new value visible to later reads at once and writes it to disk in the
        // background.
        AppHelper.getDefaultPreferences().edit().putString("LastLoadType", value).apply();
    }

    @NotNull
    public final String getLastMemberType() {
        // Falls back to "FRAME" until a member mode has been chosen through setState.
        String lastMemberType = AppHelper.getDefaultPreferences().getString("LastMemberType", "FRAME");
        return lastMemberType;
    }

    public final void setLastMemberType(@NotNull String value) {
        AppHelper.getDefaultPreferences().edit().putString("LastMemberType", value).apply();
    }

    @NotNull
    public final String getLastSupportType() {
        // Falls back to "HINGE" until a support mode has been chosen through setState.
        String lastSupportType = AppHelper.getDefaultPreferences().getString("LastSupportType", "HINGE");
        return lastSupportType;
    }

    public final void setLastSupportType(@NotNull String value) {
        AppHelper.getDefaultPreferences().edit().putString("LastSupportType", value).apply();
    }

    /**
     * Returns the same field as getState; the pair exists alongside getState and setState.
     */
    @NotNull public final ToolMode get_State() {
        return this.state;
    }

    /**
     * Assigns the mode without changing the status message or preferences, and without the
     * NotImplementedError that setState throws for the selection modes.
     */
    public final void set_State(@NotNull ToolMode mode) {
        this.state = mode;
    }

    private float bottomOffset;

    public final float getBottomOffset() {
        return this.bottomOffset;
    }

    public final void setBottomOffset(float bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    /**
     * The node's world position when a drag starts. onTouchEvent compares it with the node's
     * position on ACTION_UP to decide whether to record a move.
     */
    @NotNull private Vector2 dragStartPosition = new Vector2(0.0, 0.0);

    @NotNull public final Vector2 getDragStartPosition() {
        return this.dragStartPosition;
    }

    public final void setDragStartPosition(@NotNull Vector2 vector2) {
        this.dragStartPosition = vector2;
    }

    /**
     * Maps world coordinates to screen pixels. The constructor sets scale(10, -10), so with no
     * translation the world point (1, 2) lands at (10, -20); the negative y factor makes world y
     * grow upward on screen.
     */
    @NotNull private Transform2D transform;

    @NotNull public final Transform2D getTransform() {
        return this.transform;
    }

    public final void setTransform(@NotNull Transform2D transform) {
        this.transform = transform;
    }

    @NotNull private GridPainter grid;

    @NotNull public final GridPainter getGrid() {
        return this.grid;
    }

    public final void setGrid(@NotNull GridPainter grid) {
        this.grid = grid;
    }

    /**
     * When true, drawScene paints a white background and leaves out the grid and both text boxes,
     * so only the model is drawn.
     */
    private boolean drawToImage;

    public final boolean getDrawToImage() {
        return this.drawToImage;
    }

    public final void setDrawToImage(boolean drawToImage) {
        this.drawToImage = drawToImage;
    }

    @NotNull private InfoBox infoBox = new InfoBox(false);

    @NotNull public final InfoBox getInfoBox() {
        return this.infoBox;
    }

    public final void setInfoBox(@NotNull InfoBox infoBox) {
        this.infoBox = infoBox;
    }

    /**
     * Holds the text shown through getStatusMessage and setStatusMessage.
     */
    @NotNull private InfoBox statusBox = new InfoBox(true);

    @NotNull public final InfoBox getStatusBox() {
        return this.statusBox;
    }

    public final void setStatusBox(@NotNull InfoBox statusBox) {
        this.statusBox = statusBox;
    }

    @NotNull public final String getStatusMessage() {
        return this.statusBox.getText();
    }

    public final void setStatusMessage(@NotNull String value) {
        // Invalidating schedules a redraw so the new text appears without waiting for another
        // touch.
        this.statusBox.setText(value);
        this.invalidate();
    }

    /**
     * Hit radius in screen pixels shared by every find method and the grid snap. The constructor
     * sets it to 30 times the display density, for example 60 pixels at density 2.
     */
    private double selectTolerance;

    public final double getSelectTolerance$fea_release() {
        return this.selectTolerance;
    }

    public final void setSelectTolerance$fea_release(double tolerance) {
        this.selectTolerance = tolerance;
    }

    @Override
    @NotNull public final Vector2 toScreen(@NotNull Vector2 vector2) {
        // Used by the find methods to compare element positions with a touch point in pixels.
        return this.transform.apply(vector2);
    }

    @Override
    @NotNull public final Vector2 toWorld(@NotNull Vector2 vector2) {
        // Inverse of toScreen. handleTap and findHitLayer use it to turn a touch into model
        // coordinates.
        return this.transform.inverseApply(vector2);
    }

    /**
     * Starting the minimum at the tolerance means only nodes strictly closer than selectTolerance
     * pixels qualify. Each closer match narrows the limit further, so the closest one wins and a
     * tie keeps the earlier node. Returns null when no node is in range or the list is empty.
     */
    private final NodeView findNearestJoint(@NotNull Vector2 screenPt) {
        double minDistance = this.selectTolerance;
        NodeView nearest = null;
        for (Object element : AppHelper.getSettings().getNodes()) {
            Vector2 position = this.toScreen(((NodeView) element).getPosition());
            if(position.subtract(screenPt).length() < minDistance) {
                nearest = (NodeView) element;
                minDistance = position.subtract(screenPt).length();
            }
        }
        return nearest;
    }

    /**
     * Unlike the joint search, this finds the closest load with no limit and checks the tolerance
     * only afterwards. With an empty list the minimum stays infinite, so the -1 index is never
     * used. The index comes from indexOf, which returns the first element equal to the match.
     */
    private final PointLoad findNearestPointLoad(@NotNull Vector2 screenPt) {
        double minDistance = Double.POSITIVE_INFINITY;
        int nearestIndex = -1;
        for (Object element : AppHelper.getSettings().getPointLoads()) {
            double distance = ((PointLoad) element).distanceTo(screenPt, this);
            if (distance < minDistance) {
                nearestIndex = AppHelper.getSettings().getPointLoads().indexOf(((PointLoad) element));
                minDistance = distance;
            }
        }
        PointLoad nearest = minDistance < selectTolerance ? AppHelper.getSettings().getPointLoads().get(nearestIndex) : null;
        return nearest;
    }

    /**
     * Same scheme as findNearestPointLoad, applied to node load arrows: take the closest arrow by
     * its own distanceTo, then accept it only if it is nearer than selectTolerance.
     */
    private final LoadArrow findNearestNodalLoad(@NotNull Vector2 screenPt) {
        double minDistance = Double.POSITIVE_INFINITY;
        int nearestIndex = -1;
        for (Object element : AppHelper.getSettings().getNodeLoads()) {
            double distance = ((LoadArrow) element).distanceTo(screenPt, this);
            if (distance < minDistance) {
                nearestIndex = AppHelper.getSettings().getNodeLoads().indexOf(((LoadArrow) element));
                minDistance = distance;
            }
        }
        LoadArrow nearest = minDistance < selectTolerance ? AppHelper.getSettings().getNodeLoads().get(nearestIndex) : null;
        return nearest;
    }

    /**
     * Same closest-then-tolerance scheme over moments. The result is null when the list is empty
     * or the closest moment is at least selectTolerance pixels away.
     */
    private final MomentElement findNearestMoment(@NotNull Vector2 screenPt) {
        double minDistance = Double.POSITIVE_INFINITY;
        int nearestIndex = -1;
        for (Object element : AppHelper.getSettings().getMoments()) {
            double distance = ((MomentElement) element).distanceTo(screenPt, this);
            if (distance < minDistance) {
                nearestIndex = AppHelper.getSettings().getMoments().indexOf(((MomentElement) element));
                minDistance = distance;
            }
        }
        MomentElement nearest = minDistance < selectTolerance ? AppHelper.getSettings().getMoments().get(nearestIndex) : null;
        return nearest;
    }

    /**
     * Same scheme as findNearestJoint over internal hinges: screen-space distance to each hinge
     * position, bounded by the tolerance from the start.
     */
    private final InternalHingeElement findNearestHinge(@NotNull Vector2 screenPt) {
        double minDistance = this.selectTolerance;
        InternalHingeElement nearest = null;
        for (Object element : AppHelper.getSettings().getHinges()) {
            Vector2 position = this.toScreen(((InternalHingeElement) element).getPosition());
            if (position.subtract(screenPt).length() < minDistance) {
                nearest = (InternalHingeElement) element;
                minDistance = position.subtract(screenPt).length();
            }
        }
        return nearest;
    }

    /**
     * Uses each frame member's own distanceTo in screen terms and keeps the closest one under the
     * tolerance, or null.
     */
    private final FrameMember findNearestEdge(@NotNull Vector2 screenPt) {
        double minDistance = this.selectTolerance;
        FrameMember nearest = null;
        for (Object element : AppHelper.getSettings().getFrameElements()) {
            double distance = ((FrameMember) element).distanceTo(screenPt, this);
            if (distance < minDistance) {
                nearest = (FrameMember) element;
                minDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Same as findNearestEdge but over truss members. handleTap calls it only after no frame
     * member was accepted.
     */
    private final TrussMember findNearestSegment(@NotNull Vector2 screenPt) {
        double minDistance = this.selectTolerance;
        TrussMember nearest = null;
        for (Object element : AppHelper.getSettings().getTrussElements()) {
            double distance = ((TrussMember) element).distanceTo(screenPt, this);
            if (distance < minDistance) {
                nearest = (TrussMember) element;
                minDistance = distance;
            }
        }
        return nearest;
    }

    // Returns the first load whose world bounds contain the point and which accepts the hit test.
    private final DistributedLoad findHitLayer(@NotNull Vector2 screenPt) {
        // Returns the first match in list order rather than the closest one. The bounds test uses
        // the touch converted to world coordinates, while hitTest receives the raw screen point.
        for (Object element : AppHelper.getSettings().getDistributedLoadList()) {
            Bounds bounds = ((DistributedLoad) element).getScreenBounds(this);
            if ((bounds != null) && (bounds.contains(this.toWorld(screenPt))) && (((DistributedLoad) element).hitTest(screenPt, this))) {
                return (DistributedLoad) element;
            }
        }
        return null;
    }

    /**
     * The order sets the layering: background, then grid, then model, then the two boxes on top.
     * The grid and boxes appear only on screen, never when drawToImage is set.
     */
    public final void drawScene(@NotNull Canvas canvas) {
        if (this.drawToImage) {
            // -1 is the ARGB int 0xFFFFFFFF, opaque white.
            canvas.drawColor(-1);
        } else {
            canvas.drawColor(Color.rgb(33, 33, 33));
            this.grid.drawGrid(canvas, this);
        }
        AppHelper.getSettings().draw(canvas, this);
        if (!(this.drawToImage)) {
            this.infoBox.draw(canvas, this);
            this.statusBox.draw(canvas, this);
        }
    }

    @Override
    protected void onDraw(@Nullable Canvas canvas) {
        // Skips drawing when the framework passes no canvas.
        if (canvas == null) {
            return;
        }
        this.drawScene(canvas);
    }

    /**
     * Fits the whole model in view. buildDrawing returns null for nothing to show, and then the
     * transform is kept. The bounds grow by a factor of 1.2 for margin, and 300 density-scaled
     * pixels are held back on each axis. For example, a 1080x1920 view at density 2 leaves
     * 480x1320 pixels; 10x5 world bounds give scales 48 and 264, and the smaller 48 is used so
     * both axes fit.
     */
    public final void zoomToFit() {
        Bounds bounds = AppHelper.getSettings().buildDrawing(this);
        if (bounds != null) {
            bounds.expand(1.2);
            double scaleX = (this.getWidth() - AppConfig.getDensity() * 300) / bounds.getWidth();
            double scaleY = (this.getHeight() - AppConfig.getDensity() * 300) / bounds.getHeight();
            Transform2D flip = Transform2D.FACTORY.scale(1.0, -1.0);
            // Rebuilds the transform from a y flip and a translation that puts the bounds centre
            // at the view centre, discarding any previous pan and zoom.
            this.transform = flip.compose(Transform2D.FACTORY.translation(this.getWidth() / 2 - bounds.getCenter().getX(), -this.getHeight() / 2 - bounds.getCenter().getY()));
            this.transform = this.transform.compose(Transform2D.FACTORY.scaleAround(bounds.getCenter().getX(), bounds.getCenter().getY(), Math.min(scaleX, scaleY)));
            this.invalidate();
        }
    }

    public final void zoomAt(@NotNull Vector2 pt, double factor) {
        // Composes a scale about pt with the current transform, so successive calls accumulate; a
        // factor of 2 doubles the zoom reported by getZoom.
        this.transform = Transform2D.FACTORY.scaleAround(pt.getX(), pt.getY(), factor).compose(this.transform);
        this.invalidate();
    }

    @Override
    public double getZoom() {
        // Reads the first forward matrix entry. It starts at 10 from the constructor's scale(10,
        // -10).
        return this.transform.getForward()[0];
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@Nullable MotionEvent event) {
        this.mDetector.onTouchEvent(event);
        this.sDetector.onTouchEvent(event);
        if ((event != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
            Layer selected = AppHelper.getSettings().findSelected();
            if ((selected instanceof NodeView) && (AppHelper.getSettings().isDragging())) {
                // Clears the dragging flag before recording, so one release records the move at
                // most once.
                AppHelper.getSettings().setDragging(false);
                NodeView node = (NodeView) selected;
                // Record the drag as an undoable move only if the node actually moved
                if (!Objects.equals(node.getPosition(), this.dragStartPosition)) {
                    // Stores both the start and end coordinates so the move can be reverted to
                    // where the drag began.
                    NodeDoubleMoveAction moveAction = new NodeDoubleMoveAction(node, this.dragStartPosition.getX(), this.dragStartPosition.getY(), node.getPosition().getX(), node.getPosition().getY());
                    AppHelper.getSettings().getDrawablesList().push(moveAction);
                }
                this.invalidate();
                return true;
            }
        }
        return true;
    }

    /**
     * Tests categories in a fixed priority: hinge, moment, node, node load, point load,
     * distributed load, frame member, truss member, grid point. A found item whose callback
     * returns false lets the search fall through to the next category. Returns true only when a
     * callback accepts the tap.
     */
    public final boolean handleTap(@NotNull Vector2 screenPt) {
        boolean handled;
        InternalHingeElement hinge = this.findNearestHinge(screenPt);
        if (hinge != null) {
            CanvasEventListener listener = this.selectionListener;
            if (listener != null) {
                handled = listener.onInternalHingeSelected(hinge);
                if (handled == true) {
                    return true;
                }
            }
        }
        MomentElement moment = this.findNearestMoment(screenPt);
        if (moment != null) {
            CanvasEventListener listener = this.selectionListener;
            if (listener != null) {
                handled = listener.onMomentSelected(moment);
                if (handled == true) {
                    return true;
                }
            }
        }
        NodeView node = this.findNearestJoint(screenPt);
        if (node != null) {
            CanvasEventListener listener = this.selectionListener;
            if (listener != null) {
                handled = listener.onNodeSelected(node);
                if (handled == true) {
                    return true;
                }
            }
        }
        LoadArrow loadArrow = this.findNearestNodalLoad(screenPt);
        if (loadArrow != null) {
            CanvasEventListener listener = this.selectionListener;
            if (listener != null) {
                handled = listener.onLoadArrowSelected(loadArrow);
                if (handled == true) {
                    return true;
                }
            }
        }
        PointLoad pointLoad = this.findNearestPointLoad(screenPt);
        if (pointLoad != null) {
            CanvasEventListener listener = this.selectionListener;
            if (listener != null) {
                handled = listener.onPointLoadSelected(pointLoad);
                if (handled == true) {
                    return true;
                }
            }
        }
        DistributedLoad distributedLoad = this.findHitLayer(screenPt);
        if (distributedLoad != null) {
            CanvasEventListener listener = this.selectionListener;
            if (listener != null) {
                handled = listener.onDistributedLoadSelected(distributedLoad);
                if (handled == true) {
                    return true;
                }
            }
        }
        FrameMember frameMember = this.findNearestEdge(screenPt);
        if (frameMember != null) {
            // Straight-line world distance from the member's start node to the tap, so the
            // listener knows roughly where along the member the tap fell.
            double distance = this.toWorld(screenPt).subtract(frameMember.getStartNode().getPosition()).length();
            CanvasEventListener listener = this.selectionListener;
            if (listener != null) {
                handled = listener.onFrameMemberSelected(frameMember, distance);
                if (handled == true) {
                    return true;
                }
            }
        }
        TrussMember trussMember = this.findNearestSegment(screenPt);
        if (trussMember != null) {
            double distance = this.toWorld(screenPt).subtract(trussMember.getStartNode().getPosition()).length();
            CanvasEventListener listener = this.selectionListener;
            if (listener != null) {
                handled = listener.onTrussMemberSelected(trussMember, distance);
                if (handled == true) {
                    return true;
                }
            }
        }
        // Last resort: snaps to a grid point within selectTolerance of the tap, if there is one.
        Vector2 gridPoint = this.grid.findNearestGridPoint(this, screenPt, this.selectTolerance);
        if (gridPoint != null) {
            CanvasEventListener listener = this.selectionListener;
            if (listener != null) {
                handled = listener.onGridPointSelected(gridPoint);
                if (handled == true) {
                    return true;
                }
            }
        }
        // Also reached when items were found but every callback declined them.
        CanvasEventListener listener = this.selectionListener;
        if (listener != null) {
            listener.onNothingSelected();
        }
        return false;
    }

    /**
     * Redraws only when a listener accepted the tap, so declined taps cost no repaint.
     */
    public final boolean handleTouch(@NotNull Vector2 touchPt) {
        boolean handled = this.handleTap(touchPt);
        if (handled) {
            this.invalidate();
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the global reference so AppHelper does not keep pointing at a view that has left
        // the window.
        AppHelper.setViewControl(null);
        super.onDetachedFromWindow();
    }

    /**
     * Field initializers have already created the detectors and boxes. The constructor sets the
     * initial transform and grid, then wires double-tap callbacks and registers the view with
     * AppHelper. The state is assigned directly, not through setState, so construction writes no
     * status text or preferences.
     */
    public ViewControl(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        this.transform = Transform2D.FACTORY.scale(10.0, -10.0);
        this.grid = new GridPainter();
        this.setClickable(true);
        this.mDetector.setOnDoubleTapListener(gestureListener);
        AppHelper.setViewControl(this);
        this.state = ToolMode.NONE;
        double densityScale = AppConfig.getDensity();
        this.selectTolerance = 30 * densityScale;
    }
}
