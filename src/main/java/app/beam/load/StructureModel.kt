/*
 * Holds the lists of one structure's parts (nodes, frame and truss members, supports, hinges and
 * several load kinds) and acts as the single Painter that draws them all. Parts come in through
 * addRecords, which reads comma-separated records whose first field names the kind. They leave
 * through removeRecords, removeSupport or reset. draw and buildDrawing walk the lists in a fixed
 * order. findSelected picks one selected item across the lists, and updateSelectionDrawable turns
 * it into a remove action pushed on the command history. runAnalysis picks a solver with the
 * companion's trussMode flag and hands its boolean result to modeListener.
 */
package app.beam.load

import android.graphics.Canvas
import app.colors.AppConfig
import app.colors.AppHelper
import app.model.material.Material
import app.undo.DistributedLoadRemoveAction
import app.undo.FrameMemberRemoveAction
import app.undo.HingeRemoveAction
import app.undo.MomentRemoveAction
import app.undo.NodalLoadRemoveAction
import app.undo.NodeRemoveAction
import app.undo.PointLoadRemoveAction
import app.undo.TrussMemberRemoveAction
import np.com.avinab.fea.ui.CommandHistory
import np.com.avinab.fea.ui.Layer
import np.com.avinab.fea.ui.Painter
import np.com.avinab.fea.ui.ViewTransform
import truss.solver.DiagramType
import truss.solver.TrussSolver
import truss.solver.TrussModeSolver
import kotlin.math.abs

/** In-memory beam numerical model for drawing and analysis. */
class StructureModel: Painter {


    /** Extremes of the member forces, set by the solvers and read to colour the members. */
    private var maxTension = 0.0
    private var minTension = 0.0
    private var maxCompression = 0.0
    private var minCompression = 0.0
    private var labelsVisible = false
    /**
     * Changed only through setSolved; runAnalysis does not touch it and only passes the solver's
     * result on to modeListener.
     */
    private var solved = false
    /**
     * Painted last in draw, on top of every part, whenever it is non-null.
     */
    private var overlay: Painter? = null

    /** Load kinds the truss solver counts in its load check; nothing in the app adds them. */
    val temperatureLoads = ArrayList<Any>()
    val pressureLoads = ArrayList<Any>()
    /** True while the selected node is dragged on the canvas (GestureListener, ViewControl). */
    var isDragging = false

    /**
     * Replaced only by reset.
     */
    var structureName = "Structure1"
        private set

    /**
     * Receives the remove actions built in updateSelectionDrawable and is emptied by reset.
     */
    private val drawables = CommandHistory()
    val drawablesList: CommandHistory
        get() = drawables

    /**
     * Returns the private list itself, so callers that change it change the model.
     */
    val distributedLoadList: ArrayList<DistributedLoad>
        get() = distributedLoads

    val nodes = ArrayList<NodeView>()
    val frameElements = ArrayList<FrameMember>()
    val trussElements = ArrayList<TrussMember>()
    val supports = ArrayList<Support>()
    val annotations = ArrayList<Material>()
    val hinges = ArrayList<InternalHingeElement>()
    val nodeLoads = ArrayList<LoadArrow>()
    val pointLoads = ArrayList<PointLoad>()
    val moments = ArrayList<MomentElement>()
    private val distributedLoads = ArrayList<DistributedLoad>()



    /** Draws the loaded beam in the model. */
    override fun draw(canvas: Canvas, viewControl: ViewTransform) {
        // The clearing cascades within one call: with no nodes, frameElements is emptied first, so
        // the next check also drops point loads, distributed loads, moments and hinges. An empty
        // trussElements clears nothing further.
        if (nodes.isEmpty()) {
            frameElements.clear()
            trussElements.clear()
            supports.clear()
            nodeLoads.clear()
        }
        if (frameElements.isEmpty()) {
            pointLoads.clear()
            distributedLoads.clear()
            moments.clear()
            hinges.clear()
        }
        // Lists later in this order paint over earlier ones, so nodes cover members, supports,
        // hinges and nodal loads, while point loads, moments and distributed loads cover nodes.
        frameElements.forEach { it.draw(canvas, viewControl) }
        trussElements.forEach { it.draw(canvas, viewControl) }
        supports.forEach { it.draw(canvas, viewControl) }
        hinges.forEach{it.draw(canvas, viewControl)}
        nodeLoads.forEach{it.draw(canvas, viewControl)}

        nodes.forEach {it.draw(canvas, viewControl)}
        pointLoads.forEach { it.draw(canvas,viewControl)}
        moments.forEach { it.draw(canvas,viewControl)}
        distributedLoads.forEach { it.draw(canvas, viewControl)  }
        overlay?.draw(canvas, viewControl)
    }

    /**
     * Through these three adders a node keeps at most one support, because the one found by
     * findSupport is removed before the new one is added.
     */
    fun addFixedSupport(nodeId: Int) {
        removeSupport(nodeId)
        supports.add(FixedSupport(nodeId))
    }

    fun addPinSupport(nodeId: Int) {
        removeSupport(nodeId)
        supports.add(SupportHingeElement(nodeId))
    }

    fun addRollerSupport(nodeId: Int, position: Double) {
       removeSupport(nodeId)
        supports.add(RollerSupport(nodeId, position))
    }

    val isTruss get() = AppConfig.structureType() == "TRUSS"
    /**
     * Reads the "ActiveDiagram" preference, falling back to "MOMENT". valueOf throws
     * IllegalArgumentException if the stored text is not the exact name of a DiagramType constant.
     */
    val activeDiagram get():DiagramType{
        return  DiagramType.valueOf(
            AppHelper.defaultPreferences.getString(
                "ActiveDiagram",
                "MOMENT"
            )!!)
    }

    /** Runs the solver on the calling thread and reports the result to [modeListener]. */
    fun runAnalysis() {
        Thread(AnalysisRunner).run()
    }



    /**
     * Frame and truss actions are given only the element id, while the other actions get the
     * object itself. A selected item of any other type, or no selection at all, pushes nothing.
     */
    fun updateSelectionDrawable(){
        val selected = findSelected()
        if( selected is NodeView){
            drawables.push(NodeRemoveAction(selected))
        }else  if( selected is FrameMember){
            drawables.push(FrameMemberRemoveAction(selected.elementId))
        }else  if( selected is TrussMember){
            drawables.push(TrussMemberRemoveAction(selected.elementId))
        }else  if( selected is InternalHingeElement){
            drawables.push(HingeRemoveAction(selected))
        }else  if( selected is LoadArrow){
            drawables.push(NodalLoadRemoveAction(selected))
        }else  if( selected is PointLoad){
            drawables.push(PointLoadRemoveAction(selected))
        }else  if( selected is MomentElement){
            drawables.push(MomentRemoveAction(selected))
        }else  if( selected is DistributedLoad){
            drawables.push(DistributedLoadRemoveAction(selected))
        }
    }
    /**
     * Returns null when there are no nodes or the first node gives no handle. Otherwise every
     * part's box is passed to union on that first node's handle, and that handle is returned. The
     * first node is passed to union once more in the nodes loop.
     */
    fun buildDrawing(viewControl: ViewTransform?): Bounds? {
        val firstNode = nodes.firstOrNull()
        val handle = firstNode?.getHandle(viewControl)
        if (handle == null) return null
        frameElements.forEach{handle.union(it.createHandle(viewControl))}
        trussElements.forEach{handle.union(it.createHandle(viewControl))}
        supports.forEach{handle.union(it.hitTest(viewControl))}
        hinges.forEach{handle.union(it.createHandle(viewControl))}
        nodeLoads.forEach{handle.union(it.getHandle(viewControl))}
        nodes.forEach{handle.union(it.getHandle(viewControl))}
        pointLoads.forEach{handle.union(it.createOverlay(viewControl))}
        moments.forEach{handle.union(it.createHandle(viewControl))}
        distributedLoads.forEach{handle.union(it.getScreenBounds(viewControl))}
        return handle
    }

    /**
     * Returns the first node with that id, or null when there is none.
     */
    fun findNode(nodeId: Int): NodeView? =
        nodes.find{it.nodeId == nodeId}

    fun findSupport(nodeId: Int): Support? {
        return supports.find {
            it.nodeId == nodeId
        }
    }

    /**
     * Lists are tried in this order: nodes, frame members, truss members, distributed loads,
     * hinges, nodal loads, point loads, moments. The first selected item wins, so a selected node
     * hides a selected moment. Supports and annotations are never returned.
     */
    fun findSelected(): Layer? {
        var item: Layer? = nodes.firstOrNull { it.isSelected }
        if( item == null) {
            item = frameElements.firstOrNull { it.isSelected }
        }
        if( item == null) {
            item = trussElements.firstOrNull { it.isSelected }
        }
        if( item == null) {
            item = distributedLoads.firstOrNull { it.isSelected }
        }
        if( item == null) {
            item =hinges.firstOrNull { it.isSelected }
        }
        if( item == null) {
            item =nodeLoads.firstOrNull { it.isSelected }
        }
        if( item == null) {
            item =pointLoads.firstOrNull { it.isSelected }
        }
        if( item == null ) {
            item =moments.firstOrNull { it.isSelected }
        }
        return item
    }

    /** Deletes the objects identified by the given records. */
    fun removeRecords(data: ArrayList<String>) {
        // A record is split only on commas. Most kinds take the id from field 1, but SUPPORT takes
        // the node id from field 2. A short record throws IndexOutOfBoundsException and a
        // non-numeric id throws NumberFormatException. Unknown kinds are skipped.
        val parts = data.map {
            it.split(",")
        }
        for (part in parts) {
            when (part[0]) {
                "NODE" -> nodes.removeAll { node: NodeView -> node.nodeId == part[1].toInt() }
                "MOMENT" -> moments.removeAll { element: MomentElement -> element.ownerId == part[1].toInt() }
                "SUPPORT" -> {
                    val id = part[2].toInt()
                    removeSupport(id)
                }

                "IH" -> hinges.removeAll { item: InternalHingeElement ->
                    item.elementId == part[1].toInt()
                }

                "FRAME_ELEM" -> frameElements.removeAll { element: FrameMember ->
                    element.elementId == part[1].toInt()
                }

                "TRUSS_ELEM" -> trussElements.removeAll { element: TrussMember ->
                    element.elementId == part[1].toInt()
                }

                "DISTRIBUTED_LOAD" -> distributedLoads.removeAll { load: DistributedLoad ->
                    load.modelId == part[1].toInt()
                }

                "NODE_LOAD" -> nodeLoads.removeAll { load: LoadArrow ->
                    load.sceneId == part[1].toInt()
                }
                "POINT_LOAD" -> pointLoads.removeAll { it.memberId == part[1].toInt() }
            }
        }
    }

    /**
     * Only the first support found for the node is removed.
     */
    fun removeSupport(nodeId: Int) {
        val support = findSupport(nodeId)
        if( support != null){
            supports.remove(support)
        }
    }

    /**
     * Clears every part list and the command history. The solved flag, labelsVisible, the force
     * extremes, temperatureLoads and pressureLoads keep their values.
     */
    fun reset(name: String) {
        structureName = name
        nodes.clear()
        frameElements.clear()
        trussElements.clear()
        hinges.clear()
        annotations.clear()
        nodeLoads.clear()
        supports.clear()
        pointLoads.clear()
        moments.clear()
        distributedLoads.clear()
        drawables.clear()
    }

    /** Imports external record to add to the drawing */
    fun addRecords(data: ArrayList<String>) {
        // NODE needs id, x and y. FRAME_ELEM and TRUSS_ELEM need three integers and pass field 4
        // through as text. The other kinds hand the whole line to their own parser. No id is
        // checked for duplicates, and SUPPORT does not replace an existing support the way
        // addFixedSupport does.
        for (item in data) {
            val part: List<String> = item.split(",")
            when (part[0]) {
                "NODE" -> nodes.add(NodeView(part[1].toInt(), part[2].toDouble(), part[3].toDouble()))
                "MOMENT" -> moments.add(MomentElement.FACTORY.parse(item))
                "SUPPORT" -> supports.add(Support.Companion.parse(item))
                "IH" -> hinges.add(InternalHingeElement.FACTORY.parse(item))
                "FRAME_ELEM" -> frameElements.add(FrameMember(part[1].toInt(), part[2].toInt(), part[3].toInt(), part[4])  )
                "TRUSS_ELEM" -> trussElements.add(TrussMember(part[1].toInt(), part[2].toInt(), part[3].toInt(), part[4]))
                "DISTRIBUTED_LOAD" -> distributedLoads.add(DistributedLoad.Companion.parse(item))
                "POINT_LOAD" -> pointLoads.add(PointLoad.COMPANION.parse(item))
                "NODE_LOAD" -> nodeLoads.add(LoadArrow.Companion.parse(item))
            }
        }
    }

    /**
     * Only clears isSelected on every list except supports and annotations. The solved flag and
     * force extremes are left unchanged.
     */
    fun clearSolved() {
        nodes.forEach{it.isSelected = false}
        frameElements.forEach{it.isSelected = false}
        trussElements.forEach{it.isSelected = false}
        hinges.forEach{it.isSelected = false}
        nodeLoads.forEach{it.isSelected = false}
        pointLoads.forEach{it.isSelected = false}
        moments.forEach{it.isSelected = false}
        distributedLoads.forEach{it.isSelected = false}
    }




    /**
     * Takes the largest absolute start or end value over the distributed loads only. For example,
     * loads (-3, 2) and (1, 8) give 8. With no distributed loads the result is 5.0.
     */
    val maxLoadMagnitude: Double
        get() {
            val max = distributedLoads.maxByOrNull {
                maxOf(abs(it.startLoad), abs(it.endLoad))
            }
            return max?.let {
                maxOf(abs(it.startLoad), abs(it.endLoad))
            }?: 5.0
        }

    fun getMaxTension(): Double {
        return maxTension
    }

    fun setMaxTension(maxTension: Double) {
        this.maxTension = maxTension
    }

    fun getMinTension(): Double {
        return minTension
    }

    fun setMinTension(minTension: Double) {
        this.minTension = minTension
    }

    fun getMaxCompression(): Double {
        return maxCompression
    }

    fun setMaxCompression(maxCompression: Double) {
        this.maxCompression = maxCompression
    }

    fun getMinCompression(): Double {
        return minCompression
    }

    fun setMinCompression(minCompression: Double) {
        this.minCompression = minCompression
    }

    fun isLabelsVisible(): Boolean {
        return labelsVisible
    }

    fun setLabelsVisible(labelsVisible: Boolean) {
        this.labelsVisible = labelsVisible
    }

    fun isSolved(): Boolean {
        return solved
    }

    fun setSolved(solved: Boolean) {
        this.solved = solved
    }



    /**
     * Each next id is one past the current maximum, or 0 for an empty list. For example, ids 0, 1
     * and 4 give 5. After 4 is removed they give 2, so freed top ids are reused.
     */
    val nextFrameElementId : Int get() { return  (frameElements.maxOfOrNull { it.elementId }?: -1) + 1}
    val nextTrussElementId: Int get() { return  (trussElements.maxOfOrNull { it.elementId }?: -1) + 1}
    val nextNodeId : Int get() { return  (nodes.maxOfOrNull { it.nodeId } ?: -1) + 1}
    val nextDistributedLoadId: Int get() { return  (distributedLoads.maxOfOrNull { it.modelId } ?: -1) + 1}
    val nextPointLoadId: Int get() { return  (pointLoads.maxOfOrNull { it.memberId } ?: -1) + 1}
    val nextMomentId: Int get() { return  (moments.maxOfOrNull { it.ownerId } ?: -1) + 1}
    val nextNodeLoadId: Int get() { return  (nodeLoads.maxOfOrNull { it.sceneId } ?: -1) + 1}

    /**
     * Shared by every StructureModel instance. The default modeListener ignores the result.
     */
    companion object ModeSettings{
        var trussMode = false
        var modeListener: (Boolean) -> Unit = {}
    }
    private object AnalysisRunner : Runnable  {
        override fun run() {
            // trussMode, not isTruss, decides which solver runs.
            val solved= if(trussMode) TrussModeSolver.INSTANCE.solve() else TrussSolver.INSTANCE.solve();
            modeListener(solved)
        }
    }



}
