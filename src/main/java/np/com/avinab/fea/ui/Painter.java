package np.com.avinab.fea.ui;

import android.graphics.Canvas;

import org.jetbrains.annotations.NotNull;

/**
 * Implementations draw in screen space, using the given transform to map world coordinates.
 */
public interface Painter {
    /**
     * Paints to the canvas.
     * @param canvas the canvas to draw to
     * @param viewControl the view transform used for drawing
     */
    void draw(@NotNull Canvas canvas, @NotNull ViewTransform viewControl);
}
