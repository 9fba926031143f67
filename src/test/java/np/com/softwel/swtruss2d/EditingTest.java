/*
 * Robolectric tests that edit the truss through menus, drawer items, floating buttons, canvas taps
 * and drags. Each test then checks the model, the action on top of the undo stack and the project
 * as read back from its database. Tap and drag take model coordinates, as the node position checks
 * show. The helpers add nodes and members the way a user would, reach the undo stack by
 * reflection, and rebuild the activity as on a rotation. They also reload the saved project into
 * the model.
 */
package np.com.softwel.swtruss2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.beam.load.LoadArrow;
import app.beam.load.NodeView;
import app.beam.load.ProjectStorage;
import app.beam.load.RollerSupport;
import app.beam.load.SupportHingeElement;
import app.beam.load.TrussMember;
import app.undo.NodalLoadAction;
import app.undo.NodalLoadEdit;
import app.undo.NodalLoadRemoveAction;
import app.undo.NodeAdd;
import app.undo.NodeDoubleMoveAction;
import app.undo.NodeMoveAction;
import app.undo.NodeRemoveAction;
import app.undo.PinSupportAddAction;
import app.undo.PlacementAction;
import app.undo.RollerSupportAddAction;
import app.undo.SupportRemoveAction;
import app.undo.TrussMemberAddAction;
import app.undo.TrussMemberRemoveAction;
import app.undo.UndoableAction;
import app.geometry.Vector2;
import java.lang.reflect.Field;
import java.util.List;
import np.com.avinab.fea.ui.BoundedStack;
import np.com.avinab.fea.ui.CommandHistory;
import np.com.avinab.fea.ui.ToolMode;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.dialog.AngleDialog;
import np.com.avinab.fea.ui.dialog.AngleInputDialog;
import np.com.avinab.fea.ui.dialog.ItemEditDialog;
import np.com.avinab.fea.ui.dialog.LoadAngleDialog;
import np.com.avinab.fea.ui.dialog.PointDialog;
import np.com.avinab.fea.ui.widgets.CircularSeekBar;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: editing the truss on the canvas, each job from the menu or a tap through to the model, undo and the saved project. */
public class EditingTest extends UiTestBase {
    /**
     * Dialog fields show values in display units. Tests convert base values through these scales
     * before typing or comparing text, so they hold whatever unit is set.
     */
    private static final UnitSettings UNITS = UnitSettings.INSTANCE;

    @Test
    public void addNodeTapsAGridPoint() {
        menu(R.id.action_add_node);
        assertEquals(ToolMode.ADD_NODE, view.getState());
        // One tap in add-node mode places one node at the tapped point, here (1, -1).
        tap(1.0, -1.0);
        assertEquals(1, model().getNodes().size());
        assertEquals(1.0, model().getNodes().get(0).getPosition().getX(), 1e-9);
        assertEquals(-1.0, model().getNodes().get(0).getPosition().getY(), 1e-9);
        // The add is recorded as a NodeAdd, and the tool mode drops back to NONE after that one
        // node, so each further node needs the menu again.
        assertTrue(lastAction() instanceof NodeAdd);
        assertEquals(ToolMode.NONE, view.getState());
        // reloaded reads the project back from its database, so this shows the add was saved and
        // not only held in memory.
        assertEquals(1, reloaded().getNodes().size());
    }

    @Test
    public void nodeMovesThroughThePointDialog() {
        NodeView n = addNode(0.5, -0.5);
        // The tap selects the node and opens its action menu, which holds the edit item.
        tap(0.5, -0.5);
        actionItem(R.id.action_edit);
        AlertDialog d = shown(PointDialog.class);
        assertEquals(String.valueOf(UNITS.lengthScale(0.5)), text(d, R.id.txtX));
        // setText is given the root view reached through the field itself. The new coordinates (2,
        // -1.5) are typed in display units.
        setText(d.findViewById(R.id.txtX).getRootView(), R.id.txtX, String.valueOf(UNITS.lengthScale(2.0)));
        setText(d.findViewById(R.id.txtY).getRootView(), R.id.txtY, String.valueOf(UNITS.lengthScale(-1.5)));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(lastAction() instanceof NodeMoveAction);
        assertEquals(2.0, n.getPosition().getX(), 1e-9);
        // y is checked on the reloaded model, so the move also reached storage.
        assertEquals(-1.5, reloaded().findNode(n.getNodeId()).getPosition().getY(), 1e-9);
    }

    @Test
    public void selectedNodeMovesByDragging() {
        NodeView n = addNode(0.5, -0.5);
        // The node is selected first. A drag that starts on a selected node moves the node instead
        // of panning the view.
        tap(0.5, -0.5);
        Vector2 origin = view.toScreen(new Vector2(0, 0));
        drag(0.5, -0.5, 1.5, -2.0);
        assertEquals(origin, view.toScreen(new Vector2(0, 0))); // the node moved, not the view
        assertEquals(1.5, n.getPosition().getX(), 1e-9);
        assertEquals(-2.0, n.getPosition().getY(), 1e-9);
        // The whole drag is one NodeDoubleMoveAction, and the model's dragging flag is cleared
        // once it ends.
        assertTrue(lastAction() instanceof NodeDoubleMoveAction);
        assertFalse(model().isDragging());
        // Undo puts the node back at (0.5, -0.5) and keeps it selected. The next drag therefore
        // shows that a selected node stays put when the drag starts elsewhere.
        drawer(R.id.nav_undo);
        assertEquals(0.5, n.getPosition().getX(), 1e-9);
        assertEquals(-0.5, n.getPosition().getY(), 1e-9);
        assertTrue(n.isSelected());
        drag(3.0, -3.0, 4.0, -4.0); // starts far from the node: the view pans, the node stays
        assertEquals(0.5, n.getPosition().getX(), 1e-9);
        assertEquals(-0.5, n.getPosition().getY(), 1e-9);
        assertFalse(origin.equals(view.toScreen(new Vector2(0, 0))));
    }

    @Test
    public void trussMemberJoinsTwoTappedNodesWithTheLastSectionInUse() {
        addNode(0.5, -0.5);
        addNode(2.5, -0.5);
        addNode(2.5, -2.5);
        addMember(0.5, -0.5, 2.5, -0.5);
        TrussMember first = model().getTrussElements().get(0);
        // Node ids follow the add order 0, 1, 2, so the first member runs from node 0 to node 1.
        assertEquals(0, first.getStartNodeId());
        assertEquals(1, first.getEndNodeId());
        assertTrue(lastAction() instanceof TrussMemberAddAction);
        assertEquals(ToolMode.NONE, view.getState());
        // Giving the first member section S1 makes it the last section in use. The next member
        // picks that up without being told.
        first.setSectionId("S1");
        addMember(2.5, -0.5, 2.5, -2.5);
        assertEquals(2, model().getTrussElements().size());
        assertEquals("S1", model().getTrussElements().get(1).getSectionId());
        // Both members reached the saved project.
        assertEquals(2, reloaded().getTrussElements().size());
    }

    @Test
    public void supportsFromTheToolModes() {
        NodeView n = addNode(0.5, -0.5);
        activity.findViewById(R.id.fabAddSupport).performClick(); // hinge, the last support type
        tap(0.5, -0.5);
        // A tap in support mode adds the hinge at once, with no dialog, recorded as a
        // PinSupportAddAction.
        assertTrue(model().findSupport(n.getNodeId()) instanceof SupportHingeElement);
        assertTrue(lastAction() instanceof PinSupportAddAction);

        drawer(R.id.nav_add_roller_support);
        tap(0.5, -0.5);
        // Roller mode asks for the roller's angle in an AngleDialog before it adds anything.
        AlertDialog d = shown(AngleDialog.class);
        setText(d.findViewById(R.id.inputText).getRootView(), R.id.inputText, "45");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(lastAction() instanceof RollerSupportAddAction);
        assertEquals(45.0, ((RollerSupport) model().findSupport(n.getNodeId())).getPosition(), 1e-9);
        // The roller replaces the node's hinge, so the node still carries just one support.
        assertEquals(1, model().getSupports().size());

        menu(R.id.action_remove_support);
        // Remove-support mode deletes the support on the tapped node. The reload shows the saved
        // project has no support left.
        tap(0.5, -0.5);
        assertTrue(lastAction() instanceof SupportRemoveAction);
        assertNull(model().findSupport(n.getNodeId()));
        assertTrue(reloaded().getSupports().isEmpty());
    }

    @Test
    public void supportsFromTheNodeMenu() {
        NodeView n = addNode(0.5, -0.5);
        tap(0.5, -0.5);
        // Tapping a node opens its action menu, and the fixed-support item in it is hidden.
        assertFalse(actionMode().getMenu().findItem(R.id.action_node_context_fixed).isVisible());
        actionItem(R.id.action_node_context_node);
        // The node item adds a hinge support directly, with no dialog.
        assertTrue(model().findSupport(n.getNodeId()) instanceof SupportHingeElement);

        // The node is tapped again before each further item to bring its menu back.
        tap(0.5, -0.5);
        actionItem(R.id.action_node_context_angle);
        AlertDialog d = shown(AngleDialog.class);
        setText(d.findViewById(R.id.inputText).getRootView(), R.id.inputText, "30");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(30.0, ((RollerSupport) model().findSupport(n.getNodeId())).getPosition(), 1e-9);

        tap(0.5, -0.5);
        // The way item removes the node's support. The undo that follows brings back the roller
        // set at 30 degrees.
        actionItem(R.id.action_node_context_way);
        assertNull(model().findSupport(n.getNodeId()));
        drawer(R.id.nav_undo);
        assertTrue(model().findSupport(n.getNodeId()) instanceof RollerSupport);
    }

    @Test
    public void supportDisplacementNeedsASupport() {
        NodeView n = addNode(0.5, -0.5);
        drawer(R.id.nav_add_support_displacement);
        tap(0.5, -0.5);
        // A node without a support only gets a toast. The displacement mode stays on for another
        // tap, and no ItemEditDialog opens.
        assertEquals("Node has no support", ShadowToast.getTextOfLatestToast());
        assertEquals(ToolMode.ADD_SUPPORT_DISPLACEMENT, view.getState());
        assertNull(dialog(ItemEditDialog.class));

        // Pushing the action onto the model's command history applies it. The node now has a hinge
        // while the displacement mode is still active.
        model().getDrawablesList().push(new PinSupportAddAction(n));
        tap(0.5, -0.5);
        AlertDialog d = shown(ItemEditDialog.class);
        // 0.002 and -0.004 are base values typed in display units. They must come back exactly
        // after the unit conversion.
        setText(d.findViewById(R.id.txtDispX).getRootView(), R.id.txtDispX, String.valueOf(UNITS.displacementScale(0.002)));
        setText(d.findViewById(R.id.txtDispY).getRootView(), R.id.txtDispY, String.valueOf(UNITS.displacementScale(-0.004)));
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Setting a support displacement is recorded as a PlacementAction.
        assertTrue(lastAction() instanceof PlacementAction);
        assertEquals(0.002, model().findSupport(n.getNodeId()).getDx(), 1e-12);
        assertEquals(-0.004, reloaded().findSupport(n.getNodeId()).getDy(), 1e-12);
    }

    @Test
    public void nodalLoadAddedWithThePickedAngle() {
        NodeView n = addNode(0.5, -0.5);
        activity.findViewById(R.id.fabAddLoad).performClick();
        tap(0.5, -0.5);
        AlertDialog d = shown(LoadAngleDialog.class);
        // The pick button opens an AngleInputDialog over the load dialog. idle lets it show before
        // it is looked up.
        d.findViewById(R.id.btnPickAngle).performClick();
        idle();
        AlertDialog angle = shown(AngleInputDialog.class);
        setText(angle.findViewById(R.id.inputText).getRootView(), R.id.inputText, "-30");
        press(angle, DialogInterface.BUTTON_POSITIVE);
        // The -30 typed there comes back into the load dialog as -30 + 360 = 330.0, and the ring
        // is set to 330 as well.
        assertEquals("330.0", text(d, R.id.txtAngle));
        assertEquals(330f, ((CircularSeekBar) d.findViewById(R.id.seekAngle)).getLoadAngle(), 1e-3f);
        setText(d.findViewById(R.id.txtLoad).getRootView(), R.id.txtLoad, "20");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(lastAction() instanceof NodalLoadAction);
        LoadArrow load = model().getNodeLoads().get(0);
        assertEquals(n.getNodeId(), load.getNodeIndex());
        assertEquals(330.0, load.getAngle(), 1e-9);
        // The load typed as 20 is stored as forceFromBase(20.0), so the field is in display units
        // and the model in base units.
        assertEquals(UNITS.forceFromBase(20.0), load.getLoad(), 1e-9);
        assertEquals(1, reloaded().getNodeLoads().size());
    }

    @Test
    public void nodalLoadAngleTouchedOnTheRing() {
        addNode(0.5, -0.5);
        activity.findViewById(R.id.fabAddLoad).performClick();
        tap(0.5, -0.5);
        AlertDialog d = shown(LoadAngleDialog.class);
        CircularSeekBar ring = d.findViewById(R.id.seekAngle);
        // straight below the centre, on the ring (15 px inside the edge)
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ring.getWidth() / 2f, ring.getHeight() - 17f, 0));
        // A touch straight below the centre reads as 270 degrees. The text field shows it as 270,
        // with no decimal part, unlike the 330.0 set through the pick dialog.
        assertEquals(270f, ring.getLoadAngle(), 1e-3f);
        assertEquals("270", text(d, R.id.txtAngle));
    }

    @Test
    public void nodalLoadEditedFromItsMenu() {
        NodeView n = addNode(0.5, -1.5);
        // A load of 10 base units at 90 degrees on the node at y = -1.5. Its arrow is drawn above
        // the node.
        model().getDrawablesList().push(new NodalLoadAction(n.getNodeId(), UNITS.forceFromBase(10.0), 90.0));
        LoadArrow load = model().getNodeLoads().get(0);
        tap(0.5, -0.9); // on the arrow, which points down at the node from above
        assertTrue(load.isSelected());
        // Selecting the arrow shows the load's label in the info box.
        assertEquals(load.getLabel(), view.getInfoBox().getText());
        actionItem(R.id.action_edit);
        AlertDialog d = shown(LoadAngleDialog.class);
        assertEquals("90.0", text(d, R.id.txtAngle));
        setText(d.findViewById(R.id.txtLoad).getRootView(), R.id.txtLoad, "25");
        // Typing an angle into the text field moves the ring to match, 180 here.
        setText(d.findViewById(R.id.txtAngle).getRootView(), R.id.txtAngle, "180");
        assertEquals(180f, ((CircularSeekBar) d.findViewById(R.id.seekAngle)).getLoadAngle(), 1e-3f);
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Changing an existing load records a NodalLoadEdit and changes the same LoadArrow object
        // rather than adding a new one.
        assertTrue(lastAction() instanceof NodalLoadEdit);
        assertEquals(UNITS.forceFromBase(25.0), load.getLoad(), 1e-9);
        assertEquals(180.0, reloaded().getNodeLoads().get(0).getAngle(), 1e-9);
    }

    @Test
    public void nodeDialogsKeepTheirItemWhenTheScreenIsRecreated() {
        addNode(0.5, -0.5);
        NodeView n = addNode(2.5, -1.5);
        model().getDrawablesList().push(new PinSupportAddAction(n));
        model().getDrawablesList().push(new NodalLoadAction(n.getNodeId(), UNITS.forceFromBase(10.0), 90.0));
        tap(2.5, -0.9); // on the load's arrow
        actionItem(R.id.action_edit);
        // The activity is rebuilt while the load dialog is open. The restored dialog must still be
        // bound to that load, so pressing OK edits it and the count stays at 1.
        recreate();
        AlertDialog d = shown(LoadAngleDialog.class);
        assertEquals("90.0", text(d, R.id.txtAngle));
        setText(d.findViewById(R.id.txtLoad).getRootView(), R.id.txtLoad, "25");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, model().getNodeLoads().size());
        assertEquals(UNITS.forceFromBase(25.0), model().getNodeLoads().get(0).getLoad(), 1e-9);

        drawer(R.id.nav_add_support_displacement);
        tap(2.5, -1.5);
        // The displacement dialog is rebuilt too and must still know its node, which has the hinge
        // pushed above.
        recreate();
        d = shown(ItemEditDialog.class);
        setText(d.findViewById(R.id.txtDispX).getRootView(), R.id.txtDispX, String.valueOf(UNITS.displacementScale(0.002)));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0.002, model().findSupport(n.getNodeId()).getDx(), 1e-12);

        drawer(R.id.nav_add_roller_support);
        tap(2.5, -1.5);
        // The roller angle dialog is rebuilt the same way and still applies to node n.
        recreate();
        d = shown(AngleDialog.class);
        setText(d.findViewById(R.id.inputText).getRootView(), R.id.inputText, "45");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(45.0, ((RollerSupport) model().findSupport(n.getNodeId())).getPosition(), 1e-9);
    }

    @Test
    public void selectionShowsTheLabelUntilCleared() {
        NodeView n = addNode(0.5, -0.5);
        tap(0.5, -0.5);
        assertTrue(n.isSelected());
        assertEquals(n.getLabel(), view.getInfoBox().getText());
        // A tap on empty canvas clears the selection, ends the action menu and empties the info
        // box.
        tap(2.5, -2.5);
        assertFalse(n.isSelected());
        assertNull(actionMode());
        assertEquals("", view.getInfoBox().getText());
    }

    @Test
    public void deletingSelectedItemsFromTheirMenus() {
        addNode(0.5, -1.5);
        addNode(2.5, -1.5);
        addMember(0.5, -1.5, 2.5, -1.5);
        // The load is put on node 1 by its id, the node at (2.5, -1.5).
        model().getDrawablesList().push(new NodalLoadAction(1, 10.0, 90.0));

        tap(2.5, -0.9); // the load arrow above node 1
        actionItem(R.id.action_delete);
        assertTrue(lastAction() instanceof NodalLoadRemoveAction);
        assertTrue(model().getNodeLoads().isEmpty());

        tap(1.5, -1.5); // the member's middle
        assertEquals(model().getTrussElements().get(0).getLabel(), view.getInfoBox().getText());
        actionItem(R.id.action_delete);
        assertTrue(lastAction() instanceof TrussMemberRemoveAction);
        assertTrue(model().getTrussElements().isEmpty());

        // The undos run in reverse order of the deletes. The first brings back the member, the
        // second the load.
        drawer(R.id.nav_undo);
        drawer(R.id.nav_undo);
        assertEquals(1, model().getTrussElements().size());
        // The load restored by undo is saved as well.
        assertEquals(1, reloaded().getNodeLoads().size());
    }

    @Test
    public void nodeDeleteAndItsUndoTakeTheAttachedItems() {
        NodeView n = addNode(0.5, -0.5);
        addNode(2.5, -0.5);
        addNode(2.5, -2.5);
        addMember(0.5, -0.5, 2.5, -0.5);
        addMember(2.5, -2.5, 0.5, -0.5);
        addMember(2.5, -0.5, 2.5, -2.5);
        // Node 0 also gets a hinge and a load at 45 degrees, so its delete has every kind of
        // attached item to take.
        model().getDrawablesList().push(new PinSupportAddAction(n));
        model().getDrawablesList().push(new NodalLoadAction(n.getNodeId(), 10.0, 45.0));

        tap(0.5, -0.5);
        // Deleting node 0 removes the two members that touch it, its support and its load. Only
        // the member from node 1 to node 2 is left.
        actionItem(R.id.action_delete);
        assertTrue(lastAction() instanceof NodeRemoveAction);
        assertEquals(2, model().getNodes().size());
        assertEquals(1, model().getTrussElements().size());
        assertTrue(model().getSupports().isEmpty());
        assertTrue(model().getNodeLoads().isEmpty());

        // A single undo restores all of it, with the support type and the load angle, and the
        // reload shows that the restore was saved.
        drawer(R.id.nav_undo);
        assertEquals(3, model().getNodes().size());
        assertEquals(3, model().getTrussElements().size());
        assertTrue(model().findSupport(0) instanceof SupportHingeElement);
        assertEquals(45.0, model().getNodeLoads().get(0).getAngle(), 1e-9);
        assertEquals(3, reloaded().getTrussElements().size());
    }

    @Test
    public void snackbarUndoAndALaterMenuUndoRevertDifferentActions() {
        addNode(0.5, -0.5);
        addNode(2.5, -0.5);
        // The snackbar's undo reverts the latest add, the node at x = 2.5, and leaves the first
        // node in place.
        snackbarAction();
        assertEquals(1, model().getNodes().size());
        assertEquals(0.5, model().getNodes().get(0).getPosition().getX(), 1e-9);
        // The menu undo then reverts the earlier add, so the snackbar undo did not leave the
        // second add on the stack.
        drawer(R.id.nav_undo);
        assertTrue(model().getNodes().isEmpty());
        // With nothing left to undo, another undo changes nothing.
        drawer(R.id.nav_undo);
        assertTrue(model().getNodes().isEmpty());
        assertTrue(reloaded().getNodes().isEmpty());
    }

    @Test
    public void nodeIdsAreMaxPlusOneAndTheMaxIsReused() {
        addNode(0.5, -0.5);
        addNode(1.5, -0.5);
        addNode(2.5, -0.5);
        // Deleting node 1 leaves ids 0 and 2. The next id is the max plus one, 2 + 1 = 3, and the
        // freed id 1 is not used again.
        tap(1.5, -0.5);
        actionItem(R.id.action_delete);
        assertEquals(3, addNode(1.5, -1.5).getNodeId());
        // Deleting node 3 makes 2 the max again, so id 3 is handed out a second time.
        tap(1.5, -1.5);
        actionItem(R.id.action_delete);
        assertEquals(3, model().getNextNodeId());
        assertEquals(3, addNode(0.5, -2.5).getNodeId());
    }

    @Test
    public void secondTapOnTheSameNodeMakesNoMember() {
        NodeView a = addNode(0.5, -0.5);
        addNode(2.5, -0.5);
        menu(R.id.action_add_truss_element);
        tap(0.5, -0.5);
        // A second tap on the start node adds nothing. The node stays selected as the start and
        // the mode stays on, so the next tap on another node completes the member.
        tap(0.5, -0.5);
        assertTrue(model().getTrussElements().isEmpty());
        assertTrue(a.isSelected());
        assertEquals(ToolMode.ADD_TRUSS_ELEMENT, view.getState());
        tap(2.5, -0.5);
        assertEquals(1, model().getTrussElements().size());
    }

    // ---- helpers

    private NodeView addNode(double x, double y) {
        // Each call goes through the menu again, because add-node mode ends after one node.
        menu(R.id.action_add_node);
        tap(x, y);
        List<NodeView> nodes = model().getNodes();
        // The new node is the last in the list. The x check confirms the tap landed where it was
        // asked.
        NodeView n = nodes.get(nodes.size() - 1);
        assertEquals(x, n.getPosition().getX(), 1e-9);
        return n;
    }

    private void addMember(double x0, double y0, double x1, double y1) {
        // The element button starts member mode, then the two taps pick the start and end nodes.
        activity.findViewById(R.id.fabAddElement).performClick();
        tap(x0, y0);
        tap(x1, y1);
    }

    /** The activity recreated as on a rotation; shown dialog fragments come back from saved state. */
    private void recreate() {
        // After recreate the controller holds a new activity. activity and view must be read again
        // or later steps would act on the destroyed one.
        controller.recreate();
        activity = controller.get();
        view = activity.findViewById(R.id.viewControl);
        idle();
    }

    /**
     * Fails with the dialog's class name when that fragment is not showing, else returns its
     * AlertDialog.
     */
    private AlertDialog shown(Class<? extends DialogFragment> type) {
        DialogFragment f = dialog(type);
        assertNotNull(type.getSimpleName() + " not shown", f);
        return (AlertDialog) f.getDialog();
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The project as saved: read back from its database. */
    private static app.beam.load.StructureModel reloaded() {
        // loadProject reads the stored project into the model, so what model() returns afterwards
        // is what was saved, and any unsaved change in memory is replaced.
        ProjectStorage.INSTANCE.loadProject(model().getStructureName());
        return model();
    }

    /** The action on top of the model's undo stack. */
    @SuppressWarnings("unchecked")
    private static UndoableAction lastAction() {
        try {
            // CommandHistory keeps its undo stack in the private field undoStack. That is a
            // BoundedStack whose private items list holds the newest action last. Both fields are
            // read by reflection, an empty list gives null, and a renamed field fails the test
            // with an AssertionError.
            Field stack = CommandHistory.class.getDeclaredField("undoStack");
            stack.setAccessible(true);
            Field items = BoundedStack.class.getDeclaredField("items");
            items.setAccessible(true);
            List<UndoableAction> list = (List<UndoableAction>) items.get(stack.get(model().getDrawablesList()));
            return list.isEmpty() ? null : list.get(list.size() - 1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
