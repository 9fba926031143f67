package fea.structure.app.core;

/**
 * Fixed texts of the app; REPORT_TITLE titles the progress dialog while ReportTask writes the report.
 */
public final class AppStrings {
    public static final String REPORT_TITLE = "Truss Analysis Report";

    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private AppStrings() {
    }
}
