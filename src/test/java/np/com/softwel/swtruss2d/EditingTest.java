package np.com.softwel.swtruss2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import np.com.avinab.fea.ui.ToolMode;
import org.junit.Test;

public class EditingTest extends UiTestBase {

    @Test
    public void addNodeTapsAGridPoint() {
        menu(R.id.action_add_node);
        assertEquals(ToolMode.ADD_NODE, view.getState());
        tap(1.0, -1.0);
        assertEquals(1, model().getNodes().size());
        assertEquals(1.0, model().getNodes().get(0).getPosition().getX(), 1e-9);
        assertEquals(-1.0, model().getNodes().get(0).getPosition().getY(), 1e-9);
    }
}
