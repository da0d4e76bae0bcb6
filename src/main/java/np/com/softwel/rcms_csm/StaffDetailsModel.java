package np.com.softwel.rcms_csm;

/**
 * Holds one staff member as synced, with the supervisor, group and work category it belongs to.
 */
public class StaffDetailsModel {
    String supervisor = "";
    String staffId = "";
    String staffName = "";
    String groupId = "";
    String groupName = "";
    String categoryId = "";
    String categoryName = "";
}
