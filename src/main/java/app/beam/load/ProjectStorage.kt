/*
 * Keeps each structure project as its own SQLite database file in the app's databases folder,
 * named after the project plus an extension chosen by AppConfig.structureType(). loadProject
 * resets AppHelper.settings and fills its lists table by table, nodes first, because elements,
 * supports and node loads are kept only when their node was read, and hinges and member loads only
 * when their frame element was read. saveProject does the reverse: it clears every data table and
 * writes the in-memory lists back in one transaction. Backup, import and save-as copy whole
 * database files between app storage and external storage, and ProjectDatabaseHelper creates or
 * migrates the schema.
 */
package app.beam.load

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment
import android.util.Log
import android.view.WindowManager
import d.a.a.a.truss.db.DatabaseMigration
import d.a.a.a.truss.db.TrussSchemaMigration
import app.colors.AppHelper
import np.com.softwel.swtruss2d.R
import app.colors.AppConfig
import app.colors.getDoubleColumn
import app.colors.getIntColumn
import app.colors.getStringColumn
import app.model.material.CircleSection
import app.model.material.CustomSection
import app.model.material.RectSection
import app.model.material.Material
import app.model.material.SectionShape
import com.github.angads25.filepicker.model.DialogConfigs
import com.github.angads25.filepicker.model.DialogProperties
import com.github.angads25.filepicker.view.FilePickerDialog
import java.io.File

object ProjectStorage{

    /**
     * Evaluated on every access, so file names follow the current structure type: a project
     * "Structure1" opens "Structure1.truss" in TRUSS mode, "Structure1.frame" in FRAME mode, and
     * "Structure1.sws" for any other type.
     */
    val fileExtension: String get() {
        return when (AppConfig.structureType()) {
            "TRUSS" -> ".truss"
            "FRAME" -> ".frame"
            else -> ".sws"
        }
    }

    /**
     * The trailing slash lets callers append a file name directly; TRUSS gets its own folder, and
     * every other type shares SW_FEA.
     */
    val projectFolder: String get() {
        return when (AppConfig.structureType()) {
            "TRUSS" -> Environment.getExternalStorageDirectory().absolutePath+"/SW_TRUSS/"
            else -> Environment.getExternalStorageDirectory().absolutePath+"/SW_FEA/"
        }
    }

    /**
     * Returns true when the folder already exists or was just made; mkdir creates only the last
     * level, so it returns false when the parent path is missing.
     */
    fun ensureFolderExists(): Boolean
    {
        val f=File(projectFolder)

        if (!f.exists())
        {
            val created=f.mkdir()
            if(!created) //can't create
            {
                Log.e("CreateFolder","Unable to create Folder "+projectFolder)
                return false
            }
            else
                Log.e("CreateFolder","Created Folder "+projectFolder)
        }

        return true
    }

    /**
     * Copies the current project's database file from app storage into projectFolder under the
     * same file name; the result reflects only the folder check, not the copy.
     */
    fun backupProject(ctx:Context):Boolean //creates backup, true if success
    {
        if(!ProjectStorage.ensureFolderExists())
            return false

        val pname=AppHelper.settings.structureName+ ProjectStorage.fileExtension
        val appdb=File(ctx.applicationInfo.dataDir+"/databases/"+pname)
        val cpy=File(ProjectStorage.projectFolder +pname)
        AppHelper.copyFile(appdb,cpy)

        return true
    }   //backupProject

    /**
     * Opens a single-file picker rooted at external storage, showing only files with the current
     * structure type's extension; the chosen path goes to ImportListener, which copies and loads
     * it.
     */
    fun showImportDialog(context:Context)
    {
        val properties= DialogProperties()
        properties.selection_mode=DialogConfigs.SINGLE_MODE
        properties.selection_type=DialogConfigs.FILE_SELECT
        properties.root=Environment.getExternalStorageDirectory()
        properties.error_dir=Environment.getExternalStorageDirectory()
        properties.offset=Environment.getExternalStorageDirectory()
        // The picker takes extensions without the dot, so ".frame" becomes "frame".
        properties.extensions=arrayOf(ProjectStorage.fileExtension.replace(".","")) //sws, frame or truss

        val dialog=FilePickerDialog(context, properties)
        dialog.setTitle(R.string.import_project)

        // Starts from a copy of the dialog window's attributes with only width and height changed
        // to MATCH_PARENT; it is assigned back to the window after show().
        val lp=WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width=WindowManager.LayoutParams.MATCH_PARENT
        lp.height=WindowManager.LayoutParams.MATCH_PARENT
        dialog.setDialogSelectionListener(ImportListener(context))
        dialog.show()
        dialog.window?.attributes=lp
    }

    /**
     * Lists files in AppConfig.folder() with the current extension and returns their names without
     * it. For example "bridge.v2.frame" gives "bridge.v2". Returns an empty list if the
     * folder is missing or unreadable.
     */
    fun listProjectNames(): ArrayList<String> //returns array of project names
    {
        val names=ArrayList<String>()
        val dir=File(AppConfig.folder())
        val files=dir.listFiles()
        if(files!=null)
        {
            if(files.isEmpty())
                return names

            val fileNames=ArrayList(files.map { it.name })
            // Only files ending in the current extension count, so in FRAME mode "a.truss" is
            // skipped and "a.frame" gives "a".
            fileNames.filter(){it.endsWith(fileExtension)}.forEach(){names.add(it.removeSuffix(fileExtension))}
        }
        return names
    }   //listProjectNames

    /**
     * Resets AppHelper.settings to the named project, then reads every table of it into the
     * lists. Rows whose node or frame element is not found are dropped.
     */
    fun loadProject(name: String){
        AppHelper.settings.reset(name)
        val context= AppHelper.appContext
        // Opening a name that has no file yet makes SQLiteOpenHelper create it through onCreate,
        // so every table exists and every loop below simply finds no rows.
        val dbHelper= ProjectDatabaseHelper(context,name)
        val db=dbHelper.readableDatabase


        //load
        //nodes
        val nodesCursor=db.rawQuery("SELECT * FROM nodes;",null)
        // moveToFirst returns false on an empty table, which skips the do-while; nodes must be
        // read before every later table, because those filters search this list.
        if(nodesCursor.moveToFirst())
        {
            do{
                val id=nodesCursor.getIntColumn("node_id")
                val x=nodesCursor.getDoubleColumn("x")
                val y=nodesCursor.getDoubleColumn("y")
                AppHelper.settings.nodes.add(NodeView(id,x,y))
            }while(nodesCursor.moveToNext())
        }   //nodes
        nodesCursor.close()

        //frame elements
        val frelemCursor=db.rawQuery("SELECT * FROM frame_elements;",null)
        if(frelemCursor.moveToFirst())
        {
            do{
                val id=frelemCursor.getIntColumn("elem_id")
                val n1=frelemCursor.getIntColumn("start_node")
                val n2=frelemCursor.getIntColumn("end_node")
                val sec=frelemCursor.getStringColumn("section")

                // Each lookup scans the node list; an element whose start_node is 7 is dropped
                // when no node 7 was read.
                val nd1=AppHelper.settings.nodes.find{ it.nodeId==n1 }
                val nd2=AppHelper.settings.nodes.find{ it.nodeId==n2 }
                if((nd1!=null)&&(nd2!=null))
                    AppHelper.settings.frameElements.add(FrameMember(id,n1,n2,sec))
            } while(frelemCursor.moveToNext())
        }   //frame elements
        frelemCursor.close()
        //truss elements
        val trelemCursor=db.rawQuery("SELECT * FROM truss_elements;",null)
        // Truss elements pass the same node check but go to their own list, so hinges and member
        // loads below never match them.
        if(trelemCursor.moveToFirst())
        {
            do{
                val id=trelemCursor.getIntColumn("elem_id")
                val n1=trelemCursor.getIntColumn("start_node")
                val n2=trelemCursor.getIntColumn("end_node")
                val sec=trelemCursor.getStringColumn("section")

                val nd1=AppHelper.settings.nodes.find{ it.nodeId==n1 }
                val nd2=AppHelper.settings.nodes.find{ it.nodeId==n2 }
                if((nd1!=null)&&(nd2!=null))
                    AppHelper.settings.trussElements.add(TrussMember(id,n1,n2,sec))
            } while(trelemCursor.moveToNext())
        }   //truss elements
        trelemCursor.close()

        //supports
        val supportsCursor=db.rawQuery("SELECT * FROM supports;",null)
        if(supportsCursor.moveToFirst())
        {
            do{
                val nd=supportsCursor.getIntColumn("node")
                val type=supportsCursor.getStringColumn("type")
                val dx=supportsCursor.getDoubleColumn("dx")
                val dy=supportsCursor.getDoubleColumn("dy")
                val rot=supportsCursor.getDoubleColumn("rot")
                val ang=supportsCursor.getDoubleColumn("ang")
                // Type strings are the ones saveProject writes through getSummary(); the stored
                // angle is passed only to rollers, and any unknown string loads as a hinge
                // support.
                var support= when(type){
                    "FIXED"-> FixedSupport(nd)
                    "ROLLER"-> RollerSupport(nd,ang)
                    "HINGE"->SupportHingeElement(nd)
                    else -> {SupportHingeElement(nd)}   //just in case some invalid string is sent
                }
                // Displacements and rotation are assigned after construction, so they are restored
                // for every support kind.
                support.dx=dx
                support.dy=dy
                support.rotation=rot

                if(AppHelper.settings.nodes.find{it.nodeId==support.nodeId}!=null)
                    AppHelper.settings.supports.add(support)
            }while(supportsCursor.moveToNext())
        }   //supports
        supportsCursor.close()

        //sections
        val sectionsCursor=db.rawQuery("SELECT * FROM sections;",null)
        if(sectionsCursor.moveToFirst())
        {
            do{
                // Only RECT, CIRCLE and CUSTOM build a section; any other shape key gives null and
                // the row is skipped at the is-check below.
                val shape=SectionShape.lookup.fromKey(sectionsCursor.getStringColumn("shape"))
                val uuid=sectionsCursor.getStringColumn("uuid")
                val nm=sectionsCursor.getStringColumn("name")
                val e=sectionsCursor.getDoubleColumn("E")
                val i=sectionsCursor.getDoubleColumn("I")
                val a=sectionsCursor.getDoubleColumn("A")
                val unit_wt=sectionsCursor.getDoubleColumn("unit_wt")
                val tc=sectionsCursor.getDoubleColumn("thermal_coeff")
                val dim=sectionsCursor.getStringColumn("dimensions")
                val section : Material? = when(shape){
                    SectionShape.RECT->{
                        val (b,h) = dim.split(",").map(String::toDouble).toDoubleArray()
                        RectSection(uuid,nm,b,h,e,unit_wt,tc)
                    }
                    SectionShape.CIRCLE->{
                        // CIRCLE keeps a single number in the dimensions column.
                        CircleSection(uuid,nm,dim.toDouble(),e,unit_wt,tc)
                    }
                    SectionShape.CUSTOM->{
                        CustomSection(uuid,nm,e,i,a,unit_wt,tc)
                    }
                    else->{
                        null
                    }
                }
                if(section is Material)
                    AppHelper.settings.annotations.add(section)
            }while(sectionsCursor.moveToNext())
        }   //sections
        sectionsCursor.close()

        //internal hinges
        val hingeCursor=db.rawQuery("SELECT * FROM internal_hinges;",null)
        if(hingeCursor.moveToFirst())
        {
            do{
                val id=hingeCursor.getIntColumn("id")
                val elem=hingeCursor.getIntColumn("elem_id")
                val dist=hingeCursor.getDoubleColumn("start_dist")
                val hinge=InternalHingeElement(id,elem,dist)
                // Hinges are checked against frame elements only, so a hinge whose elem_id matches
                // just a truss element is dropped.
                if(AppHelper.settings.frameElements.find{it.elementId==hinge.memberId}!=null)
                    AppHelper.settings.hinges.add(hinge)
            }while(hingeCursor.moveToNext())
        }   //internal hinges
        hingeCursor.close()
        //node loads

        val nodeLoadCursor=db.rawQuery("SELECT * FROM node_loads;",null)
        if(nodeLoadCursor.moveToFirst())
        {
            do{
                val id=nodeLoadCursor.getIntColumn("id")
                val node_id=nodeLoadCursor.getIntColumn("node_id")
                val mag=nodeLoadCursor.getDoubleColumn("magnitude")
                val ang=nodeLoadCursor.getDoubleColumn("angle")
                val nodeLoad=LoadArrow(id,node_id,mag,ang)
                // Node loads are the only loads tied to nodes; the point, distributed and moment
                // loads below all require a frame element.
                if(AppHelper.settings.nodes.find{it.nodeId==nodeLoad.nodeIndex}!=null)
                    AppHelper.settings.nodeLoads.add(nodeLoad)
            }while(nodeLoadCursor.moveToNext())
        }   //node loads
        nodeLoadCursor.close()

        //point loads
        val pointLoadCursor=db.rawQuery("SELECT * FROM point_loads;",null)
        if(pointLoadCursor.moveToFirst())
        {
            do{
                val id=pointLoadCursor.getIntColumn("id")
                val elem_id=pointLoadCursor.getIntColumn("elem_id")
                val start_dist=pointLoadCursor.getDoubleColumn("start_dist")
                val mag=pointLoadCursor.getDoubleColumn("magnitude")
                val ang=pointLoadCursor.getDoubleColumn("angle")
                val pointLoad=PointLoad(id,elem_id,start_dist,mag,ang)
                if(AppHelper.settings.frameElements.find{it.elementId==pointLoad.elemId}!=null)
                    AppHelper.settings.pointLoads.add(pointLoad)
            }while(pointLoadCursor.moveToNext())
        }   //point loads
        pointLoadCursor.close()

        //distributed loads
        val distLoadCursor=db.rawQuery("SELECT * FROM distributed_loads;",null)
        if(distLoadCursor.moveToFirst())
        {
            do{
                val id=distLoadCursor.getIntColumn("id")
                val elem_id=distLoadCursor.getIntColumn("elem_id")
                val start_dist=distLoadCursor.getDoubleColumn("start_dist")
                val end_dist=distLoadCursor.getDoubleColumn("end_dist")
                val start_mag=distLoadCursor.getDoubleColumn("start_magnitude")
                val end_mag=distLoadCursor.getDoubleColumn("end_magnitude")
                val ang=distLoadCursor.getDoubleColumn("angle")
                val distLoad=DistributedLoad(id,elem_id,start_dist,end_dist,start_mag,end_mag,ang)

                if(AppHelper.settings.frameElements.find{it.elementId==distLoad.elementNumber}!=null)
                    AppHelper.settings.distributedLoadList.add(distLoad)
            }while(distLoadCursor.moveToNext())
        }   //distributed loads
        distLoadCursor.close()

        //moment
        val momentCursor=db.rawQuery("SELECT * FROM moments;",null)
        if(momentCursor.moveToFirst())
        {
            do{
                val id=momentCursor.getIntColumn("id")
                val elem_id=momentCursor.getIntColumn("elem_id")
                val start_dist=momentCursor.getDoubleColumn("start_dist")
                val mag=momentCursor.getDoubleColumn("magnitude")
                val momentLoad=MomentElement(id,elem_id,start_dist,mag)
                if(AppHelper.settings.frameElements.find{it.elementId==momentLoad.elementId}!=null)
                    AppHelper.settings.moments.add(momentLoad)
            }while(momentCursor.moveToNext())
        }   //moment
        momentCursor.close()
        //close
        db.close() //db

        // Stored only after every table was read, so loadLastProject reopens this name next time.
        AppHelper.defaultPreferences.edit().putString("Project",name).apply()   //store the last opened project name
        // Runs with the lists fully loaded.
        AppHelper.settings.runAnalysis()
    }   //loadProject

    /**
     * A missing or empty preference falls back to "Structure1", which loadProject creates when no
     * such file exists.
     */
    fun loadLastProject()
    {
        //get last project name from shared prefs
        var name= AppHelper.defaultPreferences.getString("Project","") ?: ""
        if(name=="")
            name="Structure1"

        loadProject(name)
    }

    /**
     * Overwrites the database of the current structureName with the in-memory lists.
     */
    fun saveProject(){
        val dbHelper= ProjectDatabaseHelper(AppHelper.appContext, AppHelper.settings.structureName)
        val db=dbHelper.writableDatabase

        // All deletes and inserts are committed together by setTransactionSuccessful and
        // endTransaction below.
        db.beginTransaction()

        //clear current
        db.execSQL("DELETE FROM nodes;")
        db.execSQL("DELETE FROM frame_elements;")
        db.execSQL("DELETE FROM truss_elements;")
        db.execSQL("DELETE FROM supports;")
        db.execSQL("DELETE FROM point_loads;")
        db.execSQL("DELETE FROM moments;")
        db.execSQL("DELETE FROM distributed_loads;")
        db.execSQL("DELETE FROM internal_hinges")
        db.execSQL("DELETE FROM node_loads")
        db.execSQL("DELETE FROM sections")
        //store


        for(n in AppHelper.settings.nodes)
        {
            val cv=ContentValues()
            cv.put("node_id",n.nodeId)
            cv.put("x",n.position.x)
            cv.put("y",n.position.y)
            db.insert("nodes",null,cv)
        }



        for(fe in AppHelper.settings.frameElements)
        {
            val cv=ContentValues()
            cv.put("elem_id",fe.elementId)
            cv.put("start_node",fe.startNodeId)
            cv.put("end_node",fe.endNodeId)
            cv.put("section",fe.sectionId)
            db.insert("frame_elements",null,cv)
        }

        for(te in AppHelper.settings.trussElements)
        {
            val cv=ContentValues()
            cv.put("elem_id",te.elementId)
            cv.put("start_node",te.startNodeId)
            cv.put("end_node",te.endNodeId)
            cv.put("section",te.sectionId)
            db.insert("truss_elements",null,cv)
        }

        for(s in AppHelper.settings.supports)
        {
            val cv=ContentValues()
            cv.put("node",s.nodeId)
            // The summary string is the type key loadProject matches as "FIXED", "ROLLER" or
            // "HINGE"; any other value reloads as a hinge.
            cv.put("type",s.getSummary())
            cv.put("dx",s.dx)
            cv.put("dy",s.dy)
            cv.put("rot",s.rotation)
            // Only rollers write ang; other rows leave it NULL, and loadProject passes the angle
            // only to RollerSupport.
            if(s is RollerSupport)
                cv.put("ang",s.position)
            db.insert("supports",null,cv)
        }

        //store sections
        for (s in AppHelper.settings.annotations){
            val cv = ContentValues()
            cv.put("uuid", s.uuid)
            cv.put("name", s.name)
            cv.put("E", s.elasticModulus)
            cv.put("I", s.inertia)
            cv.put("A", s.area)
            cv.put("unit_wt", s.unitWeight)
            cv.put("thermal_coeff", s.thermalCoeff)
            // The label must be what loadProject parses for that shape: "b,h" for RECT and one
            // number for CIRCLE.
            cv.put("shape", s.kind.key)
            cv.put("dimensions", s.label)
            db.insert("sections", null, cv)
        }
        //internal hinges
        for(h in AppHelper.settings.hinges)
        {
            val cv=ContentValues()
            // The hinge's elementId is stored as id and its memberId as elem_id, matching the
            // order InternalHingeElement(id, elem, dist) takes on load.
            cv.put("id",h.elementId)
            cv.put("elem_id",h.memberId)
            cv.put("start_dist",h.distance)
            db.insert("internal_hinges",null,cv)
        }
        //node loads
        for(nl in AppHelper.settings.nodeLoads)
        {
            val cv=ContentValues()
            cv.put("id",nl.sceneId)
            cv.put("node_id",nl.nodeIndex)
            cv.put("magnitude",nl.load)
            cv.put("angle",nl.angle)
            db.insert("node_loads",null,cv)
        }

        for(pl in AppHelper.settings.pointLoads)
        {
            val cv=ContentValues()
            // Here the load's memberId fills id and elemId fills elem_id, mirroring PointLoad(id,
            // elem_id, ...) on load.
            cv.put("id",pl.memberId)
            cv.put("elem_id",pl.elemId)
            cv.put("start_dist",pl.distance)
            cv.put("magnitude",pl.load)
            cv.put("angle",pl.angle)
            db.insert("point_loads",null,cv)
        }
        for(dl in AppHelper.settings.distributedLoadList)
        {
            val cv=ContentValues()
            cv.put("id",dl.modelId)
            cv.put("elem_id",dl.elementNumber)
            cv.put("start_dist",dl.startDistance)
            cv.put("end_dist",dl.endDistance)
            cv.put("start_magnitude",dl.startLoad)
            cv.put("end_magnitude",dl.endLoad)
            cv.put("angle",dl.angle)
            db.insert("distributed_loads",null,cv)
        }
        for(myl in AppHelper.settings.moments)
        {
            val cv=ContentValues()
            cv.put("id",myl.ownerId)
            cv.put("elem_id",myl.elementId)
            cv.put("start_dist",myl.position)
            cv.put("magnitude",myl.load)
            db.insert("moments",null,cv)
        }
        db.setTransactionSuccessful()
        db.endTransaction()
        db.close()
        // Runs after the database is closed, then the view is redrawn when one is set.
        AppHelper.settings.runAnalysis()
        AppHelper.viewControl?.invalidate()

    }   //saveProject

    /**
     * Copies the database file as last written by saveProject, then loadProject reloads settings
     * from the copy, so the new name becomes the current project.
     */
    fun saveProjectAs(ctx: Context, name: String): Boolean //copies current project to db with new name. Returns true if success, false if name already exists
    {
        // "bridge" in FRAME mode becomes "bridge.frame"; "bridge.frame" stays as is.
        val newName=if(name.endsWith(ProjectStorage.fileExtension)) name else name+ProjectStorage.fileExtension
        val source=File(ctx.applicationInfo.dataDir+"/databases/"+AppHelper.settings.structureName+ ProjectStorage.fileExtension)
        val dest=File(ctx.applicationInfo.dataDir+"/databases/"+newName)
        if(!dest.exists())
        {
            AppHelper.copyFile(source,dest)
            val newProjName=dest.nameWithoutExtension
            loadProject(newProjName)
            return true
        }

        return false
    }   //saveProjectAs

    /**
     * The database file is name plus the current extension at schema version 100; a null context
     * throws at the !!.
     */
    class ProjectDatabaseHelper(ctx: Context?,name: String): SQLiteOpenHelper(ctx!!,name+ProjectStorage.fileExtension, null, 100){
        companion object SchemaBuilder {
            /**
             * Table and column names here must match the queries in loadProject and saveProject;
             * attrs is created but is neither read nor written by this object.
             */
            fun createTables(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE attrs(attr_key TEXT, attr_value TEXT);")
                db.execSQL("CREATE TABLE nodes( node_id integer, x number, y number);")
                db.execSQL("CREATE TABLE frame_elements(elem_id integer, start_node integer, end_node integer, section text);")
                db.execSQL("CREATE TABLE truss_elements(elem_id integer, start_node integer, end_node integer, section text);")
                db.execSQL("CREATE TABLE supports(node integer, type text, dx number, dy number, rot number, ang number);")
                db.execSQL("CREATE TABLE node_loads(id integer, node_id integer, magnitude number, angle number);")
                db.execSQL("CREATE TABLE point_loads(id integer, elem_id integer, start_dist number, magnitude number, angle number);")
                db.execSQL("CREATE TABLE moments(id integer,elem_id integer, start_dist number, magnitude number);")
                db.execSQL("CREATE TABLE distributed_loads(id integer,elem_id integer, start_dist number, end_dist number, start_magnitude number, end_magnitude number, angle number);")
                db.execSQL("CREATE TABLE internal_hinges(id integer, elem_id integer, start_dist number)")
                db.execSQL("CREATE TABLE sections(uuid text, name text, E number, I number, A number, unit_wt number, thermal_coeff number, shape text, dimensions text)")
            }   //createTables
        }   //object

        override fun onCreate(db: SQLiteDatabase) {
            SchemaBuilder.createTables(db)
        }   //onCreate

        /**
         * SQLiteOpenHelper calls this for files whose version is below 100; such files get the
         * FRAME or TRUSS migration, and files of other types are left unchanged.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            if (oldVersion < 100) {
                when (AppConfig.structureType()) {
                    "FRAME" -> DatabaseMigration.INSTANCE.migrate(db)
                    "TRUSS" -> TrussSchemaMigration.INSTANCE.migrate(db)
                    else -> {}
                }
            }
        }   //onUpgrade
    }   //ProjectDatabaseHelper


}
