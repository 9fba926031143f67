package np.com.avinab.fea.ui.project;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base for sidebar fragments. The host activity must implement SidebarCloseListener, and this is
 * checked at attach time by rethrowing the cast failure with the activity's name.
 */
public abstract class BaseSidebarFragment extends Fragment {
    protected SidebarCloseListener closeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            closeListener = (SidebarCloseListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() +
                    " must implement ISidebarCloseListener");
        }
    }

    public interface SidebarCloseListener {
        public void onSidebarClose();
    }
}
