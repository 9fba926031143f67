/*
 * Converts points both ways between screen and world coordinates and reports the current zoom.
 */
package np.com.avinab.fea.ui;

import app.geometry.Vector2;
import org.jetbrains.annotations.NotNull;

public interface ViewTransform {
    @NotNull
    Vector2 toScreen(@NotNull Vector2 point);

    @NotNull
    Vector2 toWorld(@NotNull Vector2 point);

    double getZoom();
}
