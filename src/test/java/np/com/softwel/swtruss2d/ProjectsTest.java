/*
 * Robolectric tests of the project jobs in the drawer and of ProjectStorage. Each project is a
 * SQLite database named after the project with a .truss ending. Tests act through the name dialog,
 * the project list sidebar, the share or export list and the file picker. They then check the
 * model's name and contents and count table rows by opening the files directly. The rule tests
 * compare a full dump of the model before saving and after loading, and check import renaming and
 * the migration of an old schema.
 */
package np.com.softwel.swtruss2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import app.beam.load.DistributedLoad;
import app.beam.load.FrameMember;
import app.beam.load.ImportListener;
import app.beam.load.InternalHingeElement;
import app.beam.load.LoadArrow;
import app.beam.load.MomentElement;
import app.beam.load.NodeView;
import app.beam.load.PointLoad;
import app.beam.load.ProjectStorage;
import app.beam.load.RollerSupport;
import app.beam.load.SectionElement;
import app.beam.load.StructureModel;
import app.beam.load.Support;
import app.beam.load.TrussMember;
import app.dialog.input.InputDialogFragment;
import app.model.material.CircleSection;
import app.model.material.CustomSection;
import app.model.material.Material;
import app.model.material.RectSection;
import com.github.angads25.filepicker.model.FileListItem;
import com.github.angads25.filepicker.view.FilePickerDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import np.com.avinab.fea.ui.project.ProjectListFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the project jobs from the drawer (new, open, save as, share, export, import) and the storage rules. */
public class ProjectsTest extends UiTestBase {

    /**
     * Toast text when the New dialog gets a taken name. Save as uses its own wording, checked in
     * its own test.
     */
    private static final String EXISTS = "Project with the specified name already exists.";

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void newRefusesEmptyAndExistingNamesThenSavesAndOpensAnEmptyProject() {
        model().getNodes().add(new NodeView(0, 1.0, 2.0));   // an edit not saved yet
        drawer(R.id.nav_new);
        InputDialogFragment in = dialog(InputDialogFragment.class);

        // An empty name and a taken one are each refused with a toast, and the dialog stays open
        // for another try.
        enter(in, "");
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        enter(in, "Structure1");
        assertEquals(EXISTS, ShadowToast.getTextOfLatestToast());
        assertTrue(in.getDialog().isShowing());

        // A free name opens an empty project with its own database. The unsaved node went to
        // Structure1 first, which now holds one node row.
        enter(in, "Second");
        assertEquals("Second", model().getStructureName());
        assertTrue(model().getNodes().isEmpty());
        assertTrue(activity.getDatabasePath("Second.truss").exists());
        assertEquals(1, rows("Structure1", "nodes"));
    }

    @Test
    public void openListsProjectsAndATapSavesTheCurrentOneAndOpensTheTapped() {
        makeProject("Bridge", 3);
        model().getNodes().add(new NodeView(0, 1.0, 2.0));   // unsaved edit in Structure1
        ProjectListFragment list = openList();

        ListAdapter adapter = projectList(list).getAdapter();
        // The list holds two rows, Bridge and Structure1, the only projects made here.
        assertEquals(2, adapter.getCount());
        assertTrue(names(adapter).contains("Bridge"));
        assertTrue(names(adapter).contains("Structure1"));

        int bridge = names(adapter).indexOf("Bridge");
        // The tapped row's project is loaded with its 3 nodes. The open one is saved first, as its
        // one node row shows.
        projectList(list).performItemClick(adapter.getView(bridge, null, projectList(list)), bridge, bridge);
        idle();
        assertEquals("Bridge", model().getStructureName());
        assertEquals(3, model().getNodes().size());
        assertEquals(1, rows("Structure1", "nodes"));
    }

    @Test
    public void openAddButtonMakesANewProject() {
        ProjectListFragment list = openList();
        // The sidebar's add button asks for a name as New does, and the list then shows the new
        // project.
        list.getView().findViewById(R.id.addButton).performClick();
        idle();
        enter(dialog(InputDialogFragment.class), "Added");
        assertEquals("Added", model().getStructureName());
        assertTrue(names(projectList(list).getAdapter()).contains("Added"));
    }

    @Test
    public void openRowDeleteAsksThenRemovesThatProjectsDatabase() {
        makeProject("Old", 1);
        makeProject("Bridge", 2);
        ProjectListFragment list = openList();

        // Deleting a project other than the open one asks first, then removes its file and its row
        // and keeps Structure1 open.
        deleteRow(list, "Old");
        assertFalse(activity.getDatabasePath("Old.truss").exists());
        assertFalse(names(projectList(list).getAdapter()).contains("Old"));
        assertEquals("Structure1", model().getStructureName());

        deleteRow(list, "Structure1");   // the open one: another is opened first
        assertFalse(activity.getDatabasePath("Structure1.truss").exists());
        // Here Bridge is the project opened in place of the deleted one, with its 2 nodes.
        assertEquals("Bridge", model().getStructureName());
        assertEquals(2, model().getNodes().size());
    }

    @Test
    public void openBackClosesTheSidebar() {
        ProjectListFragment list = openList();
        // The back button removes the list fragment from the Sidebar container.
        list.getView().findViewById(R.id.backButton).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.Sidebar));
    }

    @Test
    public void saveAsCopiesUnderANewNameAndOpensTheCopyButRefusesAnExistingName() {
        model().getNodes().add(new NodeView(0, 1.0, 2.0));
        // Structure1 is saved with one node and an empty Taken is made. Structure1 is then
        // reopened so save as starts from it.
        ProjectStorage.INSTANCE.saveProject();
        makeProject("Taken", 0);
        ProjectStorage.INSTANCE.loadProject("Structure1");

        drawer(R.id.nav_save_as);
        InputDialogFragment in = dialog(InputDialogFragment.class);
        // A taken name gives its own toast and leaves Structure1 open.
        enter(in, "Taken");
        assertEquals("File with name \"Taken\" already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals("Structure1", model().getStructureName());

        // A free name writes a copy with the one node and opens it. The source file keeps its own
        // node row.
        enter(in, "Copy");
        assertEquals("Copy", model().getStructureName());
        assertEquals(1, model().getNodes().size());
        assertEquals(1, rows("Copy", "nodes"));
        assertEquals(1, rows("Structure1", "nodes"));
    }

    @Test
    public void aDottedNameFromSaveAsIsListedWholeAndOpensItsProject() {
        model().getNodes().add(new NodeView(0, 1.0, 2.0));
        ProjectStorage.INSTANCE.saveProject();
        drawer(R.id.nav_save_as);
        // A name containing a dot. The list must show Bridge.v2 whole, and a tap on it must open
        // that project.
        enter(dialog(InputDialogFragment.class), "Bridge.v2");
        ProjectStorage.INSTANCE.loadProject("Structure1");

        ProjectListFragment list = openList();
        int row = names(projectList(list).getAdapter()).indexOf("Bridge.v2");
        assertTrue(row >= 0);
        projectList(list).performItemClick(projectList(list).getAdapter().getView(row, null, projectList(list)), row, row);
        idle();
        assertEquals("Bridge.v2", model().getStructureName());
        assertEquals(1, model().getNodes().size());
    }

    @Test
    public void exportAsksForStoragePermissionThenCopiesTheProjectToTheExportFolder() {
        model().getNodes().add(new NodeView(0, 1.0, 2.0));
        ProjectStorage.INSTANCE.saveProject();
        // Export writes into the project folder from ProjectStorage under the same file name.
        File exported = new File(ProjectStorage.INSTANCE.getProjectFolder(), "Structure1.truss");

        // Item 1 of the share or export list is export. Without storage permission it only
        // requests WRITE_EXTERNAL_STORAGE and copies nothing.
        chooseShareOrExport(1);
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(exported.exists());

        // Once permission is granted, the same choice writes the file, which holds the saved node
        // row.
        grantStorage();
        chooseShareOrExport(1);
        assertTrue(exported.exists());
        assertEquals(1, rows(exported, "nodes"));
    }

    @Test
    public void shareBacksUpThenSendsTheFileThroughTheFileProvider() {
        grantStorage();
        // Item 0 is share: the project is first copied to the project folder, then an ACTION_SEND
        // is started for it.
        chooseShareOrExport(0);

        File exported = new File(ProjectStorage.INSTANCE.getProjectFolder(), "Structure1.truss");
        assertTrue(exported.exists());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's provider authority, the package name plus
        // .provider, and the receiver is granted read permission.
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("Structure1.truss"));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void importCopiesThePickedFileIntoTheDatabasesAndOpensIt() throws Exception {
        makeProject("Roof", 2);
        ProjectStorage.INSTANCE.loadProject("Structure1");
        File picked = new File(Environment.getExternalStorageDirectory(), "Hall.truss");
        // Roof, saved with 2 nodes, is copied to external storage as Hall.truss, so the import
        // should give a project named Hall with 2 nodes.
        Files.copy(activity.getDatabasePath("Roof.truss").toPath(), picked.toPath());
        grantStorage();

        drawer(R.id.nav_import);
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView files = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        // The row for Hall.truss is found by file name in the picker's list. If no row matches,
        // hall stays -1 and the next check fails.
        int hall = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            if ("Hall.truss".equals(((FileListItem) files.getAdapter().getItem(i)).getFilename())) hall = i;
        assertTrue(hall >= 0);
        // Tapping the row marks the file and select confirms it. The project takes the file name
        // without .truss and gets its own database copy.
        files.performItemClick(files.getAdapter().getView(hall, null, files), hall, hall);
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        idle();

        assertEquals("Hall", model().getStructureName());
        assertEquals(2, model().getNodes().size());
        assertTrue(activity.getDatabasePath("Hall.truss").exists());
        assertEquals("Project \"Hall\" Imported", ShadowToast.getTextOfLatestToast());
    }

    // ---- rules ------------------------------------------------------------------------------

    @Test
    public void saveThenLoadGivesBackTheSameModelInAllTenTables() {
        StructureModel m = model();
        m.getNodes().add(new NodeView(0, 0.0, 0.0));
        m.getNodes().add(new NodeView(1, 4.0, 0.0));
        m.getNodes().add(new NodeView(2, 2.0, 3.0));
        m.getAnnotations().add(new RectSection("u1", "R1", 0.2, 0.3, 2e11, 77.0, 1e-5));
        m.getAnnotations().add(new CircleSection("u2", "C1", 0.1, 2e11, 78.0, 2e-5));
        m.getAnnotations().add(new CustomSection("u3", "X1", 2e11, 1e-4, 0.01, 79.0, 3e-5));
        m.getTrussElements().add(new TrussMember(0, 0, 1, "u1"));
        m.getTrussElements().add(new TrussMember(1, 1, 2, "u2"));
        m.getFrameElements().add(new FrameMember(5, 0, 2, "u3"));
        m.addPinSupport(0);
        m.addFixedSupport(2);
        m.addRollerSupport(1, 30.0);
        // The third support in the list gets a prescribed displacement, so nonzero dx and dy are
        // stored too.
        m.getSupports().get(2).setDx(0.01);
        m.getSupports().get(2).setDy(-0.02);
        m.getNodeLoads().add(new LoadArrow(4, 2, 1000.0, 270.0));
        m.getHinges().add(new InternalHingeElement(6, 5, 0.5));
        m.getPointLoads().add(new PointLoad(7, 5, 0.3, 10.0, 90.0));
        m.getDistributedLoadList().add(new DistributedLoad(8, 5, 0.1, 0.9, 1.0, 2.0, 260.0));
        m.getMoments().add(new MomentElement(9, 5, 0.4, 7.0));
        List<String> before = dump(m);
        // 17 entries: 3 nodes, 2 truss members, 1 frame member, 3 supports, 3 sections, and one
        // each of node load, hinge, point load, distributed load and moment.
        assertEquals(17, before.size());

        ProjectStorage.INSTANCE.saveProject();
        // Each of the ten tables must hold at least one row, so every kind of item reached the
        // file.
        for (String table : new String[]{"nodes", "truss_elements", "frame_elements", "supports", "sections",
                "internal_hinges", "node_loads", "point_loads", "distributed_loads", "moments"})
            assertTrue(table, rows("Structure1", table) > 0);
        ProjectStorage.INSTANCE.loadProject("Structure1");

        // The dump prints every stored value in list order. Equality here means no value or order
        // changed on the round trip.
        assertEquals(before, dump(model()));
    }

    @Test
    public void importRenamesOnANameClash() throws Exception {
        // Save as opens the copy Structure1_1, so both Structure1 and Structure1_1 exist before
        // the import.
        ProjectStorage.INSTANCE.saveProjectAs(activity, "Structure1_1");
        File picked = new File(Environment.getExternalStorageDirectory(), "Structure1.truss");
        Files.copy(activity.getDatabasePath("Structure1.truss").toPath(), picked.toPath());

        // A file named Structure1 clashes with both existing names. The import takes the first
        // free suffix, Structure1_2, and leaves the old file in place.
        new ImportListener(activity).onSelectedFilePaths(new String[]{picked.getAbsolutePath()});

        assertEquals("Structure1_2", model().getStructureName());
        assertTrue(activity.getDatabasePath("Structure1_2.truss").exists());
        assertTrue(activity.getDatabasePath("Structure1.truss").exists());
    }

    @Test
    public void anOldVersionDatabaseOpensMigrated() {
        File f = activity.getDatabasePath("Old.truss");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE attrs(attr_key TEXT, attr_value TEXT)");
        db.execSQL("CREATE TABLE nodes(node_id integer, x number, y number)");
        db.execSQL("CREATE TABLE members(member_id integer, start_node integer, end_node integer, section text)");
        db.execSQL("CREATE TABLE supports(node integer, type text)");
        db.execSQL("CREATE TABLE point_loads(node_id integer, magnitude number, angle number)");
        db.execSQL("CREATE TABLE sections(name text, E number, A number)");
        db.execSQL("INSERT INTO nodes VALUES(0, 0, 0)");
        db.execSQL("INSERT INTO nodes VALUES(1, 3, 0)");
        db.execSQL("INSERT INTO nodes VALUES(2, 3, 4)");
        db.execSQL("INSERT INTO members VALUES(0, 0, 1, 'S')");
        db.execSQL("INSERT INTO members VALUES(1, 1, 2, 'gone')");
        db.execSQL("INSERT INTO supports VALUES(0, 'HINGE')");
        db.execSQL("INSERT INTO supports VALUES(1, 'V_ROLLER')");
        db.execSQL("INSERT INTO point_loads VALUES(2, 5, 270)");
        db.execSQL("INSERT INTO sections VALUES('S', 2e11, 0.01)");
        // Version 1 with the old table layout is what loadProject must migrate.
        db.setVersion(1);
        db.close();

        ProjectStorage.INSTANCE.loadProject("Old");

        StructureModel m = model();
        assertEquals(3, m.getNodes().size());
        assertEquals(1, m.getAnnotations().size());
        Material s = m.getAnnotations().get(0);
        assertEquals("S", s.getName());
        assertEquals(2e11, s.getElasticModulus(), 0);
        assertEquals(0.01, s.getArea(), 0);
        assertEquals(2, m.getTrussElements().size());
        // The member naming section S gets that section's uuid. The member naming a section that
        // does not exist gets "0".
        assertEquals(s.getUuid(), m.getTrussElements().get(0).getSectionId());
        assertEquals("0", m.getTrussElements().get(1).getSectionId());
        // HINGE keeps its summary, V_ROLLER becomes a roller at 90 degrees, and the old
        // point_loads rows become node loads with node and magnitude kept.
        assertEquals("HINGE", m.findSupport(0).getSummary());
        assertEquals(90.0, ((RollerSupport) m.findSupport(1)).getPosition(), 0);
        assertEquals(1, m.getNodeLoads().size());
        assertEquals(2, m.getNodeLoads().get(0).getNodeIndex());
        assertEquals(5.0, m.getNodeLoads().get(0).getLoad(), 0);
        SQLiteDatabase reopened = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // After the migration the file is marked as version 100.
        assertEquals(100, reopened.getVersion());
        reopened.close();
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Types a name into the input dialog and presses its positive button. */
    private static void enter(InputDialogFragment in, String text) {
        in.getInputField().setText(text);
        ((android.app.AlertDialog) in.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work that was posted, so the toast or project change is in place for the
        // next assertion.
        idle();
    }

    private ProjectListFragment openList() {
        drawer(R.id.nav_open);
        // Open shows the project list in the Sidebar container. The test fails unless that list is
        // a ProjectListFragment.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.Sidebar);
        assertTrue(f instanceof ProjectListFragment);
        return (ProjectListFragment) f;
    }

    private static ListView projectList(ProjectListFragment f) {
        return f.getView().findViewById(R.id.projectList);
    }

    /** The row's delete button, then Yes in the question it asks. */
    private void deleteRow(ProjectListFragment list, String name) {
        ListView lv = projectList(list);
        int row = names(lv.getAdapter()).indexOf(name);
        // Each row's primary button is its delete button, found on a row view newly built by the
        // adapter.
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.sectionPrimaryButton).performClick();
        idle();
        assertTrue(alert().isShowing());
        assertTrue(activity.getDatabasePath(name + ".truss").exists());   // only asked so far
        press(alert(), DialogInterface.BUTTON_POSITIVE);
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // The adapter's items are the project names as strings.
        for (int i = 0; i < adapter.getCount(); i++) names.add((String) adapter.getItem(i));
        return names;
    }

    /** A saved project with that many nodes; the model is left on it. */
    private static void makeProject(String name, int nodes) {
        // loadProject switches the model to this name. Nodes 0 to n-1 at x = id are saved under
        // it, then Structure1 is reopened.
        ProjectStorage.INSTANCE.loadProject(name);
        for (int i = 0; i < nodes; i++) model().getNodes().add(new NodeView(i, i, 0.0));
        ProjectStorage.INSTANCE.saveProject();
        ProjectStorage.INSTANCE.loadProject("Structure1");
    }

    private void chooseShareOrExport(int which) {
        drawer(R.id.nav_share_export);
        ListView items = alert().getListView();
        // The item is clicked with no view, so only the position picks share (0) or export (1).
        items.performItemClick(null, which, which);
        idle();
    }

    private void grantStorage() {
        // Both storage permissions are granted on the application, so later permission checks pass
        // without a prompt.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private int rows(String project, String table) {
        return rows(activity.getDatabasePath(project + ".truss"), table);
    }

    private static int rows(File file, String table) {
        // The file is opened read-only, so counting rows never changes it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        // COUNT(*) returns one row, and its first column is the number of rows in the table.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    /** Every stored value of the model, table by table. */
    private static List<String> dump(StructureModel m) {
        List<String> out = new ArrayList<>();
        // Numbers are joined into the strings in full, so a changed digit in any value makes the
        // two dumps differ.
        for (NodeView n : m.getNodes())
            out.add("node " + n.getNodeId() + " " + n.getPosition().getX() + " " + n.getPosition().getY());
        for (SectionElement e : m.getTrussElements()) out.add("truss " + element(e));
        for (SectionElement e : m.getFrameElements()) out.add("frame " + element(e));
        for (Support s : m.getSupports())
            out.add("support " + s.getNodeId() + " " + s.getSummary() + " " + s.getDx() + " " + s.getDy() + " "
                    + s.getRotation() + (s instanceof RollerSupport ? " " + ((RollerSupport) s).getPosition() : ""));
        // Each section line starts with its class name, so a section that came back as a different
        // kind would not match.
        for (Material s : m.getAnnotations())
            out.add("section " + s.getClass().getSimpleName() + " " + s.getUuid() + " " + s.getName() + " " + s.getElasticModulus()
                    + " " + s.getInertia() + " " + s.getArea() + " " + s.getUnitWeight() + " " + s.getThermalCoeff() + " " + s.getLabel());
        for (InternalHingeElement h : m.getHinges())
            out.add("hinge " + h.getElementId() + " " + h.getMemberId() + " " + h.getDistance());
        for (LoadArrow l : m.getNodeLoads())
            out.add("nodeLoad " + l.getSceneId() + " " + l.getNodeIndex() + " " + l.getLoad() + " " + l.getAngle());
        for (PointLoad l : m.getPointLoads())
            out.add("pointLoad " + l.getMemberId() + " " + l.getElemId() + " " + l.getDistance() + " " + l.getLoad() + " " + l.getAngle());
        for (DistributedLoad l : m.getDistributedLoadList())
            out.add("distLoad " + l.getModelId() + " " + l.getElementNumber() + " " + l.getStartDistance() + " "
                    + l.getEndDistance() + " " + l.getStartLoad() + " " + l.getEndLoad() + " " + l.getAngle());
        for (MomentElement l : m.getMoments())
            out.add("moment " + l.getOwnerId() + " " + l.getElementId() + " " + l.getPosition() + " " + l.getLoad());
        return out;
    }

    private static String element(SectionElement e) {
        return e.getElementId() + " " + e.getStartNodeId() + " " + e.getEndNodeId() + " " + e.getSectionId();
    }
}
