package app.beam.load;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import app.colors.AppHelper;
import app.colors.DrawUtilsKt;
import app.geometry.Matrix;
import app.geometry.Vector2;
import truss.solver.Diagram;
import truss.solver.DiagramType;
import truss.solver.HingedMember;
import truss.solver.HingeState;
import truss.solver.SingularityFunction;
import truss.solver.SixComponentVector;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import np.com.avinab.fea.ui.Layer;
import np.com.avinab.fea.ui.StructureView;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewControl;
import np.com.avinab.fea.ui.ViewTransform;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Trapezoidal distributed load on a frame element.
 * - Varies linearly from 'startLoad' at 'startDistance' to 'endLoad' at 'endDistance'.
 * - Distances (startDistance, endDistance) are fractions of the element length.
 * - Provides methods to build Macaulay diagrams (for moment/shear) and the load vector for the element DOFs.
 */

public final class DistributedLoad implements Layer {
    /**
     * Kept in serialize() and parse(), so it must survive a round trip unchanged.
     */
    private final int modelId;
    private int elementNumber;
    private double startDistance; // fraction of the element length
    private double endDistance;   // fraction of the element length
    private double startLoad;     // load at startDistance
    private double endLoad;       // load at endDistance
    private double angle;         // load angle, in degrees

    private boolean selected;

    public DistributedLoad(int modelId, int elementNumber, double startDistance, double endDistance,
                           double startLoad, double endLoad, double angle) {
        this.modelId = modelId;
        this.elementNumber = elementNumber;
        this.startDistance = startDistance;
        this.endDistance = endDistance;
        this.startLoad = startLoad;
        this.endLoad = endLoad;
        this.angle = angle;
    }

    public DistributedLoad(@NotNull FrameMember elem, double startDistance, double endDistance,
                         double startLoad, double endLoad, double angle) {
        this.modelId = AppHelper.getSettings().getNextDistributedLoadId();
        this.elementNumber = elem.getElementId();
        this.startDistance = startDistance;
        this.endDistance = endDistance;
        this.startLoad = startLoad;
        this.endLoad = endLoad;
        this.angle = angle;
    }

    public final int getModelId() {
        return modelId;
    }

    public final double getAngle() {
        return angle;
    }

    public final int getElementNumber() {
        return elementNumber;
    }

    public final double getEndDistance() {
        return endDistance;
    }

    public final double getEndLoad() {
        return endLoad;
    }

    public final void setEndDistance(double endDistance) {
        this.endDistance = endDistance;
    }

    public final void setEndLoad(double endLoad) {
        this.endLoad = endLoad;
    }

    public final double getStartDistance() {
        return startDistance;
    }

    public final double getStartLoad() {
        return startLoad;
    }

    public final void setStartDistance(double startDistance) {
        this.startDistance = startDistance;
    }

    public final void setStartLoad(double startLoad) {
        this.startLoad = startLoad;
    }

    /** Whether the FrameMember that this load belongs to still exists. */
    public final boolean hasElement() {
        // True only while some frame element has this number. drawLoad and getScreenBounds check
        // it before calling getElement.
        return AppHelper.getSettings().getFrameElements().stream()
                .filter(eachElem -> eachElem.getElementId() == elementNumber)
                .findFirst()
                .orElse(null) != null;
    }

    /** The FrameMember that this load belongs to, falling back to the first element. */
    @NotNull
    public final FrameMember getElement() {
        // Found by element number, not by reference, so renumbering elements moves the load.
        var elem = AppHelper.getSettings().getFrameElements().stream()
                .filter(eachElem -> eachElem.getElementId() == elementNumber)
                .findFirst()
                .orElse(null);
        if ( elem == null)  {
            // With no match, the load is quietly moved to the first element and elementNumber is
            // overwritten. This throws if there are no elements at all.
            elem = CollectionsKt.first(AppHelper.getSettings().getFrameElements());
            this.elementNumber = elem.getElementId();
        }
        return elem;
    }

    /** Returns Start Point **/
    @NotNull
    public final Vector2 getStartPoint () {
        var element = getElement();
        // Start node + localX * startDistance * length. For example, startDistance 0.25 on a 4 m
        // member gives a point 1 m from the start node.
        return element.getStartNode().getPosition()
                .add(element.getOffset().scale(startDistance)
                        .scale(element.getLength()));
    }

    /**
     * Returns End Point
     * **/
    @NotNull
    public final Vector2 getEndPoint() {
        var element = getElement();
        return element.getStartNode().getPosition()
                .add(element.getOffset().scale(endDistance).scale(element.getLength()));
    }

    /** Length of the load in real units */
    public final double getLength() {
        return (endDistance - startDistance) * getElement().getLength();
    }

    /** Span in ratio units */
    public final double getSpan() {
        return endDistance - startDistance;
    }

    /** Return load magnitude at a fractional position 'pos' (ratio) if within [start,end], else 0. */
    public final double loadAt(double pos) {
        // Both ends are inclusive. Outside the span the load is zero, not extrapolated.
        if (pos < startDistance || pos > endDistance) return 0.0;
        // On a zero span (start == end) this divides by zero, giving NaN or infinity.
        double s = (endLoad - startLoad) / getSpan();
        return startLoad + s * (pos - startDistance);
    }

    /** Intersect this DistributedLoad with [startX, endX] ratio window and return clipped DistributedLoad (or null if no overlap). */
    @Nullable
    public final DistributedLoad clip(double startX, double endX) {
        // The branch order matters. Touching at one end, such as endDistance == startX, passes
        // this test and yields a zero-length piece.
        if (endDistance < startX || startDistance > endX) {
            return null;
        }
        // The load covers the whole window, so both ends are interpolated. For example, a load
        // from 0..1 rising 0..10, clipped to [0.2, 0.6], gives 2..6.
        if (startDistance <= startX && endDistance >= endX) {
            // partial on left and right
            return new DistributedLoad(getElement(), startX, endX, loadAt(startX), loadAt(endX), angle);
        } else if (startDistance <= startX && endDistance <= endX) {
            // intersect at right
            return new DistributedLoad(getElement(), startX, endDistance, loadAt(startX), endLoad, angle);
        } else if (startDistance >= startX && endDistance >= endX) {
            // intersect at left
            return new DistributedLoad(getElement(), startDistance, endX, startLoad, loadAt(endX), angle);
        } else if (startDistance >= startX && endDistance <= endX) {
            // completely inside
            return this;
        }

        // Cannot be reached, because the four cases above cover every overlapping order.
        return null; // fallback
    }

    /**
     * Equivalent nodal loads of this distributed load on the given member, as a six-component
     * vector over the member's DOFs (axial, shear, moment at each end).
     */
    @NotNull
    public final SixComponentVector contributeTo(@NotNull HingedMember member) throws CloneNotSupportedException {
        // build an empty six-component load matrix
        var contribution = new Matrix(6);
        // Members are matched to this load's element by name, so two elements with the same name
        // would both pick it up.
        if (!Objects.equals(member.getMember().getTypeName(), getElement().getTypeName())) {
            return new SixComponentVector(member.getFirstDof(), member.getLastDof());
        }
        // Only the part of the load inside the member's fractional range [start, end] is used.
        var localLoad = clip(member.getStart(), member.getEnd());
        if ( localLoad != null) {
            var knownUDL = localLoad;
            var element = getElement();
            // project load in global coords onto the member's local axes
            var globalLoadDirection = member.getMember().getPointAt(angle);
            double localX = globalLoadDirection.dot(member.getMember().getOffset());
            double localY = globalLoadDirection.subtract(member.getMember().getOffset().scale(localX)).dot(member.getMember().getPerpendicular());

            double w1 = knownUDL.getStartLoad(); // uniform part
            double w2 = knownUDL.endLoad - w1; // variation (end - start)
            double L = member.getLength();
            // Distance from the member start to the midpoint of the clipped load, in real length.
            // Note that it uses element length, while L is the member (segment) length.
            double startNodeRelativePosition = ((knownUDL.startDistance + knownUDL.endDistance) / 2 - member.getStart()) * element.getLength();
            double endNodeRelativePosition = L - (startNodeRelativePosition);
            double udlLength = knownUDL.getLength();

            // moments of the uniform part about the start and end nodes
            double startMoment = -startNodeRelativePosition * udlLength * w1;
            double endMoment = endNodeRelativePosition * udlLength * w1;

            // fixed-end moments of the uniform part, depending on the hinges
            double M1;
            double M2;
            // The hinge state chooses the fixed-end formula. With hinges at both ends, both end
            // moments are zero.
            if (member.getHingeState() == HingeState.NONE) {
                double w = w1 * udlLength;
                M1 = (12 * startNodeRelativePosition * endNodeRelativePosition * endNodeRelativePosition +
                        startNodeRelativePosition * udlLength * udlLength -
                        endNodeRelativePosition * 2 * udlLength * udlLength) * w / (12 * L * L);
                M2 = -w * (12 * startNodeRelativePosition * startNodeRelativePosition * endNodeRelativePosition +
                        endNodeRelativePosition * udlLength * udlLength -
                        startNodeRelativePosition * 2 * udlLength * udlLength) / (12 * L * L);
            } else if (member.getHingeState() == HingeState.END) {
                M1 = w1 * endNodeRelativePosition * udlLength * (L * 4 * L - 4 * endNodeRelativePosition * endNodeRelativePosition - udlLength * udlLength) / (8 * L * L);
                M2 = 0;
            } else if (member.getHingeState() == HingeState.START) {
                M2 = -(w1 * startNodeRelativePosition * udlLength) * (L * 4 * L - 4 * startNodeRelativePosition * startNodeRelativePosition - udlLength * udlLength) / (8 * L * L);
                M1 = 0;
            } else {
                M2 = 0;
                M1 = 0;
            }

            // triangular part
            double S = (knownUDL.startDistance - member.getStart()) * element.getLength();
            double l = knownUDL.getLength();
            double Ssummation = L - S - l;
            // The centroid of a triangle rising toward the end sits 2l/3 from its start and l/3
            // from its end.
            double startLever = S + 2 * l / 3;
            double halfLength = l / 2;
            startMoment += -startLever * halfLength * w2;
            double endLever = Ssummation + l / 3;
            endMoment += halfLength * endLever * w2;

            // fixed-end moments of the triangular part
            if (member.getHingeState() == HingeState.NONE) {
                double W = w2 * l;
                M1 += (S * 20 * Ssummation * l + 30 * S * Ssummation * Ssummation + 5 * S * l * l
                        + 20 * Ssummation * Ssummation * l + Ssummation * 10 * l * l + 2 * l * l * l) * W / (60 * L * L);
                M2 += -W * (40 * S * Ssummation * l + 30 * S * S * Ssummation + S * (10 * S) * l
                        + 10 * S * l * l + Ssummation * 15 * l * l + 3 * l * l * l) / (60 * L * L);
            } else if (member.getHingeState() == HingeState.END) {
                double leverProduct = startLever * 6 * endLever;
                M1 += w2 * l * (leverProduct * L + leverProduct * endLever - endLever * l * l - 2 * l * l * l / 45) / (24 * L * L);
            } else if (member.getHingeState() == HingeState.START) {
                double leverProduct = endLever * 6 * startLever;
                M2 += -(w2 * l) * (leverProduct * L + leverProduct * startLever - startLever * l * l - 2 * l * l * l / 45) / (24 * L * L);
            }

            // end shears from the moment balance about each node
            double endShear = -(startMoment + M1 + M2) / L;

            double uniformAxial = w1 * udlLength / L;
            // Each axial resultant over the loaded length is split between the ends by the lever
            // rule, from its centroid.
            double axialLoadStart = halfLength * w2 * endLever / L + uniformAxial * endNodeRelativePosition;
            double axialLoadEnd = uniformAxial * startNodeRelativePosition + halfLength * w2 * startLever / L;

            // axial at node1
            contribution.set(0, axialLoadStart * localX);
            // shear at node1
            contribution.set(1, (M1 + M2 + endMoment) / L * localY);
            // moment at node1
            contribution.set(2, M1 * localY);
            // axial at node2
            contribution.set(3, axialLoadEnd * localX);
            // shear at node2
            contribution.set(4, endShear * localY);
            // moment at node2
            contribution.set(5, M2 * localY);
            return new SixComponentVector(member.getFirstDof(), member.getLastDof(), contribution);
        }
        return new SixComponentVector(member.getFirstDof(), member.getLastDof());
    }

    /**
     * Build X-direction (axial) load Macaulay diagram for the provided HingedMember (segment of element).
     * The method adds singularity functions to the Diagram related to axial contribution
     * Coordinates are relative along the member segment (0..member length).
     */

    @NotNull
    public final Diagram buildXLoad(@NotNull HingedMember member) {
        // project global load onto member local x axis
        double factor = member.getMember().getPointAt(angle).dot(member.getMember().getOffset());
        var diagram = new Diagram(member, DiagramType.XLOAD);
        if (!Objects.equals(member.getMember().getTypeName(), getElement().getTypeName())) {
            return diagram;
        }
        // clip this load to the member's span
        var localLoad = clip(member.getStart(), member.getEnd());
        if (localLoad != null) {
            double deltaW = (localLoad.endLoad - localLoad.startLoad) * factor;
            double w1 = localLoad.startLoad * factor;

            // positions relative to the member start
            double start = ((localLoad.startDistance - member.getStart()) * getElement().getLength());
            double end = ((localLoad.endDistance - member.getStart()) * getElement().getLength());

            // Four terms make a trapezoid: a step and a ramp switch on at start, and equal,
            // opposite terms cancel them at end. A zero-length clipped load adds none, as in
            // buildYLoad, which keeps the ramps from dividing by zero.
            if (localLoad.getLength() == 0) return diagram;
            diagram.getValues().add(new SingularityFunction(w1, start, 0));
            diagram.getValues().add(new SingularityFunction(deltaW / localLoad.getLength(), start, 1));
            diagram.getValues().add(new SingularityFunction(-(w1 + deltaW), end, 0));
            diagram.getValues().add(new SingularityFunction(-deltaW / localLoad.getLength(), end, 1));
        }
        // else: no overlap, empty diagram returned
        return diagram;
    }

    /**
     * Build Y-perpendicular (shear) Macaulay diagram for the provided HingedMember (segment of element).
     * The method adds singularity functions to the Diagram for the perpendicular load component.
     * Coordinates are relative along the member segment (0..member length).
     */
    @NotNull
    public final Diagram buildYLoad(@NotNull HingedMember member) {
        // project global load onto member local y axis
        var diagram = new Diagram(member, DiagramType.YLOAD);
        if (!Objects.equals(member.getMember().getTypeName(), getElement().getTypeName())) {
            return diagram;
        }
        var localLoad = clip(member.getStart(), member.getEnd());
        if (localLoad != null) {
            var globalLoadDirection = member.getMember().getPointAt(localLoad.angle);
            double localX = globalLoadDirection.dot(member.getMember().getOffset());
            double localY = globalLoadDirection.subtract(member.getMember().getOffset().scale(localX)).dot(member.getMember().getPerpendicular());
            Log.e("UDL Y", "Angle " + angle + " load vector" + globalLoadDirection + " localYFactor " + member.getMember().getElementId() + ": " + localY + ", Start DL: " + localLoad.startLoad);
            // This avoids the division by a zero length in the ramp slopes below.
            if (localLoad.getLength() == 0) return diagram;

            double deltaW = (localLoad.endLoad - localLoad.startLoad) * localY;
            double w1 = localLoad.startLoad * localY;

            double start = ((localLoad.startDistance - member.getStart()) * getElement().getLength());
            double end = ((localLoad.endDistance - member.getStart()) * getElement().getLength());

            diagram.getValues().add(new SingularityFunction(w1, start, 0));
            diagram.getValues().add(new SingularityFunction(deltaW / localLoad.getLength(), start, 1));
            diagram.getValues().add(new SingularityFunction(-(w1 + deltaW), end, 0));
            diagram.getValues().add(new SingularityFunction(-deltaW / localLoad.getLength(), end, 1));

            // drop zero terms and terms placed at the member's end
            CollectionsKt.removeAll(diagram.getValues(), singularityFunction -> (singularityFunction.getMagnitude() == 0f || singularityFunction.getPosition() == member.getLength()));
            Log.e("UDL", " Element " + member.getMember().getElementId() + ": " + w1);
        }
        return diagram;
    }

    @Override
    public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        drawLoad(canvas, viewControl, AppHelper.getSettings().getMaxLoadMagnitude());
    }

    @Override
    @NotNull
    public String getLabel() {
        String name = getElement().getTypeName();
        String start =  UnitSettings.INSTANCE.getLengthFormat()
                .format(UnitSettings.INSTANCE.lengthScale(startDistance * getElement().getLength()));
        String end = UnitSettings.INSTANCE.getLengthFormat()
                .format(UnitSettings.INSTANCE.lengthScale(endDistance * getElement().getLength()));
        String format = String.format("%.4G", Arrays.copyOf(new Object[]{Double.valueOf(UnitSettings.INSTANCE.forcePerLengthScale(startLoad))}, 1));
        String startLoad = format + " " + UnitSettings.INSTANCE.getForcePerLengthUnit();

        String format2 = String.format("%.4G", Arrays.copyOf(new Object[]{Double.valueOf(UnitSettings.INSTANCE.forcePerLengthScale(endLoad))}, 1));
        String endLoad = format2+ " " + UnitSettings.INSTANCE.getForcePerLengthUnit();

        String format3 = String.format("%.4G", Arrays.copyOf(new Object[]{Double.valueOf(angle)}, 1));
        String angle = format3 + "°";

        return "DISTRIBUTED LOAD" +
                "\n ELEMENT: " + name +
                "\n START DISTANCE: " + start +
                "\n END DISTANCE: " + end +
                "\n START LOAD: " + startLoad +
                "\n END LOAD: " + endLoad +
                "\n ANGLE: " + angle;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Whether the given screen point falls inside the bounds of the drawn load
     */
    public final boolean hitTest(@NotNull Vector2 screenPt, @NotNull ViewControl viewControl) {
        var bounds = getScreenBounds(viewControl);
        var pt = viewControl.toWorld(screenPt);
        return bounds != null && bounds.contains(pt);
    }

    public final void setAngle(double value) {
        this.angle = value;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }

    /**
     * Draws this DistributedLoad as lines from the element to the load outline,
     * scaled against the given maximum magnitude and pointing along 'angle'
     */
    public final void drawLoad(@NotNull Canvas canvas, @NotNull ViewTransform viewControl, double maxDistributedLoadMagnitude) {
        if (!hasElement()) return;
        var color = isSelected() ? LoadArrow.Companion.getSelectedPaint() : LoadArrow.Companion.getNormalPaint();
        boolean dimmedDrawing = AppHelper.getSettings().isSolved() && AppHelper.getSettings().getActiveDiagram() != DiagramType.NONE && !isSelected();
        // The StructureView check keeps full opacity in that view even while a diagram is shown.
        if (dimmedDrawing && !isSelected() && !(viewControl instanceof StructureView)) {
            // The shared Paint is changed in place, so this alpha stays on for later users of the
            // same paint.
            color.setAlpha(80);
        } else {
            color.setAlpha(255);
        }
        var startScreen = viewControl.toScreen(getStartPoint());
        var endScreen = viewControl.toScreen(getEndPoint());
        var maxLoad = maxDistributedLoadMagnitude;

        var axial = getElement().getPointAt(this.angle);
        // A world point one unit back along the load direction, mapped to the screen, gives the
        // screen-space direction of the arrows.
        var normalVector = viewControl.toScreen(getStartPoint().subtract(axial));
        var direction = normalVector.subtract(startScreen).normalize();

        // Zero maxLoad yields infinite or NaN tips. Negative loads point the arrows the other way.
        double startRatio = startLoad / maxLoad;
        double endRatio = endLoad / maxLoad;
        var maxArrowSize = 80; // in pixel
        var startTip = startScreen.add(direction.scale(startRatio * maxArrowSize));
        var endTip = endScreen.add(direction.scale(endRatio * maxArrowSize));
        var length = endScreen.subtract(startScreen).length() / maxArrowSize;
        // one line about every maxArrowSize pixels, at least three
        int count = Math.max(MathKt.roundToInt(Math.ceil(length)), 3);
        var path = new Path();
        double segments = count - 1.0;
        var step = endScreen.subtract(startScreen).divide(segments);
        var tipStep = endTip.subtract(startTip).divide(segments);
        for (int i = 0; i < count; i++) {
            var p1 = startScreen.add(step.scale(i));
            var p2 = startTip.add(tipStep.scale(i));
            path.moveTo((float) p1.getX(), (float) p1.getY());
            path.lineTo((float) p2.getX(), (float) p2.getY());
        }
        path.moveTo(startTip.getXFloat(), startTip.getYFloat());
        path.lineTo(endTip.getXFloat(), endTip.getYFloat());

        color.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, color);
        // The paint is set back to FILL for the text drawn below and for other users of the same
        // paint.
        color.setStyle(Paint.Style.FILL);

        // draw the numbers next to it.
        if (isSelected() || viewControl instanceof StructureView) {
            var unit = UnitSettings.INSTANCE.getForcePerLengthUnit();
            var df = new DecimalFormat("0.00");
            DrawUtilsKt.drawTextCentred(canvas, color, df.format(UnitSettings.INSTANCE.forcePerLengthScale(Math.abs(startLoad))) + unit,
                    startTip.getXFloat(), startTip.getYFloat()-8f, direction.scale(startRatio * maxArrowSize).normalize());
            DrawUtilsKt.drawTextCentred(canvas, color, df.format(UnitSettings.INSTANCE.forcePerLengthScale(Math.abs(endLoad))) + unit,
                    endTip.getXFloat(), endTip.getYFloat()-8f, direction.scale(endRatio * maxArrowSize).normalize());
        }
    }

    @Nullable
    public Bounds getScreenBounds(@Nullable ViewTransform transform) {
        // Returns null with no element or no transform, and hitTest then reports no hit.
        if (!hasElement()) return null;
        if (transform == null) return null;

        var startScreen = transform.toScreen(getStartPoint());
        var endScreen = transform.toScreen(getEndPoint());
        var maxLoad = AppHelper.getSettings().getMaxLoadMagnitude();

        var axial = getElement().getPointAt(this.angle);
        var normalVector = transform.toScreen(getStartPoint().subtract(axial));
        var direction = normalVector.subtract(startScreen).normalize();

        double startRatio = startLoad / maxLoad;
        double endRatio = endLoad / maxLoad;
        var maxArrowSize = 80; // in pixel
        var startTip = startScreen.add(direction.scale(startRatio * maxArrowSize));
        var endTip = endScreen.add(direction.scale(endRatio * maxArrowSize));

        // Everything is stored in world coordinates, so the screen tips are mapped back first.
        // contains() is then tested against a world point.
        Bounds bounds = new Bounds();
        bounds.include(getStartPoint());
        bounds.include(getEndPoint());
        bounds.include(transform.toWorld(startTip));
        bounds.include(transform.toWorld(endTip));
        return bounds;
    }

    @NotNull
    public String serialize() {
        // Comma-separated in the field order parse() reads. Fields are written as Double.toString,
        // so locale does not apply.
        return "DISTRIBUTED_LOAD," + modelId + "," + elementNumber + "," + startDistance + "," + endDistance + "," + startLoad + "," + endLoad + "," + angle;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Creates a new instance **/
        @NotNull
        public static DistributedLoad parse(@NotNull String data) {
            // Index 0 is the "DISTRIBUTED_LOAD" tag and is skipped. Fewer than 8 fields, or bad
            // numbers, throw.
            var items = StringsKt.split(data, new String[]{","}, false, 0);
            return new DistributedLoad(Integer.parseInt(items.get(1)), Integer.parseInt(items.get(2)), Double.parseDouble(items.get(3)),
                    Double.parseDouble(items.get(4)), Double.parseDouble(items.get(5)), Double.parseDouble(items.get(6)),
                    Double.parseDouble(items.get(7)));
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
}
