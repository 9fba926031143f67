package np.com.avinab.fea.ui;

import org.jetbrains.annotations.NotNull;

/**
 * An interface that represents an element which can be painted on the view
 * and has a label.
 */
public interface Layer extends Painter {

    /**
     * Return the string label of the element.
     * @return the string label of the element.
     */
    @NotNull String getLabel();
}
