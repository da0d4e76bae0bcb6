/*
 * Drives the attendance screen end to end under Robolectric. Each test starts from a signed-in
 * user whose shifts, staff and categories were synced through Home, then clicks through the
 * supervisor fix, selfie and save, the shift choice and the staff dialog. It checks views, toasts,
 * dialog messages and rows in both the working database and its exported copy. The static helpers
 * build on one another in the order the screen demands: open, supervisorSaved, pickShift,
 * staffDialog, staffWithPhoto, addStaff. A test that needs a later step therefore replays every
 * earlier one first, and helpers that trigger work idle before returning.
 */
package np.com.softwel.rcms_csm;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * Expected texts shared by several tests and compared exactly, so any change to the screen's
     * wording must be made here too. The first appears when a photo or save is tried before a GPS
     * fix. The second appears when staff work is tried before the supervisor's attendance is
     * saved.
     */
    static final String TAKE_GPS_FIRST = "कृपया पहिले GPS Location लिनुहोस् । GPS Location फिक्स हुन केहि समय लग्न सक्छ ।";
    static final String SAVE_SUPERVISOR_FIRST = "कृपया पहिले सुपरभाइजरको हाजिरी सेभ (SAVE) गर्नुहोस् ।";

    /**
     * The screen reads the synced shifts, staff and categories when it opens, so each test first
     * signs in and runs Home's sync. Home is built and idled before the click, and the second idle
     * lets the sync finish before any test opens the attendance screen.
     */
    @Before
    public void setUp() throws Exception {
        Host.layOut();
        Host.signIn();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Host.idle();
        home.findViewById(R.id.btn_sync_data).performClick();
        Host.idle();
    }

    /**
     * Builds and shows a fresh attendance activity. Opening it a second time after a save is how
     * the tests check what the screen restores from stored data.
     */
    static AttendanceActivity open() {
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * Casts to TextView, so it also reads EditText fields; any other view type throws
     * ClassCastException.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * String.valueOf turns a null description into "null", so only a description the screen
     * explicitly cleared reads as "". The photo checks compare against a file name or that empty
     * string.
     */
    static String description(View view) {
        return String.valueOf(view.getContentDescription());
    }

    /** Fix, selfie and Save. */
    static AttendanceActivity supervisorSaved() throws Exception {
        AttendanceActivity activity = open();
        // The order is required: the screen refuses the selfie before a fix and refuses Save
        // before the selfie. The location button and a non-mock fix therefore come first.
        activity.findViewById(R.id.fab_location).performClick();
        Host.gpsFix(false);
        activity.findViewById(R.id.iv_supervisor_photo).performClick();
        Host.takePicture(activity);
        activity.findViewById(R.id.btn_save).performClick();
        // Lets the save and its export finish before callers assert on rows or reopen the screen.
        Host.idle();
        return activity;
    }

    /**
     * Clicks the radio button whose label equals the shift name. A name with no button clicks
     * nothing and leaves the shift unchosen. The idle lets the staff list reload for the chosen
     * shift.
     */
    static void pickShift(AttendanceActivity activity, String shift) {
        RadioGroup shifts = activity.findViewById(R.id.rg_shift);
        for (int i = 0; i < shifts.getChildCount(); i++) {
            if (((RadioButton) shifts.getChildAt(i)).getText().toString().equals(shift)) {
                shifts.getChildAt(i).performClick();
            }
        }
        Host.idle();
    }

    /**
     * Selects every position whose item equals the text, so with duplicates the last match wins,
     * and with no match the selection is left as it was. Comparing the adapter item directly works
     * because these spinners hold plain strings, as the later getSelectedItem checks show.
     */
    static void select(AlertDialog dialog, int spinner, String item) {
        Spinner view = dialog.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i).equals(item)) {
                view.setSelection(i);
            }
        }
        Host.idle();
    }

    /** Opens the staff dialog, picks the staff and takes the staff fix. */
    static AlertDialog staffDialog(AttendanceActivity activity, String staff) {
        // The supervisor must already be saved and a shift picked. Without them this button
        // answers with a message and no staff dialog opens (see
        // addingStaffNeedsTheSupervisorSavedAndAShift). The staff is chosen before the staff fix
        // is taken.
        activity.findViewById(R.id.fab_add_staff).performClick();
        AlertDialog dialog = Host.dialog();
        select(dialog, R.id.sp_staff, staff);
        dialog.findViewById(R.id.fab_staff_location).performClick();
        Host.gpsFix(false);
        return dialog;
    }

    /** The staff dialog with the ratings picked and the staff photo taken. */
    static AlertDialog staffWithPhoto(AttendanceActivity activity, String staff) throws Exception {
        AlertDialog dialog = staffDialog(activity, staff);
        // The ratings are picked before the staff photo because the photo click checks the staff
        // and each rating first. Good, Fair, Good are the values the stored-row test later
        // expects.
        select(dialog, R.id.sp_sincerity, "Good");
        select(dialog, R.id.sp_work_quality, "Fair");
        select(dialog, R.id.sp_discipline, "Good");
        dialog.findViewById(R.id.iv_staff_photo).performClick();
        Host.takePicture(activity);
        return dialog;
    }

    static void addStaff(AttendanceActivity activity, String staff) throws Exception {
        AlertDialog dialog = staffWithPhoto(activity, staff);
        // One work photo is the least the dialog's save accepts.
        dialog.findViewById(R.id.iv_work_photo_1).performClick();
        Host.takePicture(activity);
        dialog.findViewById(R.id.btn_save).performClick();
        Host.idle();
    }

    /**
     * Builds the row through the adapter instead of reading a child of the ListView, so it works
     * even when the list has not been laid out. Positions are zero-based in the adapter's order.
     */
    static View row(AttendanceActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_staff);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void supervisorFixSelfieAndSaveAreStoredExportedAndRestored() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        // These exact strings are what the screen shows for the fix and clock the tests supply.
        // Latitude and longitude keep six decimals, and accuracy gets a metre suffix.
        assertEquals("27.717212", text(activity.findViewById(R.id.et_latitude)));
        assertEquals("85.324046", text(activity.findViewById(R.id.et_longitude)));
        assertEquals("1337.46", text(activity.findViewById(R.id.et_elevation)));
        assertEquals("4.0 m", text(activity.findViewById(R.id.et_accuracy)));
        assertEquals("2026/12/16", text(activity.findViewById(R.id.et_date)));
        assertEquals("11:45:00", text(activity.findViewById(R.id.et_time)));
        assertEquals("supervisor_photo.jpg", description(activity.findViewById(R.id.iv_supervisor_photo)));
        assertEquals("सफलतापुर्वक सेभ भयो !!", ShadowToast.getTextOfLatestToast());
        // The save also records the attendance date in preferences. It writes the row, with a
        // non-empty selfie, to the exported database and not only the working one.
        assertEquals("2026/12/16", Host.preferences().getString("attendance_date", ""));
        assertEquals(1, Host.rows(Host.EXPORTED, "supervisor_attendance", "username=? AND date_taken=? AND length(supervisor_photo) > ?",
                "ram", "2026/12/16", 0));
        // A second fix after saving is refused with a message instead of overwriting the stored
        // location.
        activity.findViewById(R.id.fab_location).performClick();
        assertTrue(Host.message().startsWith("GPS Location सेभ भैसकेको छ"));

        // Reopening checks what is restored. The supervisor section starts collapsed, the stored
        // fix and selfie are shown, and the same uuid is reused so that later staff rows join this
        // attendance. Tapping the supervisor title expands the section again.
        AttendanceActivity again = open();
        assertEquals(View.GONE, again.findViewById(R.id.ll_supervisor).getVisibility());
        assertEquals("27.717212", text(again.findViewById(R.id.et_latitude)));
        assertEquals("supervisor_photo.jpg", description(again.findViewById(R.id.iv_supervisor_photo)));
        assertEquals(activity.attendanceUuid, again.attendanceUuid);
        again.findViewById(R.id.tv_supervisor).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_supervisor).getVisibility());
    }

    @Test
    public void supervisorNeedsAFixAndASelfieAndRefusesAMockFix() throws Exception {
        AttendanceActivity activity = open();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(TAKE_GPS_FIRST, Host.message());
        activity.findViewById(R.id.iv_supervisor_photo).performClick();
        assertEquals(TAKE_GPS_FIRST, Host.message());
        activity.findViewById(R.id.fab_location).performClick();
        // A mock fix is rejected with a toast and leaves the latitude empty. Only the non-mock fix
        // that follows lets Save go on to the selfie check.
        Host.gpsFix(true);
        assertEquals("Mock Location is not allowed", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity.findViewById(R.id.et_latitude)));
        Host.gpsFix(false);
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("कृपया सुपरभाइजरको फोटो (Selfie) खिच्नुहोस् ।", Host.message());
        // Nothing is stored until both the fix and the selfie are present.
        assertEquals(0, new ExternalDatabase(activity).getRowCount("supervisor_attendance"));
    }

    @Test
    public void shiftsAreTheActiveOnesAndListTheirStaff() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        RadioGroup shifts = activity.findViewById(R.id.rg_shift);
        // Two buttons, Morning then Day in that order, are the active shifts the screen is
        // expected to offer.
        assertEquals(2, shifts.getChildCount());
        assertEquals("Morning", ((RadioButton) shifts.getChildAt(0)).getText().toString());
        assertEquals("Day", ((RadioButton) shifts.getChildAt(1)).getText().toString());
        pickShift(activity, "Day");
        // The empty-list label shows while the chosen shift has no staff rows and hides once it
        // has one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_attendance).getVisibility());
        addStaff(activity, "Hari");
        addStaff(activity, "Gita");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_attendance).getVisibility());
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_staff)).getAdapter().getCount());
        // Each row reads as the staff name with its work category in brackets, in the order the
        // rows were added.
        assertEquals("Hari (Cleaning)", text(row(activity, 0).findViewById(R.id.txtdisplaypname)));
        assertEquals("Gita (Drainage)", text(row(activity, 1).findViewById(R.id.txtdisplaypname)));
        // Switching shift reloads the list for that shift only, so staff added under Day do not
        // appear under Morning.
        pickShift(activity, "Morning");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_attendance).getVisibility());
    }

    @Test
    public void staffRowIsSavedWithItsRatingsAndPhotosAndExported() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        pickShift(activity, "Day");
        AlertDialog dialog = staffWithPhoto(activity, "Hari");
        // Choosing the staff fills in its work category. A shift other than the first shows the
        // rating block.
        assertEquals("Cleaning", text(dialog.findViewById(R.id.et_work_category)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_rating).getVisibility());
        assertEquals("staff_photo.jpg", description(dialog.findViewById(R.id.iv_staff_photo)));
        dialog.findViewById(R.id.iv_work_photo_1).performClick();
        Host.takePicture(activity);
        dialog.findViewById(R.id.btn_save).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        // The row stores staff, shift and category as ids (S1, shift 2 for Day, category 1 for
        // Cleaning) rather than labels. The ratings are stored as text and the latitude as the
        // fix's number. Both photos must be non-empty, and the uuid must be the supervisor
        // attendance's.
        assertEquals(1, Host.rows(Host.EXPORTED, "staff_attendance", "staff=? AND staff_shift=? AND work_category=? AND work_sincerity=?"
                + " AND work_quality=? AND work_discipline=? AND staff_latitude=? AND date_taken=?"
                + " AND length(staff_photo) > ? AND length(work_photo_1) > ? AND uuid=?",
                "S1", "2", "1", "Good", "Fair", "Good", 27.717212, "2026/12/16", 0, 0, activity.attendanceUuid));
    }

    @Test
    public void theStaffFixKeepsOneListenerAndLeavesTheSupervisorsLocation() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        pickShift(activity, "Day");
        AlertDialog dialog = staffDialog(activity, "Hari");
        // A second fix with other coordinates shows that the staff fields follow the newest fix.
        Host.gpsFix(false, 27.8, 85.4);
        assertEquals("27.8", text(dialog.findViewById(R.id.et_staff_latitude)));
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Taking the supervisor fix and then the staff fix must leave one registered location
        // listener, not one per fix.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        // Saving the supervisor after the staff fix must still store the supervisor's own
        // coordinates, so the staff fix must not write into the supervisor fields.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(1, Host.rows(Host.DATABASE, "supervisor_attendance", "latitude=? AND longitude=?", 27.717212, 85.324046));
    }

    @Test
    public void addingStaffNeedsTheSupervisorSavedAndAShift() throws Exception {
        AttendanceActivity activity = open();
        activity.findViewById(R.id.fab_add_staff).performClick();
        assertEquals(SAVE_SUPERVISOR_FIRST, Host.message());
        // The add button checks for a saved supervisor before it checks the shift. With the
        // supervisor saved but no shift picked, the shift message appears.
        activity = supervisorSaved();
        activity.findViewById(R.id.fab_add_staff).performClick();
        assertEquals("कृपया पहिले समय पालो छान्नुहोस् ।", Host.message());
    }

    @Test
    public void staffDialogChecksEachFieldInTurn() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        pickShift(activity, "Day");
        activity.findViewById(R.id.fab_add_staff).performClick();
        AlertDialog dialog = Host.dialog();
        // Each click probes the next check in the order the dialog applies them: the fix, the
        // staff, the sincerity rating, the staff photo before any work photo, and then at least
        // one work photo on save. Some failures come as toasts and others as dialog messages, so
        // each is read from where it appears. After a failed save the dialog stays open.
        dialog.findViewById(R.id.iv_staff_photo).performClick();
        assertEquals(TAKE_GPS_FIRST, Host.message());
        dialog.findViewById(R.id.fab_staff_location).performClick();
        Host.gpsFix(false);
        dialog.findViewById(R.id.iv_staff_photo).performClick();
        assertEquals("कृपया कर्मचारी छान्नुहोस्  ।", ShadowToast.getTextOfLatestToast());
        select(dialog, R.id.sp_staff, "Hari");
        dialog.findViewById(R.id.iv_staff_photo).performClick();
        assertEquals("कृपया काम प्रति लगनशिलता छान्नुहोस् ।", ShadowToast.getTextOfLatestToast());
        select(dialog, R.id.sp_sincerity, "Good");
        select(dialog, R.id.sp_work_quality, "Good");
        select(dialog, R.id.sp_discipline, "Good");
        dialog.findViewById(R.id.iv_work_photo_1).performClick();
        assertEquals("कृपया पहिले कर्मचारीको फोटो खिच्नुहोस् ।", Host.message());
        dialog.findViewById(R.id.iv_staff_photo).performClick();
        Host.takePicture(activity);
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("कृपया कम्तिमा एउटा कामको फोटो खिच्नुहोस् ।", Host.message());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void firstShiftAsksNoRatings() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        pickShift(activity, "Morning");
        AlertDialog dialog = staffDialog(activity, "Gita");
        // In the first shift the rating block is hidden. Taking the staff photo alone already
        // stores a row, with an empty sincerity, before Save is pressed.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_rating).getVisibility());
        dialog.findViewById(R.id.iv_staff_photo).performClick();
        Host.takePicture(activity);
        assertEquals(1, Host.rows(Host.DATABASE, "staff_attendance", "staff=? AND staff_shift=? AND work_sincerity=?", "S2", "1", ""));
    }

    @Test
    public void sameStaffTwiceInAShiftIsRefused() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        pickShift(activity, "Day");
        addStaff(activity, "Hari");
        // The duplicate check runs on the staff photo click, so the second attempt is refused
        // before anything new is stored. The message names the staff and the shift.
        staffDialog(activity, "Hari").findViewById(R.id.iv_staff_photo).performClick();
        assertEquals("Hari कर्मचारीको हाजिर Day समय पालोमा लिनुभैसकेको छ ।", Host.message());
        assertEquals(1, new ExternalDatabase(activity).getRowCount("staff_attendance"));
    }

    @Test
    public void staffWithoutTheSelfieIsRefused() throws Exception {
        // Inserts a supervisor row without a selfie, so the screen treats the supervisor as saved
        // and opens the staff dialog. The staff photo is still refused, and that refusal comes
        // before the check for the staff fix, which is never taken here.
        ContentValues supervisor = new ContentValues();
        supervisor.put("username", "ram");
        supervisor.put("date_taken", "2026/12/16");
        new ExternalDatabase(RuntimeEnvironment.getApplication()).insertTable(supervisor, "supervisor_attendance");
        AttendanceActivity activity = open();
        pickShift(activity, "Day");
        activity.findViewById(R.id.fab_add_staff).performClick();
        Host.dialog().findViewById(R.id.iv_staff_photo).performClick();
        assertEquals(SAVE_SUPERVISOR_FIRST, Host.message());
    }

    @Test
    public void editOpensTheStoredValuesWithTheStaffLocked() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        pickShift(activity, "Day");
        addStaff(activity, "Hari");
        // Tapping a row offers Update / Delete. The positive button opens the staff dialog filled
        // from the stored row.
        row(activity, 0).performClick();
        assertEquals("Update / Delete Record", Host.message());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog dialog = Host.dialog();
        Spinner staff = dialog.findViewById(R.id.sp_staff);
        // The staff spinner is disabled so that an edit cannot move the row to another staff. The
        // stored ratings, fix and photos come back, and an untaken second work photo has an empty
        // description.
        assertFalse(staff.isEnabled());
        assertEquals("Hari", staff.getSelectedItem());
        assertEquals("Good", ((Spinner) dialog.findViewById(R.id.sp_sincerity)).getSelectedItem());
        assertEquals("Fair", ((Spinner) dialog.findViewById(R.id.sp_work_quality)).getSelectedItem());
        assertEquals("27.717212", ((EditText) dialog.findViewById(R.id.et_staff_latitude)).getText().toString());
        assertEquals("staff_photo.jpg", String.valueOf(dialog.findViewById(R.id.iv_staff_photo).getContentDescription()));
        assertEquals("work_photo_1.jpg", String.valueOf(dialog.findViewById(R.id.iv_work_photo_1).getContentDescription()));
        assertEquals("", String.valueOf(dialog.findViewById(R.id.iv_work_photo_2).getContentDescription()));
    }

    @Test
    public void deleteRemovesTheRowExportsAndRefreshes() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        pickShift(activity, "Day");
        addStaff(activity, "Hari");
        addStaff(activity, "Gita");
        // The negative button deletes the row. The list then shows only the remaining row, and the
        // exported copy loses the deleted staff but keeps the other, so deletes are exported just
        // as saves are.
        row(activity, 0).performClick();
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Record Deleted...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_staff)).getAdapter().getCount());
        assertEquals("Gita (Drainage)", text(row(activity, 0).findViewById(R.id.txtdisplaypname)));
        assertEquals(0, Host.rows(Host.EXPORTED, "staff_attendance", "staff=?", "S1"));
        assertEquals(1, Host.rows(Host.EXPORTED, "staff_attendance", "staff=?", "S2"));
    }

    @Test
    public void aStoredPhotoIsShownAndDeletedButNotASavedSelfie() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        // Clicking a photo that is already taken shows it full size instead of retaking it. For a
        // saved supervisor selfie the delete button is hidden.
        activity.findViewById(R.id.iv_supervisor_photo).performClick();
        ImageView full = Host.dialog().findViewById(R.id.iv_view_image);
        assertTrue(full.getDrawable() != null);
        assertEquals(View.GONE, Host.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // A staff row saved under Morning with its own photo lets the test show that deleting the
        // photo in the Day dialog affects only the Day row.
        pickShift(activity, "Morning");
        addStaff(activity, "Hari");
        pickShift(activity, "Day");
        AlertDialog dialog = staffWithPhoto(activity, "Hari");
        dialog.findViewById(R.id.iv_staff_photo).performClick();
        assertTrue(((ImageView) Host.dialog().findViewById(R.id.iv_view_image)).getDrawable() != null);
        // Deleting the shown photo clears the view's description and empties staff_photo in the
        // Day row, which the photo click had already stored. The Morning row keeps its photo.
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", String.valueOf(dialog.findViewById(R.id.iv_staff_photo).getContentDescription()));
        assertEquals(1, Host.rows(Host.DATABASE, "staff_attendance", "staff=? AND length(staff_photo) = ?", "S1", 0));
        assertEquals(1, Host.rows(Host.DATABASE, "staff_attendance", "staff=? AND staff_shift=? AND length(staff_photo) > ?", "S1", "1", 0));
    }

    @Test
    public void newAttendanceClearsEverythingUnderANewUuid() throws Exception {
        AttendanceActivity activity = supervisorSaved();
        pickShift(activity, "Day");
        addStaff(activity, "Hari");
        String uuid = activity.attendanceUuid;
        // Once confirmed, New attendance empties both attendance tables, issues a new uuid and
        // clears the supervisor fix and selfie, which leaves the staff list empty.
        shadowOf(activity).clickMenuItem(R.id.action_new_attendance);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        ExternalDatabase database = new ExternalDatabase(activity);
        assertEquals(0, database.getRowCount("supervisor_attendance"));
        assertEquals(0, database.getRowCount("staff_attendance"));
        assertNotEquals(uuid, activity.attendanceUuid);
        assertEquals("", text(activity.findViewById(R.id.et_latitude)));
        assertEquals("", description(activity.findViewById(R.id.iv_supervisor_photo)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_attendance).getVisibility());
    }

    @Test
    public void searchGoesHomeAndBackTwiceLeaves() {
        AttendanceActivity activity = open();
        // Search starts Home. Back needs two presses: the first only shows a toast, and the second
        // moves the task to the back.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
