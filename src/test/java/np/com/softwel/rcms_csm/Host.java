/*
 * Builds and drives the device side that the app's Robolectric tests run against, through static
 * helpers. layOut must run first: it resets the sdcard folder, links APP_DATA to the current
 * application's data directory so DATABASE names the file the app writes, runs AsyncTask work on
 * the calling thread, grants permissions, registers a camera app and starts RcmsService. Helpers
 * that feed an event, such as a GPS fix, a camera result or a button click, then call idle, so the
 * app has reacted before a test reads dialogs, preferences or database rows.
 */
package np.com.softwel.rcms_csm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;

import standin.RcmsService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part under Robolectric: its sdcard, the app's data folder at
 * /data/data/np.com.softwel.rcms_csm where the code copies the database from and to, background
 * tasks run in turn, the permissions granted, and the RCMS service stand-in started.
 */
final class Host {
    static final Path SDCARD = Paths.get("target/host/sdcard").toAbsolutePath();
    static final Path APP_DATA = Paths.get("/data/data/np.com.softwel.rcms_csm");
    static final Path DATABASE = APP_DATA.resolve("databases/rcms_csm.db");
    static final Path EXPORTED = SDCARD.resolve("RCMS_CSM/attendance_7/attendance_7.db");

    private Host() {
    }

    static void layOut() throws Exception {
        // Removes whatever an earlier run left and recreates the empty folder; the external and
        // the public storage directories both point at it, so the app's sdcard paths land under
        // this one tree.
        delete(SDCARD);
        Files.createDirectories(SDCARD);
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
        ShadowEnvironment.setExternalStoragePublicDirectory(SDCARD);
        Application app = RuntimeEnvironment.getApplication();
        Files.createDirectories(APP_DATA.getParent());
        // createSymbolicLink throws if the name already exists, so an old link is removed first
        // and the new one points at this application's data directory; deleteIfExists removes only
        // a link, not its target, and throws if APP_DATA is a real non-empty folder.
        Files.deleteIfExists(APP_DATA);
        Files.createSymbolicLink(APP_DATA, app.getDataDir().toPath());
        network(true);
        // The background part of each AsyncTask runs at once on the thread that calls execute;
        // what it posts back to the main thread still waits for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so a lookup of the capture
        // intent finds a camera app; takePicture then plays that app's part.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        RcmsService.start();
    }

    /**
     * A GPS fix at 06:00 GMT on 2026-12-16, as the phone's receiver gives it, or a mock app's fix
     * somewhere else; each comes a few seconds after the last. The second form gives the place.
     */
    static void gpsFix(boolean mock) {
        // The mock fix sits at 27.0, 85.0, a different place from the phone's own fix, so a test
        // can tell which one the app kept.
        gpsFix(mock, mock ? 27.0 : 27.7172123, mock ? 85.0 : 85.3240456);
    }

    static void gpsFix(boolean mock, double latitude, double longitude) {
        // The clock moves first, so the elapsed-realtime stamp read below is 5 seconds past the
        // previous fix's; two calls in a row give stamps 5,000,000,000 ns apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(1337.456);
        location.setAccuracy(4f);
        location.setTime(1797400800000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** The camera app: writes an 800x600 picture where the capture intent asks, and returns OK. */
    static void takePicture(Activity activity) throws IOException {
        // Takes the oldest start-for-result not yet taken, so the activity must have launched the
        // capture intent and nothing else may be pending ahead of it; with none pending this gives
        // null and the next line throws.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult finds the request code the intent was started with and calls
        // onActivityResult with RESULT_OK and no data Intent.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The phone's Wi-Fi (off) and mobile data (on, or off when offline), with their type names. */
    static void network(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, false);
        // getTypeName returns mTypeName, set here by reflection so the app reads WIFI and MOBILE.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, online);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    static void idle() {
        // Runs every task on the main looper that is due now, without moving the clock, so posts
        // delayed past now stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a log-in leaves in the preferences. */
    static void signIn() {
        preferences().edit().putString("username", "ram").putString("password", "ram123").putString("so_code", "SO-01")
                .putString("group_id", "3").putString("group_name", "Road Group 3").putString("user_id", "7").commit();
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        // String.valueOf turns a dialog with no message into "null"; a dialog must have been shown
        // first, since dialog() gives null otherwise.
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** Presses a button of the latest dialog, as DialogInterface.BUTTON_POSITIVE or _NEGATIVE. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Rows of a table in a database file that meet a condition, each ? bound to the next value by its type. */
    static long rows(Path database, String table, String where, Object... values) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.toString(), null, SQLiteDatabase.OPEN_READONLY);
        // Only the values are bound; table and where go into the SQL as given. rows(DATABASE,
        // "staff_attendance", "staff=? AND length(work_video) = ?", "S1", 0) binds "S1" to the
        // first ? and 0 to the second and returns how many rows match.
        try (SQLiteStatement count = db.compileStatement("SELECT COUNT(*) FROM " + table + " WHERE " + where)) {
            for (int i = 0; i < values.length; i++) {
                // Bind indexes start at 1; bindObjectToProgram binds null as NULL, whole numbers
                // as long, Float and Double as double, byte[] as blob, Boolean as 1 or 0, and
                // anything else as its toString.
                DatabaseUtils.bindObjectToProgram(count, i + 1, values[i]);
            }
            return count.simpleQueryForLong();
        } finally {
            db.close();
        }
    }

    static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> walk = Files.walk(path)) {
                // Reverse order puts each entry ahead of its parent folder, so every folder is
                // already empty when its turn comes; a failed File.delete is ignored.
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
