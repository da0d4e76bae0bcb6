/*
 * Checks the video recording screen that the attendance screen opens for a staff member, by what
 * it leaves in that staff's staff_attendance row, on disk and in its activity result. setUp reuses
 * AttendanceTest's set-up and helpers to reach a saved supervisor, the Day shift and a staff
 * dialog with a photo, then clicks the video icon and keeps the started intent in request. Each
 * test builds Video_Record_Activity from that intent and writes the VIDEO bytes to its videoName
 * path itself as the recorded output. The Recorder and Cameras shadows bring in two device
 * failures: stop with nothing recorded, and a camera held by another app.
 */
package np.com.softwel.rcms_csm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoTest.Recorder.class, VideoTest.Cameras.class})
public class VideoTest {
    private static final byte[] VIDEO = "recorded video".getBytes();

    /** The phone's recorder: stop fails when nothing was recorded yet, as right after start. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Throws while nothing exists at the output path, as right after REC before anything
            // is written there; any file or folder at that path passes, including the folder one
            // test makes.
            if (!new File(getOutputPath()).exists()) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }
    }

    /** The phone's camera service: opening fails while another app holds the camera. */
    @Implements(Camera.class)
    public static class Cameras extends ShadowCamera {
        static boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }
    }

    private AttendanceActivity attendance;
    private AlertDialog staff;
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        // Cameras.busy is static and outlives a test, so it is cleared before anything opens a
        // camera.
        Cameras.busy = false;
        // Runs AttendanceTest's own set-up so the host and the app's data are in the state that
        // class's helpers expect.
        new AttendanceTest().setUp();
        // One back-facing camera at id 0 and a QVGA profile for it, so opening a camera and
        // looking up that profile both succeed inside the activity.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_QVGA, 2, 3, 384000, 15, 320, 240, 3, 12200, 8000, 1));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer the screen listens to; previewFollowsTheOrientation drives it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        attendance = AttendanceTest.supervisorSaved();
        AttendanceTest.pickShift(attendance, "Day");
        staff = AttendanceTest.staffWithPhoto(attendance, "Hari");
        staff.findViewById(R.id.iv_work_video).performClick();
        // request keeps the intent and request code the video icon started; every screen() call
        // builds a new activity from it, so all recordings in a test share one videoName path.
        request = shadowOf(attendance).getNextStartedActivityForResult();
    }

    private ActivityController<Video_Record_Activity> screen() {
        return Robolectric.buildActivity(Video_Record_Activity.class, request.intent).setup();
    }

    private Video_Record_Activity recorder() {
        return screen().get();
    }

    /** REC, then the recorder writes the file. */
    private Video_Record_Activity recording() throws Exception {
        Video_Record_Activity activity = recorder();
        activity.findViewById(R.id.mybutton).performClick();
        // Written after REC so Recorder.stop finds a file; these bytes are what storedVideo must
        // later return.
        Files.write(new File(request.intent.getStringExtra("videoName")).toPath(), VIDEO);
        return activity;
    }

    private static byte[] storedVideo() {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(Host.DATABASE.toString(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery("SELECT work_video FROM staff_attendance WHERE staff=? AND staff_shift=? AND date_taken=?",
                new String[]{"S1", "2", "2026/12/16"});
        try {
            // A missing row makes getBlob throw; a row whose work_video is NULL gives null, which
            // the tests that store nothing check for.
            cursor.moveToFirst();
            return cursor.getBlob(0);
        } finally {
            cursor.close();
            database.close();
        }
    }

    @Test
    public void recordStopStoresTheVideoAndDeleteClearsIt() throws Exception {
        assertEquals(123, request.requestCode);
        Video_Record_Activity activity = recording();
        Button button = activity.findViewById(R.id.mybutton);
        assertEquals("STOP", button.getText().toString());
        button.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(VIDEO, storedVideo());
        assertFalse(new File(request.intent.getStringExtra("videoName")).exists());

        // Plays the return to the attendance screen, which marks the icon with the content
        // description work_video while a video is stored.
        shadowOf(attendance).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        Host.idle();
        assertEquals("work_video", String.valueOf(staff.findViewById(R.id.iv_work_video).getContentDescription()));
        staff.findViewById(R.id.iv_work_video).performClick();
        assertEquals("Delete Video", Host.message());
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        // Deleting leaves the column as a zero-length blob rather than NULL, so the count uses
        // length(work_video) = 0.
        assertEquals(1, Host.rows(Host.DATABASE, "staff_attendance", "staff=? AND length(work_video) = ?", "S1", 0));
        assertEquals("", String.valueOf(staff.findViewById(R.id.iv_work_video).getContentDescription()));
    }

    @Test
    public void backOrTheMenuItemWhileRecordingStoresTheVideoToo() throws Exception {
        Video_Record_Activity activity = recording();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(VIDEO, storedVideo());
        // A second screen reuses the same path; the first save removed the file, so recording()
        // writes it afresh.
        activity = recording();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(new File(request.intent.getStringExtra("videoName")).exists());
    }

    @Test
    public void stopBackOrTheMenuItemRightAfterStartKeepTheRecorderOpenAndStoreNothing() {
        Video_Record_Activity activity = recorder();
        Button button = activity.findViewById(R.id.mybutton);
        // The second click stops right after start, where Recorder.stop throws because nothing has
        // been written, and the button goes back to REC; the third click starts again and back
        // meets the same failure, as does the menu item after the fourth.
        button.performClick();
        button.performClick();
        assertEquals("REC", button.getText().toString());
        button.performClick();
        activity.onBackPressed();
        assertEquals("REC", button.getText().toString());
        button.performClick();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals("REC", button.getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(storedVideo());
    }

    @Test
    public void leavingWhileRecordingStoresWhatThereIsAndFreesTheCamera() throws Exception {
        ActivityController<Video_Record_Activity> screen = screen();
        screen.get().findViewById(R.id.mybutton).performClick();
        // Paused while recording with nothing written: the screen still finishes but stores
        // nothing.
        screen.pause();
        assertTrue(screen.get().isFinishing());
        assertNull(storedVideo());
        screen = screen();
        screen.get().findViewById(R.id.mybutton).performClick();
        Files.write(new File(request.intent.getStringExtra("videoName")).toPath(), VIDEO);
        // Read before pause so the same Camera object can be checked as released afterwards.
        Camera camera = ReflectionHelpers.getField(screen.get(), "myCamera");
        screen.pause();
        assertArrayEquals(VIDEO, storedVideo());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aRecordingThatCannotBeReadIsKeptAndNotReportedSaved() throws Exception {
        File video = new File(request.intent.getStringExtra("videoName"));
        Video_Record_Activity activity = recorder();
        activity.findViewById(R.id.mybutton).performClick();
        // A folder at videoName passes Recorder.stop's exists check but holds no bytes to store;
        // mkdir returning true shows the path was free.
        assertTrue(video.mkdir());
        activity.findViewById(R.id.mybutton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Leaving by pause with the same folder in place also ends with RESULT_CANCELED and leaves
        // the folder where it is.
        ActivityController<Video_Record_Activity> screen = screen();
        screen.get().findViewById(R.id.mybutton).performClick();
        screen.pause();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        assertTrue(video.isDirectory());
        assertNull(storedVideo());
    }

    @Test
    public void aCameraHeldByAnotherAppEndsTheScreenWithoutACrash() {
        // Set before the build so the activity's camera open fails during set-up.
        Cameras.busy = true;
        Video_Record_Activity activity = recorder();
        assertEquals("Fail to get Camera", ShadowToast.getTextOfLatestToast());
        SurfaceView preview = (SurfaceView) ((FrameLayout) activity.findViewById(R.id.videoview)).getChildAt(0);
        ((SurfaceHolder.Callback) preview).surfaceCreated(preview.getHolder());
        activity.findViewById(R.id.mybutton).performClick();
        assertEquals("Fail in prepareMediaRecorder()!\n - Ended -", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileIdleCancels() {
        Video_Record_Activity activity = recorder();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void previewFollowsTheOrientation() {
        Video_Record_Activity activity = recorder();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Gravity along x (9.8, 0, 0) gives degrees 0 and landscape; along negative y (0, -9.8, 0)
        // it gives 270 and reverse portrait.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0f, 0f}).build());
        assertEquals(0, activity.degrees);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, -9.8f, 0f}).build());
        assertEquals(270, activity.degrees);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
    }
}
