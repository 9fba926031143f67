/*
 * Adapts a Kotlin one-argument function to a View click listener, passing the clicked view to that
 * function on every click.
 */
package np.com.softwel.swtruss2d;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class FunctionClickListener implements View.OnClickListener
{

    private final Function1 function;

    FunctionClickListener(Function1 function)
    {
        this.function = function;
    }

    @Override
    final public void onClick(View view)
    {
        function.invoke(view);
    }

}
