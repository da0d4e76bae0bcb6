package np.com.softwel.rcms_csm;

/**
 * Holds the name of one report folder listed on Home.
 */
public class ReportListviewModel {
    String report_name = "";

    public String getReport_name() {
        return this.report_name;
    }
}
