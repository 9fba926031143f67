/*
 * Draws a fixed-support symbol at its joint and serializes it as a comma-separated record that
 * carries the prescribed displacements dx, dy and rotation.
 */
package app.beam.load;

import android.graphics.Canvas;

import np.com.avinab.fea.ui.ViewTransform;
import app.colors.AppConfig;
import app.geometry.Vector2;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

/**
 * Class representing Fixed Support.
 */

public final class FixedSupport extends Support {
    @Override
    public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        // Every offset below is in density-scaled pixels, so the symbol keeps the same physical
        // size on every screen.
        float scale = AppConfig.getDensity();

        Vector2 supportPos = viewControl.toScreen(getJoint().getPosition());
        canvas.drawLine(supportPos.getXFloat(), supportPos.getYFloat(), supportPos.getXFloat(), 10 * scale + supportPos.getYFloat(), Support.labelPaint);
        canvas.drawLine(supportPos.getXFloat() - 20*scale, supportPos.getYFloat() + 10*scale, supportPos.getXFloat() + 20 * scale, supportPos.getYFloat() + 10 * scale, Support.labelPaint);
        canvas.drawLine(supportPos.getXFloat() - 20*scale, supportPos.getYFloat() + 10*scale, supportPos.getXFloat() - 15 * scale, supportPos.getYFloat() + 18 * scale, Support.labelPaint);
        canvas.drawLine(supportPos.getXFloat(), supportPos.getYFloat() + 10*scale, supportPos.getXFloat() + 5*scale, supportPos.getYFloat() + 18 * scale, Support.labelPaint);
        canvas.drawLine(supportPos.getXFloat()+20*scale, supportPos.getYFloat() + 10*scale, supportPos.getXFloat() + 25 * scale, supportPos.getYFloat() + 18 * scale, Support.labelPaint);

        draw2(canvas, viewControl);

        drawForces(canvas, viewControl);
    }

    @NotNull
    @Override
    public String getTypeName() {
        // Field order is type, kind, node id, dx, dy, rotation, then a constant 0.0, so a reader
        // must parse seven fields.
        return "SUPPORT,FIXED," + getNodeId() + ","
                + getDx() + "," + getDy() + "," + getRotation()+ ",0.0";
    }

    @NotNull
    @Override
    public String getSummary() {
        return "FIXED";
    }

    /**
     * Each set bit in mask replaces one argument with 0.0: bit 2 clears dx, bit 4 clears dy and
     * bit 8 clears rotation, so mask 6 keeps only rotation.
     */
    public FixedSupport(int nodeId, double dx, double dy, double rotation, int mask, DefaultConstructorMarker marker) {
        this(nodeId,((mask & 2) != 0) ? 0.0 : dx, (mask & 4) != 0 ? 0.0 : dy,
                ((mask & 8) != 0) ? 0.0 : rotation);
    }

    public FixedSupport(int nodeId) {
        this(nodeId, 0.0, 0.0, 0.0);
    }

    public FixedSupport(int nodeId, double dx, double dy, double rotation) {
        super(nodeId);
        setDx(dx);
        setDy(dy);
        setRotation(rotation);
    }
}
