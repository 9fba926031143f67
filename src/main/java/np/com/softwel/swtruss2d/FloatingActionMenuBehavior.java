/*
 * Keeps a floating view clear of Snackbars inside a CoordinatorLayout by registering each Snackbar
 * as a dependency and reacting when one moves. For a RelativeLayout child, the offset is passed to
 * each ViewControl child, which then redraws. Any other child is itself translated, and
 * currentOffset remembers the last applied shift between calls.
 */
package np.com.softwel.swtruss2d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import np.com.avinab.fea.ui.ViewControl;

public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior<View> {
    private float currentOffset;
    /**
     * CoordinatorLayout needs this two-argument constructor to create the behavior from a layout
     * attribute.
     */
    public FloatingActionMenuBehavior(Context context, AttributeSet attributeSet){}

    /**
     * The result is zero or negative, an upward shift: an overlapping Snackbar 120 px tall with
     * translationY 0 gives 0 − 120 = −120, and with several Snackbars the most negative value
     * wins.
     */
    private float computeBottomOffset(CoordinatorLayout parent, View fab) {
        float bottomOffset = 0f;
        List<View> dependencies = parent.getDependencies(fab);
        for(int i = 0, len = dependencies.size(); i < len; ++i){
            View view = dependencies.get(i);
            if(view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(fab, view))
                bottomOffset = Math.min(bottomOffset, view.getTranslationY() - view.getHeight());
        }
        return bottomOffset;
    }

    private void applyOffset(CoordinatorLayout parent, View viewToMove, View denpendency) {
        float  bottomOffset = computeBottomOffset(parent, viewToMove);
        if(bottomOffset != currentOffset){
            ViewCompat.animate(viewToMove).cancel();
            // A change equal to the Snackbar's full height, such as 0 to −120 when it appears at
            // once, is animated; smaller steps follow a sliding Snackbar directly.
            if(Math.abs(bottomOffset - currentOffset) == denpendency.getHeight()){
                ViewPropertyAnimatorCompat animation = ViewCompat.animate(viewToMove);
                animation.translationY(bottomOffset);
                animation.setListener(null);
            }
            else
                viewToMove.setTranslationY(bottomOffset);

            currentOffset = bottomOffset;
        }

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (child instanceof RelativeLayout) {
            for(int i = 0, len = ((ViewGroup) child).getChildCount(); i < len; i++){
                View view = ((ViewGroup) child).getChildAt(i);
                if(view instanceof ViewControl){
                    float bottomOffset = computeBottomOffset(parent, child);
                    ((ViewControl)view).setBottomOffset(bottomOffset);
                    view.invalidate();
                }
            }
        } else if(dependency instanceof Snackbar.SnackbarLayout)
            applyOffset(parent, child, dependency);
        return false;
    }
}
