package np.com.softwel.swtruss2d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.beam.load.StructureModel;
import app.colors.AppHelper;
import app.geometry.Vector2;
import com.google.android.material.navigation.NavigationView;
import java.time.Duration;
import np.com.avinab.fea.ui.ViewControl;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts MainActivity as a launcher does and drives it as a user would: drawer, menu, taps, dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class UiTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ViewControl view;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.viewControl);
        idle();
    }

    @After
    public void closeApp() {
        controller.pause().stop().destroy();
    }

    protected static StructureModel model() {
        return AppHelper.getSettings();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A single tap on the canvas at a world point; waits out the double-tap timeout. */
    protected void tap(double x, double y) {
        Vector2 p = view.toScreen(new Vector2(x, y));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.getXFloat(), p.getYFloat(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.getXFloat(), p.getYFloat(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected void drawer(int itemId) {
        NavigationView nav = activity.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** The dialog fragment shown last, of the given class. */
    protected <T extends DialogFragment> T dialog(Class<T> type) {
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    protected static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }
}
