package app.editor.input

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import app.colors.AppConfig
import app.colors.AppHelper
import np.com.softwel.swtruss2d.R
import app.geometry.Vector2
import app.beam.load.DistributedLoad
import app.beam.load.FixedSupport
import app.beam.load.FrameMember
import app.beam.load.InternalHingeElement
import app.beam.load.LoadArrow
import app.beam.load.MomentElement
import app.beam.load.NodeView
import app.beam.load.PointLoad
import app.beam.load.SupportHingeElement
import app.beam.load.TrussMember
import app.undo.FixedSupportAddAction
import app.undo.FrameMemberAddAction
import app.undo.HingeAction
import app.undo.NodeAdd
import app.undo.PinSupportAddAction
import app.undo.SupportRemoveAction
import app.undo.TrussMemberAddAction
import np.com.avinab.fea.ui.CanvasEventListener
import np.com.avinab.fea.ui.ToolMode
import np.com.avinab.fea.ui.ViewControl
import np.com.avinab.fea.ui.dialog.AngleDialog
import np.com.avinab.fea.ui.dialog.ElementInputDialog
import np.com.avinab.fea.ui.dialog.ItemEditDialog
import np.com.avinab.fea.ui.dialog.LoadAngleDialog
import np.com.avinab.fea.ui.dialog.MemberDialog
import np.com.avinab.fea.ui.dialog.PointLoadDialog

/**
 * Translates [CanvasEventListener] callbacks from [ViewControl] into
 * structure model invocations and dialog launches.
 *
 * Hit-testing on frame members is delegated to the grid of [ViewControl].
 */
class EditorSelectionHandler(
    private val activity: AppCompatActivity,
    private val viewControl: ViewControl
) : CanvasEventListener {
    private val nodeHandler = NodeActionCallback(viewControl)
    private val memberHandler = ActionModeCallback(viewControl)
    private val itemHandler = ItemActionCallback(viewControl)
    /**
     * Holds the action mode started by the last NONE-mode selection so the next selection can
     * finish it before starting another; only one contextual bar is open at a time.
     */
    private var pendingSelection: ActionMode? = null

    /**
     * Registering here means constructing the handler is enough to receive canvas callbacks; a
     * second instance would replace this one as the listener.
     */
    init {
        viewControl.selectionListener = this
    }

    /**
     * Called when the user selects a point load.
     *
     * Resets all other selections to maintain exactly one active element and
     * shows the action mode for the load. Only processes selection in NONE mode.
     *
     * @param dl The PointLoad that was selected by the user
     * @return true if event was handled, false otherwise
     */
    override fun onPointLoadSelected(dl: PointLoad): Boolean {
        if (viewControl.state == ToolMode.NONE) {
            pendingSelection?.finish()
            AppHelper.settings.clearSolved()
            dl.isSelected = true
            pendingSelection = activity.startSupportActionMode(itemHandler)
            viewControl.infoBox.text = dl.label
            viewControl.infoBox.setVisible(true)
            return true
        }
        return false
    }

    /**
     * Called when the user taps a node.
     *
     * Depending on the tool mode, selects the node, connects it to the previously
     * selected node with a new member, adds a support to it or opens a node dialog.
     *
     * @param n The NodeElement that was tapped by the user
     * @return true if event was handled, false otherwise
     */
    override fun onNodeSelected(n: NodeView): Boolean {
        when (viewControl.state) {
            ToolMode.NONE -> {
                pendingSelection?.finish()
                AppHelper.settings.clearSolved()
                n.isSelected = true
                pendingSelection = activity.startSupportActionMode(nodeHandler)
                viewControl.infoBox.text = n.label
                viewControl.infoBox.setVisible(true)
            }
            ToolMode.ADD_FRAME_ELEMENT, ToolMode.ADD_TRUSS_ELEMENT-> {
                // The first tap of a two-tap member creation only marks a node as selected; the
                // second tap on a different node reads that selection back as the start node.
                val selected = AppHelper.settings.findSelected()
                if (selected is NodeView) {
                    val firstNode = selected
                    // Tapping the same node twice does nothing and keeps it selected, so a
                    // zero-length member is never created.
                    if (firstNode.nodeId != n.nodeId) {
                        AppHelper.settings.drawablesList.push(
                            when (viewControl.state) {

                                ToolMode.ADD_FRAME_ELEMENT -> {
                                    FrameMemberAddAction(
                                        firstNode.nodeId,
                                        n.nodeId,
                                        AppHelper.settings.frameElements.lastOrNull()?.sectionId ?: ""
                                    )
                                }
                                else -> {
                                    TrussMemberAddAction(
                                        firstNode.nodeId,
                                        n.nodeId,
                                        AppHelper.settings.trussElements.lastOrNull()?.sectionId ?: ""
                                    )
                                }
                            }
                        )
                        // With the lock on, the tool mode is assigned its own value again so the
                        // user can keep chaining members without picking the tool each time.
                        if (!viewControl.lockState)
                            viewControl.state = ToolMode.NONE
                        else
                            viewControl.state = viewControl.state
                        // Clearing after the member is added means the next tap starts a fresh
                        // pair instead of chaining from the end node.
                        AppHelper.settings.clearSolved()
                    }
                } else {
                    AppHelper.settings.clearSolved()
                    n.isSelected = true
                    viewControl.statusBox.text = AppHelper.appContext!!.getString(R.string.element_second_node)
                }
            }
            ToolMode.ADD_FIXED_SUPPORT -> {
                // The support action only runs when the node does not already carry this support
                // type, so repeated taps do not stack duplicate undo entries; the mode is reset
                // either way.
                if (AppHelper.settings.findSupport(n.nodeId) !is FixedSupport)
                    AppHelper.settings.drawablesList.push(FixedSupportAddAction(n))

                viewControl.state = ToolMode.NONE
                AppHelper.settings.clearSolved()
            }
            ToolMode.ADD_HINGE_SUPPORT -> {
                if (AppHelper.settings.findSupport(n.nodeId) !is SupportHingeElement)
                    AppHelper.settings.drawablesList.push(PinSupportAddAction(n))

                viewControl.state = ToolMode.NONE
                AppHelper.settings.clearSolved()
            }
            ToolMode.ADD_ROLLER_SUPPORT -> {
                AngleDialog.newInstance(n).show(activity.supportFragmentManager, "")
                viewControl.state = ToolMode.NONE
                AppHelper.settings.clearSolved()
            }
            ToolMode.ADD_NODE_LOAD -> {
                LoadAngleDialog.fromNode(n).show(activity.supportFragmentManager, "")
                viewControl.state = ToolMode.NONE
                AppHelper.settings.clearSolved()
            }
            ToolMode.ADD_SUPPORT_DISPLACEMENT -> {
                // Editing a support angle needs an existing support; on a bare node a toast is
                // shown and the tool mode is kept so the user can tap another node.
                if (AppHelper.settings.findSupport(n.nodeId) != null) {
                    ItemEditDialog.newInstance(n).show(activity.supportFragmentManager, "")
                    viewControl.state = ToolMode.NONE
                    AppHelper.settings.clearSolved()
                } else {
                    Toast.makeText(activity, "Node has no support", Toast.LENGTH_SHORT).show()
                    return false
                }

            }
            ToolMode.DELETE_SUPPORT -> {
                // Like the angle tool, this needs a support on the node; without one the mode
                // stays active and false is returned.
                if (AppHelper.settings.findSupport(n.nodeId) != null) {
                    val wayAction = SupportRemoveAction(n)
                    AppHelper.settings.drawablesList.push(wayAction)
                    viewControl.state = ToolMode.NONE
                    AppHelper.settings.clearSolved()
                } else {
                    Toast.makeText(activity, "Node has no support", Toast.LENGTH_SHORT).show()
                    return false
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Called when the user selects a truss element.
     *
     * Resets all other selections to maintain exactly one active element and
     * shows the action mode for the member. Only processes selection in NONE mode.
     *
     * @param member The TrussElement that was selected by the user
     * @param distance Position of the tap along the truss element
     * @return true if event was handled, false otherwise
     */
    override fun onTrussMemberSelected(member: TrussMember, distance: Double): Boolean {
        when (viewControl.state) {
            ToolMode.NONE -> {
                pendingSelection?.finish()
                AppHelper.settings.clearSolved()
                member.isSelected = true
                pendingSelection = activity.startSupportActionMode(memberHandler)
                viewControl.infoBox.text = member.label
                viewControl.infoBox.setVisible(true)
            }
            else -> return false
        }
        return true
    }

    /**
     * Called when the user taps a frame element.
     *
     * The tap position is snapped to the grid when possible. Depending on the tool
     * mode, selects the member or adds a hinge or load at the tapped position.
     *
     * @param member The FrameElement that was tapped by the user
     * @param touchDistance Position of the tap along the frame element
     * @return true if event was handled, false otherwise
     */
    override fun onFrameMemberSelected(member: FrameMember, touchDistance: Double): Boolean {
        // The snap tolerance is 30 density-independent pixels scaled by screen density, for
        // example 90 px at density 3.0.
        val tapPoint = viewControl.grid.findNearestOnElement(viewControl, member, touchDistance, AppConfig.density * 30.0
        )
        val distance = if (tapPoint != null) {
            // A snapped point is projected onto the member axis, giving its distance from the
            // start node; the ratios below rely on offset being a unit vector.
            tapPoint.subtract(member.startNode.position).dot(member.offset)
        } else {
            touchDistance
        }
        when (viewControl.state) {
            ToolMode.NONE -> {
                // Tapping an already selected member leaves its action mode running and only
                // refreshes the info box and tap ratio.
                if (!member.isSelected) {
                    pendingSelection?.finish()
                    AppHelper.settings.clearSolved()
                    member.isSelected = true
                    pendingSelection = activity.startSupportActionMode(memberHandler)
                }
                viewControl.infoBox.text = member.label
                viewControl.infoBox.setVisible(true)
                // The tap ratio is distance over length, for example 2.5 on a 10-unit member gives
                // 0.25.
                member.setTapRatio(distance / member.length)
            }
            ToolMode.ADD_INTERNAL_HINGE -> {
                val hingeAction = HingeAction(member,distance / member.length)
                AppHelper.settings.drawablesList.push(hingeAction)
                viewControl.state = ToolMode.NONE
                // The hinge is added through history and the mode resets, yet false is returned,
                // unlike the other branches.
                return false
            }
            ToolMode.ADD_POINT_LOAD -> {
                PointLoadDialog.create(member, distance / member.length).show(activity.supportFragmentManager, "")
                viewControl.state = ToolMode.NONE
                AppHelper.settings.clearSolved()
            }
            ToolMode.ADD_MOMENT_LOAD -> {
                MemberDialog.create(member, distance / member.length).show(activity.supportFragmentManager, "")
                viewControl.state = ToolMode.NONE
                AppHelper.settings.clearSolved()
            }
            ToolMode.ADD_DISTRIBUTED_LOAD -> {
                ElementInputDialog.forElement(member, distance / member.length).show(activity.supportFragmentManager, "")
                viewControl.state = ToolMode.NONE
                AppHelper.settings.clearSolved()
            }
            else -> return false
        }

        return true
    }

    /**
     * Called when the user selects a distributed load.
     *
     * Resets all other selections to maintain exactly one active element and
     * shows the action mode for the load. Only processes selection in NONE mode.
     *
     * @param dl The DistributedLoad that was selected by the user
     * @return true if event was handled, false otherwise
     */
    override fun onDistributedLoadSelected(dl: DistributedLoad): Boolean {
        if (viewControl.state == ToolMode.NONE) {
            pendingSelection?.finish()
            AppHelper.settings.clearSolved()
            dl.isSelected = true
            pendingSelection = activity.startSupportActionMode(itemHandler)
            viewControl.infoBox.text = dl.label
            viewControl.infoBox.setVisible(true)
            return true
        }
        return false
    }

    /**
     * Called when the user selects a nodal load.
     *
     * Resets all other selections to maintain exactly one active element and
     * shows the action mode for the load. Only processes selection in NONE mode.
     *
     * @param dl The NodalLoad that was selected by the user
     * @return true if event was handled, false otherwise
     */
    override fun onLoadArrowSelected(dl: LoadArrow): Boolean {
        if (viewControl.state == ToolMode.NONE) {
            pendingSelection?.finish()
            AppHelper.settings.clearSolved()
            dl.isSelected = true
            pendingSelection = activity.startSupportActionMode(itemHandler)
            viewControl.infoBox.text = dl.label
            viewControl.infoBox.setVisible(true)
            return true
        }
        return false
    }

    /**
     * Handles constraint element selection.
     *
     * @param hinge The InternalHingeElement that was selected by the user
     * @return true if event was handled, false otherwise
     */
    override fun onInternalHingeSelected(hinge: InternalHingeElement): Boolean {
        when (viewControl.state) {
            ToolMode.NONE -> {
                pendingSelection?.finish()
                AppHelper.settings.clearSolved()
                hinge.isSelected = true
                pendingSelection = activity.startSupportActionMode(itemHandler)
                viewControl.infoBox.text = hinge.label
                viewControl.infoBox.setVisible(true)
                return true
            }
            else -> return false
        }
    }

    override fun onMomentSelected(moment: MomentElement): Boolean {
        if (viewControl.state == ToolMode.NONE) {
            pendingSelection?.finish()
            AppHelper.settings.clearSolved()
            moment.isSelected = true
            pendingSelection = activity.startSupportActionMode(itemHandler)
            viewControl.infoBox.text = moment.label
            viewControl.infoBox.setVisible(true)
            return true
        }
        return false
    }

    /**
     * Called when the user clears all selections, such as by tapping empty canvas.
     *
     * Clears all element selections and finishes the action mode. Only
     * processes clear selections in NONE mode.
     */
    override fun onNothingSelected() {
        // Outside NONE mode an empty-canvas tap is ignored, so a multi-step tool such as member
        // creation keeps its pending first node.
        if (viewControl.state == ToolMode.NONE) {
            AppHelper.settings.clearSolved()
            pendingSelection?.finish()
            viewControl.invalidate()
        }
    }

    /**
     * Adds a node at the tapped point while in node mode; the mode is kept when locked.
     */
    override fun onGridPointSelected(point: Vector2): Boolean {
        if (viewControl.state == ToolMode.ADD_NODE) {
            AppHelper.settings.drawablesList.push(NodeAdd(point))
            // With the lock on, the node tool stays active so several nodes can be placed in a
            // row.
            if (!viewControl.lockState)
                viewControl.state = ToolMode.NONE
            else{
                viewControl.state = ToolMode.ADD_NODE
            }
            return true
        }
        return false
    }

}
