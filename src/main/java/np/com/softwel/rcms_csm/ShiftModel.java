package np.com.softwel.rcms_csm;

/**
 * Holds one attendance shift as synced: its id, name and status ("1" is active).
 */
public class ShiftModel {
    String shiftId = "";
    String shift = "";
    String status = "";
}
