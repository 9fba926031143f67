/*
 * Lists the canvas editing states: adding nodes, elements, supports, loads and hinges, deleting
 * supports, and selection.
 */
package np.com.avinab.fea.ui;

public enum ToolMode {
    NONE,
    ADD_NODE,
    ADD_TRUSS_ELEMENT,
    ADD_FRAME_ELEMENT,
    ADD_CST_ELEMENT,
    ADD_HINGE_SUPPORT,
    ADD_ROLLER_SUPPORT,
    ADD_FIXED_SUPPORT,
    DELETE_SUPPORT,
    ADD_POINT_LOAD,
    ADD_NODE_LOAD,
    ADD_DISTRIBUTED_LOAD,
    ADD_MOMENT_LOAD,
    ADD_SUPPORT_DISPLACEMENT,
    SELECTED,
    LONG_SELECTED,
    ADD_INTERNAL_HINGE
}
