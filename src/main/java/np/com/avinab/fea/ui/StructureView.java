/*
 * Draws a single frame member on a dark background: its line and end nodes, its loads, and the end
 * forces and moments read from the member's diagrams. setMember fits zoom and origin to the
 * member's bounds, and toScreen and toWorld use those two values to convert between model units
 * and pixels, with model y pointing up. onDraw refits the view on every pass, then draws the
 * member line, the loads and finally the end results, so results sit on top. Arrow and moment
 * symbols share reactionPaint, and each drawing call sets its colour before use.
 */
package np.com.avinab.fea.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.colors.AppConfig;
import truss.solver.DiagramColors;
import truss.solver.DiagramType;
import app.beam.load.Bounds;
import app.beam.load.DistributedLoad;
import app.beam.load.FrameMember;
import app.beam.load.MomentElement;
import app.beam.load.PointLoad;
import app.beam.load.SectionElement;
import app.geometry.Matrix2x2;
import app.geometry.Vector2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StructureView extends View implements ViewTransform {
   @Nullable
    private FrameMember member;
    /**
     * Pixels per model unit. It is set by setMember and used by both coordinate conversions.
     */
    private double zoom;
    /**
     * Model point that toScreen maps to the left edge and bottom pixel row of the view.
     */
    @NotNull
    private Vector2 origin;

   @NotNull
    private Paint memberPaint;

    @NotNull
    private Paint reactionPaint;
    /**
     * memberPaint draws the member as a white 4 px stroke. reactionPaint is anti-aliased, and the
     * arrow and moment routines change its colour and style each time they draw.
     */
    public StructureView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        origin = new Vector2(0.0, 0.0);

        memberPaint = new Paint();
        memberPaint.setColor(Color.WHITE);
        memberPaint.setTextAlign(Paint.Align.CENTER);
        memberPaint.setStyle(Paint.Style.STROKE);
        memberPaint.setStrokeWidth(4.0f);

        reactionPaint = new Paint();
        reactionPaint.setColor(Color.WHITE);
        reactionPaint.setAntiAlias(true);
    }

    /**
     * Casts the member to SectionElement to reach its nodes. The nodes draw themselves after the
     * line, passing this view as the transform, so they appear over the line's ends.
     */
    private final void drawMemberLine(Canvas canvas) {
        if (member == null) return;

        SectionElement se = (SectionElement)member;
        Vector2 start = toScreen(se.getStartNode().getPosition());
        se = (SectionElement)member;
        Vector2 end = toScreen(se.getEndNode().getPosition());
        canvas.drawLine(start.getXFloat(), start.getYFloat(), end.getXFloat(), end.getYFloat(), memberPaint);

        se = (SectionElement)member;
        se.getStartNode().draw(canvas, this);

        se = (SectionElement)member;
        se.getEndNode().draw(canvas, this);
    }

    /**
     * Samples each diagram at 0.0 and 1.0 for the two member ends and skips any value within 1e-4
     * of zero. Both moments are negated when read. The end moment is negated again when passed on,
     * so the end symbol receives the diagram value as returned. Member is dereferenced without a
     * check here, and onDraw only calls this after its own null test.
     */
    private final void drawResults(Canvas canvas) {
        FrameMember m = member;
        double axialStart = m.getForceAt(DiagramType.AXIAL, 0.0);
        m = member;
        double shearStart = m.getForceAt(DiagramType.SHEAR, 0.0);
        m = member;
        double momentStart = -m.getForceAt(DiagramType.MOMENT, 0.0);
        m = member;
        double axialEnd = m.getForceAt(DiagramType.AXIAL, 1.0);
        m = member;
        double shearEnd = m.getForceAt(DiagramType.SHEAR, 1.0);
        m = member;
        double momentEnd = -m.getForceAt(DiagramType.MOMENT, 1.0);
        Vector2 start;
        SectionElement se;
        if (Math.abs(axialStart) > 1.0E-4) {
            se = (SectionElement)member;
            start = toScreen(se.getStartNode().getPosition());
            se = (SectionElement)member;
            this.drawArrowLabel(canvas, axialStart, start, se.getOffset(), DiagramColors.Companion.getBlueColor());
        }

        if (Math.abs(axialEnd) > 1.0E-4) {
            se = (SectionElement)member;
            start = toScreen(se.getEndNode().getPosition());
            se = (SectionElement)member;
            // getOffset returns a new vector, so drawArrowLabel's in-place flip of its y does not
            // reach the member.
            this.drawArrowLabel(canvas, axialEnd, start, se.getOffset(), DiagramColors.Companion.getBlueColor());
        }

        if (Math.abs(shearStart) > 1.0E-4) {
            se = (SectionElement)member;
            start = toScreen(se.getStartNode().getPosition());
            se = (SectionElement)member;
            this.drawArrowLabel(canvas, shearStart, start, se.getPerpendicular(), DiagramColors.Companion.getGreenColor());
        }

        if (Math.abs(shearEnd) > 1.0E-4) {
            se = (SectionElement)member;
            start = toScreen(se.getEndNode().getPosition());
            se = (SectionElement)member;
            // The end shear is passed negated, so equal shear values at both ends draw arrows
            // pointing opposite ways along the perpendicular.
            this.drawArrowLabel(canvas, -shearEnd, start, se.getPerpendicular(), DiagramColors.Companion.getGreenColor());
        }

        if (Math.abs(momentStart) > 1.0E-4) {
            se = (SectionElement)member;
            start = toScreen(se.getStartNode().getPosition());
            se = (SectionElement)member;
            this.drawMomentSymbol(canvas, momentStart, start, se.getOffset());
        }

        if (Math.abs(momentEnd) > 1.0E-4) {
            se = (SectionElement)member;
            start = toScreen(se.getEndNode().getPosition());
            se = (SectionElement)member;
            this.drawMomentSymbol(canvas, -momentEnd, start, se.getOffset());
        }

    }

    /**
     * Builds the arrow in a local frame along +x: a shaft from -40 dp to 25 dp and a triangular
     * head with its base at 25 dp (±7 dp) and its tip at 40 dp. The whole shape is rotated to the
     * direction's angle, or turned a further 180° when value is negative, and is placed 40
     * direction-lengths (in dp) back from center. The label sits 85 direction-lengths back and
     * shows the absolute value, so the sign is shown only by the arrow.
     */
    private final void drawArrowLabel(Canvas canvas, double value, Vector2 center, Vector2 direction, int color) {
        if (Math.abs(value) < 1.0E-7) {
            return;
        }

        this.reactionPaint.setColor(color);
        Vector2 arrowEnd = new Vector2(-40 * AppConfig.getDensity(), 0.0f);
        Vector2 arrowHead1 = new Vector2(25 * AppConfig.getDensity(), 7 * AppConfig.getDensity());
        Vector2 arrowHead2 = new Vector2(25 * AppConfig.getDensity(), -7 * AppConfig.getDensity());
        Vector2 headDetail1 = new Vector2(25.0f * AppConfig.getDensity(), 0.0f);
        Vector2 headDetail2 = new Vector2(40.0f * AppConfig.getDensity(), 0.0f);

        // Screen y grows downwards, so the direction is mirrored before use
        direction.setY(direction.getY()*-1);
        // Direction is mutated in place, so the angle and both scaled offsets below all use the
        // mirrored vector.
        double angle = direction.angle();
        Vector2 start = center.add(direction.scale(AppConfig.getDensity() * -40.0));
        double arrowAngle = value < (double)0 ? angle - Math.toRadians(180.0) : angle;
        Matrix2x2 rot = Matrix2x2.createRotation(arrowAngle);
        Vector2 arrowEndRot = arrowEnd.transform(rot).add(start);
        Vector2 arrowHead1Rot = arrowHead1.transform(rot).add(start);
        Vector2 arrowHead2Rot = arrowHead2.transform(rot).add(start);
        Vector2 headDetail1Rot = headDetail1.transform(rot).add(start);
        Vector2 headDetail2Rot = headDetail2.transform(rot).add(start);
        Vector2 labelPos = center.add(direction.scale(AppConfig.getDensity() * -85.0));
        float textY = labelPos.getYFloat();
        // If the head's base point is above the label baseline on screen, the text moves down 16
        // dp. Otherwise it moves up 8 dp, which keeps the label off the arrow.
        if (headDetail1Rot.getY() < (double)textY) {
            textY += 16.0f * AppConfig.getDensity();
        } else {
            textY -= 8.0f * AppConfig.getDensity();
        }

        Path path = new Path();
        path.moveTo(headDetail2Rot.getXFloat(), headDetail2Rot.getYFloat());
        path.lineTo(arrowHead1Rot.getXFloat(), arrowHead1Rot.getYFloat());
        path.lineTo(arrowHead2Rot.getXFloat(), arrowHead2Rot.getYFloat());
        path.close();
        canvas.drawPath(path, this.reactionPaint);
        canvas.drawLine(headDetail1Rot.getXFloat(), headDetail1Rot.getYFloat(), arrowEndRot.getXFloat(), arrowEndRot.getYFloat(), this.reactionPaint);
        this.reactionPaint.setTextAlign(Paint.Align.CENTER);
        UnitSettings unitSettings = UnitSettings.INSTANCE;
        String text = unitSettings.getForceFormat().format(unitSettings.forceScale(Math.abs(value))) + unitSettings.getForceUnit();
        float textWidth = this.reactionPaint.measureText(text);
        float textX = center.add(direction.scale(AppConfig.getDensity() * -85.0)).getXFloat();
        // Keep the label inside the view horizontally
        if ((float)textX - textWidth / (float)2 < (float)0) {
            textX = textWidth / (float)2 + (float)10;
        }

        if ((float)textX + textWidth / 2.0F > (float)this.getWidth()) {
            textX = (float)this.getWidth() - textWidth / 2.0F - (float)10;
        }

        canvas.drawText(text, textX, textY, this.reactionPaint);
    }

    /**
     * Draws a 225° arc of radius 30 dp around center with a filled arrowhead showing the turning
     * sense, then writes the absolute moment above the arc. The colour is set before the zero
     * check, so even a skipped call leaves reactionPaint orange.
     */
    private final void drawMomentSymbol(Canvas canvas, double value, Vector2 center, Vector2 direction) {
        this.reactionPaint.setColor(DiagramColors.Companion.getOrangeColor());
        if (Math.abs(value) < 1.0E-7) {
            return;
        }

        float radius = 30.0F * AppConfig.getDensity();
        float left = center.getXFloat() - radius;
        float top = center.getYFloat() - radius;
        float right = center.getXFloat() + radius;
        float bottom = center.getYFloat() + radius;
        RectF arcRect = new RectF(left, top, right, bottom);
        this.reactionPaint.setStyle(Paint.Style.STROKE);
        Path arrowPath = new Path();
        float arrowSize = 12 * AppConfig.getDensity();
        Vector2 arrow1;
        Vector2 arrow2;
        Vector2 arrow3;
        // Android arc angles run clockwise from +x. For a negative value the arc starts at 270°
        // (top) and ends at 135°, and the head is built at the local bottom of the circle and
        // rotated 45°. For a positive value the arc runs from 45° back to the top, and the head is
        // rotated 135° instead.
        if (value < (double)0) {
            canvas.drawArc(arcRect, 270.0F, 225.0F, false, this.reactionPaint);
            Matrix2x2 rot = Matrix2x2.createRotation(Math.toRadians(45.0));
            arrow1 = (new Vector2(0.0, (double)radius + (double)arrowSize)).transform(rot).add(center);
            arrow2 = (new Vector2(-((double)arrowSize), (double)radius)).transform(rot).add(center);
            arrow3 = (new Vector2(0.0, (double)radius - (double)arrowSize)).transform(rot).add(center);
        } else {
            canvas.drawArc(arcRect, 45.0F, 225.0F, false, this.reactionPaint);
            Matrix2x2 rot = Matrix2x2.createRotation(Math.toRadians(135.0));
            arrow1 = (new Vector2(0.0f, -(radius + arrowSize))).transform(rot).add(center);
            arrow2 = (new Vector2(-1.2f * arrowSize, -radius)).transform(rot).add(center);
            arrow3 = (new Vector2(0.0f, -(radius - arrowSize))).transform(rot).add(center);
        }

        arrowPath.moveTo(arrow1.getXFloat(), arrow1.getYFloat());
        arrowPath.lineTo(arrow2.getXFloat(), arrow2.getYFloat());
        arrowPath.lineTo(arrow3.getXFloat(), arrow3.getYFloat());
        arrowPath.close();
        // The arc is stroked, but the head must be filled, so the style switches between the two
        // draws.
        this.reactionPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrowPath, this.reactionPaint);
        direction.setY((double)direction.getY()*-1);
        Vector2 labelOffset = direction.scale((double)radius * 1.5);
        if (labelOffset.getY() > (double)0) {
            labelOffset.setY(labelOffset.getY() + (double)8);
        } else {
            labelOffset.setY(labelOffset.getY() - (double)4);
        }

        UnitSettings unitSettings = UnitSettings.INSTANCE;
        String text = unitSettings.getForceFormat().format(unitSettings.momentScale(Math.abs(value))) + unitSettings.getMomentUnit();
        float textWidth = this.reactionPaint.measureText(text);
        // Only the x of center is moved to keep the label 10 px inside both edges. Center is the
        // fresh vector returned by toScreen in drawResults, so the change affects only this label.
        if (center.getX() - (double)(textWidth / (float)2) < (double)0) {
            center.setX((double)(textWidth / (float)2) + 10.0);
        }

        if (center.getX() + (double)(textWidth / (float)2) > (double)this.getWidth()) {
            center.setX((double)((float)this.getWidth() - textWidth / (float)2) - 10.0);
        }

        this.reactionPaint.setTextAlign(Paint.Align.CENTER);
        // The label baseline sits 10 dp above the arc's bounding box.
        canvas.drawText(text, center.getXFloat(), arcRect.top - 10 * AppConfig.getDensity(), this.reactionPaint);
    }


    // Model coordinates to screen pixels; the y axis is flipped
    @Override
    @NotNull
    public Vector2 toScreen(@NotNull Vector2 coord) {
        // Example: zoom 2, origin (0, 0), height 1000 and model point (10, 5) give x = 20 and y =
        // -(10 - 1000 + 1) = 989. A point on origin.y lands on the bottom pixel row, height - 1.
        double screenX = (coord.getX() - this.origin.getX()) * this.zoom;
        double screenY = (coord.getY() - this.origin.getY()) * this.zoom;
        double height = (double)this.getHeight();
        return new Vector2(screenX, -(screenY - height + (double)1));
    }

    // Screen pixels back to model coordinates
    @Override
    @NotNull
    public Vector2 toWorld(@NotNull Vector2 coord) {
        // Inverts toScreen. Continuing the example, (20, 989) gives x = 20 / 2 = 10 and y = (999 -
        // 989) / 2 = 5.
        double x = coord.getX() / this.zoom + this.origin.getX();
        double y = (double)(this.getHeight() - 1) - coord.getY();
        double worldY = y / this.zoom + this.origin.getY();
        return new Vector2(x, worldY);
    }


    /**
     * Point loads and moments draw themselves straight away. Distributed loads are collected first
     * so the largest absolute start or end intensity across all of them is known, then each is
     * drawn against that shared maximum so their heights stay comparable. Elements of any other
     * type are ignored.
     */
    public final void drawLoads(@NotNull Canvas canvas) {
        FrameMember m = this.member;
        ArrayList<Object> attachedLoads = m.getAttachedElements();
        ArrayList distributedLoads = new ArrayList();
        double maxLoadMagnitude = (double)0.0F;

        // Loads at the member ends are shown as end results instead
        for (Object obj : attachedLoads) {
            if (obj instanceof PointLoad) {
                if ((((PointLoad)obj).getDistance() != (double)0) && (((PointLoad)obj).getDistance() != (double)1)) {
                    ((PointLoad)obj).draw(canvas, this);
                }
            } else if (obj instanceof MomentElement) {
                if (((MomentElement)obj).getPosition() != (double)0 && ((MomentElement)obj).getPosition() != (double)1) {
                    ((MomentElement)obj).draw(canvas, this);
                }
            } else {
                if (obj instanceof DistributedLoad) {
                    distributedLoads.add(obj);
                    maxLoadMagnitude = Math.max(Math.abs(((DistributedLoad)obj).getStartLoad()), maxLoadMagnitude);
                    maxLoadMagnitude = Math.max(Math.abs(((DistributedLoad)obj).getEndLoad()), maxLoadMagnitude);
                }
            }
        }

        for (Object loadElement : distributedLoads) {
            ((DistributedLoad)loadElement).drawLoad(canvas, this, maxLoadMagnitude);
        }
    }

    /**
     * These accessors read and write the fields directly. setMember$fea_release stores a member
     * without refitting zoom and origin, unlike setMember.
     */
    @Nullable
    public final FrameMember getMember$fea_release() {
        return this.member;
    }

    @NotNull
    public final Paint getMempaint$fea_release() {
        return this.memberPaint;
    }

    @NotNull
    public final Vector2 getOrigin$fea_release() {
        return this.origin;
    }

    @NotNull
    public final Paint getReactionPaint$fea_release() {
        return this.reactionPaint;
    }

    @Override
    public double getZoom() {
        return this.zoom;
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas){
        super.onDraw(canvas);
        // Fills the view with dark grey before any member check, so an empty view still shows the
        // background.
        canvas.drawColor(Color.rgb(33, 33, 33));
        if (this.member == null) {
            return;
        }

        FrameMember m = this.member;
        // Refitting on every draw picks up the current width and height, which may still be zero
        // when setMember was first called.
        this.setMember(m);
        this.drawMemberLine(canvas);
        this.drawLoads(canvas);
        this.drawResults(canvas);
    }

    /**
     * Fits the member's bounds into the view with an 80 px margin per side, then scales the
     * tighter axis by 0.8. A span of zero on one axis leaves that axis's zoom infinite, so the
     * other axis decides. Example: width 1160, height 660, bounds x 0–10 and y 0–0 give zoomX =
     * 1000 / 10 = 100 and zoom = 80. The y origin starts at -330 / 80 = -4.125.
     */
    public final void setMember(@NotNull FrameMember m) {
        this.member = m;
        m = this.member;
        Bounds bounds = m.createHandle(null);
        boolean xSinglePoint = false;
        boolean ySinglePoint = false;
        float zoomX = Float.POSITIVE_INFINITY;
        float zoomY = Float.POSITIVE_INFINITY;
        if (bounds.getMaxX() == bounds.getMinX()) {
            xSinglePoint = true;
        } else {
            zoomX = (float)((double)(this.getWidth() - 160) / (bounds.getMaxX() - bounds.getMinX()));
        }

        if (bounds.getMaxY() == bounds.getMinY()) {
            ySinglePoint = true;
        } else {
            zoomY = (float)((double)(this.getHeight() - 160) / (bounds.getMaxY() - bounds.getMinY()));
        }

        this.zoom = (double)(zoomX < zoomY ? zoomX : zoomY);
        this.zoom = this.zoom * 0.8;
        // On a zero-span axis, the origin is moved half the view back so the single coordinate
        // starts near the middle. The recentring below then makes it exact.
        double orgX = xSinglePoint ? bounds.getMinX() - (double)(this.getWidth() / 2) / this.zoom : bounds.getMinX();
        double orgY = ySinglePoint ? bounds.getMinY() - (double)(this.getHeight() / 2) / this.zoom : bounds.getMinY();
        this.origin = new Vector2(orgX, orgY);
        double w = (double)this.getWidth();
        double h = (double)this.getHeight();
        // Shift the origin so the member's center lands in the middle of the view
        Vector2 vC = this.toWorld(new Vector2(w / (double)2, h / (double)2));
        Vector2 center = bounds.getCenter();
        vC = vC.subtract(center);
        this.origin = this.origin.subtract(vC);

        try {
            // Requests a redraw with the new zoom and origin. Any exception from the call is
            // discarded.
            this.invalidate();
        } catch (Exception e) {
        }

    }

    public final void setMember$fea_release(@Nullable FrameMember member) {
        this.member = member;
    }

    public final void setMempaint$fea_release(@NotNull Paint paint) {
        this.memberPaint = paint;
    }

    public final void setOrigin$fea_release(@NotNull Vector2 origin) {
        this.origin = origin;
    }

    public final void setReactionPaint$fea_release(@NotNull Paint paint) {
        this.reactionPaint = paint;
    }
}
