/*
 * Draws a point load as an arrow that ends at its node, with two text labels for the magnitude and
 * the angle. It also builds an info-panel summary, gives a hit-test distance to the arrow shaft,
 * and converts to and from a comma-separated record. The node is looked up by id through AppHelper
 * settings each time it is needed, and getNode rebinds the load if that id is gone. Every instance
 * shares the two static paints; draw changes their text alignment and alpha, then resets alpha
 * before returning.
 */
package app.beam.load;

import kotlin.collections.CollectionsKt;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.colors.AppConfig;
import app.colors.AppHelper;
import app.colors.DrawUtilsKt;
import app.geometry.Matrix2x2;
import app.geometry.Vector2;
import truss.solver.DiagramType;
import np.com.avinab.fea.ui.Layer;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewTransform;

public final class LoadArrow implements Layer {
    /**
     * Shared by every LoadArrow, so per-draw changes to these paints must be undone, as draw does
     * for alpha.
     */
    private static final Paint normalPaint;
    private static final Paint selectedPaint;
    @NotNull
    public static final Companion Companion = new Companion();
    private final float scale = AppConfig.getDensity();
    private static final float defaultScale = AppConfig.getDensity();
    /**
     * Holds this load's own scene id, returned by getSceneId; nodeIndex below holds the id of the
     * node the load acts on.
     */
    private final int nodeId;
    private int nodeIndex;
    private double load;
    /**
     * In degrees: getLoadVector passes it through Math.toRadians, and draw folds values above 180.
     */
    private double angle;
    /**
     * Up to three decimals with trailing zeros dropped, e.g. 30.12345 gives "30.123" and 45.0
     * gives "45".
     */
    private final DecimalFormat formatter = new DecimalFormat("0.###");
    @NotNull
    private Vector2 arrowStart;
    @NotNull
    private Vector2 arrowUpper;
    @NotNull
    private Vector2 arrowLower;
    @NotNull
    private Vector2 arrowEnd;
    private boolean selected;

    /**
     * Lays the points out in a local frame along the negative x axis, from -100 to -15 density
     * units, rotates them to the load direction and moves them onto the node's screen position.
     * The y component is negated the same way as in draw, so hit testing follows the drawn arrow.
     */
    private final void updateArrowPoints(ViewTransform viewControl) {
        Vector2 screenPos = viewControl.toScreen(this.getNode().getPosition());
        this.arrowStart = new Vector2((double) (-100) * (double) this.scale, 0.0D);
        this.arrowUpper = new Vector2((float) -25 * this.scale, 10.0F * this.scale);
        this.arrowLower = new Vector2((float) -25 * this.scale, -10.0F * this.scale);
        this.arrowEnd = new Vector2((double) (-15) * (double) this.scale, 0.0D);
        double loadX = this.getLoadVector().getX();
        double loadY = -this.getLoadVector().getY();
        Matrix2x2 rotate = Matrix2x2.fromDirection(new Vector2(loadX, loadY).normalize());
        this.arrowStart = this.arrowStart.transform(rotate).add(screenPos);
        this.arrowUpper = this.arrowUpper.transform(rotate).add(screenPos);
        this.arrowLower = this.arrowLower.transform(rotate).add(screenPos);
        this.arrowEnd = this.arrowEnd.transform(rotate).add(screenPos);
    }

    @Override
    public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        // A NullPointerException while finding the node or its screen position skips drawing for
        // this frame.
        Vector2 nodeScreenPos;
        try {
            nodeScreenPos = viewControl.toScreen(this.getNode().getPosition());
        } catch (NullPointerException e) {
            return;
        }

        double loadX = this.getLoadVector().getX();
        double loadY = -this.getLoadVector().getY();
        Matrix2x2 rotate = Matrix2x2.fromDirection(new Vector2(loadX, loadY).normalize());
        Vector2 xAxis = new Vector2(1.0D, 0.0D).transform(rotate);
        // Tail of the arrow, 120 density units back from the node along the rotated x axis; at
        // density 2 that is 240 px.
        Vector2 end = nodeScreenPos.subtract(xAxis.scale(this.scale * 120.0D));
        // zero offset, built through the constructor's default arguments
        Vector2 label1Offset = new Vector2(0.0D, 0.0D, 3, null);
        // Sideways offset for both labels, taken from the tail-to-node vector so the text sits
        // beside the shaft.
        Vector2 perpendicular = end.subtract(nodeScreenPos).perpendicular();
        Vector2 label2Offset = perpendicular.scale(this.scale * 10.0D);
        double displayAngle = this.angle;
        // Folds the angle once into the signed range used for alignment, e.g. 270 becomes -90 and
        // 200 becomes -160.
        if (displayAngle > (double) 180) {
            displayAngle -= (double) 360;
        }

        Paint p = this.isSelected() ? selectedPaint : normalPaint;
        // Near-horizontal angles use left or right alignment, e.g. -160 has magnitude above 135
        // and gets RIGHT; angles from 45 to 135 in magnitude, such as 90, are centred.
        if (Math.abs(displayAngle) < 45.0D) {
            p.setTextAlign(Paint.Align.LEFT);
        } else if (Math.abs(displayAngle) > 135.0D) {
            p.setTextAlign(Paint.Align.RIGHT);
        } else {
            p.setTextAlign(Paint.Align.CENTER);
        }

        // Centred text is only chosen when the angle is at least 45 from zero, so one branch
        // always applies: positive angles lift the label by one text size, negative ones drop it
        // by textSize/1.7, e.g. 40 px text gives -40 or about 23.5.
        if (p.getTextAlign() == Paint.Align.CENTER) {
            if (displayAngle > (double) 0) {
                double textSize = (double) p.getTextSize();
                label1Offset = new Vector2(0.0D, -textSize);
            }

            if (displayAngle < (double) 0) {
                double textSize = (double) p.getTextSize();
                label1Offset = new Vector2(0.0D, textSize / 1.7D);
            }
        }

        // The load fades to alpha 80 only when the model is solved, a diagram is showing, the load
        // is unselected and the model is not a truss; otherwise it is fully opaque.
        boolean diagramVisible = AppHelper.getSettings().isSolved() && AppHelper.getSettings().getActiveDiagram() != DiagramType.NONE && !this.isSelected();
        if (diagramVisible && !this.isSelected() && !AppHelper.getSettings().isTruss()) {
            p.setAlpha(80);
        } else {
            p.setAlpha(255);
        }

        double headLength = (double) this.scale * 40.0D;
        double headWidth = (double) this.scale * 30.0D;
        DrawUtilsKt.drawArrow(canvas, end, nodeScreenPos, headLength, headWidth, p);
        UnitSettings units = UnitSettings.INSTANCE;
        // Magnitude label in display units, placed at the tail plus both offsets; the angle label
        // below goes one text size lower.
        float textX = end.getXFloat() + label2Offset.getXFloat() + label1Offset.getXFloat();
        float textY = end.getYFloat() + label2Offset.getYFloat() + label1Offset.getYFloat();
        canvas.drawText(units.getForceFormat().format(units.forceScale(this.load)) + " " + units.getForceUnit(), textX, textY, p);
        textX = end.getXFloat() + label2Offset.getXFloat() + label1Offset.getXFloat();
        textY = end.getYFloat() + label2Offset.getYFloat() + label1Offset.getYFloat();
        textY += p.getTextSize();
        canvas.drawText(this.formatter.format(this.angle) + "°", textX, textY, p);
        // Restores full alpha because the paint is shared with every other load.
        p.setAlpha(255);
    }

    @Override
    @NotNull
    public String getLabel() {
        int nodeIndex = this.nodeIndex;
        UnitSettings units = UnitSettings.INSTANCE;
        Object[] loadArgs = new Object[1];
        loadArgs[0] = units.forceScale(this.load);
        // %.4G keeps four significant digits, e.g. 1234.5 gives "1235" and 12345.6 gives
        // "1.235E+04".
        String loadText = String.format("%.4G", Arrays.copyOf(loadArgs, 1));
        return "Node Load\n Node: " + nodeIndex + "\n Load: " + loadText + units.getForceUnit() + "\n Angle: " + this.formatter.format(this.angle) + "°";
    }

    @Nullable
    public Bounds getHandle(@Nullable ViewTransform viewControl) {
        return null;
    }

    /**
     * Refreshes the arrow points, then measures the distance from pt to the segment from start to
     * end. t and u are cosines of the angles at each end: a negative t means pt lies past the end,
     * a negative u means it lies before the start, and otherwise the cross product gives the
     * perpendicular distance. Example: start (0,0), end (10,0), pt (5,3) gives 3; pt (12,1) gives
     * sqrt(5).
     */
    public double distanceTo(@NotNull Vector2 pt, @NotNull ViewTransform vc) {
        this.updateArrowPoints(vc);
        Vector2 a = this.arrowStart;
        Vector2 b = this.arrowEnd;
        Vector2 ab = b.subtract(a);
        Vector2 ap = pt.subtract(a);
        Vector2 ba = a.subtract(b);
        Vector2 bp = pt.subtract(b);
        double t = ba.dot(bp) / (ba.length() * bp.length());
        if (t < (double) 0) {
            return bp.length();
        } else {
            double u = ab.dot(ap) / (ab.length() * ap.length());
            if (u < (double) 0) {
                return ap.length();
            } else {
                double perpDist = Math.abs(ab.cross(ap)) / ab.length();
                return perpDist;
            }
        }
    }

    public final double getAngle() {
        return this.angle;
    }

    @NotNull
    public final Vector2 getLoadVector() {
        // Both components are negated, e.g. load 10 at angle 90 gives about (0, -10).
        double loadX = -this.load * Math.cos(Math.toRadians(this.angle));
        double loadY = -this.load * Math.sin(Math.toRadians(this.angle));
        return new Vector2(loadX, loadY);
    }

    public final int getSceneId() {
        return this.nodeId;
    }

    public final double getLoad() {
        return this.load;
    }

    @NotNull
    public final NodeView getNode() {
        // If no node has the stored id, the node returned by first() for the current node list is
        // used instead. nodeIndex is updated to that node's id, so later calls and serialize()
        // follow the replacement.
        NodeView fetchedNode = AppHelper.getSettings().findNode(this.nodeIndex);
        if (fetchedNode == null) {
            // Kotlin's first() throws NoSuchElementException when the node list is empty.
            fetchedNode = CollectionsKt.first(AppHelper.getSettings().getNodes());
            this.nodeIndex = fetchedNode.getNodeId();
        }

        return fetchedNode;
    }

    public final int getNodeIndex() {
        return this.nodeIndex;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @NotNull
    public String serialize() {
        // Field order matches the indices read by Companion.parse, e.g. "NODE_LOAD,3,7,10.0,45.0".
        return "NODE_LOAD," + this.nodeId + "," + this.nodeIndex + "," + this.load + "," + this.angle;
    }

    public final void setAngle(double angle) {
        this.angle = angle;
    }

    public final void setLoad(double load) {
        this.load = load;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes a new load id from settings on each call. The arrow points are placeholders until
     * updateArrowPoints runs.
     */
    public LoadArrow(@NotNull NodeView node, double load, double angle) {
        this.arrowStart = new Vector2(-80.0D, 0.0D);
        this.arrowUpper = new Vector2(-10.0D, 5.0D);
        this.arrowLower = new Vector2(-10.0D, -5.0D);
        this.arrowEnd = new Vector2(-10.0D, 0.0D);
        this.nodeId = AppHelper.getSettings().getNextNodeLoadId();
        this.nodeIndex = node.getNodeId();
        this.load = load;
        this.angle = angle;
    }

    /**
     * Used by parse to restore a saved id without taking a new one from settings.
     */
    public LoadArrow(int sceneId, int nodeIndex, double load, double angle) {
        this.arrowStart = new Vector2(-80.0D, 0.0D);
        this.arrowUpper = new Vector2(-10.0D, 5.0D);
        this.arrowLower = new Vector2(-10.0D, -5.0D);
        this.arrowEnd = new Vector2(-10.0D, 0.0D);
        this.nodeId = sceneId;
        this.nodeIndex = nodeIndex;
        this.load = load;
        this.angle = angle;
    }

    static {
        // Text and stroke sizes scale with screen density; the colours are packed ARGB ints.
        float fontSize = 20.0F;
        normalPaint = new Paint();
        normalPaint.setTextSize(fontSize * defaultScale);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setStrokeWidth(4.0F * defaultScale);
        normalPaint.setAntiAlias(true);
        normalPaint.setFakeBoldText(true);
        normalPaint.setColor(-256);
        normalPaint.setStrokeCap(Paint.Cap.ROUND);
        selectedPaint = new Paint();
        selectedPaint.setTextSize(fontSize * defaultScale);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setFakeBoldText(true);
        selectedPaint.setStrokeWidth(6.0F * defaultScale);
        selectedPaint.setColor(-16711936);
        selectedPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public static final Paint getNormalPaint() {
        return normalPaint;
    }

    public static final Paint getSelectedPaint() {
        return selectedPaint;
    }

    /**
     * Static-style access to the shared paints and to parsing.
     */
    public static final class Companion {
        @NotNull
        public final Paint getNormalPaint() {
            return LoadArrow.getNormalPaint();
        }

        @NotNull
        public final Paint getSelectedPaint() {
            return LoadArrow.getSelectedPaint();
        }

        @NotNull
        public static LoadArrow parse(@NotNull String data) {
            // Field 0 (the tag) is skipped and fields 1 to 4 become scene id, node id, load and
            // angle. Fewer than five fields throws IndexOutOfBoundsException, and non-numeric
            // fields throw NumberFormatException.
            List<String> chunks = StringsKt.split(data, new String[]{","}, false, 0);
            return new LoadArrow(Integer.parseInt(chunks.get(1)), Integer.parseInt(chunks.get(2)), Double.parseDouble(chunks.get(3)), Double.parseDouble(chunks.get(4)));
        }

        private Companion() {
        }
    }
}
