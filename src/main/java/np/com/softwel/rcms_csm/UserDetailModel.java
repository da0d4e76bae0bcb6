package np.com.softwel.rcms_csm;

/**
 * Holds one row of the user_detail table.
 */
public class UserDetailModel {
    String username = "";
    String password = "";
    String userType = "";
    String dateStatus = "";
    String supervisorName = "";
    String groupName = "";
    String groupId = "";
}
