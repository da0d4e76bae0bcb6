/*
 * Exercises the Home screen under Robolectric against the RcmsService helper, whose answers come
 * from a JSON data file and whose FTP uploads land under its ftpRoot. The tests cover login, the
 * account view and logout, sync of the reference lists, restoring the exported database, zipping
 * and uploading the attendance folder, and the update check run at launch. Some tests point the
 * service at an edited copy of the data through serviceData. tearDown restores the default file
 * and deletes the uploaded folder, so no test's changes reach the next.
 */
package np.com.softwel.rcms_csm;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import standin.RcmsService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The exact message shown when sync is tried with nobody signed in.
     */
    private static final String LOG_IN_FIRST = "कृपया लग इन गर्नुहोस्";
    /**
     * Captured when the test object is built, so tearDown can restore it after a test has pointed
     * the service elsewhere.
     */
    private final File defaultData = RcmsService.dataFile;

    @Before
    public void setUp() throws Exception {
        Host.layOut();
    }

    @After
    public void tearDown() throws Exception {
        // Restores the data file and removes file_zip under the FTP root, which uploads create.
        // The next test then starts with no uploaded zip and no blocking file in its place.
        RcmsService.dataFile = defaultData;
        Host.delete(new File(RcmsService.ftpRoot, "file_zip").toPath());
    }

    /**
     * The upload starts only after the confirmation's positive button is pressed.
     */
    private void upload(Home home) {
        home.findViewById(R.id.btn_uploadAttendance).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * setup runs the full lifecycle, which triggers the update check at launch. Idling lets that
     * check's toast or dialog appear before the test goes on.
     */
    private Home launch() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Host.idle();
        return home;
    }

    /**
     * Returns the login dialog so tests can check its inline message, its field errors and whether
     * it closed.
     */
    private AlertDialog logIn(Home home, String username, String password) {
        home.findViewById(R.id.fab_login).performClick();
        AlertDialog login = Host.dialog();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Host.idle();
        return login;
    }

    /** The service's data with one value changed. */
    private void serviceData(String from, String to) throws Exception {
        File changed = File.createTempFile("rcms-service", ".json");
        changed.deleteOnExit();
        Files.write(changed.toPath(), new String(Files.readAllBytes(defaultData.toPath()), "UTF-8").replace(from, to).getBytes("UTF-8"));
        RcmsService.dataFile = changed;
    }

    /**
     * Creates the folder for user id 7 holding one small database file. Upload zips this folder to
     * attendance_7.zip beside it; without the folder, upload reports that no record was found.
     */
    private Path attendanceFolder() throws Exception {
        Path folder = Host.SDCARD.resolve("RCMS_CSM/attendance_7");
        Files.createDirectories(folder);
        Files.write(folder.resolve("attendance_7.db"), "attendance".getBytes("UTF-8"));
        return folder;
    }

    @Test
    public void launchesWithItsCardsAndLoginButton() {
        Home home = launch();
        assertTrue(home.findViewById(R.id.btn_attendance).isShown());
        assertTrue(home.findViewById(R.id.btn_uploadAttendance).isShown());
        assertTrue(home.findViewById(R.id.btn_sync_data).isShown());
        assertTrue(home.findViewById(R.id.fab_login).isShown());
        // The default data offers no newer app version, so launch reports that there is no update.
        assertEquals("No Update Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInStoresTheUserShowsTheGroupAndSyncs() {
        Home home = launch();
        // A successful login stores the credentials and the ids and group from the service, shows
        // the group name and then syncs, which is why Sync Complete is the latest toast.
        AlertDialog login = logIn(home, "ram", "ram123");
        assertEquals("ram", Host.preferences().getString("username", ""));
        assertEquals("ram123", Host.preferences().getString("password", ""));
        assertEquals("SO-01", Host.preferences().getString("so_code", ""));
        assertEquals("3", Host.preferences().getString("group_id", ""));
        assertEquals("Road Group 3", Host.preferences().getString("group_name", ""));
        assertEquals("7", Host.preferences().getString("user_id", ""));
        assertEquals("Road Group 3", ((TextView) home.findViewById(R.id.tv_group_name)).getText().toString());
        assertFalse(login.isShowing());
        assertTrue(ShadowToast.showedToast("User Details set successfully"));
        assertEquals("Sync Complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInRefusesWrongPasswordInactiveAccountAndUnknownUser() {
        Home home = launch();
        // Each failure is reported differently: a wrong password and an unknown user as dialog
        // messages, an inactive account as a toast. None of them stores a username.
        logIn(home, "ram", "wrong");
        assertEquals("Incorrect Username/Password", Host.message());
        logIn(home, "sita", "sita123");
        assertEquals("Inactive Account", ShadowToast.getTextOfLatestToast());
        logIn(home, "nobody", "x");
        assertEquals("Unregistered Device", Host.message());
        assertEquals("", Host.preferences().getString("username", ""));
    }

    @Test
    public void logInWithAnEmptyFieldAsksForBothAndCancelCloses() {
        Home home = launch();
        // An empty password fills the dialog's own message and marks the password field with an
        // error, and the dialog stays open.
        AlertDialog login = logIn(home, "ram", "");
        TextView message = login.findViewById(R.id.tv_message);
        assertEquals("Username or Password is Empty", message.getText().toString());
        assertEquals("Password is Empty", ((EditText) login.findViewById(R.id.password)).getError().toString());
        login.findViewById(R.id.btn_cancel).performClick();
        assertFalse(login.isShowing());
    }

    @Test
    public void logInOfflineSaysNoConnection() {
        Home home = launch();
        // With the network off, login fails with a message and stores nothing.
        Host.network(false);
        logIn(home, "ram", "ram123");
        assertEquals("No Internet Connection!!", Host.message());
        assertEquals("", Host.preferences().getString("username", ""));
    }

    @Test
    public void accountShowsTheUserAndLogOutClearsIt() {
        Host.signIn();
        Home home = launch();
        // While signed in, the login button shows the account. Confirming logs out, clearing the
        // username, the user id and the shown group.
        home.findViewById(R.id.fab_login).performClick();
        assertEquals("Username: ram", Host.message());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", Host.preferences().getString("username", ""));
        assertEquals("", Host.preferences().getString("user_id", ""));
        assertEquals("", ((TextView) home.findViewById(R.id.tv_group_name)).getText().toString());
    }

    @Test
    public void syncReplacesCategoriesRatingsShiftsAndStaff() {
        Host.signIn();
        Home home = launch();
        InternalDatabase database = new InternalDatabase(home);
        // The staff table is emptied first, so the staff list can only come from this sync. The
        // second sync leaves the same two names, which shows that sync replaces rows rather than
        // appending them.
        database.emptyStaffDetail();
        home.findViewById(R.id.btn_sync_data).performClick();
        Host.idle();
        assertEquals("Sync Complete", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Cleaning", "Drainage"), database.getWorkCategory());
        assertEquals(Arrays.asList("Good", "Fair", "Poor"), database.getRating());
        assertEquals(Arrays.asList("Morning", "Day"), database.getShift());
        assertEquals(Arrays.asList("Hari", "Gita"), database.getStaff());
        assertEquals("1", database.getWorkCategoryId("Cleaning"));
        home.findViewById(R.id.btn_sync_data).performClick();
        Host.idle();
        assertEquals(Arrays.asList("Hari", "Gita"), database.getStaff());
    }

    @Test
    public void syncFailsOnABadAnswerAndNeedsALogIn() throws Exception {
        Home home = launch();
        home.findViewById(R.id.btn_sync_data).performClick();
        // Without a login, sync stops with the message. After sign-in, renaming the staff_name key
        // in the service data makes the answer unreadable, and sync reports failure.
        assertEquals(LOG_IN_FIRST, Host.message());
        Host.signIn();
        home = launch();
        serviceData("\"staff_name\"", "\"name\"");
        home.findViewById(R.id.btn_sync_data).performClick();
        Host.idle();
        assertEquals("Sync failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attendanceRestoresTheExportedDatabaseAndOpens() throws Exception {
        Host.signIn();
        Home home = launch();
        ExternalDatabase database = new ExternalDatabase(home);
        ContentValues row = new ContentValues();
        row.put("username", "ram");
        row.put("date_taken", "2026/12/16");
        database.insertTable(row, "supervisor_attendance");
        // The whole database file is copied to the exported path and the working table is then
        // emptied. The one row found after opening attendance can only have come from the exported
        // copy.
        Files.createDirectories(Host.EXPORTED.getParent());
        Files.copy(Host.DATABASE, Host.EXPORTED);
        database.emptyattendance();
        home.findViewById(R.id.btn_attendance).performClick();
        assertEquals(AttendanceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, database.getAttendance("username", "ram").size());
    }

    @Test
    public void uploadZipsSendsByFtpAndTellsTheService() throws Exception {
        Host.signIn();
        // Clears any earlier upload so that the compared file is the one this run sent.
        Host.delete(new File(RcmsService.ftpRoot, "file_zip").toPath());
        attendanceFolder();
        Home home = launch();
        home.findViewById(R.id.btn_uploadAttendance).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("File Upload Completed", Host.message());
        // The upload is counted in att_uploaded, and the server's copy must match the local zip
        // byte for byte.
        assertEquals(1, Host.preferences().getInt("att_uploaded", 0));
        assertArrayEquals(Files.readAllBytes(Host.SDCARD.resolve("RCMS_CSM/attendance_7.zip")),
                Files.readAllBytes(new File(RcmsService.ftpRoot, "file_zip/attendance_7.zip").toPath()));
    }

    @Test
    public void aLaterUploadReusesNothingOfAnEarlierOne() throws Exception {
        Host.signIn();
        Path folder = attendanceFolder();
        Home home = launch();
        upload(home);
        assertEquals("File Upload Completed", Host.message());
        // With the folder deleted, the next upload finds nothing, so no earlier zip is sent again.
        // A plain file placed where the server folder goes then makes the FTP upload fail, and a
        // failure is reported instead of success.
        Host.delete(folder);
        upload(home);
        assertEquals("रेकर्ड भेटौन सकिएन", Host.message());
        attendanceFolder();
        Path serverFolder = new File(RcmsService.ftpRoot, "file_zip").toPath();
        Host.delete(serverFolder);
        Files.createFile(serverFolder);
        upload(home);
        assertEquals("Failed to upload file to the server", Host.message());
    }

    @Test
    public void uploadFromAnOlderAppWarnsThenGoesOnAndAnUnansweredOneIsNotDone() throws Exception {
        Host.signIn();
        attendanceFolder();
        Home home = launch();
        // A higher app_version in the service data makes the upload warn first. Confirming the
        // warning goes on with the upload.
        serviceData("\"app_version\": 1", "\"app_version\": 2");
        upload(home);
        assertTrue(Host.message().startsWith("Your app version is less than the latest version"));
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("File Upload Completed", Host.message());
        upload(home);
        // Pointing the service at a missing file before confirming leaves the request unanswered,
        // which is reported as no response.
        RcmsService.dataFile = new File("target/no-such-service-data.json");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No response from server", Host.message());
    }

    @Test
    public void uploadWithNothingToSendOrOfflineSaysSo() throws Exception {
        Host.signIn();
        Home home = launch();
        home.findViewById(R.id.btn_uploadAttendance).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // With no attendance folder the upload reports no record. Offline, it reports no
        // connection.
        assertEquals("रेकर्ड भेटौन सकिएन", Host.message());
        attendanceFolder();
        Host.network(false);
        home.findViewById(R.id.btn_uploadAttendance).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No Internet Connection!!", Host.message());
    }

    @Test
    public void updateIsDownloadedButRefusedWithoutTheAppsSignature() throws Exception {
        // A newer version raises the update dialog at launch. Accepting it leaves no apk in
        // Downloads and starts no activity, because the download lacks the app's signature.
        serviceData("\"app_version\": 1", "\"app_version\": 2");
        Home home = launch();
        assertEquals("Update for the app is available", String.valueOf(shadowOf(Host.dialog()).getTitle()));
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rcms_csm.apk").exists());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void updateCheckOfflineSaysNoConnection() {
        // Offline, the update check at launch reports no connection.
        Host.network(false);
        launch();
        assertEquals("No Internet Connection!!", Host.message());
    }

    @Test
    public void backTwiceLeaves() {
        Home home = launch();
        // The first back press only warns with a toast and does not leave. The second moves the
        // task to the back.
        home.onBackPressed();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }
}
