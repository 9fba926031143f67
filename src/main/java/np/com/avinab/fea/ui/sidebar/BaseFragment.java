package np.com.avinab.fea.ui.sidebar;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base for sidebar fragments. The host activity must implement Host, and this is
 * checked at attach time by rethrowing the cast failure with the activity's name.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach from the host activity; SectionsFragment's close button calls
     * dismissOverlays on it.
     */
    protected Host closeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            closeListener = (Host) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() +
                    " must implement ISidebarCloseListener");
        }
    }

    public interface Host {
        public void dismissOverlays();
    }
}
