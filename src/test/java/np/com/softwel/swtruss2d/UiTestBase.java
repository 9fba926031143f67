package np.com.softwel.swtruss2d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.beam.load.LoadArrow;
import app.beam.load.NodeView;
import app.beam.load.StructureModel;
import app.beam.load.Support;
import app.beam.load.SupportHingeElement;
import app.beam.load.TrussMember;
import app.colors.AppHelper;
import app.geometry.Vector2;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import java.lang.reflect.Field;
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
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.viewControl);
        // Lets startup work posted to the main looper finish before the test begins.
        idle();
    }

    @After
    public void closeApp() {
        // Tears the activity down so each test starts with a fresh one.
        controller.pause().stop().destroy();
    }

    protected static StructureModel model() {
        // The model the app draws, edits and solves.
        return AppHelper.getSettings();
    }

    /**
     * The 3-4-5 truss worked by hand in AnalysisTest: node 0 (0,0) pinned, node 1 (4,0) on the given
     * support, node 2 (0,3); members 0-1, 1-2, 0-2 of the given section; 10 kN along +x at node 2.
     */
    protected static void handTruss(String section, Support support1) {
        model().getNodes().add(new NodeView(0, 0, 0));
        model().getNodes().add(new NodeView(1, 4, 0));
        model().getNodes().add(new NodeView(2, 0, 3));
        model().getTrussElements().add(new TrussMember(0, 0, 1, section));
        model().getTrussElements().add(new TrussMember(1, 1, 2, section));
        model().getTrussElements().add(new TrussMember(2, 0, 2, section));
        // Node 0 is pinned.
        model().getSupports().add(new SupportHingeElement(0));
        model().getSupports().add(support1);
        // angle 180 in the app's convention is a load towards +x
        model().getNodeLoads().add(new LoadArrow(model().findNode(2), 10000, 180));
    }

    protected static void idle() {
        // Runs every task queued on the main looper, so posted UI work is done before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A single tap on the canvas at a world point; waits out the double-tap timeout. */
    protected void tap(double x, double y) {
        // World coordinates to screen pixels.
        Vector2 p = view.toScreen(new Vector2(x, y));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.getXFloat(), p.getYFloat(), 0));
        // Up after 50 ms counts as a short press, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.getXFloat(), p.getYFloat(), 0));
        // 500 ms outlasts the double-tap timeout (300 ms by default), so the single tap is
        // confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected void drawer(int itemId) {
        NavigationView nav = activity.findViewById(R.id.navigationView);
        // Fires the item's selection listener as a tap on it would.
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
        // The last match wins. Returns null when none is attached.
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

    /** The contextual bar (support ActionMode) that a selection on the canvas started, or null. */
    protected ActionMode actionMode() {
        try {
            // There is no public getter, so the delegate's private field is read by reflection. If
            // the field is absent, the test fails with an AssertionError.
            Field mode = activity.getDelegate().getClass().getDeclaredField("mActionMode");
            mode.setAccessible(true);
            return (ActionMode) mode.get(activity.getDelegate());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks an item of that contextual bar. */
    protected void actionItem(int itemId) {
        // Throws NullPointerException when no selection started a bar.
        actionMode().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Drags on the canvas from one world point to another: down, slow moves, a rest, up (no fling). */
    protected void drag(double fromX, double fromY, double toX, double toY) {
        Vector2 a = view.toScreen(new Vector2(fromX, fromY));
        Vector2 b = view.toScreen(new Vector2(toX, toY));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getXFloat(), a.getYFloat(), 0));
        // Ten moves 50 ms apart, each covering a tenth of the distance.
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE,
                a.getXFloat() + f * (b.getXFloat() - a.getXFloat()), a.getYFloat() + f * (b.getYFloat() - a.getYFloat()), 0));
        }
        // A 500 ms rest at the end point brings the velocity to zero, so lifting does not fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, b.getXFloat(), b.getYFloat(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, b.getXFloat(), b.getYFloat(), 0));
        idle();
    }

    /** Clicks the action (Undo) of the snackbar shown last. */
    protected void snackbarAction() {
        // Gives the snackbar time to be added and shown before its action is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ViewGroup root = activity.findViewById(R.id.coordinator);
        View bar = null;
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof Snackbar.SnackbarLayout) bar = root.getChildAt(i);
        bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }
}
