/*
 * Base class for frame members, each defined by a start node id, an end node id and a section id.
 * Length, unit direction, perpendicular and label direction are recomputed from the node positions
 * in the shared settings on every call, so moving a node changes them without updating the member.
 * The section id is resolved to a Material, with a default when nothing matches. Subclasses supply
 * getTypeName, which load classes compare to decide which member a load belongs to.
 */
package app.beam.load;

import app.colors.AppHelper;
import app.model.material.Material;
import app.geometry.Vector2;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import np.com.avinab.fea.ui.Layer;
import np.com.avinab.fea.ui.ViewTransform;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SectionElement implements Layer {
    private final int elementId;
    private final int startNodeId;
    private final int endNodeId;
    @NotNull
    private String sectionId;
    private boolean selected;

    @NotNull
    public abstract String getTypeName();

    @Nullable
    public Bounds createHandle(@Nullable ViewTransform viewControl) {
        // The bounds start at the start node's position and are widened to include the end node.
        Bounds b = new Bounds(getStartNode().getPosition());
        b.include(getEndNode().getPosition());
        return b;
    }

    // Screen distance from the point to the member's segment
    public double distanceTo(@NotNull Vector2 pt, @NotNull ViewTransform vc) {
        Intrinsics.checkNotNullParameter(pt, "pt");
        Intrinsics.checkNotNullParameter(vc, "vc");
        Vector2 start = vc.toScreen(getStartNode().getPosition());
        Vector2 end = vc.toScreen(getEndNode().getPosition());
        Vector2 screen_pt = new Vector2(pt.getX(), pt.getY());
        Vector2 se = end.subtract(start);
        Vector2 st = screen_pt.subtract(start);

        Vector2 es = start.subtract(end);
        Vector2 et = screen_pt.subtract(end);

        // f1 is the cosine of the angle at the end node between the segment and the point. A
        // negative value means the point lies past the end, so the nearest point is the end node.
        // If the point is on the end node, f1 is NaN, the test fails, and the perpendicular step
        // below returns 0.
        double f1 = es.dot(et) / (es.length() * et.length());
        if (f1 < 0)
            return et.length();

        // The same test is made from the start node, for a point lying before the start.
        double f2 = se.dot(st) / (se.length() * st.length());
        if (f2 < 0)
            return st.length();

        // Otherwise the point lies alongside the segment, and the distance is |cross product|
        // divided by the segment length. For example, start (0,0), end (10,0) and point (5,3) give
        // 30/10 = 3.
        double s = -es.cross(st) / es.length();

        return Math.abs(s);

    }

    @NotNull
    public final Material findSection() {
        Object next;
        Iterator<Material> iterator = AppHelper.getSettings().getAnnotations().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                next = null;
                break;
            } else {
                next = iterator.next();
                if (Intrinsics.areEqual(((Material) next).getUuid(), this.sectionId)) {
                    break;
                }
            }
        }
        Material material = (Material) next;
        // If no annotation has this uuid, the shared default material is returned instead of null.
        return material == null ? Material.Companion.getDefault() : material;
    }

    public final int getElementId() {
        return this.elementId;
    }

    public final double getLength() {
        // The straight distance between the current node positions; it is zero when the two nodes
        // coincide.
        return getEndNode().getPosition().subtract(getStartNode().getPosition()).length();
    }

    @NotNull
    public final Vector2 getOffset() {
        return getEndNode().getPosition().subtract(getStartNode().getPosition()).normalize();
    }

    @NotNull
    public final Vector2 getPerpendicular() {
        Vector2 offset = getOffset();
        // The unit direction turned a quarter turn by swapping its components and negating the new
        // x.
        return new Vector2(-offset.getY(), offset.getX());
    }

    @NotNull
    public final NodeView getStartNode() {
        NodeView node = AppHelper.getSettings().findNode(this.startNodeId);
        // This throws NullPointerException if the start node id is no longer in the settings; the
        // same applies to getEndNode.
        Intrinsics.checkNotNull(node);
        return node;
    }

    public final int getStartNodeId() {
        return this.startNodeId;
    }

    @NotNull
    public final NodeView getEndNode() {
        NodeView node = AppHelper.getSettings().findNode(this.endNodeId);
        Intrinsics.checkNotNull(node);
        return node;
    }

    public final int getEndNodeId() {
        return this.endNodeId;
    }

    @NotNull
    public final String getSectionId() {
        return this.sectionId;
    }

    /** Nothing puts members in groups, so every member shares the null group (SectionMoveAction). */
    @Nullable
    public final String getGroupId() {
        return null;
    }

    public boolean isSelected() {
        return this.selected;
    }


    @NotNull
    public final Vector2 getLabelDirection() {
        // Directions strictly between 90° and 270° are reversed, so the result never points into
        // that range. For example, a member at 180° gives a direction at 0°. Exactly 90° and 270°
        // are kept.
        if (getOffset().angleDegrees() > 90 && getOffset().angleDegrees() < 270) {
            return getOffset().negate();
        }
        return getOffset();
    }

    public final void setSectionId(@NotNull String s) {
        Intrinsics.checkNotNullParameter(s, "<set-?>");
        this.sectionId = s;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public SectionElement(int elementId, int startNodeId, int endNodeId, @NotNull String sectionID) {
        Intrinsics.checkNotNullParameter(sectionID, "sectionID");
        this.elementId = elementId;
        this.startNodeId = startNodeId;
        this.endNodeId = endNodeId;
        this.sectionId = sectionID;
    }
}
