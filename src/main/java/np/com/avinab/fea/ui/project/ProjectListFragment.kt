/*
 * Shows the saved projects in a list and lets the user open one by tapping it, create one through
 * a name dialog, or delete one through a confirmation dialog opened from the adapter's own item
 * callback. refreshProjects rebuilds the adapter from ProjectStorage's names and highlights the
 * entry equal to AppHelper.settings.structureName. It uses the views found in onCreateView, so it
 * must run after they are set. The open name is kept in the default preferences under the key
 * "Project" by saveSelectedProject.
 */
package np.com.avinab.fea.ui.project

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.colors.AppHelper
import np.com.softwel.swtruss2d.R
import app.beam.load.ProjectStorage
import app.dialog.input.InputDialogFragment
import np.com.avinab.fea.ui.adapter.SelectableListAdapter
import np.com.avinab.fea.ui.sidebar.BaseFragment

class ProjectListFragment : BaseFragment() {

    /**
     * Replaced by every refreshProjects call, so reading it before the first call throws.
     */
    lateinit var adapter: SelectableListAdapter
    private var backButton: ImageButton? = null
    private var addButton: ImageButton? = null
    private var projectList: ListView? = null
    private var emptyView: TextView? = null


    /**
     * canHide is passed to both dialog flags, and override true skips saving the open project
     * before the new name is loaded.
     */
    private fun showNewProjectDialog(
        context: Context,
        canHide: Boolean,
        override: Boolean
    ) {

        val dialog = InputDialogFragment
            .create("New Frame", "Create a new frame", "Name", "Create", "Cancel", canHide, canHide, "")

        dialog.setPositiveAction { text ->

            if (text.isEmpty()) {
                Toast.makeText(context, "Enter a name", Toast.LENGTH_SHORT).show()
                return@setPositiveAction false
            } else {

                val projectStorage = ProjectStorage

                // Empty and duplicate names return false, and only a new name reaches the load
                // below.
                if (projectStorage.listProjectNames().contains(text)) {
                    Toast.makeText(context, "Project with the specified name already exists.", Toast.LENGTH_SHORT).show()
                    return@setPositiveAction false
                }

                if (!override) {
                    projectStorage.saveProject()
                }
                // Refresh and save run after the load, so they see whatever structure name the
                // load leaves in settings.
                projectStorage.loadProject(text)
                refreshProjects()
                saveSelectedProject()
                return@setPositiveAction true
            }
        }

        dialog.dismissAction = {
            // Without any project there is nothing to show, so leave the screen.
            if (!canHide && ProjectStorage.listProjectNames().size == 0) {
                activity!!.finish()
            }
        }

        dialog.show(activity!!.supportFragmentManager, "")
    }

    /**
     * apply writes the preference in the background, so the call returns before the value is on
     * disk.
     */
    fun saveSelectedProject() {
        val editor = AppHelper.defaultPreferences.edit()
        editor.putString("Project", AppHelper.settings.structureName)
        editor.apply()
    }

    fun showDeleteDialog(projectName: String) {
        val context: Context = context!!
        val builder = AlertDialog.Builder(context)
        builder.setIcon(R.drawable.ic_delete)
        builder.setTitle("Delete Project")
        builder.setMessage("Are you sure you want to delete project \"$projectName\"?")
        builder.setPositiveButton("Yes", DialogInterface.OnClickListener { _, _ ->
            run {
                // The position is read before removal so a neighbour can be picked. The elvis
                // fallback covers only a null item list; a name not in the list gives -1.
                val index = adapter.items?.indexOf(projectName) ?: 0
                adapter.items.remove(projectName)
                adapter.notifyDataSetChanged()
                Toast.makeText(
                    this.context,
                    "Project \"$projectName\" Deleted",
                    Toast.LENGTH_SHORT
                ).show()
                // Removing the last project clears the stored name, deletes its file, and loads
                // "Structure1" so something is always open.
                if (adapter.count == 0) {
                    val editor = AppHelper.defaultPreferences.edit()
                    editor.putString("Project", "")
                    editor.apply()
                    this.context!!
                        .deleteDatabase(projectName + ProjectStorage.fileExtension)
                    ProjectStorage.loadProject("Structure1")
                    refreshProjects()
                    saveSelectedProject()
                } else if (AppHelper.settings.structureName == projectName) {
                    // For example, deleting the open project at position 2 loads position 1. At
                    // position 0 the index clamps to 0, which after removal holds the former
                    // second item.
                    var nextIndex = index - 1
                    if (nextIndex < 0) {
                        nextIndex = 0
                    }

                    // The next project is loaded and stored before the deleted one's file is
                    // removed.
                    ProjectStorage.loadProject(adapter.getItem(nextIndex))
                    adapter.setSelectedPosition(nextIndex)
                    saveSelectedProject()
                    this.context!!.deleteDatabase(projectName + ProjectStorage.fileExtension)
                } else {
                    // Another project than the open one: only its file goes, and the open one
                    // stays selected.
                    this.context!!.deleteDatabase(projectName + ProjectStorage.fileExtension)
                    adapter.setSelectedPosition(adapter.positionOf(AppHelper.settings.structureName))
                }
            }
        })
        builder.setNegativeButton("No", null as DialogInterface.OnClickListener?)
        builder.show()
    }

    fun refreshProjects() {
        val names = ProjectStorage.listProjectNames()
        // A click reported through this adapter listener opens the delete dialog. Opening a
        // project goes through the ListView listener set in onCreateView.
        this.adapter = SelectableListAdapter(context, names, object : SelectableListAdapter.OnItemClickListener {

            override fun onItemClick(projectName: String) {
                showDeleteDialog(projectName)
            }
        })
        if (adapter.count == 0) {
            emptyView!!.visibility = View.VISIBLE
        } else {
            emptyView!!.visibility = View.GONE
        }
        projectList!!.adapter = adapter
        // The loop selects the first name equal to the open structure; if none matches, nothing is
        // selected. Any exception from the selection is swallowed, leaving the list unselected.
        try {
            for (s in names) {
                if ((AppHelper.settings.structureName == s)) {
                    adapter.setSelectedPosition(adapter.positionOf(s))
                    break
                }
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val inflate = inflater.inflate(R.layout.fragment_project_list, viewGroup, false)
        emptyView = inflate.findViewById<View>(R.id.emptyView) as TextView
        projectList = inflate.findViewById<View>(R.id.projectList) as ListView
        addButton = inflate.findViewById<View>(R.id.addButton) as ImageButton
        backButton = inflate.findViewById<View>(R.id.backButton) as ImageButton
        backButton!!.setOnClickListener { view ->
            closeListener.dismissOverlays()
        }
        // The add button keeps the dialog hideable and saves the open project before creating the
        // new one.
        addButton!!.setOnClickListener { view ->
            showNewProjectDialog(context!!, true, false)
        }
        // The list is filled only after every view above has been found, since refreshProjects
        // reads them.
        refreshProjects()
        projectList!!.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    j: Long
                ) {
                    val ps: ProjectStorage = ProjectStorage
                    // The open project is saved on every tap, even when the tapped entry is
                    // already open.
                    ps.saveProject()
                    adapter.setSelectedPosition(i)
                    val selected: String? = adapter.getItem(i)
                    // Loading happens only when the name changes. A null item falls back to
                    // "Structure1".
                    if (AppHelper.settings.structureName != selected) {
                        ps.loadProject(selected ?: "Structure1")
                    }
                }
            }
        return inflate
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
