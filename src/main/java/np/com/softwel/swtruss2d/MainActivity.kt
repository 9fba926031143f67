/*
 * Runs the truss editor screen. It connects the navigation drawer, the toolbar menu and the
 * floating action buttons, and each choice either sets the ViewControl tool mode or runs a project
 * action such as new, save as, open, share, export, import, report or analysis. Hooks on the
 * shared StructureModel and AppConfig are installed in onCreate and cleared in onDestroy, so the
 * model reaches this activity's views only while the activity exists. Analysis starts from the
 * options menu with analyzeRequested set, and the mode listener shows solver errors only for that
 * requested run. The sidebar container holds one fragment at a time, and currentFragment tracks
 * it.
 */
package np.com.softwel.swtruss2d

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.colors.AppConfig
import app.colors.AppHelper
import app.editor.input.EditorSelectionHandler
import app.beam.load.ProjectStorage
import app.beam.load.StructureModel
import app.diagram.ReportTask
import truss.solver.TrussSolver
import truss.solver.TrussModeSolver
import app.dialog.input.InputDialogFragment
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import java.io.File
import np.com.avinab.fea.ui.SettingsActivity
import np.com.avinab.fea.ui.ToolMode
import np.com.avinab.fea.ui.ViewControl
import np.com.avinab.fea.ui.sidebar.BaseFragment
import np.com.avinab.fea.ui.project.ProjectListFragment
import np.com.avinab.fea.ui.sidebar.SectionsFragment

class MainActivity : app.colors.BaseActivity(), NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener, BaseFragment.Host {

    /**
     * Only the Analyze menu item sets this to true. The mode listener reads it to decide whether
     * to show the error dialog, then resets it to false, so a failure reported without a request
     * only updates the status message.
     */
    var analyzeRequested = false
    /**
     * Holds the fragment shown in the Sidebar container, or null when the container is empty.
     * showFragment sets it and closeSidebar clears it, and the Open and Sections menu items check
     * its type to avoid showing the same kind of sidebar twice.
     */
    private var currentFragment: BaseFragment?=null
    /**
     * A single instance is kept and reused each time Open is chosen, while a new SectionsFragment
     * is created on each request.
     */
    private var openFragment: ProjectListFragment = ProjectListFragment()
    /**
     * The getter looks up the view on every access instead of caching it, so it returns the view
     * only after setContentView has inflated the layout.
     */
    private val viewControl: ViewControl get() = findViewById(R.id.viewControl)

    /**
     * The dialog action returns a Boolean. It returns false, with a toast, for an empty name or
     * for a name already in listProjectNames, where the match is exact. Otherwise it saves the
     * current project first and then loads the project named by the input.
     */
    private fun showNewProjectDialog(){
        val dlg=InputDialogFragment.create("New Truss","Create a new truss","Name","Create","Cancel",true,true,"")
        dlg.setPositiveAction {value->
            when {
                value.isEmpty() ->{
                    Toast.makeText(this@MainActivity,"Enter a name",Toast.LENGTH_SHORT).show()
                    false
                }
                ProjectStorage.listProjectNames().contains(value) -> {
                    Toast.makeText(this@MainActivity,"Project with the specified name already exists.",Toast.LENGTH_SHORT).show()
                    false
                }
                else -> {
                    ProjectStorage.saveProject()
                    ProjectStorage.loadProject(value)
                    true
                }
            }
        }

        dlg.show(supportFragmentManager,"")
    }

    fun showAboutDialog(){
        AboutDialogFragment().show(supportFragmentManager,"")
    }

    /**
     * The export runs only when the permission helper returns true; if it returns false, this call
     * does nothing.
     */
    fun exportProject(){
        if(!PermissionUtils.requestStoragePermission(this,PermissionUtils.getRequestCode()))
            return
        ProjectStorage.backupProject(this)
    }

    /**
     * The solved check runs before the permission request, so an unanalyzed model never triggers
     * the request. The report path is a plain concatenation: a structure named Bridge gives
     * projectFolder followed by Bridge_Report.pdf.
     */
    fun generateReport(){
        if(!AppHelper.settings.isSolved()){
            Toast.makeText(this,getString(R.string.structure_not_analyzed),Toast.LENGTH_SHORT).show()
            return
        }
        if(!PermissionUtils.requestStoragePermission(this,PermissionUtils.getRequestCode()))
            return
        ProjectStorage.ensureFolderExists()
        ReportTask(this,ProjectStorage.projectFolder+AppHelper.settings.structureName+"_Report.pdf").execute()
    }

    /**
     * Replaces whatever is in the Sidebar container, with the slide animation, and records the new
     * fragment so that closeSidebar can later remove it.
     */
    fun showFragment(fr: BaseFragment){
        val fm=this.supportFragmentManager.beginTransaction()
        fm.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_right)
        fm.replace(R.id.Sidebar,fr)
        fm.commit()
        currentFragment=fr
    }
    fun showSaveAsDialog(){
        //show save as dialog
        val inputDlg=InputDialogFragment.create("Save As","Enter new file name","Name","Save","Cancel",true,false,"")
        // The action returns true when saveProjectAs succeeds. Any false result is reported to the
        // user as a name clash.
        inputDlg.setPositiveAction {value->
            val appContext=AppHelper.appContext!!
            if(ProjectStorage.saveProjectAs(appContext,value)){
                Toast.makeText(AppHelper.appContext,"Project saved as \"${value}\"",Toast.LENGTH_SHORT).show()
                true
            }else{
                Toast.makeText(AppHelper.appContext,"File with name \"${value}\" already exists.",Toast.LENGTH_SHORT).show()
                false
            }

        }
        inputDlg.show(supportFragmentManager,"")
    }
    fun showShareDialog(){
        //show share dialog
        val items= arrayOf("Share Project","Export Project")
        val builder= AlertDialog.Builder(this)
        // The index passed as which follows the order of items, so index 0 shares and index 1
        // exports; reordering the array changes which action runs.
        builder.setItems(items) { dialog, which ->
            when (which) {
                0 -> shareProject()
                1 -> exportProject()
            }
        }
        val dialog=builder.create()
        dialog.show()
    }
    /**
     * Backs up the project, then shares the file at projectFolder + structureName + fileExtension
     * through FileProvider. The authority is the package name plus ".provider", and it has to
     * match a provider declared in the manifest or getUriForFile throws.
     */
    fun shareProject(){
        if(!PermissionUtils.requestStoragePermission(this,PermissionUtils.getRequestCode()))
            return
        ProjectStorage.backupProject(this)
        val filePath=AppHelper.settings.structureName+ProjectStorage.fileExtension
        val file= File(ProjectStorage.projectFolder+filePath)
        val uri= FileProvider.getUriForFile(this,AppHelper.appContext!!.packageName + ".provider",file)
        val shareIntent= Intent()
        shareIntent.action= Intent.ACTION_SEND
        shareIntent.type="application/zip"
        // Without the read grant, the receiving app could not open the content URI it is given.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        shareIntent.putExtra(Intent.EXTRA_TEXT,"Exported From "+getString(R.string.app_name))
        shareIntent.putExtra(Intent.EXTRA_STREAM,uri)
        startActivity(shareIntent)

    }
    fun closeSidebar(){
        // When no sidebar is shown, this returns early, so a remove transaction is never built for
        // a null fragment.
        if(currentFragment==null)
            return
        val fm=this.supportFragmentManager.beginTransaction()
        fm.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_right)

        fm.remove(currentFragment!!)
        fm.commit()
        currentFragment=null
    }

    /**
     * Must run after setContentView, because it looks up the buttons in the inflated layout.
     */
    fun setupFabListeners() {
        findViewById<FloatingActionButton>(R.id.fabAddNode).setOnClickListener {
            viewControl.state = ToolMode.ADD_NODE

        }

        findViewById<FloatingActionButton>(R.id.fabAddElement).setOnClickListener {
            viewControl.state = ToolMode.ADD_TRUSS_ELEMENT
        }

        findViewById<FloatingActionButton>(R.id.fabAddSupport).setOnClickListener {
            // Any value other than "HINGE", including an unset one, selects the roller tool.
            if(viewControl.lastSupportType == "HINGE")
                viewControl.state = ToolMode.ADD_HINGE_SUPPORT
            else
                viewControl.state = ToolMode.ADD_ROLLER_SUPPORT
        }

        findViewById<FloatingActionButton>(R.id.fabAddLoad).setOnClickListener {
            viewControl.state = ToolMode.ADD_NODE_LOAD
        }

        // Labels and icons are refreshed each time the menu toggles. If lastSupportType is neither
        // "HINGE" nor "ROLLER", the support button keeps its earlier label and icon.
        findViewById<FloatingActionMenu>(R.id.fabMenu).setOnMenuToggleListener { opened ->
            findViewById<FloatingActionButton>(R.id.fabAddElement).apply {
                labelText = "Add Member"
            }
            if(findViewById<ViewControl>(R.id.viewControl).lastSupportType == "HINGE"){
                findViewById<FloatingActionButton>(R.id.fabAddSupport).apply {
                    labelText = "Add Hinge/Pin Support"
                    setImageResource(R.drawable.ic_hinged_support)
                }
            }else if(findViewById<ViewControl>(R.id.viewControl).lastSupportType == "ROLLER"){
                findViewById<FloatingActionButton>(R.id.fabAddSupport).apply {
                    labelText = "Add Roller Support"
                    setImageResource(R.drawable.ic_vroller_support)
                }
            }

            findViewById<FloatingActionButton>(R.id.fabAddLoad).apply {
                labelText = "Add Load"
                setImageResource(R.drawable.ic_point_load)
            }
        }
    }

    /**
     * Closes the sidebar and hides the soft keyboard using the focused view's window token. When
     * no view has focus, the keyboard call is skipped.
     */
    override fun dismissOverlays() {
        closeSidebar()
        currentFocus?.let { view ->
            val hideKeyboard = getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            hideKeyboard.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onBackPressed() {

        // An open drawer takes the back press and closes. Only when the drawer is already closed
        // does the activity's default back handling run.
        if(findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)){
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        }else {
            super.onBackPressed()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is set before the listener below, so the listener's choice of solver picks
        // TrussModeSolver unless trussMode is changed elsewhere.
        StructureModel.trussMode=true
        // Called with a success flag. The info box shows the selected item's label, or an empty
        // string if nothing is selected. Success clears the status message and failure sets it. On
        // a failed requested analysis, the solver's errors are joined with CRLF into a dialog.
        // Every call resets analyzeRequested and redraws the view.
        StructureModel.modeListener={success->
                viewControl.infoBox.text=AppHelper.settings.findSelected()?.label ?:""
                if(success){

                    viewControl.statusMessage=""
                }else{
                    viewControl.statusMessage="Analysis Failed! Check Model."
                    if(analyzeRequested){
                        val msg=(if(StructureModel.trussMode) TrussModeSolver.INSTANCE.errors else TrussSolver.INSTANCE.errors).joinToString("\r\n")
                        ConfirmDialogFragment.FACTORY.newInstance("Error",msg,"OK",null,true).show(supportFragmentManager,"")
                    }
                }
            analyzeRequested=false
            viewControl.invalidate()

        }
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The structure type and action handler are global, so they are set from this activity and
        // point at its coordinator layout for snackbars.
        AppConfig.structureType={"TRUSS"}
        // Each call shows a short snackbar on the coordinator layout, with the given action
        // wrapped as its click listener.
        AppConfig.actionHandler={label,actionLabel,action->
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), label, Snackbar.LENGTH_SHORT)
                .setAction(actionLabel,FunctionClickListener(action)).show()
        }

        setupFabListeners()


        //Handle drawer
        val toggle = ActionBarDrawerToggle(
            this, findViewById(R.id.drawerLayout), toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.navigationView).setNavigationItemSelectedListener(this)
        title=""
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.ic_actionbar)
        // EditorSelectionHandler is constructed with this activity and the view but no reference
        // is kept here.
        EditorSelectionHandler(this,viewControl)
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(this)

        // The last project is loaded before the view transform is restored.
        ProjectStorage.loadLastProject()
        // The view transform (pan and zoom) is read back from the preferences here and in onResume
        // and saved in onPause, so the canvas reopens where it was left.
        viewControl.transform.loadPreferences()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.mainmenu, menu)
        return true
    }

    /**
     * Clears the toolbar title and subtitle, then invalidates the menu so that
     * onPrepareOptionsMenu shows the action items again.
     */
    override fun onDrawerClosed(drawerView: View) {
        findViewById<Toolbar>(R.id.toolbar).title=""
        findViewById<Toolbar>(R.id.toolbar).subtitle=""
        invalidateOptionsMenu()

    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    /**
     * While the drawer is open, the toolbar shows the app name with the current structure name as
     * subtitle. Invalidating the menu lets onPrepareOptionsMenu hide the action items.
     */
    override fun onDrawerOpened(drawerView: View) {

        findViewById<Toolbar>(R.id.toolbar).title=getString(R.string.app_name)
        findViewById<Toolbar>(R.id.toolbar).subtitle=AppHelper.settings.structureName

        invalidateOptionsMenu()

    }

    /**
     * Every item, handled or not, ends by closing the drawer and returning true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_add_node -> {
                viewControl.state= ToolMode.ADD_NODE
            }
            R.id.nav_about->{
                showAboutDialog()
            }
            R.id.nav_add_truss_element -> {
                viewControl.state= ToolMode.ADD_TRUSS_ELEMENT
            }
            R.id.nav_add_hinge_support->{
                viewControl.state= ToolMode.ADD_HINGE_SUPPORT
            }
            R.id.nav_add_roller_support->{
                viewControl.state= ToolMode.ADD_ROLLER_SUPPORT
            }
            R.id.nav_add_point_load->{
                viewControl.state= ToolMode.ADD_NODE_LOAD
            }
            R.id.nav_add_support_displacement->{
                viewControl.state= ToolMode.ADD_SUPPORT_DISPLACEMENT
            }
            R.id.nav_zoom_extents->{
                viewControl.zoomToFit()
            }
            R.id.nav_settings ->{
                startActivity(Intent(this,SettingsActivity::class.java))
            }
            R.id.nav_undo->{
                AppHelper.settings.drawablesList.undo()
            }
            R.id.nav_new->{
                showNewProjectDialog()
            }
            R.id.nav_save_as->{
                showSaveAsDialog()
            }
            R.id.nav_open->{
                // Skipped when a ProjectListFragment is already shown, so the same instance is not
                // replaced with itself.
                if(currentFragment !is ProjectListFragment)
                    showFragment(openFragment)
            }
            R.id.nav_share_export->{
                showShareDialog()
            }
            R.id.nav_import->{
                ProjectStorage.showImportDialog(this)
            }
            R.id.nav_report->{
                generateReport()
            }
            R.id.nav_sections->{
                if( currentFragment !is SectionsFragment)
                    showFragment(SectionsFragment())
            }

        }

        val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.closeDrawers()
        return true
    }

    /**
     * Returns false for every item, including the ones handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.action_add_node->{
                viewControl.state= ToolMode.ADD_NODE
            }
            R.id.action_add_truss_element->{
                viewControl.state= ToolMode.ADD_TRUSS_ELEMENT
            }
            R.id.action_add_hinge-> {
                viewControl.state = ToolMode.ADD_HINGE_SUPPORT
            }
            R.id.action_add_roller-> {
                viewControl.state = ToolMode.ADD_ROLLER_SUPPORT
            }
            R.id.action_remove_support->{
                viewControl.state = ToolMode.DELETE_SUPPORT
            }
            R.id.action_add_support_disp->{
                viewControl.state = ToolMode.ADD_SUPPORT_DISPLACEMENT
            }
            R.id.action_add_nodal_load->{
                viewControl.state=ToolMode.ADD_NODE_LOAD
            }

            R.id.action_analyze->{
                // The flag is set before runAnalysis, so the mode listener sees it even if it is
                // invoked during that call.
                analyzeRequested=true
                AppHelper.settings.runAnalysis()
                viewControl.invalidate()
            }
        }
        return false
    }

    override fun onPause() {
        // The pan and zoom transform is saved before the activity leaves the foreground and read
        // back in onResume.
        viewControl.transform.savePreferences()
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The value is the negation of isDrawerOpen, so it is true when the drawer is closed. As a
        // result, every action item is visible only while the start drawer is closed.
        val drawerOpen =!findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)
        for (i in 0 until menu.size()){ menu.getItem(i).isVisible = drawerOpen}
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        viewControl.transform.loadPreferences()
    }

    /**
     * Resets the listener to an empty lambda and the action handler to null, so that the shared
     * objects no longer call into this destroyed activity.
     */
    override fun onDestroy() {
        // The model and AppConfig outlive this activity, so the callbacks set in onCreate that
        // reach into it are dropped; the next onCreate sets them again.
        StructureModel.modeListener={}
        AppConfig.actionHandler=null
        super.onDestroy()
    }


}
