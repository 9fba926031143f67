package app.colors;

import np.com.softwel.swtruss2d.R;

/** String ids read through this holder. */
public final class Node {
    public static final int elementSecondNode = R.string.element_second_node;
    public static final int element_added = R.string.element_added;
    public static final int element_removed = R.string.element_removed;
    public static final int support_added = R.string.support_added;
    public static final int support_removed = R.string.support_removed;
    public static final int displacement_applied = R.string.displacement_applied;
    public static final int nodal_load_added = R.string.nodal_load_added;
    public static final int nodal_load_removed = R.string.nodal_load_removed;
    public static final int point_load_added = R.string.point_load_added;
    public static final int point_load_removed = R.string.point_load_removed;
    public static final int moment_added = R.string.moment_added;
    public static final int moment_removed = R.string.moment_removed;
    public static final int internal_hinge_added = R.string.internal_hinge_added;
    public static final int internal_hinge_removed = R.string.internal_hinge_removed;
    public static final int deleteTitle = R.string.delete_section_title;
    public static final int deleteMessage = R.string.delete_section_message;
}
