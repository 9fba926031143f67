/*
 * Undoable node removal. Perform records the node's references, removes those records and the
 * node, then saves. Revert restores the records and a new NodeView with the same id and position.
 */
package app.undo

import app.colors.AppConfig
import app.colors.AppHelper.appContext
import np.com.softwel.swtruss2d.R
import app.beam.load.NodeView
import app.beam.load.ProjectStorage
import app.colors.AppHelper.settings

class NodeRemoveAction(private val node: NodeView) : UndoableAction() {
    private val nodeId = node.nodeId
    private val position = node.position
    private val savedIds = ArrayList<String>()

    override fun perform(showUndo: Boolean) {
        if (showUndo) AppConfig.showMessage(appContext?.getString(R.string.node_removed, nodeId) ?: "", "Undo") { settings.drawablesList.undo(this) }
        // The references are collected afresh on every perform, so a redo does not add them twice.
        savedIds.clear()
        savedIds.addAll(node.collectReferences())
        settings.removeRecords(savedIds)
        // Matches by id rather than the held object, because a revert puts back a new NodeView.
        settings.nodes.remove(settings.nodes.firstOrNull { it.nodeId == nodeId })
        ProjectStorage.saveProject()
    }

    override fun revert(showUndo: Boolean) {
        if (showUndo) AppConfig.showMessage(appContext?.getString(R.string.node_added, nodeId) ?: "", "Undo") { settings.drawablesList.redo(this) }
        // Uses the ids from the latest perform, so revert must follow a perform.
        settings.addRecords(savedIds)
        settings.nodes.add(NodeView(nodeId, position))
        ProjectStorage.saveProject()
    }
}
