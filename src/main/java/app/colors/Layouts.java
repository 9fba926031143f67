package app.colors;

import np.com.softwel.swtruss2d.R;

/** Layouts read through this holder. */
public final class Layouts {
    public static final int inputDialog = R.layout.dialog_input;
    public static final int fragmentProjectList = R.layout.fragment_project_list;
    public static final int sectionList = R.layout.fragment_section_list;
    public static final int rowItemSection = R.layout.row_item_section;
}
