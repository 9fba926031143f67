/*
 * Draws a member's displaced shape on an Android canvas from sampled points, each holding a
 * position x along the member and displacements dx and dy. Callers add points through addPoint,
 * which keeps the list sorted by x and snaps tiny dy to zero. Draw then picks a normalizing
 * magnitude, thins crowded labels, strokes a polyline through the displaced points and, when the
 * member is selected, draws an interpolated cursor. Scaled plots map a displacement equal to
 * maxValue to 150 density-scaled pixels, while unscaled plots multiply raw displacements by the
 * view zoom. One static Paint is shared by all plots and restyled between fill and stroke while
 * drawing.
 */
package truss.solver;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.ViewTransform;
import app.colors.AppConfig;
import app.colors.AppHelper;
import app.geometry.Vector2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class CurvePlot {

    /**
     * Shared by every plot; draw restores STROKE before stroking the path and calling drawCursor,
     * whose first line relies on that style.
     */
    private static final Paint paint = new Paint();

    static {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setTextSize(22f * AppConfig.getDensity());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(4f*AppConfig.getDensity());
        paint.setStrokeCap(Paint.Cap.ROUND);

    }

    @NotNull private HingedMember member;

    /**
     * When true, displacements are divided by maxValue to reach a fixed on-screen size; when
     * false, they are multiplied by the view zoom.
     */
    private boolean scaled;
    
    /**
     * Kept in ascending x order by sortPoints; the polyline, label thinning and cursor
     * interpolation all depend on that order.
     */
    @NotNull private ArrayList<DeflectionValue> points;

    /**
     * Denominator for scaled drawing and Y-label thinning; draw sets it and replaces zero with 1.
     */
    private double maxValue = 1;

    public CurvePlot(@NotNull HingedMember element) {
        this.member = element;
        points = new ArrayList<>();
    }

    // Bits 8 and 16 of the mask select the default (false) for the label flags.
    public static void addPointDefault(CurvePlot curvePlot, double x, double dx, double dy,
                                           boolean showXLabel, boolean showYLabel, int _bitDefaults, Object o) {
        if((_bitDefaults & 8)!=0)
            showXLabel = false;
        if((_bitDefaults & 16)!=0)
            showYLabel = false;
        curvePlot.addPoint(x, dx, dy, showXLabel, showYLabel);
    }
    /**
     * Updates the point with exactly the same x if there is one, which keeps x values unique,
     * otherwise appends; either way the list is re-sorted.
     */
    public final void addPoint(double x, double dx, double dy, boolean showXLabel, boolean showYLabel) {
        for (DeflectionValue deflectionValue : points) {
            if (deflectionValue.getX() == x) {
                deflectionValue.setDx(dx);
                deflectionValue.setDy(dy);
                deflectionValue.setShowXLabel(showXLabel);
                deflectionValue.setShowYLabel(showYLabel);
                sortPoints();
                return;
            }
        }
        points.add(new DeflectionValue(x, dx, dy, showXLabel, showYLabel));
        sortPoints();
    }
    /**
     * Thins labels on points less than 0.05 apart in x and changes their flags for good. Of two
     * close X labels, the earlier survives when its x times 100 truncates to a multiple of 5,
     * otherwise the later does: prevX 0.25 and point 0.27 drops the 0.27 label, while prevX 0.27
     * and point 0.30 drops 0.27 and keeps 0.30.
     */
    public final void clearRedundantLabels() {
        DeflectionValue prevX = null, prevY = null;
        for (DeflectionValue point : points) {
            if (point.isShowXLabel()) {
                if (prevX == null || point.getX() - prevX.getX() >= 0.05) {
                    prevX = point;
                } else if ((int)(prevX.getX() * 100)%5 == 0) {
                    point.setShowXLabel(false);
                } else {
                    prevX.setShowXLabel(false);
                    prevX = point;
                }
            }
            // Y labels are thinned only when the points are also within a fifth of maxValue in dy,
            // so maxValue must already hold the value draw computed.
            if (point.isShowYLabel()) {
                if(prevY!=null && point.getX() - prevY.getX() < 0.05 && Math.abs(point.getDy() - prevY.getDy())/maxValue < 0.2){
                    if ((int)(prevY.getX() * 100)%5 == 0) {
                        point.setShowYLabel(false);
                    } else {
                        prevY.setShowYLabel(false);
                        prevY = point;
                    }
                }
                else prevY = point;
            }
        }
    }
    public final void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        // With no segment selected, every scaled plot shares the largest magnitude among scaled
        // plots. With no plot scaled, this plot's own magnitude is taken.
        if (AppHelper.getSettings().getFrameElements().stream().filter(segment -> segment.isSelected()).count() == 0) {
            maxValue = TrussSolver.INSTANCE.getDiagrams().stream().filter(curv -> curv.scaled).
                    max(Comparator.comparingDouble(CurvePlot::getMaxMagnitude)).
                    orElse(this).getMaxMagnitude();
        } else if(member.getMember().isSelected()) {
            // When unscaled, maxValue keeps whatever it held before; when scaled, it becomes the
            // largest magnitude among plots that are both scaled and selected.
            if(scaled){
                maxValue = TrussSolver.INSTANCE.getDiagrams().stream().filter(curv-> curv.scaled && curv.member.getMember().isSelected()).
                        max(Comparator.comparingDouble(CurvePlot::getMaxMagnitude)).
                        orElseThrow(NullPointerException::new).getMaxMagnitude();
            }
        }
        else return;
        // Reached only when no segment is selected or this plot's member is; replacing a zero
        // maximum with 1 keeps the divisions below finite.
        if (maxValue == 0) maxValue = 1;
        // Runs after maxValue is settled because Y-label thinning compares dy differences against
        // it.
        clearRedundantLabels();
        Path path = new Path();
        Vector2 perpendicular = getPerpendicular();
        // Screen-space unit vectors: direction follows the member perpendicular and carries dy,
        // dir follows the offset and carries dx. Mapping both ends through toScreen keeps them
        // correct under the view transform.
        Vector2 direction = viewControl.toScreen(member.getFixedEndForces().add(perpendicular))
                .subtract(viewControl.toScreen(member.getFixedEndForces())).normalize();
        Vector2 dir = viewControl.toScreen(member.getFixedEndForces().add(member.getMember().getOffset())).
                subtract(viewControl.toScreen(member.getFixedEndForces())).normalize();

        int i = 0;
        for (DeflectionValue point : points) {
            // Base point: getFixedEndForces() plus the offset scaled by length times x.
            Vector2 currentPosition = viewControl.toScreen(
                    member.getFixedEndForces().add(member.getMember().getOffset().scale(member.getLength() *point.getX())));
            Vector2 normal;

            if (scaled) {
                // Example: dy 0.002 with maxValue 0.004 gives 0.5 × 150 = 75, times density, in
                // pixels.
                normal = direction.scale(point.getDy()).divide(maxValue).scale(150).scale(AppConfig.getDensity());
            } else {
                // Unscaled mode uses the raw displacement times zoom along the same direction.
                normal = direction.scale(point.getDy()).scale(viewControl.getZoom());
            }
            double dx = point.getDx();
            Vector2 newPoint = currentPosition.add(normal);
            Vector2 p1;
            if(scaled) {
                p1 = (newPoint.add(dir.scale(dx).divide(maxValue).scale(150).scale(AppConfig.getDensity())));
            } else p1 = newPoint.add(dir.scale(dx).scale(viewControl.getZoom()));
            // The first point starts the path and each later one extends it, so an empty list
            // leaves the path empty.
            if(i==0) path.moveTo(p1.getXFloat(), p1.getYFloat());
            else path.lineTo(p1.getXFloat(), p1.getYFloat());

            paint.setStyle(Paint.Style.FILL);
            Vector2 labelDirection;
            // A zero dy gives a zero-length normal that cannot be normalized, so the member
            // perpendicular is used instead; sortPoints snaps tiny dy to exactly zero so this test
            // catches them.
            if(
                point.getDy() == 0.0
            ) labelDirection = getPerpendicular();

            else {
                labelDirection = normal.normalize();
            }
            if(point.isShowXLabel()){
                String s = UnitSettings.INSTANCE.getLengthFormat().format(UnitSettings.INSTANCE.lengthScale(point.getX()));
                // The X label sits at the undisplaced base point and is pushed sideways along the
                // perpendicular of the label direction.
                drawLabel(canvas, paint, s, currentPosition.getXFloat(),
                        currentPosition.getYFloat(), labelDirection.perpendicular());
            }
            if(point.isShowYLabel()){
                // The Y label shows the absolute dy, without sign, at the displaced point.
                drawLabel(canvas, paint, UnitSettings.INSTANCE.getDeflectionFormat().format(UnitSettings.INSTANCE.displacementScale(Math.abs(point.getDy()))) + UnitSettings.INSTANCE.getDisplacementUnit(), p1.getXFloat(),
                        p1.getYFloat(), labelDirection);
            }
            i++;
        }
        // Back to STROKE so the path is outlined and the cursor line drawn next is a stroke.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        drawCursor(canvas, viewControl);
    }
    /**
     * Draws a line from the member to its interpolated displaced position at the value of
     * getRotation(), with dots at both ends and a two-line dx/dy label. Nothing is drawn unless
     * the member is selected and that value lies between getStart() and getEnd().
     */
    private void drawCursor(@NotNull Canvas canvas, @NotNull ViewTransform viewControl) {
        if (!member.getMember().isSelected()) return;
        if(member.getMember().getRotation() < member.getStart() || member.getMember().getRotation() > member.getEnd()) return;
        // Rescales the offset from getStart() by the ratio of getMember().getLength() to
        // getLength(), giving x in the units the points use.
        double x = (member.getMember().getRotation() - member.getStart()) * member.getMember().getLength()/member.getLength();
        double dx;
        double dy;
        // Scans consecutive point pairs for one that brackets x; fewer than two points draws no
        // cursor.
        for (int j = 1, pointsSize = points.size(); j < pointsSize; j++) {
            if (x >= points.get(j - 1).getX() && x <= points.get(j).getX()) {
                // Linear interpolation: between x 0.2 with dy 1 and x 0.4 with dy 3, x 0.3 gives 1
                // + (2 / 0.2) × 0.1 = 2; dx is found the same way.
                dy = points.get(j - 1).getDy() + (points.get(j).getDy() - points.get(j - 1).getDy()) /
                        ((points.get(j).getX() - points.get(j - 1).getX()))
                        * (x - points.get(j - 1).getX());
                dx = points.get(j - 1).getDx() + (points.get(j).getDx() - points.get(j - 1).getDx()) /
                        ((points.get(j).getX() - points.get(j - 1).getX()))
                        * (x - points.get(j-1).getX());
                Vector2 perpendicular = viewControl.toScreen(member.getFixedEndForces().add(getPerpendicular()))
                        .subtract(viewControl.toScreen(member.getFixedEndForces())).normalize();
                Vector2 direction = viewControl.toScreen(member.getFixedEndForces().add(member.getMember().getOffset()))
                        .subtract(viewControl.toScreen(member.getFixedEndForces())).normalize();
                Vector2 normal;

                if (scaled) {
                    // dy goes along the screen-mapped perpendicular, as in draw.
                    normal = perpendicular.scale(dy).divide(maxValue).scale(150).scale(AppConfig.getDensity());
                } else {
                    normal = perpendicular.scale(dy).scale(viewControl.getZoom());
                }
                Vector2 currentPosition = viewControl.toScreen(
                        member.getFixedEndForces().add(member.getMember().getOffset().scale(member.getLength() *x)));
                Vector2 newPoint = currentPosition.add(normal);
                Vector2 p1;
                if(scaled) {
                    p1 = (newPoint.add(direction.scale(dx).divide(maxValue).scale(150).scale(AppConfig.getDensity())));
                } else p1 = newPoint.add(direction.scale(dx).scale(viewControl.getZoom()));
                canvas.drawLine(currentPosition.getXFloat(), currentPosition.getYFloat(), p1.getXFloat(), p1.getYFloat(), paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(currentPosition.getXFloat(), currentPosition.getYFloat(), 6f*AppConfig.getDensity(), paint);
                canvas.drawCircle(p1.getXFloat(), p1.getYFloat(), 6f*AppConfig.getDensity(), paint);
                Vector2 labelDirection;
                if(dy == 0.0) labelDirection = getPerpendicular();
                else labelDirection = normal.normalize();
                drawLabel(canvas, paint, UnitSettings.INSTANCE.getLengthFormat().
                        format(UnitSettings.INSTANCE.lengthScale(x)),
                        (float)currentPosition.getX(), (float)currentPosition.getY(), labelDirection.perpendicular());
                drawLabel(canvas, paint, "dx= " +
                                UnitSettings.INSTANCE.getDeflectionFormat().format(UnitSettings.INSTANCE.displacementScale(Math.abs(dx))) + UnitSettings.INSTANCE.getDisplacementUnit()
                                + "\ndy = " +
                                UnitSettings.INSTANCE.getDeflectionFormat().format(UnitSettings.INSTANCE.displacementScale(Math.abs(dy))) + UnitSettings.INSTANCE.getDisplacementUnit(),
                        p1.getXFloat(), p1.getYFloat(), labelDirection);
            }
        }
    }
    @NotNull
    private Vector2 getPerpendicular() {
        return member.getMember().getPerpendicular();
    }
    /**
     * Writes each newline-separated line of label near (x, y). The text is offset horizontally
     * along direction by half its width plus 12 density-scaled pixels, and vertically by half its
     * height plus a text height times direction's y. Centre alignment on the Paint makes the
     * computed x the middle of the text.
     */
    private void drawLabel(@NotNull Canvas canvas, @NotNull Paint paint, @NotNull String label,
                           float x, float y, @NotNull Vector2 direction) {
        double dirx = direction.getXDouble();
        double diry = direction.getYDouble();
        int i = 0;
        for (String s : StringsKt.split(label,new String[]{"\n"},false,0)) {
            Rect bounds = new Rect();
            paint.getTextBounds(s, 0, s.length(), bounds);
            Vector2 pos = new Vector2(x, y);
            Vector2 center = pos.
                    add(new Vector2
                            (dirx * (bounds.width() / 2 + 12* AppConfig.getDensity()),
                                    bounds.height()/2  + (diry * bounds.height()))
                    );
            // Directions steeper than 45 degrees stack each next line along the sign of
            // direction.y; shallower ones centre the block of lines vertically.
            if(Math.abs(direction.getY()) > 1/Math.sqrt(2)) {
                canvas.drawText(s, (float)center.getX(), (float) (center.getY() + paint.getTextSize()*direction.getY()*i), paint);
                i++;
            }
            else{
                // With two lines the offsets are −0.5 and +0.5 text sizes, centring the block on
                // the computed point.
                canvas.drawText(s, (float)center.getX(), (float) (center.getY() + paint.getTextSize()*i - paint.getTextSize()*(StringsKt.split(label,new String[]{"\n"},false,0).size()-1)/2), paint);
                i++;
            }
        }
    }
    /**
     * Returns the largest absolute magnitude() over all points, or 1 for an empty list so an empty
     * plot does not yield zero.
     */
    public final double getMaxMagnitude() {
        Iterator<DeflectionValue> it = points.iterator();
        DeflectionValue value;
        if (!it.hasNext()) {
            value = null;
        } else {
            DeflectionValue next = it.next();
            if (it.hasNext()) {
                double magnitude = Math.abs(next.magnitude());
                do {
                    DeflectionValue next2 = it.next();
                    double magnitude2 = Math.abs(next2.magnitude());
                    if (Double.compare(magnitude, magnitude2) < 0) {
                        magnitude = magnitude2;
                        next = next2;
                    }
                } while (it.hasNext());
            }
            value = next;
        }
        return Math.abs(value != null ? value.magnitude() : 1.0);
    }

    @NotNull
    public final HingedMember getMember() {
        return this.member;
    }

    public final boolean isScaled() {
        return this.scaled;
    }

    @NotNull
    public final ArrayList<DeflectionValue> getPoints() {
        // Returns the field itself, so changes made through it skip sortPoints.
        return this.points;
    }

    public final void setScaled(boolean z) {
        this.scaled = z;
    }

    public final void setPoints(@NotNull ArrayList<DeflectionValue> arrayList) {
        // Stores the list as given; it stays unsorted and unsnapped until sortPoints runs.
        this.points = arrayList;
    }

    /**
     * Sorts by x through PointComparator and snaps any |dy| below 1e-8 to zero, so numerical noise
     * counts as a true zero in draw's label-direction test.
     */
    public final void sortPoints() {
        ArrayList<DeflectionValue> arrayList = this.points;
        if (arrayList.size() > 1) {
            CollectionsKt.sortWith(arrayList, new PointComparator<>());
        }
        for (DeflectionValue deflectionValue : this.points) {
            if (Math.abs(deflectionValue.getDy()) < 1.0E-8d) {
                deflectionValue.setDy(0.0d);
            }
        }
    }
}
