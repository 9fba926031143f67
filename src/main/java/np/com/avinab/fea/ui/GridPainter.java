/*
 * Draws the canvas background grid and finds grid intersections to snap to. Both drawGrid and
 * gridPoints choose the spacing the same way. They take a descending list of round steps in
 * display units and use the first one that gives at least five divisions across the world span of
 * the screen's shorter side. That step is converted to world units with the length-unit scale, and
 * both methods give up beyond 25 lines. gridPoints lists the intersections inside the view, and
 * the two find-nearest methods search that list for the closest point within a distance. drawGrid
 * also brightens the zero lines, labels each line in display units, and draws a small X/Y axis
 * marker near the bottom-left corner.
 */
package np.com.avinab.fea.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import app.colors.AppConfig;
import app.colors.AppHelper;
import app.geometry.Vector2;
import app.beam.load.SectionElement;
import truss.solver.DiagramType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GridPainter {
    /**
     * Round step sizes in display units, largest first. The selection loops stop at the first one
     * that fits, so this order decides the spacing. Neighbouring values differ by at most a factor
     * of 2.5.
     */
    @NotNull
    private final double[] stepCandidates = new double[]{50000.0, 25000.0, 10000.0, 5000.0, 2500.0, 1000.0, 500.0, 250.0, 100.0, 50.0, 25.0, 10.0, 5.0, (double)2, (double)1, 0.5, 0.25, 0.1, 0.05, 0.025, 0.01, 0.005, 0.002, 0.001};
    /**
     * Fewest divisions the chosen step must give across the measured span.
     */
    private final int minDivisions = 5;
    @NotNull
    private final Paint gridPaint;
    @NotNull
    private final Paint gridTextPaint;
    @NotNull
    private final Paint zeroLinePaint;
    @NotNull
    private final Paint zeroTextPaint;
    @NotNull
    private final Paint axisPaint;
    /**
     * Screen density from AppConfig, used to scale stroke widths, text sizes and the axis marker.
     */
    private final float scale;
    private double stepSize;

    /**
     * Returns every grid intersection in world coordinates for the current view, or an empty list
     * when drawGrid would skip the grid too. Its step choice mirrors drawGrid, so snapped points
     * lie on drawn lines, but it measures the view with frameView's size rather than a canvas
     * size.
     */
    @NotNull
    public final ArrayList<Vector2> gridPoints(@NotNull ViewControl frameView) {
        ArrayList<Vector2> data = new ArrayList<>();
        ArrayList<Double> xs = new ArrayList<>();
        ArrayList<Double> ys = new ArrayList<>();
        double w = (double)frameView.getWidth();
        double h = (double)frameView.getHeight();
        Vector2 worldTopLeft = frameView.toWorld(new Vector2((double)0.0F, (double)0.0F));
        Vector2 worldBottomRight = frameView.toWorld(new Vector2(w, h));
        // World-to-display length factor; dividing a candidate by it gives the step in world
        // units.
        double unitScale = UnitSettings.INSTANCE.lengthScale((double)1.0F);
        double spanEnd;
        double spanStart;
        // Measures the world span along the shorter screen side: the vertical span when the view
        // is wider than tall, otherwise the horizontal one. The code treats world Y as growing
        // upward, so top minus bottom is the span.
        if (w > h) {
            spanEnd = worldTopLeft.getY();
            spanStart = worldBottomRight.getY();
        } else {
            spanEnd = worldBottomRight.getX();
            spanStart = worldTopLeft.getX();
        }

        double worldSize = spanEnd - spanStart;

        // First (largest) candidate step that still gives at least minDivisions lines
        Double chosenStep = null;
        for (int index = 0; index < this.stepCandidates.length; index++) {
            double candidate = this.stepCandidates[index];
            double step = candidate / unitScale;
            // Example with unitScale 1 and a span of 12: steps 10 and 5 give 1.2 and 2.4 divisions
            // and fail, while step 2 gives 6 and is chosen.
            if (worldSize / step >= (double)this.minDivisions) {
                chosenStep = candidate;
                break;
            }
        }

        double realStep;
        if (chosenStep != null) {
            realStep = chosenStep / unitScale;
        } else {
            // Reached only when even the smallest candidate gives fewer than minDivisions lines;
            // drawGrid then draws that smallest step, so the points take it too.
            realStep = this.stepCandidates[this.stepCandidates.length - 1] / unitScale;
        }

        double visibleGridLines = worldSize / realStep;
        // Neighbouring candidates differ by at most 2.5, so a step picked after a failed one gives
        // under 12.5 lines. More than 25 therefore occurs only when even the largest candidate
        // fits over 25 times, and then no points are returned.
        if (visibleGridLines > (double)25) {
            return data;
        } else {
            // Columns begin at the first step multiple at or right of the left edge. The do-while
            // adds that value even if it lies past the right edge, so neither list is ever empty
            // here.
            double x = Math.ceil(worldTopLeft.getX() / realStep) * realStep;

            do {
                xs.add(x);
                x += realStep;
            } while(x < worldBottomRight.getX());

            // Rows begin at the first step multiple at or above the bottom edge and climb toward
            // the top.
            double y = Math.ceil(worldBottomRight.getY() / realStep) * realStep;

            do {
                ys.add(y);
                y += realStep;
            } while(y < worldTopLeft.getY());

            // Builds the cross product grouped by column: every row of the first x, then every row
            // of the next x.
            Iterator<Double> xIterator = xs.iterator();

            while(xIterator.hasNext()) {
                double xVal = xIterator.next();
                Iterator<Double> yIterator = ys.iterator();

                while(yIterator.hasNext()) {
                    double yVal = yIterator.next();
                    data.add(new Vector2(xVal, yVal));
                }
            }

            return data;
        }
    }

    /**
     * Snaps a position along an element. It takes the point at fraction t of the offset from the
     * start node, then finds the closest grid intersection strictly within maxDistance world
     * units. Returns null when no point is that close or the grid is hidden.
     */
    @Nullable
    public final Vector2 findNearestOnElement(@NotNull ViewControl vc,  @NotNull SectionElement el,  double t, double maxDistance) {
        Vector2 pl = el.getStartNode().getPosition().add(el.getOffset().scale(t));
        Vector2 nearest = (Vector2)null;
        Iterator<Vector2> pointIterator = this.gridPoints(vc).iterator();

        while(pointIterator.hasNext()) {
            Vector2 point = pointIterator.next();
            double d = point.subtract(pl).length();
            // Shrinking maxDistance to each hit narrows the search to the closest point; on equal
            // distances the earlier point is kept.
            if (d < maxDistance) {
                maxDistance = d;
                nearest = point;
            }
        }

        return nearest;
    }

    /**
     * Same search as findNearestOnElement, but for a screen point converted to world first;
     * maxDistance is still measured in world units.
     */
    @Nullable
    public final Vector2 findNearestGridPoint(@NotNull ViewControl vc,  @NotNull Vector2 screenPt, double maxDistance) {
        Vector2 world = vc.toWorld(screenPt);
        Vector2 nearest = (Vector2)null;
        Iterator<Vector2> pointIterator = this.gridPoints(vc).iterator();

        while(pointIterator.hasNext()) {
            Vector2 point = pointIterator.next();
            double d = point.subtract(world).length();
            if (d < maxDistance) {
                maxDistance = d;
                nearest = point;
            }
        }

        return nearest;
    }

    /**
     * Draws vertical and horizontal grid lines with value labels, then the axis marker. It draws
     * nothing when the step would give more than 25 lines, and it stores the chosen world step in
     * stepSize.
     */
    public final void drawGrid(@NotNull Canvas canvas, @NotNull ViewControl viewControl) {
        double w = (double)canvas.getWidth();
        double h = (double)canvas.getHeight();
        // True when the canvas is wider than tall; the vertical world span is then measured,
        // matching gridPoints.
        boolean vertical = w > h;
        Vector2 worldTopLeft = viewControl.toWorld(new Vector2((double)0.0F, (double)0.0F));
        Vector2 worldBottomRight = viewControl.toWorld(new Vector2(w, h));
        double unitScale = UnitSettings.INSTANCE.lengthScale((double)1.0F);
        // Dim the grid while a result diagram is shown
        if (AppHelper.getSettings().isSolved() && AppHelper.getSettings().getActiveDiagram() != DiagramType.NONE) {
            this.gridPaint.setAlpha(60);
        } else {
            this.gridPaint.setAlpha(95);
        }

        double spanEnd;
        double spanStart;
        if (vertical) {
            spanEnd = worldTopLeft.getY();
            spanStart = worldBottomRight.getY();
        } else {
            spanEnd = worldBottomRight.getX();
            spanStart = worldTopLeft.getX();
        }

        double worldSize = spanEnd - spanStart;

        // First candidate step giving at least minDivisions lines; the smallest candidate is the fallback
        int index = 0;
        double gridStep;
        while(true) {
            if (index >= this.stepCandidates.length) {
                gridStep = 1.0;
                break;
            }

            double candidate = this.stepCandidates[index];
            gridStep = candidate / unitScale;
            // The 0.001 check forces the smallest candidate when none passes, as gridPoints does.
            if (worldSize / gridStep >= (double)this.minDivisions || candidate == 0.001) {
                break;
            }

            index++;
        }

        double visibleGridLines = worldSize / gridStep;
        if (visibleGridLines > (double)25) {
            return;
        } else {
            this.stepSize = gridStep;
            DecimalFormat format;
            // Label precision follows the world step: a step of 0.5 gives two decimals, 0.05 gives
            // three, and whole steps give none.
            if (gridStep >= (double)1) {
                format = new DecimalFormat("0");
            } else if ((double)1 > gridStep && gridStep >= 0.1) {
                format = new DecimalFormat("0.00");
            } else {
                format = new DecimalFormat("0.000");
            }

            // Vertical lines run rightward from the first step multiple at the left edge; the
            // do-while always draws at least one.
            double start = Math.ceil(worldTopLeft.getX() / gridStep) * gridStep;

            Vector2 screenEnd;
            String label;
            do {
                Vector2 worldStart = new Vector2(start, worldTopLeft.getY());
                Vector2 worldEnd = new Vector2(start, worldBottomRight.getY());
                Vector2 screenStart = viewControl.toScreen(worldStart);
                screenEnd = viewControl.toScreen(worldEnd);
                label = format.format(start * unitScale);
                // Repeated additions seldom land exactly on zero, so any value within 1e-8 counts
                // as the zero line and gets the brighter paints.
                if (!(Math.abs(start) < 1.0E-8)) {
                    float startX = screenStart.getXFloat();
                    float startY = screenStart.getYFloat();
                    float endX = screenEnd.getXFloat();
                    float endY = screenEnd.getYFloat();
                    // The line stops 2 pixels short of the bottom edge. Its label sits at that
                    // bottom end, shifted by the view's bottom offset.
                    canvas.drawLine(startX, startY, endX, endY - (float)2, this.gridPaint);
                    canvas.drawText(label, screenEnd.getXFloat() + 2, screenEnd.getYFloat() + viewControl.getBottomOffset() - 10, gridTextPaint);
                } else {
                    float startX = screenStart.getXFloat();
                    float startY = screenStart.getYFloat();
                    float endX = screenEnd.getXFloat();
                    float endY = screenEnd.getYFloat();
                    canvas.drawLine(startX, startY, endX, endY - (float)2, zeroLinePaint);
                    canvas.drawText(label, screenEnd.getXFloat() + 2, screenEnd.getYFloat() + viewControl.getBottomOffset() - 10, zeroTextPaint);
                }

                start += gridStep;
            } while(start < worldBottomRight.getX());

            // Horizontal lines start at the first step multiple above the bottom edge and climb to
            // the top. Each label sits at the left end, just above its line.
            double startY = gridStep * Math.ceil(worldBottomRight.getY() / gridStep);

            do {
                Vector2 worldLeft = new Vector2(worldTopLeft.getX(), startY);
                Vector2 worldRight = new Vector2(worldBottomRight.getX(), startY);
                Vector2 screenLeft = viewControl.toScreen(worldLeft);
                Vector2 screenRight = viewControl.toScreen(worldRight);
                String rowLabel = format.format(startY * unitScale);
                if (Math.abs(startY) < 1.0E-8) {
                    canvas.drawLine(screenLeft.getXFloat(), screenLeft.getYFloat(), screenRight.getXFloat(), screenRight.getYFloat(), this.zeroLinePaint);
                    canvas.drawText(rowLabel, screenLeft.getXFloat() + 4, screenLeft.getYFloat() - 2, zeroTextPaint);
                } else {
                    canvas.drawLine(screenLeft.getXFloat(), screenLeft.getYFloat(), screenRight.getXFloat(), screenRight.getYFloat(), this.gridPaint);
                    canvas.drawText(rowLabel, screenLeft.getXFloat() + 4, screenLeft.getYFloat() - 2, gridTextPaint);
                }

                startY += gridStep;
            } while(startY < worldTopLeft.getY());

            // The marker's origin is 100 density-scaled pixels from the left and 50 above the
            // bottom edge plus the bottom offset. Both arms are 50 long and their labels sit 60
            // out.
            float density = this.scale;
            int axisLength = 50;
            double axisSize = density * (float)axisLength;
            double bottomOffset = (double)viewControl.getBottomOffset();
            Vector2 origin = new Vector2(100.0 * density, h - axisSize + bottomOffset);
            // The colour is set before each arm because axisPaint is shared by the Y and X arms.
            this.axisPaint.setColor(-65536);
            canvas.drawLine(origin.getXFloat(), origin.getYFloat(), origin.getXFloat(), origin.getYFloat() - this.scale * axisLength, this.axisPaint);
            canvas.drawText("Y", origin.getXFloat(), origin.getYFloat() - this.scale * 60, this.axisPaint);
            this.axisPaint.setColor(Color.rgb(0, 160, 240));
            canvas.drawLine(origin.getXFloat(), origin.getYFloat(), origin.getXFloat() + axisLength * this.scale, origin.getYFloat(), this.axisPaint);
            canvas.drawText("X", origin.getXFloat() + 60 * this.scale, origin.getYFloat() + 10 * this.scale, this.axisPaint);
        }
    }

    /**
     * Builds every paint once. Grid strokes are the larger of density and 1.5, axis strokes the
     * larger of 4 times density and 4. Zero-line strokes are 1.8 times density, or 1.8 when that
     * product is 1 or less.
     */
    public GridPainter() {
        this.gridPaint = new Paint();
        this.gridTextPaint = new Paint();
        this.zeroLinePaint = new Paint();
        this.zeroTextPaint = new Paint();
        this.axisPaint = new Paint();
        this.scale = AppConfig.getDensity();
        // This alpha is replaced on each drawGrid call by 60 or 95; the zero-line and label paints
        // are more opaque so the axes stand out.
        this.gridPaint.setColor(Color.argb(100, 255, 255, 255));
        this.gridPaint.setStrokeWidth(this.scale > 1.5F ? this.scale : 1.5F);
        this.gridPaint.setTextSize(24 * this.scale);
        this.gridPaint.setAntiAlias(true);
        this.gridTextPaint.setColor(Color.argb(140, 255, 255, 255));
        this.gridTextPaint.setStrokeWidth(this.scale > 1.5F ? this.scale : 1.5F);
        this.gridTextPaint.setTextSize(24 * this.scale);
        this.gridTextPaint.setAntiAlias(true);
        this.zeroLinePaint.setColor(Color.argb(140, 255, 255, 255));
        this.zeroLinePaint.setStrokeWidth(1.8F * this.scale > (float)1 ? 1.8F * this.scale : 1.8F);
        this.zeroLinePaint.setTextSize((float)24 * this.scale);
        this.zeroLinePaint.setAntiAlias(true);
        this.zeroTextPaint.setColor(Color.argb(180, 255, 255, 255));
        this.zeroTextPaint.setStrokeWidth(1.8F * this.scale > (float)1 ? 1.8F * this.scale : 1.8F);
        this.zeroTextPaint.setTextSize(24 * this.scale);
        this.zeroTextPaint.setAntiAlias(true);
        this.axisPaint.setColor(-16711936);
        this.axisPaint.setStrokeWidth(4 * this.scale > 4 ? 4 * this.scale : (float)4);
        this.axisPaint.setTextSize(24 * this.scale);
        this.axisPaint.setTextAlign(Paint.Align.CENTER);
        this.axisPaint.setAntiAlias(true);
    }
}
