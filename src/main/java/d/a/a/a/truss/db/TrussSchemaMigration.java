package d.a.a.a.truss.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

import app.beam.load.ProjectStorage.ProjectDatabaseHelper;
import app.model.material.SectionShape;

import java.util.HashMap;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Migrates a project database from the old table layout into the current project schema.
 */
public final class TrussSchemaMigration {

    @NotNull
    public static final TrussSchemaMigration INSTANCE = new TrussSchemaMigration();

    private TrussSchemaMigration() {
    }


    public final void migrate(@NotNull SQLiteDatabase db) {
        // 0) rename the old tables so the new ones can be created
        db.execSQL("ALTER TABLE attrs RENAME TO _attrs;");
        db.execSQL("ALTER TABLE nodes RENAME TO _nodes;");
        db.execSQL("ALTER TABLE members RENAME TO _members;");
        db.execSQL("ALTER TABLE supports RENAME TO _supports;");
        db.execSQL("ALTER TABLE point_loads RENAME TO _point_loads;");
        db.execSQL("ALTER TABLE sections RENAME TO _sections;");

        // The new tables must exist before any insert below, because every step writes into them
        // by their original names.
        ProjectDatabaseHelper.SchemaBuilder.createTables(db);

        // old section name -> new section uuid
        HashMap<String, String> section_update_map = new HashMap<String, String>();

        // 1) load old sections and convert E and A to new style sections
        Cursor r;
        r = db.rawQuery("SELECT * FROM _sections;", null);
        if (r.moveToFirst()) {
            do {
                // extract section data
                String s_name = r.getString(r.getColumnIndex("name"));
                double s_e = r.getDouble(r.getColumnIndex("E"));
                double s_a = r.getDouble(r.getColumnIndex("A"));

                String u = UUID.randomUUID().toString();

                // If two old sections share a name, the later uuid overwrites the earlier one, and
                // every member using that name is linked to the last section inserted.
                section_update_map.put(s_name, u);

                double mi = (s_a * s_a) / (4 * Math.PI);

                ContentValues c_section = new ContentValues();
                c_section.put("uuid", u);
                c_section.put("name", s_name);
                c_section.put("E", s_e);
                c_section.put("I", mi);
                c_section.put("A", s_a);
                // The old layout has no weight, thermal or shape data, so these are given zero or
                // empty defaults; the shape is custom, which keeps the A and I written above.
                c_section.put("unit_wt", (double) 0);
                c_section.put("thermal_coeff", (double) 0);
                c_section.put("shape", SectionShape.CUSTOM.getKey());
                c_section.put("dimensions", "");

                db.insert("sections", null, c_section);
            } while (r.moveToNext());
        }
        r.close();


        // 2) load nodes and write to nodes
        r = db.rawQuery("SELECT * FROM _nodes;", null);
        if (r.moveToFirst()) {
            do {
                // extract node data
                int n_id = r.getInt(r.getColumnIndex("node_id"));
                double n_x = r.getDouble(r.getColumnIndex("x"));
                double n_y = r.getDouble(r.getColumnIndex("y"));

                ContentValues cv = new ContentValues();
                cv.put("node_id", n_id);
                cv.put("x", n_x);
                cv.put("y", n_y);

                // now put it into the new table
                db.insert("nodes", null, cv);
            } while (r.moveToNext());
        }
        r.close();

        // 3) load members and write truss_elements
        r = db.rawQuery("SELECT * FROM _members;", null);
        if (r.moveToFirst()) {
            do {
                // extract member data
                int e_id = r.getInt(r.getColumnIndex("member_id"));
                int start_node = r.getInt(r.getColumnIndex("start_node"));
                int end_node = r.getInt(r.getColumnIndex("end_node"));
                String section = r.getString(r.getColumnIndex("section"));
                // A member whose section name is not found among the old sections gets the
                // section id "0", the default section.
                String new_section_name = section_update_map.get(section);
                if (new_section_name == null) new_section_name = "0";

                ContentValues cv = new ContentValues();
                cv.put("elem_id", e_id);
                cv.put("start_node", start_node);
                cv.put("end_node", end_node);
                cv.put("section", new_section_name);

                // now put it into the new table
                db.insert("truss_elements", null, cv);
            } while (r.moveToNext());
        }
        r.close();

        // 4) load old supports and convert them to new supports
        r = db.rawQuery("SELECT * FROM _supports;", null);
        if (r.moveToFirst()) {
            do {
                int o_node = r.getInt(r.getColumnIndex("node"));
                String type = r.getString(r.getColumnIndex("type"));
                double ang = 0;
                // Only the two old roller types are remapped: a horizontal roller becomes a roller
                // at 0 degrees and a vertical one a roller at 90. Any other type is copied through
                // unchanged with angle 0.
                if (Intrinsics.areEqual(type, "H_ROLLER")) {
                    type = "ROLLER";
                    ang = 0;
                } else if (Intrinsics.areEqual(type, "V_ROLLER")) {
                    type = "ROLLER";
                    ang = 90;
                }

                ContentValues c_support = new ContentValues();
                c_support.put("node", o_node);
                c_support.put("type", type);
                // Old supports carry no settlement or rotation, so these start at zero.
                c_support.put("dx", (double) 0);
                c_support.put("dy", (double) 0);
                c_support.put("rot", (double) 0);
                c_support.put("ang", ang);

                db.insert("supports", null, c_support);
            } while (r.moveToNext());
        }
        r.close();

        // 5) load old point loads and make node loads
        int c = 0;
        r = db.rawQuery("SELECT * FROM _point_loads;", null);
        if (r.moveToFirst()) {
            do {
                int n_id = r.getInt(r.getColumnIndex("node_id"));
                double mag = r.getDouble(r.getColumnIndex("magnitude"));
                double ang = r.getDouble(r.getColumnIndex("angle"));

                ContentValues cv = new ContentValues();
                cv.put("id", c);
                cv.put("node_id", n_id);
                cv.put("magnitude", mag);
                cv.put("angle", ang);

                db.insert("node_loads", null, cv);

                c++;
            } while (r.moveToNext());
        }
        r.close();

        // 6) delete old tables
        db.execSQL("DROP TABLE _attrs;");
        db.execSQL("DROP TABLE _nodes;");
        db.execSQL("DROP TABLE _members;");
        db.execSQL("DROP TABLE _supports;");
        db.execSQL("DROP TABLE _point_loads;");
        db.execSQL("DROP TABLE _sections;");
    }

}
