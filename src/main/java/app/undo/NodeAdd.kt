package app.undo

import app.colors.AppConfig
import app.colors.AppHelper.appContext
import np.com.softwel.swtruss2d.R
import app.geometry.Vector2
import app.beam.load.NodeView
import app.beam.load.ProjectStorage
import app.colors.AppHelper.settings

/**
 * Reserves the id when the action is built, so later redo passes re-add the node under the same id
 * that the undo messages name.
 */
class NodeAdd(private val pos: Vector2) : UndoableAction() {
    private var nodeId = settings.nextNodeId

    override fun perform(showUndo: Boolean) {
        // The snackbar's Undo reverts through the history without a message of its own, so a later
        // menu undo does not revert it again.
        if (showUndo) AppConfig.showMessage(appContext?.getString(R.string.node_added, nodeId) ?: "", "Undo") { settings.drawablesList.undo(this) }
        settings.nodes.add(NodeView(nodeId, pos))
        ProjectStorage.saveProject()
    }

    override fun revert(showUndo: Boolean) {
        if (showUndo) AppConfig.showMessage(appContext?.getString(R.string.node_removed, nodeId) ?: "", "Undo") { settings.drawablesList.redo(this) }
        settings.nodes.remove(settings.findNode(nodeId))
        ProjectStorage.saveProject()
    }
}
