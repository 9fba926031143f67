/*
 * Covers the sections sidebar and its SectionDialog. The tests add rectangle, circle and custom
 * sections, edit, delete, reject bad names, and feed a section into an analysis. Helpers open the
 * drawer, click Add, choose the shape spinner position, fill fields and press the positive button.
 * Each result is checked in the model's SI units: rectangle area is b·d and inertia is b·d³/12,
 * circle area is πD²/4, and custom sections keep their typed values. Results are then checked
 * again after ProjectStorage reloads the project, which shows they were saved. The list rows are
 * read back through the adapter to check what the sidebar displays.
 */
package np.com.softwel.swtruss2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.beam.load.NodeView;
import app.beam.load.ProjectStorage;
import app.beam.load.RollerSupport;
import app.beam.load.TrussMember;
import app.model.material.CircleSection;
import app.model.material.CustomSection;
import app.model.material.Material;
import app.model.material.RectSection;
import np.com.avinab.fea.ui.dialog.SectionDialog;
import np.com.avinab.fea.ui.sidebar.SectionsFragment;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The sections sidebar (drawer nav_sections) and its SectionDialog. Default units: lengths in m,
 * A in m², I in mm⁴, E in GPa; the model keeps m, m², m⁴ and Pa.
 */
public class SectionsTest extends UiTestBase {
    /**
     * These are spinner positions, so they must follow the order of the shape entries in the
     * spinner.
     */
    private static final int RECT = 0, CIRCLE = 1, CUSTOM = 2;

    /**
     * The sidebar fragment sits in the R.id.Sidebar container. It is null once the sidebar is
     * closed.
     */
    private SectionsFragment sidebar() {
        return (SectionsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.Sidebar);
    }

    private SectionsFragment openSections() {
        drawer(R.id.nav_sections);
        SectionsFragment f = sidebar();
        assertNotNull(f);
        return f;
    }

    private ListAdapter list(SectionsFragment f) {
        return ((ListView) f.getView().findViewById(R.id.lstSections)).getAdapter();
    }

    /** Row i of the list as the adapter binds it. */
    private View row(SectionsFragment f, int i) {
        // Binds a fresh row with no recycled view and the list as parent, so the row shows the
        // adapter's data at the moment of the call.
        return list(f).getView(i, null, f.getView().findViewById(R.id.lstSections));
    }

    /**
     * Idles after the click so the dialog is shown, and again after choosing the shape so the
     * matching input layout is visible. Only then does it set the name. The caller fills the
     * remaining fields and saves.
     */
    private SectionDialog addDialog(SectionsFragment f, int shape, String name) {
        f.getView().findViewById(R.id.btnAdd).performClick();
        idle();
        SectionDialog d = dialog(SectionDialog.class);
        ((Spinner) d.ui.findViewById(R.id.spnShape)).setSelection(shape);
        idle();
        setText(d.ui, R.id.txtName, name);
        return d;
    }

    /**
     * When validation fails, the dialog stays open (see the name tests).
     */
    private static void save(SectionDialog d) {
        press((AlertDialog) d.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * New sections are appended, so the newest is the last entry. This throws if no section
     * exists.
     */
    private static Material last() {
        return model().getAnnotations().get(model().getAnnotations().size() - 1);
    }

    /**
     * Reloads the saved project by structure name, then searches the sections by uuid. It returns
     * null when no section matches.
     */
    private static Material reloadAndFind(String uuid) {
        ProjectStorage.INSTANCE.loadProject(model().getStructureName());
        for (Material m : model().getAnnotations())
            if (m.getUuid().equals(uuid)) return m;
        return null;
    }

    private static String field(SectionDialog d, int id) {
        return ((TextView) d.ui.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * view of the given type, or null. Used to reach the calculator dialog's expression box.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void addRectangleComputesAreaAndInertiaAndIsSaved() {
        SectionsFragment f = openSections();
        SectionDialog d = addDialog(f, RECT, "R1");
        assertEquals(View.VISIBLE, d.ui.findViewById(R.id.layoutRect).getVisibility());
        setText(d.ui, R.id.txtWidth, "0.2");
        setText(d.ui, R.id.txtDepth, "0.3");
        save(d);
        Material m = last();
        assertTrue(m instanceof RectSection);
        assertEquals("R1", m.getName());
        assertEquals(0.2 * 0.3, m.getArea(), 1e-12);                 // A = b d
        assertEquals(0.2 * 0.3 * 0.3 * 0.3 / 12, m.getInertia(), 1e-15); // I = b d³ / 12
        assertEquals(2e11, m.getElasticModulus(), 1);                            // E field starts at 200 GPa
        // After one add, the list holds exactly one row.
        assertEquals(1, list(f).getCount());
        assertEquals("R1", ((TextView) row(f, 0).findViewById(R.id.sectionName)).getText().toString());
        // The reloaded section keeps its type as well as its values.
        Material saved = reloadAndFind(m.getUuid());
        assertTrue(saved instanceof RectSection);
        assertEquals(0.06, saved.getArea(), 1e-12);
    }

    /** Under a German locale both "0,2" and the dialog's own "200.0" (E) read with a decimal point. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void numbersReadWithEitherDecimalMarkInGerman() {
        SectionDialog d = addDialog(openSections(), RECT, "R1");
        setText(d.ui, R.id.txtWidth, "0,2");
        setText(d.ui, R.id.txtDepth, "0.3");
        save(d);
        // "0,2" is read as 0.2, so the area is 0.2 × 0.3 = 0.06.
        assertEquals(0.06, last().getArea(), 1e-12);
        assertEquals(2e11, last().getElasticModulus(), 1);
    }

    @Test
    public void addCircleComputesAreaAndInertia() {
        SectionDialog d = addDialog(openSections(), CIRCLE, "C1");
        assertEquals(View.VISIBLE, d.ui.findViewById(R.id.layoutCircle).getVisibility());
        setText(d.ui, R.id.txtDiameter, "0.1");
        save(d);
        Material m = last();
        assertTrue(m instanceof CircleSection);
        assertEquals(Math.PI * 0.1 * 0.1 / 4, m.getArea(), 1e-12);          // A = π D² / 4
        assertEquals(Math.PI * Math.pow(0.1, 4) / 64, m.getInertia(), 1e-15);  // I = π D⁴ / 64
        assertTrue(reloadAndFind(m.getUuid()) instanceof CircleSection);
    }

    @Test
    public void addCustomKeepsTypedAreaAndInertia() {
        SectionDialog d = addDialog(openSections(), CUSTOM, "K1");
        // A through its calculator button: the expression's value goes into the field
        d.ui.findViewById(R.id.btnCalcA).performClick();
        idle();
        AlertDialog calc = alert();
        ((EditText) find(calc.getWindow().getDecorView(), EditText.class)).setText("0.0025/2");
        press(calc, DialogInterface.BUTTON_POSITIVE);
        // I through its calculator from the field's text (1.0E8 mm⁴, the default section's I)
        d.ui.findViewById(R.id.btnCalcI).performClick();
        idle();
        calc = alert();
        EditText expression = (EditText) find(calc.getWindow().getDecorView(), EditText.class);
        // 1.0E8 mm⁴ / 50 = 2e6 mm⁴. At 1e-12 m⁴ per mm⁴ that is 2e-6 m⁴.
        expression.setText(expression.getText() + "/50");
        press(calc, DialogInterface.BUTTON_POSITIVE);
        setText(d.ui, R.id.txtE, "70");        // GPa
        setText(d.ui, R.id.txtUnitWt, "27");   // kN/m³
        save(d);
        Material m = last();
        assertTrue(m instanceof CustomSection);
        assertEquals(0.00125, m.getArea(), 1e-12);
        assertEquals(2e-6, m.getInertia(), 1e-15);
        // 70 GPa is stored as 7e10 Pa. The unit weight is stored as typed.
        assertEquals(7e10, m.getElasticModulus(), 1);
        assertEquals(27, m.getUnitWeight(), 1e-9);
        Material saved = reloadAndFind(m.getUuid());
        assertEquals(2e-6, saved.getInertia(), 1e-15);
        assertEquals(7e10, saved.getElasticModulus(), 1);
    }

    @Test
    public void editChangesTheSectionInPlaceOfTheOld() {
        // Placed straight into the model with uuid "r1", so the edit's target can be identified
        // afterwards.
        model().getAnnotations().add(new RectSection("r1", "R1", 0.2, 0.3, 2e11, 0, 0));
        SectionsFragment f = openSections();
        row(f, 0).findViewById(R.id.sectionSecondaryButton).performClick();
        idle();
        SectionDialog d = dialog(SectionDialog.class);
        assertEquals(0, ((Spinner) d.ui.findViewById(R.id.spnShape)).getSelectedItemPosition());
        assertEquals(0.2, Double.parseDouble(field(d, R.id.txtWidth)), 1e-12);
        assertEquals(0.3, Double.parseDouble(field(d, R.id.txtDepth)), 1e-12);
        // 0.2 × 0.3³ / 12 = 4.5e-4 m⁴, which is 4.5e8 mm⁴ at 1e12 mm⁴ per m⁴.
        assertEquals(4.5e8, Double.parseDouble(field(d, R.id.txtI)), 1e-3);   // shown in mm⁴
        setText(d.ui, R.id.txtName, "R2");
        // A new depth of 0.4 gives an area of 0.2 × 0.4 = 0.08.
        setText(d.ui, R.id.txtDepth, "0.4");
        save(d);
        // Still one entry with the same uuid, so the edit replaced the old section instead of
        // adding a new one.
        assertEquals(1, model().getAnnotations().size());
        Material m = model().getAnnotations().get(0);
        assertEquals("r1", m.getUuid());
        assertEquals("R2", m.getName());
        assertEquals(0.08, m.getArea(), 1e-12);
        assertEquals("R2", ((TextView) row(f, 0).findViewById(R.id.sectionName)).getText().toString());
        assertEquals(0.08, reloadAndFind("r1").getArea(), 1e-12);
    }

    @Test
    public void editStillEditsTheSectionWhenTheScreenIsRecreated() {
        model().getAnnotations().add(new RectSection("r1", "R1", 0.2, 0.3, 2e11, 0, 0));
        ProjectStorage.INSTANCE.saveProject();
        row(openSections(), 0).findViewById(R.id.sectionSecondaryButton).performClick();
        idle();
        controller.recreate();   // as on a rotation: the dialog comes back from saved state
        // The controller now holds a new activity instance, so the old reference must be replaced
        // before any lookups.
        activity = controller.get();
        idle();
        SectionDialog d = dialog(SectionDialog.class);
        setText(d.ui, R.id.txtName, "R2");
        save(d);
        // Even after recreation, the save updates r1 rather than creating a new section.
        assertEquals(1, model().getAnnotations().size());
        assertEquals("r1", model().getAnnotations().get(0).getUuid());
        assertEquals("R2", model().getAnnotations().get(0).getName());
    }

    @Test
    public void deleteResetsTheMembersThatUsedIt() {
        model().getAnnotations().add(new RectSection("r1", "R1", 0.2, 0.3, 2e11, 0, 0));
        model().getAnnotations().add(new CustomSection("k1", "K1", 2e11, 1e-4, 0.01, 0, 0));
        // Three nodes and two members, each member using a different section.
        model().getNodes().add(new NodeView(0, 0, 0));
        model().getNodes().add(new NodeView(1, 3, 0));
        model().getNodes().add(new NodeView(2, 3, 4));
        model().getTrussElements().add(new TrussMember(0, 0, 1, "r1"));
        model().getTrussElements().add(new TrussMember(1, 1, 2, "k1"));
        SectionsFragment f = openSections();
        // The row's primary button deletes the section after the confirmation alert is accepted.
        row(f, 0).findViewById(R.id.sectionPrimaryButton).performClick();
        idle();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // Only the member that used r1 falls back to "0". The member using k1 is left alone.
        assertEquals("0", model().getTrussElements().get(0).getSectionId());
        assertEquals("k1", model().getTrussElements().get(1).getSectionId());
        assertEquals(1, model().getAnnotations().size());
        assertEquals(1, list(f).getCount());
        // The deletion was saved too.
        assertNull(reloadAndFind("r1"));
        // After the reload, the member's reset section id is still "0", so that change was saved
        // as well.
        assertEquals("0", model().getTrussElements().get(0).getSectionId());
        assertEquals("k1", model().getTrussElements().get(1).getSectionId());
    }

    @Test
    public void emptyNameIsRefused() {
        SectionDialog d = addDialog(openSections(), RECT, "");
        save(d);
        assertEquals(activity.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(model().getAnnotations().isEmpty());
        // The dialog stays open so the name can be corrected.
        assertTrue(d.getDialog().isShowing());
    }

    @Test
    public void existingNameIsRefused() {
        model().getAnnotations().add(new RectSection("r1", "R1", 0.2, 0.3, 2e11, 0, 0));
        SectionDialog d = addDialog(openSections(), CIRCLE, "R1");
        save(d);
        // A duplicate name is refused even though the new section has a different shape.
        assertEquals(activity.getString(R.string.name_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, model().getAnnotations().size());
        assertTrue(d.getDialog().isShowing());
    }

    /**
     * The member's bar gives it the section (its Edit lists the sections). Member 0-1 of a 3-4-5
     * truss carries 10 kN; joint 1 moves T L / (E A) with A = b d from the dialog.
     */
    @Test
    public void sectionPickedInTheMembersBarFeedsTheAnalysis() {
        SectionDialog d = addDialog(openSections(), RECT, "R1");
        // Width 0.02 and depth 0.05 give A = 1e-3 m².
        setText(d.ui, R.id.txtWidth, "0.02");
        setText(d.ui, R.id.txtDepth, "0.05");
        save(d);
        String r1 = last().getUuid();
        handTruss("0", new RollerSupport(1, 90));
        TrussMember member = model().getTrussElements().get(0);
        tap(2, 0);
        actionItem(R.id.action_edit);
        AlertDialog pick = alert();
        // The member's Edit list offers the saved section R1 as its first entry.
        assertEquals("R1", pick.getListView().getAdapter().getItem(0));
        shadowOf(pick.getListView()).performItemClick(0);
        idle();
        assertEquals(r1, member.getSectionId());
        assertEquals("R1", member.findSection().shortName());
        menu(R.id.action_analyze);
        assertTrue(model().isSolved());
        // 10000 N × 4 m / (2e11 Pa × 1e-3 m²) = 2e-4 m.
        assertEquals(10000 * 4 / (2e11 * 0.02 * 0.05), model().findNode(1).getDisplacementX(), 1e-9);
        // Undo puts the member's section back to "0".
        drawer(R.id.nav_undo);
        assertEquals("0", member.getSectionId());
        snackbarAction(); // the undo's own Undo sets R1 again
        // Reloading shows that the reapplied section was saved.
        ProjectStorage.INSTANCE.loadProject(model().getStructureName());
        assertEquals(r1, model().getTrussElements().get(0).getSectionId());
    }

    @Test
    public void closeButtonClosesTheSidebar() {
        SectionsFragment f = openSections();
        f.getView().findViewById(R.id.btnClose).performClick();
        idle();
        // Closing removes the fragment from the container, so the lookup finds nothing.
        assertNull(sidebar());
        assertFalse(f.isAdded());
    }
}
