/*
 * Represents a model node: it draws the node as a filled dot labelled with its id and builds an
 * info-panel summary of position, support and, once solved, displacements. Displacement and
 * rotation are stored by setters and read for the summary. collectReferences and hasConnections
 * scan the frame, truss and load lists in AppHelper settings, matching members by start or end
 * node id and loads by the node id they act on. The two static paints are shared by every node;
 * draw copies one before changing its style, although the selection ring sets the shared selected
 * paint to stroke.
 */
package app.beam.load;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.colors.AppConfig;
import app.colors.AppHelper;
import app.geometry.Vector2;
import np.com.avinab.fea.ui.Layer;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewTransform;

public final class NodeView implements Layer {
    private static final Paint normalPaint;
    private static final Paint selectedPaint;
    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Screen density, used to scale every pixel size in this class.
     */
    private static final float scale = AppConfig.getDensity();
    /**
     * Starts at -1 from the constructor and changes only through setSupportIndex.
     */
    private int supportIndex;
    @NotNull
    private Vector2 position;
    /**
     * Written from outside through setters; getLabel shows them only while settings report the
     * model as solved.
     */
    private double displacementX;
    private double displacementY;
    private double rotation;
    private final int nodeId;
    private boolean selected;

    public static final float getScale() {
        return scale;
    }

    @Override
    public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        Vector2 scrPos = viewControl.toScreen(this.position);
        double scrX = scrPos.getX();
        double scrY = scrPos.getY();
        // The ring, radius 20 density units, only appears for a selected node while labels are
        // visible. It leaves the shared selectedPaint in STROKE style, which the copy below resets
        // to FILL for the dot.
        if (AppHelper.getSettings().isLabelsVisible() && this.isSelected()) {
            Paint highlightPaint = selectedPaint;
            highlightPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle((float) scrX, (float) scrY, 20.0F * scale, highlightPaint);
        }

        // A copy, so setting FILL here leaves the shared static paints unchanged.
        Paint labelPaint = new Paint(this.isSelected() ? selectedPaint : normalPaint);
        labelPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float) scrX, (float) scrY, 7.0F * scale, labelPaint);
        // The id text sits 10 density units right of and 7 above the centre, e.g. 20 px and 14 px
        // at density 2.
        canvas.drawText(String.valueOf(this.nodeId), (float) scrX + 10.0F * scale, (float) scrY - 7.0F * scale, labelPaint);
    }

    @NotNull
    public Bounds getHandle(@Nullable ViewTransform viewControl) {
        // Selection handle anchored at the node's world position.
        return new Bounds(this.position);
    }

    @Override
    @NotNull
    public String getLabel() {
        // Each coordinate is scaled to display units and printed with four significant digits,
        // e.g. 2.5 gives "2.500".
        String label = "Node ID: " + this.nodeId + "\n";
        UnitSettings units = UnitSettings.INSTANCE;
        Object[] xArgs = new Object[1];
        xArgs[0] = units.lengthScale(this.position.getX());
        String xText = String.format("%.4G", Arrays.copyOf(xArgs, 1));
        label = label + " X: " + xText + units.getLengthUnit() + "\n";
        String yText = String.format("%.4G", Arrays.copyOf(new Object[]{units.lengthScale(this.position.getY())}, 1));
        label = label + " Y: " + yText + units.getLengthUnit() + "\n";
        Support support = AppHelper.getSettings().findSupport(this.nodeId);
        if (support != null) {
            label = label + " Support: " + support.getSummary();
            // Roller supports also show their angle in degrees.
            if (support instanceof RollerSupport) {
                label = label + " @ " + ((RollerSupport) support).getPosition() + "\u00b0";
            }
        } else {
            label = label + " Support: NONE";
        }

        // Displacement lines are added only after solving; rotation is left out for truss models
        // and is shown in radians without unit scaling.
        if (AppHelper.getSettings().isSolved()) {
            label = label + "\n\nDisplacement\n";
            label = label + " dX: " + units.getDeflectionFormat().format(units.displacementScale(this.displacementX)) + " " + units.getDisplacementUnit() + "\n";
            label = label + " dY: " + units.getDeflectionFormat().format(units.displacementScale(this.displacementY)) + " " + units.getDisplacementUnit() + "\n";
            if (!AppHelper.getSettings().isTruss()) {
                label = label + " Rot: " + units.getDeflectionFormat().format(this.rotation) + " rad";
            }
        }

        return label;
    }

    @NotNull
    public final ArrayList<String> collectReferences() {
        ArrayList<String> refs = new ArrayList<>();
        Iterable<FrameMember> frameElements = AppHelper.getSettings().getFrameElements();
        Collection<FrameMember> connectedFrames = new ArrayList<>();
        Iterator<FrameMember> frameIterator = frameElements.iterator();

        while (frameIterator.hasNext()) {
            FrameMember member = frameIterator.next();
            if (member.getStartNodeId() == this.nodeId || member.getEndNodeId() == this.nodeId) {
                connectedFrames.add(member);
            }
        }

        frameIterator = connectedFrames.iterator();

        while (frameIterator.hasNext()) {
            FrameMember element = frameIterator.next();
            refs.addAll(element.getConnectedNames());
        }

        // The frame list is scanned again so that all records follow all connected names.
        frameElements = AppHelper.getSettings().getFrameElements();
        connectedFrames = new ArrayList<>();
        frameIterator = frameElements.iterator();

        while (frameIterator.hasNext()) {
            FrameMember member = frameIterator.next();
            if (member.getStartNodeId() == this.nodeId || member.getEndNodeId() == this.nodeId) {
                connectedFrames.add(member);
            }
        }

        frameIterator = connectedFrames.iterator();

        while (frameIterator.hasNext()) {
            FrameMember member = frameIterator.next();
            refs.add(member.toFileRecord());
        }

        Iterable<TrussMember> trussElements = AppHelper.getSettings().getTrussElements();
        Collection<TrussMember> connectedTrusses = new ArrayList<>();
        Iterator<TrussMember> trussIterator = trussElements.iterator();

        while (trussIterator.hasNext()) {
            TrussMember member = trussIterator.next();
            if (member.getStartNodeId() == this.nodeId || member.getEndNodeId() == this.nodeId) {
                connectedTrusses.add(member);
            }
        }

        trussIterator = connectedTrusses.iterator();

        while (trussIterator.hasNext()) {
            TrussMember member = trussIterator.next();
            refs.add(member.toDataString());
        }

        Iterable<LoadArrow> nodeLoads = AppHelper.getSettings().getNodeLoads();
        Collection<LoadArrow> attachedLoads = new ArrayList<>();
        Iterator<LoadArrow> loadIterator = nodeLoads.iterator();

        while (loadIterator.hasNext()) {
            LoadArrow load = loadIterator.next();
            // Loads are matched by the id of the node they act on, not by their own scene id.
            if (load.getNodeIndex() == this.nodeId) {
                attachedLoads.add(load);
            }
        }

        loadIterator = attachedLoads.iterator();

        while (loadIterator.hasNext()) {
            LoadArrow load = loadIterator.next();
            refs.add(load.serialize());
        }

        Support foundSupport = AppHelper.getSettings().findSupport(this.nodeId);
        if (foundSupport != null) {
            refs.add(foundSupport.getTypeName());
        }

        return refs;
    }

    @NotNull
    public final Vector2 getDisplacement() {
        return new Vector2(this.displacementX, this.displacementY);
    }

    public final double getDisplacementX() {
        return this.displacementX;
    }

    public final double getDisplacementY() {
        return this.displacementY;
    }

    /**
     * Returns true as soon as any frame member touches this node, otherwise checks truss members;
     * false only when neither list has one. The labelled blocks end each scan on the first match,
     * and an empty collection skips its loop.
     */
    public final boolean hasConnections() {
        boolean noneConnected;
        frameCheck: {
            Iterable<FrameMember> frameElements = AppHelper.getSettings().getFrameElements();
            if (frameElements instanceof Collection && ((Collection<FrameMember>) frameElements).isEmpty()) {
                noneConnected = true;
            } else {
                Iterator<FrameMember> frameIterator = frameElements.iterator();

                while (frameIterator.hasNext()) {
                    FrameMember member = frameIterator.next();
                    if (member.getStartNodeId() == this.nodeId || member.getEndNodeId() == this.nodeId) {
                        noneConnected = false;
                        break frameCheck;
                    }
                }

                noneConnected = true;
            }
        }

        if (noneConnected) {
            trussCheck: {
                Iterable<TrussMember> trussElements = AppHelper.getSettings().getTrussElements();
                if (trussElements instanceof Collection && ((Collection<TrussMember>) trussElements).isEmpty()) {
                    noneConnected = true;
                } else {
                    Iterator<TrussMember> trussIterator = trussElements.iterator();

                    while (trussIterator.hasNext()) {
                        TrussMember member = trussIterator.next();
                        if (member.getStartNodeId() == this.nodeId || member.getEndNodeId() == this.nodeId) {
                            noneConnected = false;
                            break trussCheck;
                        }
                    }

                    noneConnected = true;
                }
            }

            if (noneConnected) {
                return false;
            }
        }

        return true;
    }

    public final int getNodeId() {
        return this.nodeId;
    }

    public final int getSupportIndex() {
        return this.supportIndex;
    }

    @NotNull
    public final Vector2 getPosition() {
        return this.position;
    }

    public final double getRotation() {
        return this.rotation;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public final void setDisplacementX(double displacementX) {
        this.displacementX = displacementX;
    }

    public final void setDisplacementY(double displacementY) {
        this.displacementY = displacementY;
    }

    public final void setSupportIndex(int supportIndex) {
        this.supportIndex = supportIndex;
    }

    public final void setPosition(@NotNull Vector2 position) {
        this.position = position;
    }

    public final void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * supportIndex starts at -1.
     */
    public NodeView(int nodeId, @NotNull Vector2 position) {
        this.supportIndex = -1;
        this.nodeId = nodeId;
        this.position = position;
    }

    public NodeView(int nodeId, double x, double y) {
        // Wraps the coordinates in a Vector2 and delegates to the main constructor.
        this(nodeId, new Vector2(x, y));
    }

    static {
        // Bold default typeface (style 1) at 25 density units; both paints share the text and
        // stroke sizes and differ in colour.
        float fontSize = 25.0F;
        normalPaint = new Paint();
        normalPaint.setTextSize(fontSize * scale);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeWidth(4.0F * scale);
        normalPaint.setColor(Color.rgb(243, 217, 86));
        selectedPaint = new Paint();
        selectedPaint.setTextSize(fontSize * scale);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setStrokeWidth(4.0F * scale);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(-16711936);
        selectedPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
    }

    /**
     * Static-style access to the shared density scale.
     */
    public static final class Companion {
        public final float getScale() {
            return NodeView.getScale();
        }

        private Companion() {
        }
    }
}
