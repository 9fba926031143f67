/*
 * A pinned support drawn as a filled triangle below its node. The base class's draw2 and
 * drawForces then paint over the triangle. The support stores dx and dy, and every constructor
 * sets its rotation to 0. getTypeName builds a comma-separated record of node id, dx, dy and two
 * fixed zero fields.
 */
package app.beam.load;

import android.graphics.Canvas;
import android.graphics.Path;

import app.colors.AppConfig;
import app.geometry.Vector2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import np.com.avinab.fea.ui.ViewTransform;
import org.jetbrains.annotations.NotNull;

public final class SupportHingeElement extends Support {
    @Override
    @NotNull
    public String getSummary() {
        return "HINGE";
    }

    @Override
    public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(viewControl, "viewControl");
        float support = 15 * AppConfig.getDensity();
        Vector2 node = viewControl.toScreen(getJoint().getPosition());
        // The triangle's apex is at the node, and its base corners are 15 density units to each
        // side and 30 units lower on screen.
        Vector2 opt1 = node.add(new Vector2(support, 2*support));
        Vector2 opt2 = node.add(new Vector2(-support, 2*support));

        Path p = new Path();
        p.moveTo(node.getXFloat(), node.getYFloat());
        p.lineTo(opt1.getXFloat(), opt1.getYFloat());
        p.lineTo(opt2.getXFloat(), opt2.getYFloat());
        p.close();
        canvas.drawPath(p, Support.labelPaint);
        // These are drawn after the triangle, so they paint on top of it.
        draw2(canvas, viewControl);

        drawForces(canvas, viewControl);
    }

    @Override
    @NotNull
    public String getTypeName() {
        // The last two fields are always 0.0 here, unlike dx and dy, which come from the stored
        // values.
        return "SUPPORT,HINGE," + getNodeId() + "," + getDx() + "," + getDy() + "," + 0.0 + "," + 0.0;
    }

    public SupportHingeElement(int nodeId) {
        this(nodeId, 0.0, 0.0);
    }

    public SupportHingeElement(int nodeId, double dx, double dy) {
        super(nodeId);
        setDx(dx);
        setDy(dy);
        setRotation(0.0);
    }

    // Default-argument constructor: mask bits 2 and 4 reset dx and dy to 0.0
    public SupportHingeElement(int nodeId, double dx, double dy, int mask, DefaultConstructorMarker marker) {
        // For example, mask 6 gives (nodeId, 0.0, 0.0) whatever dx and dy are passed.
        this(nodeId, (mask & 2) != 0 ? 0.0 : dx, (mask & 4) != 0 ? 0.0 : dy);
    }
}
