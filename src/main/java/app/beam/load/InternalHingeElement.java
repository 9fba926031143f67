/*
 * Models an internal hinge that sits on a frame member at a fractional distance along it. It draws
 * as a stroked circle and describes itself in a selection label. Only the member's id is stored,
 * and findMember resolves it against the shared settings' frame element list on each call.
 * getPosition, getLabel, draw and createHandle all depend on that lookup. The hinge writes itself
 * as a comma-separated "IH" record, which Factory.parse reads back from fields 1 to 3. New hinges
 * take their id from the hinge list in the shared settings.
 */
package app.beam.load;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.colors.AppConfig;
import app.colors.AppHelper;
import app.geometry.Vector2;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import np.com.avinab.fea.ui.Layer;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewTransform;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InternalHingeElement implements Layer {
    @NotNull
    public static final Factory FACTORY = new Factory(null);
    /**
     * These shared paints are set up once in the static block below. draw copies one of them
     * before changing its style, so the shared paints keep their FILL style.
     */
    private static final Paint normalPaint = new Paint();
    private static final Paint selectedPaint = new Paint();
    /**
     * Screen density factor; circle radius, text size and stroke width are multiplied by it so
     * they keep the same physical size on every screen.
     */
    private static final float scale = AppConfig.getDensity();
    private int index;
    private boolean selected;
    private final int elementId;
    private int memberId;
    /**
     * A fraction of the member's length, measured from its start node: 0 is the start node and 1
     * is the end node. For example, 0.25 on an 8 m member puts the hinge 2 m from the start.
     */
    private double distance;

    @Override
    public void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(viewControl, "viewControl");
        Vector2 position = viewControl.toScreen(getPosition());
        // The copy takes the colour of the selected or normal paint, and setting STROKE on it
        // leaves the shared FILL paint untouched.
        Paint p = new Paint(isSelected() ? selectedPaint : normalPaint);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(position.getXFloat(), position.getYFloat(), 8 * scale, p);
    }

    @Override
    @NotNull
    public String getLabel() {
        String member = findMember().getTypeName();
        StringBuilder sb = new StringBuilder();
        sb.append("INTERNAL HINGE\n");
        sb.append("Member: ").append(member).append('\n');
        StringBuilder append = sb.append("Distance: ");
        UnitSettings unitSettings = UnitSettings.INSTANCE;
        // The real distance is the fraction times the member length, converted by lengthScale and
        // shown with four decimals. For example, 0.25 × 8 m gives 2.0000 in the chosen unit.
        append.append(unitSettings.getFourDecimalFormat().format(unitSettings.lengthScale(distance * findMember().getLength()))).append(unitSettings.getLengthUnit());
        return sb.toString();
    }

    @Nullable
    public Bounds createHandle(@Nullable ViewTransform viewControl) {
        // The handle is bounds built from the hinge's single world position; the view transform
        // plays no part.
        return new Bounds(getPosition());
    }

    @NotNull
    public final Vector2 getPosition() {
        SectionElement member = findMember();
        // The world point is the start node plus the unit direction scaled by the length and then
        // by the fraction. Because of this, the hinge follows its member when the member's nodes
        // move.
        return member.getStartNode().getPosition().add(member.getOffset().scale(member.getLength()).scale(distance));
    }

    public boolean isSelected() {
        return selected;
    }

    @NotNull
    public String toDataString() {
        // The field order must match Factory.parse, which reads the element id, member id and
        // distance from parts 1 to 3 and skips the "IH" tag in part 0.
        return "IH," + elementId + "," + memberId + "," + distance;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public InternalHingeElement(int elementId, int memberId, double distance) {
        this.elementId = elementId;
        this.memberId = memberId;
        this.distance = distance;
    }

    public InternalHingeElement(int memberId, double distance) {
        // The new hinge takes the id after the highest existing one
        InternalHingeElement highest;
        // Linear scan for the hinge with the largest elementId, keeping the first such hinge on
        // ties. For example, existing ids 0, 3 and 1 give best = 3, so this hinge gets id 4.
        Iterator<InternalHingeElement> iterator = AppHelper.getSettings().getHinges().iterator();
        if (!iterator.hasNext()) {
            highest = null;
        } else {
            InternalHingeElement first = iterator.next();
            if (!iterator.hasNext()) {
                highest = first;
            } else {
                InternalHingeElement best = first;
                int max = first.elementId;
                do {
                    InternalHingeElement next = iterator.next();
                    int candidateId = next.elementId;
                    if (max < candidateId) {
                        best = next;
                        max = candidateId;
                    }
                } while (iterator.hasNext());
                highest = best;
            }
        }
        InternalHingeElement previous = highest;
        // When no hinges exist, -1 is used so the first hinge gets id 0.
        int nextId = previous != null ? previous.elementId : -1;
        this.elementId = nextId + 1;
        this.memberId = memberId;
        this.distance = distance;
    }

    static {
        Paint normal = normalPaint;
        normal.setTextSize(25 * scale);
        normal.setStyle(Paint.Style.FILL);
        normal.setTextAlign(Paint.Align.CENTER);
        normal.setAntiAlias(true);
        normal.setStrokeWidth(4.0f * scale);
        normal.setColor(Color.rgb(255, 100, 100));
        Paint highlighted = selectedPaint;
        highlighted.setTextSize(25 * scale);
        highlighted.setStyle(Paint.Style.FILL);
        highlighted.setTextAlign(Paint.Align.CENTER);
        highlighted.setStrokeWidth(4.0f * scale);
        highlighted.setAntiAlias(true);
        highlighted.setColor(-16711936);
    }

    public final double getDistance() {
        return this.distance;
    }

    public final int getMemberId() {
        return this.memberId;
    }

    public final int getElementId() {
        return this.elementId;
    }

    @NotNull
    public final FrameMember findMember() {
        Object next;
        // Linear search of the shared frame elements for the member whose id equals memberId; the
        // first match wins.
        Iterator<FrameMember> iterator = AppHelper.getSettings().getFrameElements().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                next = null;
                break;
            } else {
                next = iterator.next();
                if (((FrameMember) next).getElementId() == this.memberId) {
                    break;
                }
            }
        }
        FrameMember member = (FrameMember) next;
        // If the member is gone, the hinge moves to the last frame element and memberId is
        // rewritten, so later lookups find it directly. With an empty list, CollectionsKt.last
        // throws NoSuchElementException.
        if (member == null) {
            FrameMember last = CollectionsKt.last(AppHelper.getSettings().getFrameElements());
            this.memberId = last.getElementId();
            return last;
        }
        return member;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final InternalHingeElement parse(@NotNull String data) {
            Intrinsics.checkNotNullParameter(data, "data");
            // The split has no limit. A missing field throws IndexOutOfBoundsException, and a bad
            // number throws NumberFormatException.
            List parts = StringsKt.split(data, new String[]{","}, false, 0);
            return new InternalHingeElement(Integer.parseInt((String) parts.get(1)), Integer.parseInt((String) parts.get(2)), Double.parseDouble((String) parts.get(3)));
        }
    }
}
