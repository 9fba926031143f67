package app.colors;

import np.com.softwel.swtruss2d.R;

/** View ids read through this holder. */
public final class IdRes {
    public static final int inputText = R.id.inputText;
    public static final int inputLabel = R.id.inputLabel;
    public static final int inputLayout = R.id.inputLayout;
    public static final int emptyView = R.id.emptyView;
    public static final int projectList = R.id.projectList;
    public static final int addButton = R.id.addButton;
    public static final int backButton = R.id.backButton;
    public static final int lstSections = R.id.lstSections;
    public static final int btnClose = R.id.btnClose;
    public static final int btnAdd = R.id.btnAdd;
    public static final int sectionContainer = R.id.sectionContainer;
    public static final int sectionName = R.id.sectionName;
    public static final int sectionPrimaryButton = R.id.sectionPrimaryButton;
    public static final int sectionSecondaryButton = R.id.sectionSecondaryButton;
}
