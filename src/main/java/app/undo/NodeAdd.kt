package app.undo

import app.colors.AppConfig
import app.AppContext
import np.com.softwel.swtruss2d.R
import app.geometry.Vector2
import app.beam.load.NodeView
import app.beam.load.ProjectStorage
import app.settings

/**
 * Reserves the id when the action is built, so later redo passes re-add the node under the same id
 * that the undo messages name.
 */
class NodeAdd(private val pos: Vector2) : UndoableAction() {
    private var nodeId = settings.nextNodeId()

    override fun perform(showUndo: Boolean) {
        // The snackbar's Undo runs revert(false), which stops that revert from offering a message
        // of its own.
        if (showUndo) AppConfig.showMessage(AppContext?.getString(R.string.node_added, nodeId) ?: "", "Undo") { revert(false) }
        settings.nodes().add(NodeView(nodeId, pos))
        ProjectStorage.saveProject()
    }

    override fun revert(showUndo: Boolean) {
        if (showUndo) AppConfig.showMessage(AppContext?.getString(R.string.node_removed, nodeId) ?: "", "Undo") { perform(false) }
        settings.nodes().remove(settings.findNode(nodeId))
        ProjectStorage.saveProject()
    }
}
