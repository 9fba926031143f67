/*
 * Builds the about box as an AlertDialog with a single Close button, its body inflated from the
 * dialog_about layout. The dialog is also kept in the public dialog field, so other code can reach
 * it once onCreateDialog has run. The view cache is cleared whenever the fragment's view is
 * destroyed.
 */
package np.com.softwel.swtruss2d;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AboutDialogFragment extends DialogFragment {

    public AlertDialog dialog;
    private HashMap viewCache;

    @Override
    @NotNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because setView hands the view to the AlertDialog, which
        // supplies the container.
        View view = inflater.inflate(R.layout.dialog_about, null, false);
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        // A null listener still closes the dialog, because AlertDialog dismisses itself after a
        // button click.
        builder.setNegativeButton("Close", null);
        AlertDialog create = builder.create();
        this.dialog = create;
        return create;
    }

    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
