/*
 * Renders a static picture of the structural model held by AppHelper.getSettings() into a bitmap,
 * entirely inside the constructor. The constructor fits a box around the node positions, derives
 * one uniform scale that fits the box into the requested width and height, and builds a
 * model-to-screen transform with y flipped. It then calls the draw methods in a fixed order, so
 * later layers (nodes, hinges, reactions, loads, moments) paint over the element lines and
 * supports. Every draw method places geometry through toScreen, which reads the shared transform
 * field. The support methods draw with the stroke paint directly, while the others copy a paint
 * configured in the constructor before changing it.
 */
package app.diagram;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import app.colors.AppHelper;
import app.colors.Colors;
import app.colors.DrawUtilsKt;
import app.beam.load.Bounds;
import app.beam.load.DistributedLoad;
import app.beam.load.FixedSupport;
import app.beam.load.InternalHingeElement;
import app.beam.load.LoadArrow;
import app.beam.load.MomentElement;
import app.beam.load.NodeView;
import app.beam.load.PointLoad;
import app.beam.load.RollerSupport;
import app.beam.load.SectionElement;
import app.beam.load.Support;
import app.beam.load.SupportHingeElement;
import app.geometry.Matrix2x2;
import app.geometry.Transform2D;
import app.geometry.Vector2;
import kotlin.math.MathKt;
import np.com.avinab.fea.ui.UnitSettings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Each instance draws once; no method redraws after the model changes, so a new renderer is needed
 * for each image.
 */
public final class StructureRenderer {

    /**
     * Sized in the constructor to the scaled bounds plus 300 px, or 100 x 100 when no usable scale
     * exists.
     */
    @NotNull
    private final Bitmap bitmap;
    /**
     * Black, 10 px, anti-aliased stroke template, configured only after the bitmap exists; the
     * support methods draw with it directly and drawElements copies it.
     */
    @NotNull
    private final Paint strokePaint;
    /**
     * 40 px, centred, black fill template; the load, moment, reaction and node methods copy it
     * before recolouring, so their changes never reach it.
     */
    @NotNull
    private final Paint textPaint;
    @NotNull
    private final Paint backgroundPaint;
    /**
     * Formats load angles with up to three decimals and no trailing zeros, e.g. 45.5 prints as
     * 45.5 and 90.0 as 90.
     */
    @NotNull
    private final DecimalFormat decimalFormat;
    /**
     * Model-to-screen mapping; it stays the identity when the scale is unusable, so toScreen then
     * only adds the 150 px margin.
     */
    @NotNull
    private Transform2D transform;
    /**
     * Grows to cover every node position and is then widened for degenerate extents before the
     * scale is taken.
     */
    @NotNull
    private final Bounds bounds;
    /**
     * Pixels per model unit, the same on both axes, so the picture keeps its proportions.
     */
    private final double scale;

    @NotNull
    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * width and height are the target pixel extent for the model; the bitmap grows by a further
     * 300 px in each dimension for the margins that toScreen adds.
     */
    public StructureRenderer(int width, int height) {
        this.strokePaint = new Paint();
        this.textPaint = new Paint();
        this.backgroundPaint = new Paint();
        this.decimalFormat = new DecimalFormat("0.###");
        this.transform = Transform2D.FACTORY.identity();
        this.bounds = new Bounds();
        // Only node positions feed the bounds; arrows and labels drawn beyond them rely on the 150
        // px margin.
        Iterator nodeIterator = AppHelper.getSettings().getNodes().iterator();

        double offsetOnX;
        double offOnY;
        while (nodeIterator.hasNext()) {
            NodeView node = (NodeView) nodeIterator.next();
            this.bounds.include(node.getPosition());
        }

        // a degenerate (zero width or height) extent is widened so the scale stays finite
        if (this.bounds.getWidth() < 0.001D) {
            // offsetOnX is kept for the translation step below, which shifts x by half of it.
            offsetOnX = this.bounds.getHeight() / (double) 2;
            this.bounds.include(new Vector2(this.bounds.getMinX() - offsetOnX, this.bounds.getMinY()));
            this.bounds.include(new Vector2(this.bounds.getMinX() + offsetOnX, this.bounds.getMinY()));
        } else {
            offsetOnX = 0.0D;
        }

        // A zero height (all nodes on one horizontal line) is widened by half the width on each
        // side; if both extents are zero the scale below becomes infinite.
        if (this.bounds.getHeight() < 0.001D) {
            offOnY = this.bounds.getWidth() / 2;
            this.bounds.include(new Vector2(this.bounds.getMinX(), this.bounds.getMinY() - offOnY));
            this.bounds.include(new Vector2(this.bounds.getMinX(), this.bounds.getMinY() + offOnY));
        } else {
            offOnY = 0.0D;
        }

        // Worked example: a 1000 x 800 request with a 10 x 4 model box gives min(100, 200) = 100
        // px per unit, so the width limits the fit and the bitmap below is 1300 x 700.
        this.scale = Math.min((double) width / this.bounds.getWidth(), (double) height / this.bounds.getHeight());
        this.backgroundPaint.setStyle(Style.FILL);
        this.backgroundPaint.setColor(Color.WHITE);
        // A non-positive or infinite scale means no usable extent; a blank 100 x 100 white bitmap
        // is returned instead of sizing from the bounds.
        if (this.scale <= 0 || Double.isInfinite(this.scale)) {
            this.bitmap = Bitmap.createBitmap(100, 100, Config.ARGB_8888);
        } else {
            // The +300 adds a 150 px margin on each side, matching the (150, 150) offset in
            // toScreen.
            this.bitmap = Bitmap.createBitmap((int) (this.bounds.getWidth() * this.scale) + 300, (int) (this.bounds.getHeight() * this.scale) + 300, Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(this.bitmap);
        // The fill happens before the early return, so the fallback bitmap is white rather than
        // transparent.
        canvas.drawRect(0.0F, 0.0F, (float) this.bitmap.getWidth(), (float) this.bitmap.getHeight(), this.backgroundPaint);
        if (this.scale <= 0 || Double.isInfinite(this.scale)) {
            return;
        }

        // The y scale is negated because model y grows upward while canvas y grows downward.
        this.transform = this.transform.compose(Transform2D.FACTORY.scale(this.scale, -this.scale));
        double translateX = -this.bounds.getMinX();
        // Translating by minus minX in x and minus the box's top edge (minY + height) in y puts
        // the box's top-left at the origin once scaled; e.g. a y range of 2 to 6 maps y = 6 to 0
        // and y = 2 to 4 * scale.
        double translateY = -this.bounds.getHeight() - this.bounds.getMinY();
        // The half offsets shift the drawing by half of any widening done above.
        this.transform = this.transform.compose(Transform2D.FACTORY.translation(translateX - offsetOnX / 2, translateY - offOnY / 2));

        // Both template paints are configured here, after the early return and before any draw
        // call, because the draw methods copy them.
        Paint text = this.textPaint;
        text.setTextSize(40.0F);
        text.setStyle(Style.FILL);
        text.setColor(Color.BLACK);
        text.setTextAlign(Align.CENTER);
        text.setAntiAlias(true);
        Paint stroke = this.strokePaint;
        stroke.setStyle(Style.STROKE);
        stroke.setStrokeWidth(10.0F);
        stroke.setColor(Color.BLACK);
        stroke.setAntiAlias(true);

        // Elements and supports are drawn first, so nodes, hinges and load arrows painted
        // afterwards sit on top of them.
        this.drawElements(canvas);
        Iterator supportIterator = AppHelper.getSettings().getSupports().iterator();

        while (supportIterator.hasNext()) {
            Support support = (Support) supportIterator.next();
            // The three checks are independent: a support matching none of these types gets no
            // symbol, and one matching several is drawn by each matching method.
            if (support instanceof SupportHingeElement) {
                this.drawPinnedSupport(canvas, (SupportHingeElement) support);
            }

            if (support instanceof RollerSupport) {
                this.drawRollerSupport(canvas, (RollerSupport) support);
            }

            if (support instanceof FixedSupport) {
                this.drawFixedSupport(canvas, support);
            }
        }

        this.drawNodes(canvas);
        this.drawInternalHinges(canvas);
        this.drawReactions(canvas);
        this.drawLoadArrows(canvas);
        this.drawPointLoads(canvas);
        this.drawDistributedLoads(canvas);
        this.drawMoments(canvas);
    }

    /**
     * Draws each distributed load as a trapezoid standing on its element, with hatch lines whose
     * heights step linearly from the start value toward the end value and a label at each end.
     */
    private final void drawDistributedLoads(Canvas canvas) {
        Iterator loadIterator = AppHelper.getSettings().getDistributedLoadList().iterator();

        while (loadIterator.hasNext()) {
            DistributedLoad load = (DistributedLoad) loadIterator.next();
            Vector2 start = this.toScreen(load.getStartPoint());
            Vector2 end = this.toScreen(load.getEndPoint());
            Vector2 along = end.subtract(start).normalize();
            // The direction comes from rotating the element's offset by the load angle; flipping y
            // then puts it in canvas orientation, matching the negative y scale.
            Vector2 direction = load.getElement().getOffset();
            Matrix2x2 rotate = Matrix2x2.createRotation(Math.toRadians(load.getAngle()));
            Vector2 normal = direction.transform(rotate);
            normal.setY(normal.getY() * -1);
            // Heights are scaled so the largest load magnitude in the model stands 120 px tall;
            // e.g. 5 against a maximum of 20 gives 30 px. A negative load gives a negative height,
            // so the shape falls on the opposite side.
            double startHeight = load.getStartLoad() / AppHelper.getSettings().getMaxLoadMagnitude() * 120.0D;
            double endHeight = load.getEndLoad() / AppHelper.getSettings().getMaxLoadMagnitude() * 120.0D;
            Vector2 startTop = normal.scale(startHeight).add(start);
            Vector2 endTop = normal.scale(endHeight).add(end);
            // roughly one hatch line per 120 px, at least three
            int count = Math.max(MathKt.roundToInt(Math.ceil(end.subtract(start).length() / 120)), 3);
            double length = (float) load.getLength();
            // spacing converts the load's model length to pixels with the first entry of
            // transform.getForward() and splits it into count equal gaps.
            double spacing = length * this.transform.getForward()[0] / count;
            double heightStep = (endHeight - startHeight) / count;
            Path p = new Path();
            // Hatches run for i = 0 to count - 1; the line at the end point comes from the outline
            // below. Example: count 4 with heights 40 to 80 gives hatch heights 40, 50, 60 and 70,
            // and the outline reaches 80 at the end.
            for (int i = 0; i < count; i++) {
                Vector2 base = start.add(along.scale(i).scale(spacing));
                Vector2 top = base.add(normal.scale(startHeight + i * heightStep));
                p.moveTo((float) base.getX(), (float) base.getY());
                p.lineTo((float) top.getX(), (float) top.getY());
            }

            // The outline is not closed, so no line is drawn back along the base from end to
            // start.
            p.moveTo(start.getXFloat(), start.getYFloat());
            p.lineTo(startTop.getXFloat(), startTop.getYFloat());
            p.lineTo(endTop.getXFloat(), endTop.getYFloat());
            p.lineTo(end.getXFloat(), end.getYFloat());
            // A copy of the text paint keeps its centred alignment and 40 px size for the labels
            // while the stroke settings change.
            Paint paint = new Paint(this.textPaint);
            paint.setStrokeWidth(10.0F);
            paint.setColor(Colors.INSTANCE.getDarkOrange());
            paint.setStyle(Style.STROKE);
            canvas.drawPath(p, paint);
            paint.setStyle(Style.FILL);
            UnitSettings units = UnitSettings.INSTANCE;
            String unit = units.getForcePerLengthUnit();
            DecimalFormat df = new DecimalFormat("0.00");
            // Labels show absolute values, so the sign shows only in which side the shape lies on;
            // each sits 8 px above its top corner, and normal scaled by the height, whose sign
            // follows the load, is passed to drawTextCentred as the direction.
            DrawUtilsKt.drawTextCentred(canvas, paint, df.format(units.forcePerLengthScale(Math.abs(load.getStartLoad()))) + unit, startTop.getXFloat(), startTop.getYFloat() - 8.0F, normal.scale(startHeight).normalize());
            DrawUtilsKt.drawTextCentred(canvas, paint, df.format(units.forcePerLengthScale(Math.abs(load.getEndLoad()))) + unit, endTop.getXFloat(), endTop.getYFloat() - 8.0F, normal.scale(endHeight).normalize());
        }

    }

    /**
     * Draws each frame and truss element as a black line between its nodes, then writes its type
     * name above and its section name below, both rotated to run along the line.
     */
    private final void drawElements(Canvas canvas) {
        Paint linePaint = new Paint(this.strokePaint);
        Paint txt = new Paint(this.textPaint);
        ArrayList elements;
        Iterator elementIterator;

        // Frame and truss elements share one list so both are drawn the same way; frames come
        // first.
        elements = new ArrayList();
        elements.addAll(AppHelper.getSettings().getFrameElements());
        elements.addAll(AppHelper.getSettings().getTrussElements());
        elementIterator = elements.iterator();

        while (elementIterator.hasNext()) {
            SectionElement element = (SectionElement) elementIterator.next();
            linePaint.setColor(Color.BLACK);
            txt.setColor(Color.BLACK);
            Vector2 pt1 = this.toScreen(element.getStartNode().getPosition());
            Vector2 pt2 = this.toScreen(element.getEndNode().getPosition());
            // The angle comes from the model offset, so it is negated for canvas rotation, where
            // positive degrees turn clockwise on a y-down screen.
            double ang = element.getOffset().angleDegrees();
            canvas.drawLine(pt1.getXFloat(), pt1.getYFloat(), pt2.getXFloat(), pt2.getYFloat(), linePaint);
            Vector2 mid = pt1.add(pt2).divide(2.0D);
            // save and restore bracket the translate and rotate, so the next element starts from
            // the unrotated canvas.
            canvas.save();
            canvas.translate(mid.getXFloat(), mid.getYFloat());
            canvas.rotate(-((float) ang));
            double elementLength = pt1.subtract(pt2).length();
            double len = txt.measureText(element.getTypeName());
            // A label is drawn only when the element is more than 1.5 times the label's width on
            // screen; e.g. a 150 px wide name needs an element longer than 225 px.
            if (elementLength > len * 1.5D) {
                // A baseline at minus half the text size puts the type name just above the line;
                // the section name below uses a baseline one text size down.
                canvas.drawText(element.getTypeName(), 0.0F, -txt.getTextSize() / 2, txt);
            }

            len = txt.measureText(element.findSection().getName());
            if (elementLength > len * 1.5D) {
                canvas.drawText(element.findSection().getName(), 0.0F, txt.getTextSize(), txt);
            }

            canvas.restore();
        }

    }

    /**
     * Draws a 25 px stem below the joint, a 100 px ground line centred under it and three 25 px
     * slanted ticks below that line; the shape ignores any orientation of the support.
     */
    private final void drawFixedSupport(Canvas canvas, Support s) {
        Vector2 pt = this.toScreen(s.getJoint().getPosition());
        canvas.drawLine(pt.getXFloat(), pt.getYFloat(), pt.getXFloat(), pt.getYFloat() + 25, this.strokePaint);
        canvas.drawLine(pt.getXFloat() - 2.0F * 25, pt.getYFloat() + 25, pt.getXFloat() + 2.0F * 25, pt.getYFloat() + 25, this.strokePaint);
        canvas.drawLine(pt.getXFloat() - 2.0F * 25, pt.getYFloat() + 25, pt.getXFloat() - 1.5F * 25, pt.getYFloat() + 2.0F * 25, this.strokePaint);
        canvas.drawLine(pt.getXFloat(), pt.getYFloat() + 25, pt.getXFloat() + 12, pt.getYFloat() + 2.0F * 25, this.strokePaint);
        canvas.drawLine(pt.getXFloat() + 2.0F * 25, pt.getYFloat() + 25, pt.getXFloat() + 2.5F * 25, pt.getYFloat() + 2.0F * 25, this.strokePaint);
    }

    /**
     * Draws an outlined triangle with its apex on the joint and a 60 px base 60 px below it;
     * offsets are in pixels, so the symbol's size does not depend on the scale.
     */
    private final void drawPinnedSupport(Canvas canvas, SupportHingeElement s) {
        Vector2 pt = this.toScreen(s.getJoint().getPosition());
        Vector2 right = pt.add(new Vector2(30.0F, 60.0F));
        Vector2 left = pt.add(new Vector2(-30.0F, 60.0F));
        Path p = new Path();
        p.moveTo(pt.getXFloat(), pt.getYFloat());
        p.lineTo(right.getXFloat(), right.getYFloat());
        p.lineTo(left.getXFloat(), left.getYFloat());
        p.close();
        canvas.drawPath(p, this.strokePaint);
    }

    /**
     * Draws each hinge as a red ring of radius 20 with a 15 px stroke, over the node markers drawn
     * earlier. If resolving a hinge position throws NullPointerException, the method returns, so
     * hinges after it in the list are not drawn.
     */
    private final void drawInternalHinges(Canvas canvas) {
        Paint hingePaint = new Paint(this.strokePaint);
        hingePaint.setStrokeWidth(15.0F);
        hingePaint.setColor(Color.RED);
        Iterator hingeIterator = AppHelper.getSettings().getHinges().iterator();

        while (hingeIterator.hasNext()) {
            InternalHingeElement hingePt = (InternalHingeElement) hingeIterator.next();

            Vector2 ptCentre;
            try {
                ptCentre = this.toScreen(hingePt.getPosition());
            } catch (NullPointerException e) {
                return;
            }

            canvas.drawCircle(ptCentre.getXFloat(), ptCentre.getYFloat(), 20, hingePaint);
        }

    }

    /**
     * Draws each applied moment as a 50 px radius half circle to the right of its anchor, with a
     * filled arrowhead marking the turning sense and the magnitude above.
     */
    private final void drawMoments(Canvas canvas) {
        Paint paint = new Paint(this.textPaint);
        paint.setStrokeWidth(10.0F);
        paint.setColor(Colors.INSTANCE.getCornflowerBlue());
        Iterator momentIterator = AppHelper.getSettings().getMoments().iterator();

        while (momentIterator.hasNext()) {
            MomentElement m = (MomentElement) momentIterator.next();

            Vector2 pt;
            try {
                pt = this.toScreen(m.getAnchorPoint());
            } catch (NullPointerException e) {
                return;
            }

            RectF rect = new RectF(pt.getXFloat() - 50, pt.getYFloat() - 50, pt.getXFloat() + 50, pt.getYFloat() + 50);
            paint.setStyle(Style.STROKE);
            // Canvas angles start at 3 o'clock and run clockwise, so starting at 270 and sweeping
            // 180 covers the right half from top to bottom.
            canvas.drawArc(rect, 270.0F, 180.0F, false, paint);
            paint.setStyle(Style.FILL);
            Path p = new Path();
            // A negative load puts the head at the bottom end of the arc, otherwise at the top;
            // both heads point left, toward x - 20.
            if (m.getLoad() < 0) {
                p.moveTo(pt.getXFloat(), pt.getYFloat() + 50 + 20);
                p.lineTo(pt.getXFloat() - 20, pt.getYFloat() + 50);
                p.lineTo(pt.getXFloat(), pt.getYFloat() + 50 - 20);
                p.close();
            } else {
                p.moveTo(pt.getXFloat(), pt.getYFloat() - 50 - 20);
                p.lineTo(pt.getXFloat() - 20, pt.getYFloat() - 50);
                p.lineTo(pt.getXFloat(), pt.getYFloat() - 50 + 20);
                p.close();
            }

            canvas.drawPath(p, paint);
            DecimalFormat df = new DecimalFormat("0.00##");
            String unit = UnitSettings.INSTANCE.getMomentUnit();
            // The label shows the absolute value, so the sign shows only in the arrowhead's
            // position; 0.00## keeps two to four decimals, e.g. 12.5 prints as 12.50. It is
            // centred 56 px above the anchor.
            String lbl = df.format(UnitSettings.INSTANCE.momentScale(Math.abs(m.getLoad()))) + " " + unit;
            canvas.drawText(lbl, pt.getXFloat(), pt.getYFloat() - 50 - 6, paint);
        }

    }

    /**
     * Draws each nodal load as an arrow pointing at its node, with its magnitude and its angle in
     * degrees on two lines near the tail.
     */
    private final void drawLoadArrows(Canvas canvas) {
        Paint paint = new Paint(this.textPaint);
        paint.setStrokeWidth(10.0F);
        paint.setColor(Colors.INSTANCE.getDarkOrange());
        Iterator loadIterator = AppHelper.getSettings().getNodeLoads().iterator();

        while (loadIterator.hasNext()) {
            LoadArrow load = (LoadArrow) loadIterator.next();

            Vector2 pt;
            try {
                pt = this.toScreen(load.getNode().getPosition());
            } catch (NullPointerException e) {
                return;
            }

            double dirX = load.getLoadVector().getX();
            // y is negated to turn the model direction into canvas direction before the rotation
            // angle is taken.
            double dirY = -load.getLoadVector().getY();
            Matrix2x2 rotate = Matrix2x2.createRotation((new Vector2(dirX, dirY)).angle());
            // The tail sits 100 px back along the load direction and the head stops 24 px short of
            // the node, the same radius as the node marker drawn by drawNodes.
            Vector2 tail = pt.subtract((new Vector2(1.0D, 0.0D)).transform(rotate).scale(100.0D));
            Vector2 head = pt.subtract((new Vector2(1.0D, 0.0D)).transform(rotate).scale(24.0D));
            Vector2 lblOffset = new Vector2();
            // v moves the label 10 px further out past the tail, away from the node.
            Vector2 v = tail.subtract(pt).normalize().scale(10.0D);
            double angle = load.getAngle();
            // Angles above 180 move into the negative range, e.g. 270 becomes -90, so one set of
            // bands below handles both sides.
            if (angle > (double) 180) {
                angle -= (double) 360;
            }

            // Bands: within 45 of 0 uses left alignment, beyond 135 right alignment, and anything
            // else is centred; e.g. -90 falls in the centred band.
            if (Math.abs(angle) < 45.0D) {
                paint.setTextAlign(Align.LEFT);
            } else if (Math.abs(angle) > 135.0D) {
                paint.setTextAlign(Align.RIGHT);
            } else {
                paint.setTextAlign(Align.CENTER);
            }

            // Only centred labels get a vertical offset: a positive angle lifts the label a full
            // text height, and a negative one lowers it by the text size divided by 1.7, about
            // 23.5 px at 40 px.
            if (paint.getTextAlign() == Align.CENTER) {
                if (angle > (double) 0) {
                    lblOffset = new Vector2(0.0D, -(double) paint.getTextSize());
                }

                if (angle < (double) 0) {
                    lblOffset = new Vector2(0.0D, (double) paint.getTextSize() / 1.7D);
                }
            }

            DrawUtilsKt.drawArrow(canvas, tail, head, 40.0D, 30.0D, paint);
            UnitSettings units = UnitSettings.INSTANCE;
            String lbl = units.getForceFormat().format(units.forceScale(load.getLoad())) + " " + units.getForceUnit();
            canvas.drawText(lbl, tail.getXFloat() + v.getXFloat() + lblOffset.getXFloat(), tail.getYFloat() + v.getYFloat() + lblOffset.getYFloat(), paint);
            // The angle line prints load.getAngle() as given, not the remapped value, one text
            // height below the magnitude.
            canvas.drawText(this.decimalFormat.format(load.getAngle()) + "\u00b0", tail.getXFloat() + v.getXFloat() + lblOffset.getXFloat(), tail.getYFloat() + v.getYFloat() + lblOffset.getYFloat() + paint.getTextSize(), paint);
        }

    }

    /**
     * Draws every node as a filled violet disc of radius 24, with its id centred 20 px right of
     * and 30 px above the node.
     */
    private final void drawNodes(Canvas canvas) {
        Paint nodeLblPaint = new Paint(this.textPaint);
        nodeLblPaint.setColor(Color.rgb(128, 0, 255));
        nodeLblPaint.setAntiAlias(true);
        Iterator nodeIterator = AppHelper.getSettings().getNodes().iterator();

        while (nodeIterator.hasNext()) {
            NodeView node = (NodeView) nodeIterator.next();
            Vector2 pt = this.toScreen(node.getPosition());
            canvas.drawCircle(pt.getXFloat(), pt.getYFloat(), 24, nodeLblPaint);
            canvas.drawText(String.valueOf(node.getNodeId()), pt.getXFloat() + 20, pt.getYFloat() - 30, nodeLblPaint);
        }

    }

    /**
     * Same label layout as drawLoadArrows, but placed at the load's anchor with a 120 px arrow
     * whose head lands on the anchor itself. As in the other loops, a NullPointerException while
     * placing one load ends the whole method.
     */
    private final void drawPointLoads(Canvas canvas) {
        Paint paint = new Paint(this.textPaint);
        paint.setStrokeWidth(10.0F);
        paint.setColor(Colors.INSTANCE.getDarkOrange());
        Iterator loadIterator = AppHelper.getSettings().getPointLoads().iterator();

        while (loadIterator.hasNext()) {
            PointLoad load = (PointLoad) loadIterator.next();

            Vector2 pt;
            try {
                pt = this.toScreen(load.getAnchor());
            } catch (NullPointerException e) {
                return;
            }

            double dirX = load.getLoadVector().getX();
            double dirY = -load.getLoadVector().getY();
            Matrix2x2 rotate = Matrix2x2.createRotation((new Vector2(dirX, dirY)).angle());
            Vector2 tail = pt.subtract((new Vector2(1.0D, 0.0D)).transform(rotate).scale(120.0D));
            Vector2 lblOffset = new Vector2();
            Vector2 v = tail.subtract(pt).normalize().scale(10.0D);
            double angle = load.getAngle();
            if (angle > (double) 180) {
                angle -= (double) 360;
            }

            if (Math.abs(angle) < 45.0D) {
                paint.setTextAlign(Align.LEFT);
            } else if (Math.abs(angle) > 135.0D) {
                paint.setTextAlign(Align.RIGHT);
            } else {
                paint.setTextAlign(Align.CENTER);
            }

            if (paint.getTextAlign() == Align.CENTER) {
                if (angle > (double) 0) {
                    lblOffset = new Vector2(0.0D, -(double) paint.getTextSize());
                }

                if (angle < (double) 0) {
                    lblOffset = new Vector2(0.0D, (double) paint.getTextSize() / 1.7D);
                }
            }

            DrawUtilsKt.drawArrow(canvas, tail, pt, 40.0D, 30.0D, paint);
            UnitSettings units = UnitSettings.INSTANCE;
            String lbl = units.getForceFormat().format(units.forceScale(load.getLoad())) + " " + units.getForceUnit();
            canvas.drawText(lbl, tail.getXFloat() + v.getXFloat() + lblOffset.getXFloat(), tail.getYFloat() + v.getYFloat() + lblOffset.getYFloat(), paint);
            canvas.drawText(this.decimalFormat.format(load.getAngle()) + "\u00b0", tail.getXFloat() + v.getXFloat() + lblOffset.getXFloat(), tail.getYFloat() + v.getYFloat() + lblOffset.getYFloat() + paint.getTextSize(), paint);
        }

    }

    /**
     * Draws reactions: a green horizontal arrow for Fx, a green vertical one for Fy and a red
     * half-circle arrow for the moment, each only when its magnitude passes a small threshold, so
     * zero reactions leave nothing behind.
     */
    private final void drawReactions(Canvas canvas) {
        Iterator supportIterator = AppHelper.getSettings().getSupports().iterator();

        while (supportIterator.hasNext()) {
            Support s = (Support) supportIterator.next();

            Vector2 pt;
            try {
                pt = this.toScreen(s.getJoint().getPosition());
            } catch (NullPointerException e) {
                return;
            }

            Matrix2x2 rotate;
            if (Math.abs(s.getFx()) > 1.0E-5D) {
                double reactionX = s.getFx();
                // A vector along the x axis gives a horizontal arrow that follows the sign of Fx;
                // the tail is 120 px back and the head 24 px short of the joint.
                rotate = Matrix2x2.createRotation((new Vector2(reactionX, 0.0D)).angle());
                Vector2 tail = pt.subtract((new Vector2(1.0D, 0.0D)).transform(rotate).scale(120.0D));
                Vector2 head = pt.subtract((new Vector2(1.0D, 0.0D)).transform(rotate).scale(24.0D));
                // The label starts 30 px beyond the tail and is then pushed 10 px right and 8 px
                // up.
                Vector2 lblPos = tail.add(tail.subtract(pt).normalize().scale(30.0D));
                Paint paint = new Paint(this.textPaint);
                paint.setStrokeWidth(10.0F);
                paint.setColor(Colors.INSTANCE.getDarkGreen());
                DrawUtilsKt.drawArrow(canvas, tail, head, 40.0D, 30.0D, paint);
                UnitSettings units = UnitSettings.INSTANCE;
                String lbl = units.getForceFormat().format(units.forceScale(Math.abs(s.getFx()))) + " " + units.getForceUnit();
                canvas.drawText(lbl, lblPos.getXFloat() + 10, lblPos.getYFloat() - 8, paint);
            }

            if (Math.abs(s.getFy()) > 1.0E-5D) {
                // Fy is negated for the same y-down reason as the loads, so a positive Fy arrow
                // points up on screen.
                double reactionY = -s.getFy();
                rotate = Matrix2x2.createRotation((new Vector2(0.0D, reactionY)).angle());
                Vector2 tail = pt.subtract((new Vector2(1.0D, 0.0D)).transform(rotate).scale(120.0D));
                Vector2 head = pt.subtract((new Vector2(1.0D, 0.0D)).transform(rotate).scale(24.0D));
                Vector2 lblPos = tail.add(tail.subtract(pt).normalize().scale(30.0D));
                Paint paint = new Paint(this.textPaint);
                paint.setStrokeWidth(10.0F);
                paint.setColor(Colors.INSTANCE.getDarkGreen());
                DrawUtilsKt.drawArrow(canvas, tail, head, 40.0D, 30.0D, paint);
                UnitSettings units = UnitSettings.INSTANCE;
                String lbl = units.getForceFormat().format(units.forceScale(Math.abs(s.getFy()))) + " " + units.getForceUnit();
                canvas.drawText(lbl, lblPos.getXFloat(), lblPos.getYFloat() + 5, paint);
            }

            // The moment uses a tighter threshold, 1e-7, than the forces' 1e-5.
            if (Math.abs(s.getMoment()) > 1.0E-7D) {
                Paint paintMoment = new Paint(this.textPaint);
                paintMoment.setStrokeWidth(10.0F);
                paintMoment.setColor(Color.RED);
                // The arc is centred 20 px below the joint; starting at 0 and sweeping 180
                // clockwise draws the lower half.
                Vector2 rotCentre = pt.add(new Vector2(0.0D, 20.0D));
                RectF rect = new RectF(rotCentre.getXFloat() - 50, rotCentre.getYFloat() - 50, rotCentre.getXFloat() + 50, rotCentre.getYFloat() + 50);
                paintMoment.setStyle(Style.STROKE);
                canvas.drawArc(rect, 0.0F, 180.0F, false, paintMoment);
                paintMoment.setStyle(Style.FILL);
                Vector2 p;
                // A positive moment puts the head on the right end of the arc, a negative one on
                // the left; the head is raised 10 px and points up, with its base 28 px below the
                // tip.
                if (s.getMoment() > 0) {
                    p = rotCentre.add(new Vector2(50, 0.0D));
                } else {
                    p = rotCentre.add(new Vector2(-50, 0.0D));
                }

                p.setY(p.getY() - (double) 10);
                Vector2 p1 = p.add(new Vector2(-20.0F, 28.0F));
                Vector2 p2 = p.add(new Vector2(20.0F, 28.0F));
                Path moment = new Path();
                moment.moveTo(p.getXFloat(), p.getYFloat());
                moment.lineTo(p1.getXFloat(), p1.getYFloat());
                moment.lineTo(p2.getXFloat(), p2.getYFloat());
                moment.close();
                canvas.drawPath(moment, paintMoment);
                UnitSettings units = UnitSettings.INSTANCE;
                DecimalFormat df = units.getForceFormat();
                // Support.fillPaint is a shared static paint; here only its ascent is read, to set
                // the label's baseline, and its alignment is left centred afterwards.
                Paint supportFillPaint = Support.fillPaint;
                supportFillPaint.setTextAlign(Align.LEFT);
                String lbl = df.format(units.momentScale(Math.abs(s.getMoment()))) + units.getMomentUnit();
                // ascent is negative, so subtracting it moves the baseline below the arc's bottom
                // edge; the label starts 110 px right of the arc centre.
                canvas.drawText(lbl, rotCentre.getXFloat() + 100 + 10, rect.bottom - supportFillPaint.ascent() + 15, paintMoment);
                supportFillPaint.setTextAlign(Align.CENTER);
            }
        }

    }

    /**
     * Draws a roller as a circle and a bar, laid out along s.getPosition() read as degrees. At
     * angle 0 the circle of radius 22.5 is centred 45 px right of the joint and the bar is
     * vertical at 75 px right, spanning 36 px above and below.
     */
    private final void drawRollerSupport(Canvas canvas, RollerSupport s) {
        Vector2 pt = this.toScreen(s.getJoint().getPosition());
        // radius sets the offsets only; the drawn circle's radius is fixed at 22.5.
        double radius = 30.0F;
        Vector2 base1 = new Vector2(radius, 0.0D);
        Matrix2x2 rotate = Matrix2x2.createRotation(s.getPosition() * Math.PI / 180);
        Vector2 dx = base1.transform(rotate);
        Vector2 centre = pt.add(dx.scale(1.5D));
        base1 = new Vector2(0.0D, 1.0D);
        rotate = Matrix2x2.createRotation(s.getPosition() * Math.PI / 180);
        Vector2 dy = base1.transform(rotate);
        Vector2 lineStart = centre.add(dx).add(dy.scale(radius * 1.2D));
        Vector2 lineEnd = centre.add(dx).add(dy.scale(-radius * 1.2D));
        canvas.drawCircle(centre.getXFloat(), centre.getYFloat(), 22.5F, this.strokePaint);
        canvas.drawLine(lineStart.getXFloat(), lineStart.getYFloat(), lineEnd.getXFloat(), lineEnd.getYFloat(), this.strokePaint);
    }

    @NotNull
    public final Vector2 toScreen(@NotNull Vector2 pt) {
        return this.transform.apply(pt).add(new Vector2(150, 150));
    }
}
