/*
 * Robolectric checks of the main screen. They cover the toolbar, the drawer and the floating
 * button menu, the Structure1 database opened at start, zoom extents, the release of a destroyed
 * screen and the about dialog.
 */
package np.com.softwel.swtruss2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import app.beam.load.NodeView;
import app.colors.AppConfig;
import app.geometry.Vector2;
import com.github.clans.fab.FloatingActionMenu;
import org.junit.Test;

public class MainActivityTest extends UiTestBase {

    @Test
    public void startsWithToolbarDrawerAndFabMenu() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        FloatingActionMenu fabs = activity.findViewById(R.id.fabMenu);
        // Each of the four add buttons must sit directly inside the floating menu.
        for (int id : new int[]{R.id.fabAddNode, R.id.fabAddElement, R.id.fabAddSupport, R.id.fabAddLoad})
            assertSame(fabs, activity.findViewById(id).getParent());
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // Opened without animation, so one idle leaves the drawer fully open.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
    }

    @Test
    public void startOpensTheStructure1Database() {
        assertEquals("Structure1", model().getStructureName());
        assertTrue(activity.getDatabasePath("Structure1.truss").exists());
    }

    @Test
    public void zoomExtentsFramesTheNodes() {
        // Two nodes far from the origin: zoom extents must move and scale the view until both lie
        // strictly inside its bounds.
        model().getNodes().add(new NodeView(0, 40, 30));
        model().getNodes().add(new NodeView(1, 55, 36));
        drawer(R.id.nav_zoom_extents);
        for (NodeView n : model().getNodes()) {
            Vector2 p = view.toScreen(n.getPosition());
            assertTrue(p.toString(), p.getX() > 0 && p.getX() < view.getWidth());
            assertTrue(p.toString(), p.getY() > 0 && p.getY() < view.getHeight());
        }
    }

    @Test
    public void aClosedScreenIsLetGo() {
        // Once the screen is destroyed, the failing analysis must write no status message, and the
        // action handler must be cleared.
        controller.pause().stop().destroy();
        view.setStatusMessage("");
        model().runAnalysis(); // the empty model fails, and no one is left to tell
        assertEquals("", view.getStatusMessage());
        assertNull(AppConfig.getActionHandler());
        // The screen is started again, as this test destroyed it.
        startApp();
    }

    @Test
    public void aboutOpensAndCloses() {
        drawer(R.id.nav_about);
        AboutDialogFragment about = dialog(AboutDialogFragment.class);
        assertTrue(about.requireDialog().isShowing());
        // After dismiss and idle the fragment is gone from the manager, not just hidden.
        about.dismiss();
        idle();
        assertNull(dialog(AboutDialogFragment.class));
    }
}
