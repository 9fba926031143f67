/*
 * Keeps an axis-aligned rectangle of doubles that grows by include for points and by union for
 * other rectangles, then answers size, centre and containment queries. A Bounds made by the
 * default constructor starts inverted, with min at positive and max at negative infinity, so the
 * first include or union sets every edge. Until then, width and height are negative infinity and
 * contains is false for every point.
 */
package app.beam.load;

import app.geometry.Vector2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Bounds {
    private double maxX = Float.NEGATIVE_INFINITY;
    private double minX = Float.POSITIVE_INFINITY;
    private double maxY = Float.NEGATIVE_INFINITY;
    private double minY = Float.POSITIVE_INFINITY;

    public Bounds() {
        // Default constructor for initializing empty bounds
    }

    public Bounds(@NotNull Vector2 pnt) {
        this.minX = pnt.getX();
        this.maxX = pnt.getX();
        this.minY = pnt.getY();
        this.maxY = pnt.getY();
    }

    public final double getHeight() {
        return maxY - minY;
    }

    public final double getWidth() {
        return maxX - minX;
    }

    public final double getMinX() {
        return minX;
    }

    public final double getMinY() {
        return minY;
    }

    public final double getMaxY() {
        return maxY;
    }

    public final double getMaxX() {
        return maxX;
    }

    /**
     * Arguments are stored as given and not reordered; with startX greater than endX the width is
     * negative and contains is false for every point.
     */
    public Bounds(double startX, double startY, double endX, double endY) {
        this.minX = startX;
        this.maxX = endX;
        this.minY = startY;
        this.maxY = endY;
    }

    public final void expand(double increasePct) {
        // Scales the bounds about their centre by the given factor
        double deltaW = getWidth() * (increasePct - 1);
        // Example: factor 1.5 on width 4 gives deltaW 2, so minX drops by 1 and maxX rises by 1; a
        // factor below 1 shrinks.
        double deltaH = getHeight() * (increasePct - 1);
        minX -= deltaW / 2;
        maxX += deltaW / 2;
        minY -= deltaH / 2;
        maxY += deltaH / 2;
    }

    public final void union(@Nullable Bounds bounds) {
        if (bounds == null)
            return;
        if (bounds.maxY > maxY)
            maxY = bounds.maxY;
        if (bounds.minY < minY)
            minY = bounds.minY;
        if (bounds.maxX > maxX)
            maxX = bounds.maxX;
        if (bounds.minX < minX)
            minX = bounds.minX;
    }

    public final void include(@NotNull Vector2 pnt) {
        // Separate ifs rather than else-if let the first point on an empty Bounds set both min and
        // max of each axis.
        if (pnt.getX() > maxX) {
            maxX = pnt.getX();
        }
        if (pnt.getY() > maxY) {
            maxY = pnt.getY();
        }
        if (pnt.getX() < minX) {
            minX = pnt.getX();
        }
        if (pnt.getY() < minY) {
            minY = pnt.getY();
        }
    }

    public final boolean contains(@NotNull Vector2 pt) {
        return (pt.getX() >= minX && pt.getX() <= maxX ) && (pt.getY() >= minY && pt.getY() <= maxY);
    }

    @NotNull
    public final Vector2 getCenter() {
        return new Vector2((minX + maxX)/2d, (minY + maxY)/2d);
    }
}
