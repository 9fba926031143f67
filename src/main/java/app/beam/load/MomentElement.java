/*
 * Models a concentrated moment at a fractional position along a frame member. It draws as a
 * half-circle arc with an arrowhead and its magnitude, and it describes itself in a label. For
 * each hinged part of the member, it gives the solver fixed-end forces and a load-diagram term.
 * draw records a screen rectangle, and createHandle maps that rectangle back to world coordinates,
 * so the handle reflects the most recent draw. findElement resolves the member by id on each use
 * and rebinds it if the member is gone. The moment writes itself as a "MOMENT" record, which
 * Factory.parse reads back from fields 1 to 4.
 */
package app.beam.load;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.colors.AppConfig;
import app.colors.AppHelper;
import app.geometry.Matrix;
import app.geometry.Vector2;
import truss.solver.Diagram;
import truss.solver.DiagramType;
import truss.solver.HingeState;
import truss.solver.HingedMember;
import truss.solver.SingularityFunction;
import truss.solver.SixComponentVector;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;
import np.com.avinab.fea.ui.Layer;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewTransform;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MomentElement implements Layer {
    @NotNull
    public static final Factory FACTORY = new Factory(null);
    private static final float scale = AppConfig.getDensity();
    /**
     * ownerId identifies this moment itself; elementId names the member it sits on and can be
     * rewritten by findElement.
     */
    private final int ownerId;
    private int elementId;
    private double position;
    private double load;
    private boolean selected;
    /**
     * The screen rectangle around the arc, replaced on every draw. It stays zero-sized until the
     * first draw, and createHandle reads it.
     */
    private RectF bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

    @Override
    public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(viewControl, "viewControl");
        // The paint is shared with LoadArrow, so draw sets its alpha and puts it back to 255 at
        // the end, leaving it as it found it for other loads.
        Paint paint = isSelected() ? LoadArrow.Companion.getSelectedPaint() : LoadArrow.Companion.getNormalPaint();
        // The moment is dimmed to alpha 80 only when the model is solved and a diagram is shown,
        // and only if the moment is not selected.
        if ((AppHelper.getSettings().isSolved() && AppHelper.getSettings().getActiveDiagram() != DiagramType.NONE) && !isSelected()) {
            paint.setAlpha(80);
        } else {
            paint.setAlpha(255);
        }

        Vector2 anchor = viewControl.toScreen(getAnchorPoint());
        float radius = 25 * scale;
        float display_size = 10 * scale;
        // A square of radius 25 density units around the anchor. The arc starts at 270° (the top)
        // and sweeps 180° clockwise, which draws the right half of the circle.
        bounds = new RectF(
                anchor.getXFloat() - radius,
                anchor.getYFloat() - radius,
                anchor.getXFloat() + radius,
                anchor.getYFloat() + radius);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(bounds, 270.0f, 180.0f, false, paint);

        paint.setStyle(Paint.Style.FILL);

        Path arrow = new Path();
        // A negative load puts the arrowhead at the bottom end of the arc. Zero or positive loads
        // put it at the top end. In both cases the triangle points left.
        if (load < 0) {
            //clockwise arrow
            arrow.moveTo(anchor.getXFloat(), anchor.getYFloat() + radius + display_size);
            arrow.lineTo(anchor.getXFloat() - 1.5f * display_size, anchor.getYFloat() + radius);
            arrow.lineTo(anchor.getXFloat(), anchor.getYFloat() + radius - display_size);
            arrow.close();
        } else {
            //counter clockwise arrow
            arrow.moveTo(anchor.getXFloat(), anchor.getYFloat() - radius - display_size);
            arrow.lineTo(anchor.getXFloat() - 1.5f * display_size, anchor.getYFloat() - radius);
            arrow.lineTo(anchor.getXFloat(), anchor.getYFloat() - radius + display_size);
            arrow.close();
        }

        canvas.drawPath(arrow, paint);
        paint.setTextAlign(Paint.Align.CENTER);

        UnitSettings units = UnitSettings.INSTANCE;
        DecimalFormat format = units.getForceFormat();
        String unit = units.getMomentUnit();
        // The label shows only the magnitude; the sign is conveyed by where the arrowhead sits.
        double value = units.momentScale(Math.abs(load));
        String label = format.format(value) + " " + unit;
        // The text baseline is 12 density units above the top of the arc.
        canvas.drawText(label, anchor.getXFloat(), anchor.getYFloat() - radius - (scale * 12), paint);
        paint.setAlpha(255);
    }

    @Override
    @NotNull
    public String getLabel() {
        String type = findElement().getTypeName();
        StringBuilder sb;
        sb = new StringBuilder();
        sb.append("MOMENT\n");
        sb.append("ELEMENT: ").append(type).append('\n');
        StringBuilder append = sb.append("DISTANCE: ");
        UnitSettings unitSettings = UnitSettings.INSTANCE;
        append.append(unitSettings.getFourDecimalFormat().format(unitSettings.lengthScale(position * findElement().getLength()))).append('\n');
        StringBuilder sb2 = sb;
        sb2.append("LOAD: ");
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        // %.4G keeps four significant digits and the sign. For example, 12.3456 becomes "12.35".
        String loadText = String.format("%.4G", Arrays.copyOf(new Object[]{Double.valueOf(unitSettings.momentScale(load))}, 1));
        sb2.append(loadText + " " + unitSettings.getMomentUnit());
        return sb2.toString();
    }


    @Nullable
    public Bounds createHandle(@Nullable ViewTransform viewControl) {
        // This throws if no view transform is passed. The rectangle comes from the last draw, so
        // calling this before any draw gives a zero-sized handle.
        Intrinsics.checkNotNull(viewControl);
        // The screen corners bottom-left and top-right are converted to world coordinates and
        // become the handle's two corners.
        Vector2 lower = viewControl.toWorld(new Vector2(bounds.left, bounds.bottom));
        Vector2 upper = viewControl.toWorld(new Vector2(bounds.right, bounds.top));
        return new Bounds(lower.getX(), lower.getY(), upper.getX(), upper.getY());
    }

    public double distanceTo(@NotNull Vector2 pt, @NotNull ViewTransform vc) {
        Intrinsics.checkNotNullParameter(pt, "pt");
        Intrinsics.checkNotNullParameter(vc, "vc");
        // Both points are in screen coordinates, so the result is in pixels and suits comparison
        // with a touch tolerance.
        Vector2 point = vc.toScreen(getAnchorPoint());
        return point.subtract(pt).length();
    }

    public final double getPosition() {
        return this.position;
    }

    public final int getElementId() {
        return this.elementId;
    }

    public final int getOwnerId() {
        return this.ownerId;
    }

    public final double getLoad() {
        return this.load;
    }

    @NotNull
    public final FrameMember findElement() {
        Object next;
        Iterator<FrameMember> iterator = AppHelper.getSettings().getFrameElements().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                next = null;
                break;
            } else {
                next = iterator.next();
                if (((FrameMember) next).getElementId() == this.elementId) {
                    break;
                }
            }
        }
        FrameMember member = (FrameMember) next;
        if (member == null) {
            FrameMember last = CollectionsKt.last(AppHelper.getSettings().getFrameElements());
            this.elementId = last.getElementId();
            return last;
        }
        return member;
    }

    @NotNull
    public final Vector2 getAnchorPoint() {
        SectionElement element = findElement();
        // The world point is the start node plus the unit direction scaled by the fraction and the
        // member length.
        return element.getStartNode().getPosition().add(element.getOffset().scale(this.position).scale(element.getLength()));
    }

    public boolean isSelected() {
        return this.selected;
    }

    @NotNull
    public String toDataString() {
        // The field order must match Factory.parse: owner id, element id, position and load in
        // parts 1 to 4.
        return "MOMENT," + this.ownerId + "," + this.elementId + "," + this.position + "," + this.load;
    }

    // Fixed-end forces of the concentrated moment on the part, depending on its hinge state
    @NotNull
    public final SixComponentVector computeEndForces(@NotNull HingedMember part) throws CloneNotSupportedException {
        Intrinsics.checkNotNullParameter(part, "part");
        // The six slots hold the end forces. Slots 0 and 3 are always zero, because a moment adds
        // no axial force.
        Matrix m = new Matrix(6);

        // Parts are matched to this moment's member by type name. Parts of other members get an
        // all-zero vector.
        if (!Intrinsics.areEqual(part.getMember().getTypeName(), findElement().getTypeName())) {
            return new SixComponentVector(part.getFirstDof(), part.getLastDof());
        }
        // A moment outside [start, end) of this part adds no load, so a moment exactly at a
        // boundary counts only for the part that starts there; the member end stays in the last part.
        if (part.getStart() > this.position || part.getEnd() < this.position || (part.getEnd() == this.position && this.position < 1.0)) {
            return new SixComponentVector(part.getFirstDof(), part.getLastDof());
        }
        // s1 and s2 are the real distances from the part's start and end to the moment, and L is
        // the part length. For example, position 0.5 on a part spanning 0 to 1 of a 6 m member
        // gives s1 = s2 = 3 and L = 6.
        double s1 = (this.position - part.getStart()) * findElement().getLength();
        double s2 = (part.getEnd() - this.position) * findElement().getLength();
        double L = s1 + s2;
        m.set(0, 0.0);
        m.set(3, 0.0);
        double moment = getLoad();
        double m1 = 0.0;
        double m2 = 0.0;
        if (part.getHingeState() == HingeState.NONE) {
            // With no hinge, both end moments follow M·s(2L−3s)/L². With M = 12, s1 = s2 = 3 and L
            // = 6, this gives m1 = 12·3·3/36 = 3 and also m2 = 3.
            m1 = (moment * s1 * (2*L - 3*s1)) / (L*L);
            m2 = (moment * s2 * (2*L - 3*s2)) / (L*L);
        } else if (part.getHingeState() == HingeState.END) {
            m1 = 0.0;
            // With a hinge at the end, m1 (stored in slot 5) is zero and m2 = M(L²−3s2²)/(2L²).
            // With M = 12, s2 = 3 and L = 6, m2 = 12·9/72 = 1.5. Any other hinge state not matched
            // below leaves both moments at 0.
            m2 = ((moment) * (L*L - 3*s2*s2)) / (2*L*L);
        } else if (part.getHingeState() == HingeState.START) {
            m1 = ((moment) * (L*L - 3*s1*s1)) / (2*L*L);
            m2 = 0.0;
        }

        double y2;
        double y1;
        // The shears balance the applied moment and both end moments, and they are equal and
        // opposite. In the fixed example, (12+3+3)/6 gives y1 = 3 and y2 = −3.
        y2 = -(moment + m2 + m1) / L;
        y1 = (m2 + m1 + moment) / L;

        // Every value is stored negated: shears go to slots 1 and 4, m2 to slot 2 and m1 to slot
        // 5.
        m.set(1, -y1);
        m.set(2, -m2);
        m.set(4, -y2);
        m.set(5, -m1);
        return new SixComponentVector(part.getFirstDof(), part.getLastDof(), m);
    }

    @NotNull
    public final Diagram getLoadSegments(@NotNull HingedMember part) {
        Intrinsics.checkNotNullParameter(part, "part");
        Diagram diagram = new Diagram(part, DiagramType.YLOAD);

        // The member and boundary exclusion rules are the same as in computeEndForces, so the
        // diagram and the end forces always agree on which part carries the moment.
        if (!Intrinsics.areEqual(part.getMember().getTypeName(), findElement().getTypeName())) {
            return diagram;
        }
        if (part.getStart() > this.position || part.getEnd() < this.position || (part.getEnd() == this.position && this.position < 1.0)) {
            return diagram;
        }
        double s1 = (this.position - part.getStart()) * findElement().getLength();
        // Exponent −2 is the singularity-function order for a concentrated moment, placed s1 along
        // the part. For example, position 0.5 on a part spanning 0 to 1 of a 6 m member gives s1 =
        // 3.
        diagram.getValues().add(new SingularityFunction(getLoad(), s1, -2));
        return diagram;
    }

    public final void setPosition(double position) {
        this.position = position;
    }

    public final void setLoad(double load) {
        this.load = load;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public MomentElement(@NotNull FrameMember elem, double position, double load) {
        Intrinsics.checkNotNullParameter(elem, "elem");
        // A new moment takes the next id from the shared settings. The other constructor keeps
        // stored ids, and parse uses it.
        this.ownerId = AppHelper.getSettings().getNextMomentId();
        this.elementId = elem.getElementId();
        this.position = position;
        this.load = load;
    }

    public MomentElement(int ownerId, int elementId, double position, double load) {
        this.ownerId = ownerId;
        this.elementId = elementId;
        this.position = position;
        this.load = load;
    }

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final MomentElement parse(@NotNull String data) {
            Intrinsics.checkNotNullParameter(data, "data");
            List parts = StringsKt.split(data, new String[]{","}, false, 0);
            // A missing field throws IndexOutOfBoundsException, and a bad number throws
            // NumberFormatException.
            return new MomentElement(Integer.parseInt((String) parts.get(1)), Integer.parseInt((String) parts.get(2)), Double.parseDouble((String) parts.get(3)), Double.parseDouble((String) parts.get(4)));
        }
    }
}
