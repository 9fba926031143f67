/*
 * Base type for a support attached to a joint by node id. It holds imposed displacements dx and
 * dy, a rotation, and the values fx, fy and moment, and paints them on an Android Canvas. draw2
 * paints the nonzero displacements and rotation in red through alertPaint. drawForces paints fx,
 * fy and moment only once the settings report a solved model, using fillPaint. Each drawing pass
 * looks up the joint through getJoint, maps its position to screen pixels with the ViewTransform
 * and sizes everything by display density. The three Paints are static and shared by all supports,
 * so each draw method restores the style or alignment that later draws expect.
 */
package app.beam.load;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;
import np.com.avinab.fea.ui.Painter;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewTransform;
import app.colors.AppConfig;
import app.colors.AppHelper;
import app.geometry.Vector2;
import app.geometry.Matrix2x2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents different types of support of a beam
 */
public abstract class Support implements Painter {

    /**
     * @param id                ID of the joint node
     */
    public Support(int id){
        // Only the node id is stored; all six values start at 0.0, which every draw method treats
        // as nothing to draw.
        nodeId = id;
    }

    /**
     * Draws the applied displacement on the support
     *
     * @param canvas            Canvas to draw on
     * @param view              View for point's transformation
     */
    private void drawDx(Canvas canvas, ViewTransform view) {
        // Three fixed decimals, so a scaled displacement of 1.5 prints as 1.500.
        DecimalFormat dis = new DecimalFormat("0.000");
        float scale = AppConfig.getDensity();

        // Exact-zero test: any nonzero dx, however tiny, still draws an arrow, unlike the 1E-7
        // threshold used for rotation and forces.
        if (dx == 0) {
            return;
        }

        Vector2 startNode = view.toScreen(getJoint().getPosition());
        double startX = startNode.getX();
        double startY = startNode.getY();

        // Sizes are density-independent pixels times the density. At density 2 the shaft is 120 px
        // and the two lines sit 4 px either side of the joint's row. The head runs from 124 px
        // back to 70 px, spreading 24 px up and down.
        float length = 60 * scale;                                                                  //dx line and arrow
        float gap = 2 * scale;                                          //gap between two lines
        float headLength = 35 * scale;                                     //arrow
        float baseLength = 12 * scale;                                     //arrow

        // Positive dx points the arrow right of the joint, negative to the left; the label sits
        // just past the tip on the same side.
        if (dx > 0) {
            //draw the arrow line
            drawLine(canvas, startX, startY + gap, startX + length, startY + gap, alertPaint);
            drawLine(canvas, startX, startY - gap, startX + length, startY - gap, alertPaint);

            //draw arrow top
            drawLine(canvas, startX + length + gap, startY, startX + headLength, startY - baseLength, alertPaint); //top
            drawLine(canvas, startX + length + gap, startY, startX + headLength, startY + baseLength, alertPaint); //bottom

            // alertPaint is shared, so fill is switched on only for the text and stroke is put
            // back for the lines of later draws. Text alignment is not restored, and each later
            // text draw in this class sets its own.
            alertPaint.setTextAlign(Paint.Align.LEFT);
            alertPaint.setStyle(Paint.Style.FILL);
            UnitSettings settings = UnitSettings.INSTANCE;
            // Magnitude only: the arrow direction shows the sign, and the value is converted with
            // UnitSettings.displacementScale before formatting.
            String shownForce = dis.format(settings.displacementScale(Math.abs(dx)));
            canvas.drawText("dx=" + shownForce + settings.getDisplacementUnit(),
                    (float) startX + length + gap + 4 * scale, (float) startY, alertPaint);
            alertPaint.setStyle(Paint.Style.STROKE);

        }

        else {
            //draw the arrow line
            drawLine(canvas, startX, startY + gap, startX - length, startY + gap, alertPaint);
            drawLine(canvas, startX, startY - gap, startX - length, startY - gap, alertPaint);

            //draw arrow top
            drawLine(canvas, startX - length - gap, startY, startX - headLength, startY - baseLength, alertPaint); //top
            drawLine(canvas, startX - length - gap, startY, startX - headLength, startY + baseLength, alertPaint); //bottom

            alertPaint.setTextAlign(Paint.Align.RIGHT);
            alertPaint.setStyle(Paint.Style.FILL);
            UnitSettings settings = UnitSettings.INSTANCE;
            String shownForce = dis.format(settings.displacementScale(Math.abs(dx)));
            canvas.drawText("dx=" + shownForce + settings.getDisplacementUnit(),
                    (float) startX - length - gap - 4 * scale, (float) startY, alertPaint);
            alertPaint.setStyle(Paint.Style.STROKE);

        }

    }

    /**
     * Vertical counterpart of drawDx with the same sizes. Because canvas y grows downward, a
     * positive dy draws the arrow upward (y minus length) and a negative one downward.
     */
    private void drawDy(Canvas canvas, ViewTransform view) {

        if (dy == 0) {
            return;
        }

        float scale = AppConfig.getDensity();

        DecimalFormat dis = new DecimalFormat("0.000");
        Vector2 startNode = view.toScreen(getJoint().getPosition());
        double startX = startNode.getX();
        double startY = startNode.getY();

        float length = 60 * scale;                                                                  //dy line and arrow
        float gap = 2 * scale;                                          //gap between two lines
        float headLength = 35 * scale;                                     //arrow
        float baseLength = 12 * scale;                                     //arrow

        if (dy > 0) {
            drawLine(canvas, startX + gap, startY, startX + gap, startY - length, alertPaint);  //right line
            drawLine(canvas, startX - gap, startY, startX - gap, startY - length, alertPaint);

            drawLine(canvas, startX, startY - length - gap, startX - baseLength, startY - headLength, alertPaint); // left
            drawLine(canvas, startX, startY - length - gap, startX + baseLength, startY - headLength, alertPaint); //right

            alertPaint.setTextAlign(Paint.Align.LEFT);
            alertPaint.setStyle(Paint.Style.FILL);
            UnitSettings settings = UnitSettings.INSTANCE;
            String shownForce = dis.format(settings.displacementScale(Math.abs(dy)));
            // Positive labels go 10 dp right of and 60 dp above the joint; negative ones are
            // right-aligned 10 dp left of and 70 dp below it, near the arrow tip.
            canvas.drawText("dy=" + shownForce + settings.getDisplacementUnit(),
                    (float) startX + 10 * scale, (float) startY - 60 * scale, alertPaint);
            alertPaint.setStyle(Paint.Style.STROKE);
        }

        else {                                                              //downward displacement
            drawLine(canvas, startX + gap, startY, startX + gap, startY + length, alertPaint);
            drawLine(canvas, startX - gap, startY, startX - gap, startY + length, alertPaint);

            drawLine(canvas, startX, startY + length + gap, startX - baseLength, startY + headLength, alertPaint); // left
            drawLine(canvas, startX, startY + length + gap, startX + baseLength, startY + headLength, alertPaint); //right

            alertPaint.setTextAlign(Paint.Align.RIGHT);
            alertPaint.setStyle(Paint.Style.FILL);
            UnitSettings settings = UnitSettings.INSTANCE;
            String shownForce = dis.format(settings.displacementScale(Math.abs(dy)));
            canvas.drawText("dy=" + shownForce + settings.getDisplacementUnit(),
                    (float) startX - 10 * scale, (float) startY + 70 * scale, alertPaint);
            alertPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Draws a double arc with a filled arrowhead around an already screen-mapped position; draw2
     * passes the rotation here, not the moment field. Values within 1E-7 of zero are skipped.
     */
    private void drawMoment(Canvas canvas, double moment, Vector2 position) {

        float scale = AppConfig.getDensity();
        if (Math.abs(moment) < 1E-7) {
            return;
        }

        // The arcs have radii 30 dp and 34 dp, e.g. 60 and 68 px at density 2, giving a double
        // line like the displacement arrows.
        float radius = 32 * scale;
        float gap = 2 * scale;

        final float small = radius - gap;
        final float large = radius + gap;

        RectF rectSmall = new RectF(position.getXFloat() - small, position.getYFloat() - small, position.getXFloat() + small, position.getYFloat() + small);
        RectF rectLarge = new RectF(position.getXFloat() - large, position.getYFloat() - large, position.getXFloat() + large, position.getYFloat() + large);

        //draw two arcs
        alertPaint.setStyle(Paint.Style.STROKE);
        Path path = new Path();

        Vector2 tip, bottomRight, bottomLeft;

        // Canvas angles start at three o'clock and grow clockwise. A negative value sweeps 225
        // degrees from 270 (top) round to 135 (lower left); a positive one sweeps from 45 (lower
        // right) round to 270 (top).
        if (moment < 0) {
            canvas.drawArc(rectSmall, 270, 225, false, alertPaint);
            canvas.drawArc(rectLarge, 270, 225, false, alertPaint);

            // clockwise rotation
            Matrix2x2 rotate = Matrix2x2.createRotation(Math.toRadians(45.0));
                // The triangle is laid out on the vertical axis, then turned by the rotation
                // matrix and moved to the position. The other branch mirrors the offsets and uses
                // 135 degrees.
                float height = radius + 15 * scale;
                tip = new Vector2(0, height).transform(rotate).add(position);
                bottomLeft = new Vector2(-20 * scale, (float) radius).transform(rotate).add(position);
                bottomRight = new Vector2(0, radius - 15 * scale).transform(rotate).add(position);

        }

        else {
            canvas.drawArc(rectSmall, 45, 225, false, alertPaint);
            canvas.drawArc(rectLarge, 45, 225, false, alertPaint);

            // anti clockwise rotation
            Matrix2x2 rotate = Matrix2x2.createRotation(Math.toRadians(135.0));
            float height = -(radius + 15 * scale);
            tip = new Vector2(0, height).transform(rotate).add(position);
            bottomLeft = new Vector2(-20 * scale, -(float) radius).transform(rotate).add(position);
            bottomRight = new Vector2(0, -(radius - 15 * scale)).transform(rotate).add(position);
        }

        // The path joins the tip and two base points and is closed, so the fill below paints a
        // solid arrowhead.
        path.moveTo(tip.getXFloat(), tip.getYFloat());                                  // initial point
        path.lineTo(bottomLeft.getXFloat(), bottomLeft.getYFloat());
        path.lineTo(bottomRight.getXFloat(), bottomRight.getYFloat());
        path.close();                                       // last point to first - join the two tips

        alertPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, alertPaint);      // head of the arrow

        // Two to four decimals: 0.5 prints as 0.50 and 0.123456 as 0.1235. Unlike the displacement
        // labels, this value is neither unit-scaled nor given a unit.
        DecimalFormat dis = new DecimalFormat("0.00##");

        alertPaint.setTextAlign(Paint.Align.LEFT);

        // A negative value labels left of the circle, right-aligned; a positive one labels right
        // of it, left-aligned. Both sit level with the circle's bottom edge.
        if (moment < 0) {
            alertPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("\u03A6=" + dis.format(Math.abs(moment)), (float) (position.getX() - radius - 5 * scale), (float) (position.getY() + radius), alertPaint);
        }
        else {
            alertPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("\u03A6=" + dis.format(Math.abs(moment)), (float) (position.getX() + radius + 5 * scale), (float) (position.getY() + radius), alertPaint);
        }
        // Restores stroke so the next alertPaint lines draw as outlines.
        alertPaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * Paints the displacement arrows first, then the rotation arc at the joint's screen position,
     * skipping any part whose value is zero. All parts use alertPaint, which the static block
     * configures before any instance exists.
     */
    public final void draw2(Canvas canvas, ViewTransform view){

        NodeView node = getJoint();

        drawDx   (canvas, view);
        drawDy   (canvas, view);
        drawMoment (canvas, rotation, view.toScreen(node.getPosition()));

    }

    /**
     * Narrows double coordinates to float for Canvas.drawLine.
     */
    public final void drawLine(Canvas canvas, double startX, double startY, double endX, double endY, Paint paint) {
        canvas.drawLine((float) startX, (float) startY, (float) endX, (float) endY, paint);
    }

    public final void drawForces(Canvas canvas, ViewTransform view) {

        // Returns before drawing anything unless the settings report a solved model; each part
        // below is then skipped when its magnitude is within 1E-7 of zero.
        if (!AppHelper.getSettings().isSolved()) return;

        float scale = AppConfig.getDensity();
        float arrowSize = 10 * scale;
        UnitSettings settings = UnitSettings.INSTANCE;
        DecimalFormat format = settings.getForceFormat();

        if (Math.abs(fx) > 1E-7) {                        // there is an active load in x direction
            // unit puts the arrow on the side opposite the force so that it points along the force
            // toward the joint. For fx < 0, unit is 1: the shaft runs from 20 dp to 90 dp right of
            // the joint and the head points left.
            float unit = fx < 0 ? 1 : -1;                  // tensile and compression

            Vector2 endPoint = view.toScreen(getJoint().getPosition());
            endPoint.setX(endPoint.getX() + 20 * scale * unit);

            Vector2 startPoint = new Vector2(endPoint.getX() + 70 * scale * unit, endPoint.getY());
            // endX and endY hold the outer end of the shaft, where the label is drawn.
            final double endX = startPoint.getX();
            final double endY = startPoint.getY();
            // fillAlpha is applied to the shapes and strokeAlpha to the text. Both are 255, so
            // changing either one fades only that part.
            fillPaint.setAlpha(fillAlpha);

            Path path = new Path();

            // The head tip lies 5 dp past the shaft end toward the joint, and its base 14 dp back,
            // 10 dp either side. At density 2 with fx < 0, the tip is 30 px right of the joint and
            // the base 68 px right, 20 px above and below.
            path.moveTo(endPoint.getXFloat() - 5 * scale * unit, endPoint.getYFloat());                                    // initial point
            path.lineTo(endPoint.getXFloat() + arrowSize * 1.4f * unit, endPoint.getYFloat() + arrowSize);        // first line
            path.lineTo(endPoint.getXFloat() + arrowSize * 1.4f * unit, endPoint.getYFloat() - arrowSize);      // get the series, form a closed shape
            path.close();                                       // last point to first - join the two tips

            canvas.drawPath(path, fillPaint);                   // head of the arrow

            canvas.drawLine(endPoint.getXFloat(), endPoint.getYFloat(), (float) endX, (float) endY, fillPaint);


            fillPaint.setAlpha(strokeAlpha);
            // write force value
            String shownForce = format.format(settings.forceScale(Math.abs(fx)));
            // The label is centred on the shaft's outer end, 4 px above it (not density-scaled).
            // It uses the CENTER alignment that initPaints sets and the moment branch restores.
            canvas.drawText(shownForce + settings.getForceUnit(), (float) endX, (float) endY - 4, fillPaint);
        }

        if (Math.abs(fy) > 1E-7) {                  // there is an active load in y direction
            // Here unit follows the sign of fy. Positive fy puts the arrow 20 to 80 dp below the
            // joint on screen with its head pointing up; negative fy puts it above, pointing down.
            float unit = fy > 0 ? 1 : -1;

            Vector2 endPoint = view.toScreen(getJoint().getPosition());
            endPoint.setY(endPoint.getY() + 20 * scale * unit);
            fillPaint.setAlpha(fillAlpha);

            Vector2 startPoint = new Vector2(endPoint.getX(), endPoint.getY() + 60 * scale * unit);
            final double endX = startPoint.getX();
            final double endY = startPoint.getY();

            Path path = new Path();

            path.moveTo(endPoint.getXFloat(), endPoint.getYFloat() - 5 * scale * unit); // initial point
            path.lineTo(endPoint.getXFloat() + arrowSize, endPoint.getYFloat() + arrowSize * 1.4f * unit);  // first line
            path.lineTo(endPoint.getXFloat() - arrowSize, endPoint.getYFloat() + arrowSize * 1.4f * unit);  // get the series, form a closed shape
            path.close();                                       // last point to first - join the two tips

            canvas.drawPath(path, fillPaint);                   // head of the arrow

            canvas.drawLine(endPoint.getXFloat(), endPoint.getYFloat(), (float) endX, (float) endY, fillPaint);

            // ascent is negative and descent positive, so subtracting one moves the label below
            // the lower shaft end for positive fy and above the upper end for negative fy, keeping
            // it off the arrow.
            float bottomLine = (unit > 0) ? fillPaint.ascent() : fillPaint.descent();
            fillPaint.setAlpha(strokeAlpha);
            // write force value
            String shownForce = format.format(settings.forceScale(Math.abs(fy)));
            canvas.drawText(shownForce + settings.getForceUnit(), (float) endX, (float) endY - bottomLine, fillPaint);

        }

        // The moment is drawn in a blue tone. setColor also sets alpha from the colour, which is
        // why setAlpha follows it. The colour returns to green at the end for the next support's
        // forces.
        fillPaint.setColor(Color.rgb(100, 149, 237));

        if (Math.abs(moment) > 1E-7) {                  // there is an active load in moment or theta

            fillPaint.setAlpha(fillAlpha);
            final float radius = 30 * scale;

            //draw arc
            Vector2 centerPoint = view.toScreen(getJoint().getPosition());
            // The arc centre sits 20 dp below the joint; drawArc from 0 sweeping 180 degrees
            // traces the lower half, from three o'clock through six to nine.
            centerPoint = centerPoint.add(new Vector2(0.0, scale * 20.0));


            float left = centerPoint.getXFloat() - radius;
            float top = centerPoint.getYFloat() - radius;
            float right = centerPoint.getXFloat() + radius;
            float bottom = centerPoint.getYFloat() + radius;
            RectF rect = new RectF(left, top, right, bottom);

            fillPaint.setStyle(Paint.Style.STROKE);

            canvas.drawArc(rect, 0, 180, false, fillPaint);

            fillPaint.setStyle(Paint.Style.FILL);

            //draw arrow
            Vector2 arrowTip = (moment > 0) ? centerPoint.add(new Vector2(radius, 0)) : centerPoint.add(new Vector2(-radius, 0));
            // The head sits at the right end for a positive moment and at the left end for a
            // negative one. Its tip is raised 10 dp above the arc end, with the base 14 dp below
            // that tip, so it points up. A positive moment therefore reads anticlockwise on
            // screen, a negative one clockwise.
            arrowTip.setY(arrowTip.getY() - arrowSize);

            Vector2 p1 = arrowTip.add(new Vector2(-arrowSize, arrowSize * 1.4f));
            Vector2 p2 = arrowTip.add(new Vector2(arrowSize, arrowSize * 1.4f));

            Path path = new Path();

            path.moveTo(arrowTip.getXFloat(), arrowTip.getYFloat());
            path.lineTo(p1.getXFloat(), p1.getYFloat());
            path.lineTo(p2.getXFloat(), p2.getYFloat());
            path.close();

            canvas.drawPath(path, fillPaint);

            fillPaint.setAlpha(strokeAlpha);
            // write force value

            fillPaint.setTextAlign(Paint.Align.LEFT);
            String shownForce = format.format(settings.momentScale(Math.abs(moment)));
            // The label starts 8 dp right of the arc's centre line and drops below the arc's
            // bounding box by the font ascent. CENTER alignment is then restored for later fx and
            // fy labels.
            canvas.drawText(shownForce + settings.getMomentUnit(), rect.centerX() + 8 * scale, rect.bottom - fillPaint.ascent(), fillPaint);
            fillPaint.setTextAlign(Paint.Align.CENTER);
        }
        fillPaint.setColor(Color.GREEN);
    }

    /**
     * Returns the handle of this support's joint
     *
     * @param view      View for point's transformation
     * @return          Handle of the joint, or null
     */
    @Nullable
    public Bounds hitTest(@Nullable ViewTransform view) {
        // Delegates to the joint's handle; a missing joint makes getJoint throw rather than give
        // null here.
        return getJoint().getHandle(view);
    }

    public final double getDx(){
        return dx;
    }

    public final double getDy(){
        return dy;
    }

    public final int getNodeId(){
        return nodeId;
    }

    public final double getMoment(){
        return moment;
    }

    public final double getFx(){
        return fx;
    }

    public final double getFy(){
        return fy;
    }

    public final double getRotation(){
        return rotation;
    }

    @NotNull
    public final NodeView getJoint(){
        // The node is looked up by id on every call, so draws follow whatever node settings
        // currently hold under that id. requireNonNull throws NullPointerException when none is
        // found.
        NodeView node = AppHelper.getSettings().findNode(nodeId);
        Objects.requireNonNull(node);
        return node;
    }

    public final void setDx(double value){
        dx = value;
    }

    public final void setDy(double value){
        dy = value;
    }

    public final void setMoment(double value){
        moment = value;
    }

    public final void setFx(double value){
        fx = value;
    }

    public final void setFy(double value){
        fy = value;
    }

    public final void setRotation(double value){
        rotation = value;
    }

    /**
     * Returns type name of the support
     *
     * @return          Type name of the support
     */
    @NotNull
    public abstract String getTypeName();

    /**
     * Returns support summary, its type and id
     *
     * @return          Support summary
     */
    @NotNull
    public abstract String getSummary();

    // Member variables
    private final int nodeId;
    /**
     * Imposed displacements; drawDx and drawDy convert them with displacementScale only for
     * display.
     */
    private double dx;
    private double dy;
    /**
     * fx, fy and moment are drawn by drawForces, and only after a solve.
     */
    private double fx;
    private double fy;
    private double moment;
    /**
     * Drawn by draw2 as the rotation arc, with its label unscaled and unitless.
     */
    private double rotation;
    /**
     * Opacities applied in drawForces to shapes (fillAlpha) and to text (strokeAlpha).
     */
    private final int fillAlpha = 255;
    private final int strokeAlpha = 255;

    //////////////////////////////////////////////////////////////////////////////////
    ///                     STATIC  CONSTANTS AND VARIABLES                        ///
    //////////////////////////////////////////////////////////////////////////////////

    public static final class SupportFactory{

        /**
         * Initializes static paints
         */
        public final void initPaints() {
            // Shared text size is 20 dp and stroke widths scale with density. labelPaint gets a 4
            // dp stroke at alpha 220, fillPaint fills in green and alertPaint strokes in red.
            // Calling this again resets colour, style and alignment to these values.
            float scale = AppConfig.getDensity();

            float textSpace = 20 * scale;
            labelPaint.setTextSize(textSpace);
            labelPaint.setStyle(Paint.Style.STROKE);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setStrokeWidth(4 * scale);
            labelPaint.setAntiAlias(true);
            labelPaint.setColor(Color.argb(220, 250, 200, 45));

            fillPaint.setTextSize(textSpace);
            fillPaint.setFakeBoldText(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setTextAlign(Paint.Align.CENTER);
            fillPaint.setStrokeWidth(3 * scale);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Color.GREEN);

            alertPaint.setTextSize(textSpace);
            alertPaint.setStyle(Paint.Style.STROKE);
            alertPaint.setTextAlign(Paint.Align.CENTER);
            alertPaint.setStrokeWidth(3 * scale);
            alertPaint.setAntiAlias(true);
            alertPaint.setColor(Color.RED);
        }

        /**
         * Parses supports from supplied string
         *
         * @param data      Data string of supplied member
         * @return          Parsed Member
         */
        @NotNull
        public final Support parse(@NotNull String data) {

            // Kotlin split with no limit keeps empty fields, so positions stay fixed; field 0 is
            // not read and field 1 names the type. Example: "S,FIXED,3,0,0,0" builds
            // FixedSupport(3, 0.0, 0.0, 0.0).
            List<String> vars = StringsKt.split(data, new String[]{","}, false, 0);

            // The type match is case-sensitive. A short line throws IndexOutOfBoundsException and
            // a malformed number NumberFormatException before any support is built.
            switch (vars.get(1)) {
                case "FIXED":
                    return new FixedSupport(Integer.parseInt(vars.get(2)), Double.parseDouble(vars.get(3)),
                            Double.parseDouble(vars.get(4)), Double.parseDouble(vars.get(5)));

                case "HINGE":
                    return new SupportHingeElement(Integer.parseInt(vars.get(2)), Double.parseDouble(vars.get(3)),
                            Double.parseDouble(vars.get(4)));

                case "ROLLER":
                    // ROLLER needs at least seven fields: field 6 is passed second, ahead of
                    // fields 3 and 4, and field 5 is not read.
                    return new RollerSupport(Integer.parseInt(vars.get(2)), Double.parseDouble(vars.get(6)),
                            Double.parseDouble(vars.get(3)), Double.parseDouble(vars.get(4)));

                default:
                    // rethrow never returns; the leading throw only lets the compiler accept this
                    // branch, and the caller receives the checked Exception without a throws
                    // clause.
                    throw rethrow(new Exception("Unable to parse support data"));
            }

        }
        // Private Constructor
        private SupportFactory(){
            // Prevent Initialization
        }

        // Throws a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to the erased T is not checked at run time, and T is inferred as an
            // unchecked type at the call site, so any Throwable leaves undeclared.
            throw (T) thrown;
        }

    }

    /**
     * Single factory instance reached as Support.Companion. It is created before the static block
     * below calls initPaints on it.
     */
    public static final Support.SupportFactory Companion = new Support.SupportFactory();

    /** Paint for drawing the applied forces */
    public static final Paint fillPaint = new Paint();

    public static final Paint labelPaint = new Paint();

    /** Paint for drawing the applied displacements and rotation */
    public static final Paint alertPaint = new Paint();

    static {

        // Static initialisers run in textual order, so this runs after all three Paint fields are
        // assigned. Moving the call above them or into Companion's initialiser would reach null
        // paints.
        Companion.initPaints();
    }

}
