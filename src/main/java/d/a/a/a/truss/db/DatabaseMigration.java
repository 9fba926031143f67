/*
 * Upgrades a project database in place from an older table layout to the one built by the storage
 * helper's schema builder. migrate renames nine old tables with a leading underscore, creates the
 * new tables, copies the rows of eight of them table by table while converting units and formats,
 * then drops all nine renamed tables. Sections are copied first because they fill a name-to-uuid
 * map that the member copy relies on. The rows of the old attrs table are not copied.
 */
package d.a.a.a.truss.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.colors.DrawUtilsKt;
import app.beam.load.ProjectStorage;
import app.model.material.SectionShape;

import java.util.HashMap;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class DatabaseMigration {
    @NotNull
    public static final DatabaseMigration INSTANCE = new DatabaseMigration();

    private DatabaseMigration() {
    }

    // Moves the old tables aside, creates the new schema and copies the rows over
    public final void migrate(@NotNull SQLiteDatabase db) {
        // Renaming first frees the original names, so createTables can make the new tables under
        // them while the old rows stay readable.
        db.execSQL("ALTER TABLE attrs RENAME TO _attrs;");
        db.execSQL("ALTER TABLE distributed_loads RENAME TO _distributed_loads;");
        db.execSQL("ALTER TABLE internal_hinges RENAME TO _internal_hinges;");
        db.execSQL("ALTER TABLE members RENAME TO _members;");
        db.execSQL("ALTER TABLE moments RENAME TO _moments;");
        db.execSQL("ALTER TABLE nodes RENAME TO _nodes;");
        db.execSQL("ALTER TABLE point_loads RENAME TO _point_loads;");
        db.execSQL("ALTER TABLE sections RENAME TO _sections;");
        db.execSQL("ALTER TABLE supports RENAME TO _supports;");
        ProjectStorage.ProjectDatabaseHelper.SchemaBuilder.createTables(db);
        // Maps each old section name to the uuid generated for it; if two old sections share a
        // name, the later uuid replaces the earlier one and members point only to that one.
        HashMap sectionIds = new HashMap();
        Cursor sectionsCursor = db.rawQuery("SELECT * FROM _sections;", null);
        Double zero = Double.valueOf(0.0d);
        // moveToFirst returns false on an empty table, so nothing is inserted and the cursor is
        // still closed afterwards; each copy loop below follows this pattern.
        if (sectionsCursor.moveToFirst()) {
            do {
                String sectionName = sectionsCursor.getString(sectionsCursor.getColumnIndex("name"));
                double modulus = DrawUtilsKt.getDoubleColumn(sectionsCursor, "E");
                double inertia = DrawUtilsKt.getDoubleColumn(sectionsCursor, "I");
                double area = DrawUtilsKt.getDoubleColumn(sectionsCursor, "A");
                // Old sections are identified by name only, so each gets a new random uuid as its
                // key in the new table.
                String uuid = UUID.randomUUID().toString();
                sectionIds.put(sectionName, uuid);
                ContentValues values = new ContentValues();
                values.put("uuid", uuid);
                values.put("name", sectionName);
                values.put("E", Double.valueOf(modulus));
                values.put("I", Double.valueOf(inertia));
                values.put("A", Double.valueOf(area));
                // The old schema has no unit weight, thermal coefficient or shape, so they start
                // at zero or empty; the shape is custom, which keeps the A and I copied above.
                values.put("unit_wt", zero);
                values.put("thermal_coeff", zero);
                values.put("shape", SectionShape.CUSTOM.getKey());
                values.put("dimensions", "");
                db.insert("sections", null, values);
            } while (sectionsCursor.moveToNext());
        }
        sectionsCursor.close();
        // Nodes keep their ids and coordinates unchanged.
        Cursor nodesCursor = db.rawQuery("SELECT * FROM _nodes;", null);
        if (nodesCursor.moveToFirst()) {
            do {
                int nodeId = nodesCursor.getInt(nodesCursor.getColumnIndex("node_id"));
                double x = nodesCursor.getDouble(nodesCursor.getColumnIndex("x"));
                double y = nodesCursor.getDouble(nodesCursor.getColumnIndex("y"));
                ContentValues values = new ContentValues();
                values.put("node_id", Integer.valueOf(nodeId));
                values.put("x", Double.valueOf(x));
                values.put("y", Double.valueOf(y));
                db.insert("nodes", null, values);
            } while (nodesCursor.moveToNext());
        }
        nodesCursor.close();
        Cursor membersCursor = db.rawQuery("SELECT * FROM _members;", null);
        if (membersCursor.moveToFirst()) {
            do {
                int memberId = DrawUtilsKt.getIntColumn(membersCursor, "member_id");
                int startNode = DrawUtilsKt.getIntColumn(membersCursor, "start_node");
                int endNode = DrawUtilsKt.getIntColumn(membersCursor, "end_node");
                String section = DrawUtilsKt.getStringColumn(membersCursor, "section");
                // Members look up their section by its old name; a name with no copied section
                // gets the section id "0".
                Object sectionId = sectionIds.get(section);
                if (sectionId == null) {
                    sectionId = "0";
                }
                ContentValues values = new ContentValues();
                values.put("elem_id", Integer.valueOf(memberId));
                values.put("start_node", Integer.valueOf(startNode));
                values.put("end_node", Integer.valueOf(endNode));
                values.put("section", (String) sectionId);
                // Old members become rows of frame_elements, with member_id stored as elem_id.
                db.insert("frame_elements", null, values);
            } while (membersCursor.moveToNext());
        }
        membersCursor.close();
        Cursor supportsCursor = db.rawQuery("SELECT * FROM _supports;", null);
        if (supportsCursor.moveToFirst()) {
            do {
                int node = DrawUtilsKt.getIntColumn(supportsCursor, "node");
                String type = DrawUtilsKt.getStringColumn(supportsCursor, "type");
                double angle = DrawUtilsKt.getDoubleColumn(supportsCursor, "ang");
                double dx = DrawUtilsKt.getDoubleColumn(supportsCursor, "dx");
                double dy = DrawUtilsKt.getDoubleColumn(supportsCursor, "dy");
                double rot = DrawUtilsKt.getDoubleColumn(supportsCursor, "rot");
                // The old horizontal and vertical roller types become one ROLLER type with the
                // direction held in the angle: 0 degrees for H_ROLLER and 90 for V_ROLLER, while
                // other types keep their stored angle.
                if ("H_ROLLER".equals(type)) {
                    angle = 0.0d;
                    type = "ROLLER";
                } else if ("V_ROLLER".equals(type)) {
                    angle = 90.0d;
                    type = "ROLLER";
                }
                ContentValues values = new ContentValues();
                values.put("node", Integer.valueOf(node));
                values.put("type", type);
                values.put("dx", Double.valueOf(dx));
                values.put("dy", Double.valueOf(dy));
                values.put("rot", Double.valueOf(rot));
                values.put("ang", Double.valueOf(angle));
                db.insert("supports", null, values);
            } while (supportsCursor.moveToNext());
        }
        supportsCursor.close();
        Cursor pointLoadsCursor = db.rawQuery("SELECT * FROM _point_loads;", null);
        if (pointLoadsCursor.moveToFirst()) {
            // Ids are renumbered from 0 in read order, separately for each of the load and hinge
            // tables.
            int id = 0;
            do {
                int memberId = DrawUtilsKt.getIntColumn(pointLoadsCursor, "member_id");
                // Distances are divided by 100 and magnitudes multiplied by 1000, so a load at 250
                // with magnitude 1.5 is stored at 2.5 with magnitude 1500.
                double startDist = DrawUtilsKt.getDoubleColumn(pointLoadsCursor, "start_dist") / 100.0d;
                double magnitude = DrawUtilsKt.getDoubleColumn(pointLoadsCursor, "magnitude");
                double factor = (double) 1000;
                double scaledMagnitude = magnitude * factor;
                double angle = DrawUtilsKt.getDoubleColumn(pointLoadsCursor, "angle");
                ContentValues values = new ContentValues();
                values.put("id", Integer.valueOf(id));
                values.put("elem_id", Integer.valueOf(memberId));
                values.put("start_dist", Double.valueOf(startDist));
                values.put("magnitude", Double.valueOf(scaledMagnitude));
                values.put("angle", Double.valueOf(angle));
                db.insert("point_loads", null, values);
                id++;
            } while (pointLoadsCursor.moveToNext());
        }
        pointLoadsCursor.close();
        Cursor distributedLoadsCursor = db.rawQuery("SELECT * FROM _distributed_loads;", null);
        if (distributedLoadsCursor.moveToFirst()) {
            int id = 0;
            do {
                int memberId = DrawUtilsKt.getIntColumn(distributedLoadsCursor, "member_id");
                double startDist = DrawUtilsKt.getDoubleColumn(distributedLoadsCursor, "start_dist") / 100.0d;
                // The old row stores a start and a length while the new one stores both ends, so
                // start 100 and length 300 become 1.0 and 4.0.
                double endDist = startDist + (DrawUtilsKt.getDoubleColumn(distributedLoadsCursor, "length") / 100.0d);
                double startMagnitude = DrawUtilsKt.getDoubleColumn(distributedLoadsCursor, "start_magnitude");
                double factor = (double) 1000;
                double scaledStartMagnitude = startMagnitude * factor;
                double endMagnitude = DrawUtilsKt.getDoubleColumn(distributedLoadsCursor, "end_magnitude");
                double scaledEndMagnitude = endMagnitude * factor;
                double angle = DrawUtilsKt.getDoubleColumn(distributedLoadsCursor, "angle");
                ContentValues values = new ContentValues();
                values.put("id", Integer.valueOf(id));
                values.put("elem_id", Integer.valueOf(memberId));
                values.put("start_dist", Double.valueOf(startDist));
                values.put("end_dist", Double.valueOf(endDist));
                values.put("start_magnitude", Double.valueOf(scaledStartMagnitude));
                values.put("end_magnitude", Double.valueOf(scaledEndMagnitude));
                values.put("angle", Double.valueOf(angle));
                db.insert("distributed_loads", null, values);
                id++;
            } while (distributedLoadsCursor.moveToNext());
        }
        distributedLoadsCursor.close();
        Cursor momentsCursor = db.rawQuery("SELECT * FROM _moments;", null);
        if (momentsCursor.moveToFirst()) {
            int id = 0;
            do {
                int memberId = DrawUtilsKt.getIntColumn(momentsCursor, "member_id");
                // Moments get the same distance and magnitude conversion as point loads but carry
                // no angle.
                double startDist = DrawUtilsKt.getDoubleColumn(momentsCursor, "start_dist") / 100.0d;
                double magnitude = DrawUtilsKt.getDoubleColumn(momentsCursor, "magnitude");
                double factor = (double) 1000;
                double scaledMagnitude = magnitude * factor;
                ContentValues values = new ContentValues();
                values.put("id", Integer.valueOf(id));
                values.put("elem_id", Integer.valueOf(memberId));
                values.put("start_dist", Double.valueOf(startDist));
                values.put("magnitude", Double.valueOf(scaledMagnitude));
                db.insert("moments", null, values);
                id++;
            } while (momentsCursor.moveToNext());
        }
        momentsCursor.close();
        Cursor hingesCursor = db.rawQuery("SELECT * FROM _internal_hinges;", null);
        if (hingesCursor.moveToFirst()) {
            int id = 0;
            do {
                int memberId = DrawUtilsKt.getIntColumn(hingesCursor, "member_id");
                // Hinges carry only a position, converted the same way.
                double startDist = DrawUtilsKt.getDoubleColumn(hingesCursor, "start_dist") / 100.0d;
                ContentValues values = new ContentValues();
                values.put("id", Integer.valueOf(id));
                values.put("elem_id", Integer.valueOf(memberId));
                values.put("start_dist", Double.valueOf(startDist));
                db.insert("internal_hinges", null, values);
                id++;
            } while (hingesCursor.moveToNext());
        }
        hingesCursor.close();
        // The renamed tables are dropped only after every copy has finished.
        db.execSQL("DROP TABLE _attrs;");
        db.execSQL("DROP TABLE _distributed_loads;");
        db.execSQL("DROP TABLE _internal_hinges;");
        db.execSQL("DROP TABLE _members;");
        db.execSQL("DROP TABLE _moments;");
        db.execSQL("DROP TABLE _nodes;");
        db.execSQL("DROP TABLE _point_loads;");
        db.execSQL("DROP TABLE _sections;");
        db.execSQL("DROP TABLE _supports;");
    }
}
