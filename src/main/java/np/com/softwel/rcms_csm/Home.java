/*
 * Drives the home screen: logging in against a registration service, refreshing work categories,
 * ratings, shifts and staff into InternalDatabase, and uploading the per-user attendance folder.
 * Each network path is a chain of AsyncTasks. A connectivity probe runs first, then GetUserDetail,
 * GetWorkDetails or GetRegistrationDetail, and an upload continues into UploadFile and CallApi.
 * The tasks hand values on through Home's fields, such as username, userId, reportName,
 * pendingAction, statusMessage and progressDialog, while default SharedPreferences keep the login
 * and sync flags across launches. Every onCreate also checks for an update and can install a
 * downloaded APK whose signatures match the installed app.
 */
package np.com.softwel.rcms_csm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CommonActivity, whose alertMessage, AnimationShrink30 and importDBFromSdCard are called
 * below.
 */
public class Home extends CommonActivity {

    /**
     * Passed to requestLocationUpdates as the minimum movement in metres between GPS updates.
     * MINIMUM_TIME_BETWEEN_UPDATES is the minimum interval in milliseconds, so fixes arrive at
     * most about once per second.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * Lets inner classes and anonymous listeners pass the activity where a Context is needed
     * without writing Home.this.
     */
    final Context context = this;
    JSONParser jsonParser = new JSONParser();
    /**
     * The background half of GetWorkDetails and CallApi writes statusMessage, and their
     * onPostExecute shows it. username and password hold the credentials sent to the registration
     * endpoint, taken from preferences or from the login dialog.
     */
    String statusMessage = "", soCode, groupId, groupName, username, password;
    TextView groupNameView;
    EditText usernameInput, passwordInput, latitudeInput, longitudeInput, altitudeInput, accuracyInput;
    String latitude, longitude, altitude;
    LocationManager locationManager;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * pendingAction picks the step that follows a connectivity check: 1 runs GetUserDetail and 5
     * runs GetWorkDetails in CheckConnectivityForLogin.onPostExecute. MyLocationListener writes
     * into the coordinate fields only while locationCapture is 1.
     */
    int pendingAction = 0, locationCapture = 0;
    /**
     * uploadInProgress is set to 1 when an attendance upload starts, and CallApi sets it back to 0
     * on both outcomes. attendanceUploaded mirrors the persisted att_uploaded preference.
     */
    int uploadInProgress = 0, attendanceUploaded = 0;
    String attendanceDate = "";
    String userId = "0";
    /**
     * Base folder on external storage. zipFileAndUpload zips rootDirectory + "attendance_" +
     * userId, and UploadFile rebuilds the zip path as rootDirectory + reportName + ".zip", so the
     * folder name and reportName must match.
     */
    String rootDirectory = Environment.getExternalStorageDirectory() + "/RCMS_CSM/";
    AlertDialog loginDialog;
    UpdateApp updateTask;
    CardView attendanceButton, uploadAttendanceButton, syncDataButton;
    FloatingActionButton loginFab;
    /**
     * Registration endpoint used by GetUserDetail and GetRegistrationDetail; both send the
     * username as the email parameter.
     */
    private static final String url_getRegistrationInfo = "http://rcms.example/service/check_user";
    private static final String url_get_work_details = "http://rcms.example/service/get_work_details";
    /**
     * CheckConnectivityForLogin or CheckConnectivity creates progressDialog, and the task that
     * follows reuses it. GetWorkDetails only changes its message, so the dialog must already exist
     * when that task starts.
     */
    private ProgressDialog progressDialog, callApiDialog, ftpProgressDialog, updateProgressDialog;
    /**
     * onCreate sets appVersion to 1. CheckAppUpdate and GetRegistrationDetail compare it with the
     * version number the server returns.
     */
    int appVersion, serverAppVersion;
    private static final String url_getAppVersion = "http://rcms.example/service/check_version";
    ExternalDatabase externalDatabase;
    InternalDatabase internalDatabase;
    /**
     * ftpCompleted becomes 1 only after ftp4j reports that the transfer completed. zipResult holds
     * the last NewZipManager.zipFile result, where 1 is treated as a written zip.
     */
    int ftpCompleted = 0, zipResult = 0;
    /**
     * Base name shared by the upload chain. UploadFile sends reportName.zip, and CallApi reports
     * that file name and may rename the folder of that name.
     */
    String reportName;
    private static final String url_call_api = "http://sync.example/service/sync_api";
    private static final String url_call_api_attendance = "http://rcms.example/service/attendance_api";
    /**
     * Reused by listOfFolders, which clears and refills it on every call.
     */
    List<String> folderList = new ArrayList<String>();
    ArrayList<AttendanceModel> attendanceList = new ArrayList<AttendanceModel>(), pendingAttendanceList = new ArrayList<AttendanceModel>();
    /**
     * Mirrors the flag_synced preference. It is set to 1 after a successful GetWorkDetails and
     * reset to 0 on login and before an app update.
     */
    int syncedFlag = 0;
    boolean zipValid;
    /**
     * Counts back presses for the press-twice-to-exit behaviour in onBackPressed.
     */
    int backPressCount = 0;

    /**
     * Shows a plain confirmation dialog. CallApi calls it once the server has acknowledged the
     * uploaded zip.
     */
    private void UploadComplete() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);

        alertDialogBuilder.setTitle("Success!!!");
        alertDialogBuilder.setMessage("File Upload Completed");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Shown whenever a connectivity probe returns false, after its progress dialog has been
     * dismissed.
     */
    private void connectivityMessage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);

        alertDialogBuilder.setTitle("Error!!!");
        alertDialogBuilder.setMessage("No Internet Connection!!");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Copies the app's rcms_csm.db from its private databases folder to
     * RCMS_CSM/<reportName>/<reportName>.db on external storage. mkdir creates only the last
     * folder, so RCMS_CSM must already exist. An IOException is only printed, which leaves the
     * copy missing or partial.
     */
    private void exportDB() {
        File dbFolder = new File(Environment.getExternalStorageDirectory() + "/RCMS_CSM/" + reportName + "/");
        if (!dbFolder.exists()) {
            dbFolder.mkdir();
        }
        File sd = Environment.getDataDirectory();
        String dbNewName = reportName + ".db";
        File data = new File(sd, "/data/np.com.softwel.rcms_csm/databases/rcms_csm.db");
        File db = new File(dbFolder, dbNewName);
        FileChannel src = null;
        FileChannel dst;
        try {
            src = new FileInputStream(data).getChannel();
            dst = new FileOutputStream(db).getChannel();
            // transferFrom copies src.size() bytes from offset 0, which is the whole database file
            // as it stands at this moment.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown for server code 3 by both GetUserDetail and GetRegistrationDetail.
     */
    private void incorrect() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);

        alertDialogBuilder.setTitle("Error!!!");
        alertDialogBuilder.setMessage("Incorrect Username/Password");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Collects the names of the immediate subfolders of RCMS_CSM. Each name is inserted at index
     * 0, so the result runs in reverse of listFiles order: a, b, c come back as c, b, a. If the
     * folder is missing, listFiles gives null and the list stays empty. The list returned is the
     * shared folderList field itself.
     */
    private List<String> listOfFolders() {
        folderList.clear();
        File[] localFiles = new File(Environment.getExternalStorageDirectory() + "/RCMS_CSM").listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        if (localFiles != null && localFiles.length > 0) {
            for (File file : localFiles) {
                String name = file.getName();
                folderList.add(0, name);
            }
        }
        return folderList;

    }

    /**
     * Shown for any server success code other than 1, 2 or 3.
     */
    private void unregistered() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);

        alertDialogBuilder.setTitle("Error!!!");
        alertDialogBuilder.setMessage("Unregistered Device");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Opens the system installer on Downloads/rcms_csm.apk, the file UpdateApp writes. Up to API
     * 21 a plain file Uri is passed. Newer versions get a FileProvider content Uri under the app's
     * provider authority, and every activity that can handle the install intent is granted read
     * and write access to it.
     */
    public void callInstallProcess() {

        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        File apkFile = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "rcms_csm.apk");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        } else {
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                grantUriPermission(resolveInfo.activityInfo.packageName, FileProvider.getUriForFile(context, "np.com.softwel.rcms_csm.provider", apkFile), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(FileProvider.getUriForFile(context, "np.com.softwel.rcms_csm.provider", apkFile), "application/vnd.android.package-archive");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Accepts the downloaded APK only if its package name equals this app's and its set of signers
     * equals the installed app's set, compared without regard to order. Missing archive info,
     * missing signatures or a failed package lookup all return false, and UpdateApp then deletes
     * the file instead of installing it.
     */
    private boolean hasInstalledAppSignature(File apkFile) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Parses the string as epoch milliseconds and formats it as day/month/year in the device's
     * default time zone. A non-numeric string throws NumberFormatException. getTimeFromTimestamp
     * does the same but formats a 24-hour time.
     */
    public String getDateTimeFromTimestamp(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(new Date(Long.parseLong(timestamp)));
    }

    public String getTimeFromTimestamp(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date(Long.parseLong(timestamp)));
    }

    /**
     * Sends one ping to a fixed public host through the system ping binary and waits for the
     * process to exit. Exit code 0 counts as online. It blocks the calling thread, which is why
     * the connectivity tasks call it from doInBackground. An IOException or an interruption yields
     * false.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {

            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Registers MyLocationListener for GPS updates. If neither fine nor coarse location permission
     * is granted, it returns without registering, so no fixes arrive and the coordinate fields
     * keep their values.
     */
    public void locationmanager() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, new MyLocationListener());
    }

    /**
     * Builds the non-cancellable login dialog from user_detail and prefills it with the saved
     * username and password. A valid press records the new credentials in Home's fields and sets
     * pendingAction to 1. CheckConnectivityForLogin then continues into GetUserDetail, which
     * closes this dialog on success.
     */
    public void loginLayout() {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.user_detail, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        alertDialogBuilder.setView(promptsView);
        usernameInput = promptsView.findViewById(R.id.username);
        passwordInput = promptsView.findViewById(R.id.password);
        Button loginButton = promptsView.findViewById(R.id.btn_login);
        Button cancelButton = promptsView.findViewById(R.id.btn_cancel);
        final TextView tvMessage = promptsView.findViewById(R.id.tv_message);
        // Any edit hides an error message that is showing. The other two TextWatcher callbacks are
        // required by the interface and do nothing.
        usernameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (tvMessage.getVisibility() == View.VISIBLE) {
                    tvMessage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (tvMessage.getVisibility() == View.VISIBLE) {
                    tvMessage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        usernameInput.setText(preferences.getString("username", ""));
        passwordInput.setText(preferences.getString("password", ""));

        alertDialogBuilder.setCancelable(false);

        loginDialog = alertDialogBuilder.create();

        // The buttons belong to the inflated view, so attaching their listeners after show() still
        // takes effect on the visible dialog.
        loginDialog.show();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                // The input is trimmed before the check, so whitespace-only fields count as empty.
                // The password is passed to hasTextWithoutSnackbar only when the username call
                // returned true.
                if (username.equals("") || password.equals("")) {
                    // EditText are empty

                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText("Username or Password is Empty");
                    if (Validation.hasTextWithoutSnackbar(usernameInput, "Username is Empty")) {
                        Validation.hasTextWithoutSnackbar(passwordInput, "Password is Empty");
                    }
                } else {
                    // The stored login keys are removed before the server check, so a rejected or
                    // failed login leaves none of the previous account's values in preferences.
                    // GetUserDetail writes them back only for code 1.
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    preferencesEditor = preferences.edit();
                    preferencesEditor.remove("username");
                    preferencesEditor.remove("password");
                    preferencesEditor.remove("group_name");
                    preferencesEditor.remove("group_id");
                    preferencesEditor.remove("user_id");
                    preferencesEditor.apply();
                    groupName = "";
                    groupId = "";

                    groupNameView.setText("");
                    // Home.this is needed because the local username and password shadow the
                    // fields that GetUserDetail sends.
                    Home.this.username = username;
                    Home.this.password = password;
                    pendingAction = 1;
                    new CheckConnectivityForLogin().execute();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
    }

    /**
     * The first press only shows a toast. The second sends the task to the background instead of
     * finishing the activity, and resets the count. Nothing resets the count over time, so any
     * later press after the toast counts as the second.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount == 0) {
            Toast.makeText(Home.this, "Press Again to Exit", Toast.LENGTH_LONG).show();
            backPressCount = 1;
        } else if (backPressCount == 1) {
            moveTaskToBack(true);
            backPressCount = 0;
        }
    }

    /**
     * Restores the saved login and sync state from default preferences, wires the three cards and
     * the login button, and then starts an update check on every creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // permitAll removes the StrictMode thread checks, so network calls made on the main
        // thread, such as the version request in CheckAppUpdate.onPostExecute, escape StrictMode's
        // network penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Local version number that the server's app_version is compared with.
        appVersion = 1;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        soCode = preferences.getString("so_code", "");
        groupId = preferences.getString("group_id", "");
        groupName = preferences.getString("group_name", "");
        username = preferences.getString("username", "");
        attendanceDate = preferences.getString("attendance_date", "");
        attendanceUploaded = preferences.getInt("att_uploaded", 0);
        syncedFlag = preferences.getInt("flag_synced", 0);
        // user_id defaults to "0", the same value logout and failed logins set, so the stored
        // value reads as logged out.
        userId = preferences.getString("user_id", "0");


        // Database external.
        externalDatabase = new ExternalDatabase(context);
        internalDatabase = new InternalDatabase(context);

        groupNameView = findViewById(R.id.tv_group_name);
        groupNameView.setText(groupName);
        attendanceButton = findViewById(R.id.btn_attendance);
        uploadAttendanceButton = findViewById(R.id.btn_uploadAttendance);
        syncDataButton = findViewById(R.id.btn_sync_data);
        loginFab = findViewById(R.id.fab_login);

        // Attendance Card Click.
        attendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening attendance needs a stored username. The per-user name
                // attendance_<userId> is passed to importDBFromSdCard before AttendanceActivity
                // starts.
                AnimationShrink30(context, attendanceButton);
                if (!username.equals("")) {
                    reportName = "attendance_" + userId;
                    importDBFromSdCard(reportName);
                    Intent toMain = new Intent(Home.this, AttendanceActivity.class);
                    startActivity(toMain);
                } else {
                    alertMessage(context, "कृपया लग इन गर्नुहोस्");
                }
            }
        });

        // Upload Attendance.
        uploadAttendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!username.equals("")) {
                    AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(context);

                    alertDialogBuilder1.setTitle("Alert!!");
                    alertDialogBuilder1.setMessage("Are you sure you want to upload?");
                    alertDialogBuilder1.setCancelable(false);
                    alertDialogBuilder1.setPositiveButton("Upload", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // reportName must equal the name of the zipped folder. UploadFile
                            // uploads rootDirectory + reportName + ".zip", and
                            // GetRegistrationDetail starts the upload only when reportName is
                            // attendance_<userId>.
                            reportName = "attendance" + "_" + userId;
                            uploadInProgress = 1;
                            zipFileAndUpload(rootDirectory + "attendance_" + userId);
                        }

                    });
                    alertDialogBuilder1.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });

                    alertDialogBuilder1.show();
                } else {
                    alertMessage(context, "कृपया लग इन गर्नुहोस्");
                }
            }
        });

        // Sync Data (Method for Update Work Category, Rating, Shift and Staff Details
        syncDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!username.equals("")) {
                    // 5 makes CheckConnectivityForLogin continue into GetWorkDetails instead of
                    // GetUserDetail.
                    pendingAction = 5;
                    new CheckConnectivityForLogin().execute();
                } else {
                    alertMessage(context, "कृपया लग इन गर्नुहोस्");
                }
            }
        });

        loginFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no stored username the button opens the login dialog. Otherwise it shows
                // the account name and offers logout.
                if (username.equals("")) {
                    loginLayout();
                } else {
                    AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(context);

                    alertDialogBuilder1.setTitle("Account Detail");
                    alertDialogBuilder1.setMessage("Username: " + username);
                    alertDialogBuilder1.setCancelable(false);
                    alertDialogBuilder1.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder1.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout removes the same five keys that the login flow clears and
                            // resets the matching fields, with userId back to "0". so_code,
                            // flag_synced and att_uploaded stay stored.
                            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            preferencesEditor = preferences.edit();
                            preferencesEditor.remove("username");
                            preferencesEditor.remove("password");
                            preferencesEditor.remove("group_id");
                            preferencesEditor.remove("group_name");
                            preferencesEditor.remove("user_id");
                            preferencesEditor.apply();
                            username = "";
                            password = "";
                            groupName = "";
                            groupId = "";
                            userId = "0";

                            groupNameView.setText("");
                        }
                    });
                    alertDialogBuilder1.show();
                }
            }
        });

        // CheckAppUpdate reaches the activity only through its home field, so the field must be
        // set before execute().
        CheckAppUpdate checkAppUpdate = new CheckAppUpdate();
        checkAppUpdate.home = this;
        checkAppUpdate.execute();
    }

    private static class FTPUtility {
        /**
         * Returns a logged-in client, or null when connecting or logging in throws. Binary mode is
         * set before connecting so the zip bytes are sent unchanged.
         */
        public static FTPClient connect(String serverName, String username, String password) {

            FTPClient client = new FTPClient();
            Log.d("FTP", "Connecting to " + serverName);
            try {
                client.setType(FTPClient.TYPE_BINARY);
                client.connect(serverName);
                client.login(username, password);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return client;

        }
    }

    /**
     * Formats each fix for display: latitude and longitude rounded to six decimals, accuracy to
     * three with a metre suffix, and altitude to two. For example, 27.71724538 becomes 27.717245
     * and an accuracy of 4.5 becomes "4.5 m".
     */
    private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            // The format-then-parse round trip normalises the text through Double.toString, so a
            // whole value such as 85 is formatted as "85" and comes back as "85.0".
            String latS = Double.toString(Double.parseDouble(new DecimalFormat("##.######").format(location.getLatitude())));

            String lngS = Double.toString(Double.parseDouble(new DecimalFormat("##.######").format(location.getLongitude())));

            String accuracyS = Double.toString(Double.parseDouble(new DecimalFormat("##.###").format(location.getAccuracy()))) + " m";

            String altitudeS = Double.toString(Double.parseDouble(new DecimalFormat("##.##").format(location.getAltitude())));
            // Automatic latitude, longitude and altitude update
            if (locationCapture == 1) {
                // The four inputs must be bound before locationCapture is set to 1. While
                // capturing, they are disabled so that only GPS fixes fill them.
                latitudeInput.setEnabled(false);
                longitudeInput.setEnabled(false);
                altitudeInput.setEnabled(false);
                accuracyInput.setEnabled(false);
                latitudeInput.setText(latS);
                latitude = latS;
                longitudeInput.setText(lngS);
                longitude = lngS;
                altitudeInput.setText(altitudeS);
                altitude = altitudeS;
                accuracyInput.setText(accuracyS);

            }
        }

        /**
         * Called when the GPS provider is switched off. Shows a non-cancellable prompt asking the
         * user to enable location.
         */
        public void onProviderDisabled(String provider) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);

            alertDialogBuilder.setTitle("Alert!");
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage("Please enable your location--\n> Go to Settings\n> Location Services\n> Enable (Access to my location) and (Use GPS satellites).");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            alertDialogBuilder.show();
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String str, int status, Bundle arg2) {
        }

    }

    /**
     * Maps null to the empty string and trims anything else, so " 12 " becomes "12".
     * GetWorkDetails passes every server value through it.
     */
    public String returnStringIfNotNull(String value) {
        String returnValue = "";
        if (value != null) {
            returnValue = value.trim();
        } else {
            returnValue = "";
        }
        return returnValue;
    }

    /**
     * Zips the given folder into <folder>.zip beside it and checks the archive with
     * NewZipManager.isValid. A valid zip starts CheckConnectivity, which leads on to
     * GetRegistrationDetail, UploadFile and CallApi. A missing folder leaves zipResult at 0 and
     * shows the not-found alert, and a corrupt zip shows an error and uploads nothing.
     */
    public void zipFileAndUpload(String sourceFolder) {
        // Cleared first, so that an earlier upload's zip is never taken for this one's.
        zipResult = 0;
        File sourceFolderObject = new File(sourceFolder);
        if (sourceFolderObject.exists()) {

            NewZipManager zipManager = new NewZipManager();
            try {

                // An IOException here is only printed. zipResult then stays 0 and takes the
                // not-found branch below.
                zipResult = zipManager.zipFile(sourceFolder);

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (zipResult == 1) {

                zipValid = zipManager.isValid(sourceFolder + ".zip");

            }

        }
        // Only 0 and 1 are handled. Any other zipResult value falls through both branches and
        // shows nothing.
        if (zipResult == 1) {

            if (!zipValid) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);
                alertDialogBuilder.setTitle("Error!");
                alertDialogBuilder.setMessage("Zip file is corrupted, Please try to sync again");
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialogBuilder.show();
            } else {
                Log.d("Home", "Zipped Successfully");
                new CheckConnectivity().execute();
            }

        } else if (zipResult == 0) {
            alertMessage(context, "रेकर्ड भेटौन सकिएन");
        }
    }

    /**
     * Downloads an APK from the given URL into Downloads/rcms_csm.apk, replacing any earlier file.
     * It passes the file to the installer only if hasInstalledAppSignature accepts it, and deletes
     * it otherwise. Any exception is logged and nothing is installed.
     */
    class UpdateApp extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... arg0) {
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(true);
                c.connect();

                String filePath = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));

                File file = new File(filePath);
                file.mkdirs();
                File outputFile = new File(file, "rcms_csm.apk");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                // Copies the response body in 1 KB chunks until read returns -1 at the end of the
                // stream.
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                // Closes the progress dialog that CheckAppUpdate opened, once the download has
                // been written.
                updateProgressDialog.dismiss();
                if (hasInstalledAppSignature(outputFile)) {
                    callInstallProcess();
                } else {
                    outputFile.delete();
                    Log.e("UpdateAPP", "Update error! Downloaded package signature does not match the installed app");
                }

            } catch (Exception e) {
                Log.e("UpdateAPP", "Update error! " + e.getMessage());
            }
            return null;
        }

        private Context context;

        public void setContext(Context con) {
            context = con;
        }
    }

    /**
     * Probes connectivity, then asks the server for its app version and offers an update when that
     * differs from appVersion.
     */
    class CheckAppUpdate extends AsyncTask<String, String, Boolean> {

        Home home;

        @Override
        protected Boolean doInBackground(String... params) {
            ConnectivityManager con = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] net = con.getAllNetworkInfo();
            // Only WIFI and MOBILE networks that report connected are probed. The first one that
            // answers an HTTP request with 200, or else passes the isOnline ping, makes the result
            // true; if none does, the result is false.
            for (NetworkInfo ne : net) {
                if (ne.getTypeName().equalsIgnoreCase("WIFI")) {

                    if (ne != null && ne.isConnected()) {

                        HttpURLConnection urlc = null;
                        try {
                            urlc = (HttpURLConnection) (new URL(
                                    "http://www.google.com.np").openConnection());
                            // A connect timeout of 0 means no timeout, so connect() waits until
                            // the connection succeeds or fails.
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (home.isOnline()) {
                            return true;
                        }
                    }
                }

                if (ne.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (ne != null && ne.isConnected()) {

                        HttpURLConnection urlc = null;
                        try {
                            urlc = (HttpURLConnection) (new URL(
                                    "http://www.google.com.np").openConnection());
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (home.isOnline()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            home.updateProgressDialog = new ProgressDialog(home);
            home.updateProgressDialog.setMessage("Checking your internet connection.....");
            home.updateProgressDialog.setIndeterminate(false);
            home.updateProgressDialog.setCancelable(false);
            home.updateProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The version request below runs on the main thread; the StrictMode policy set in
                // onCreate is what allows it there.
                home.pendingAction = 1;
                if (home.pendingAction == 1) {
                    home.updateProgressDialog.setMessage("Checking for updates.....");

                    try {

                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        JSONObject json = home.jsonParser.makeHttpRequest(
                                url_getAppVersion, "GET", params);

                        Log.d("Single Record Details", json.toString());

                        home.serverAppVersion = json.getInt("app_version");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Any difference counts, so a server number lower than appVersion also offers
                    // the update.
                    if (home.serverAppVersion != home.appVersion) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                home);


                        alertDialogBuilder.setTitle("Update for the app is available");
                        alertDialogBuilder.setMessage(
                                "Do you want to update your RCMS app??" +
                                        " It may take some time.");
                        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                // Yes resets flag_synced to 0 before the download starts. The
                                // progress dialog stays up with a new message, and UpdateApp
                                // dismisses it when the file has been written.
                                home.preferences = PreferenceManager.getDefaultSharedPreferences(home.context);
                                home.preferencesEditor = home.preferences.edit();
                                home.syncedFlag = 0;
                                home.preferencesEditor.putInt("flag_synced", home.syncedFlag);
                                home.preferencesEditor.apply();

                                home.updateProgressDialog.setMessage("Downloading update....");
                                home.updateTask = home.new UpdateApp();
                                home.updateTask.setContext(home.getApplicationContext());
                                home.updateTask.execute("http://updates.example/rcms/app_update/rcms_csm.apk");
                            }
                        });
                        // No closes both the prompt and the progress dialog that has been open
                        // since onPreExecute.
                        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                home.updateProgressDialog.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else {
                        home.updateProgressDialog.dismiss();
                        Toast.makeText(home, "No Update Available", Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                home.updateProgressDialog.dismiss();
                home.connectivityMessage();
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    // Uploads the zipped file to the FTP server.
    private class UploadFile extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // Set again only when this transfer completes.
            ftpCompleted = 0;
            // The horizontal style is used so that onProgressUpdate can show a percentage bar.
            ftpProgressDialog = new ProgressDialog(context);
            ftpProgressDialog.setMessage("Uploading");
            ftpProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            ftpProgressDialog.setCancelable(false);
            ftpProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... aurl) {
            FTPClient client = null;
            try {
                client = FTPUtility.connect("rcms.example", "rcms", "<ftp-password>");
                // A null client means connecting or logging in failed. The task then returns with
                // ftpCompleted still 0, and onPostExecute reports the failure.
                if (client == null) {

                    // connection null

                } else {
                    try {
                        // The upload goes into /file_zip. If changing into it fails, the folder is
                        // created once and entered, and if that also fails the task returns
                        // without uploading.
                        client.changeDirectory("/file_zip");
                    } catch (Exception ex) {
                        try {
                            client.createDirectory("/file_zip");
                            client.changeDirectory("/file_zip");
                        } catch (Exception e2) {

                            e2.printStackTrace();
                            return null;
                        }
                    }
                    try {
                        File file = new File(rootDirectory + reportName + ".zip");
                        long fileSize = file.length();

                        Log.d("FTPSync", "File Size: " + fileSize);
                        // ftp4j's upload blocks until the transfer ends and calls the listener
                        // during the call, so ftpCompleted is already set when doInBackground
                        // returns.
                        client.upload(file, new FTPDataTransferListener() {
                            int transferred = 0;

                            public void started() {
                                // Transfer started
                                Log.d("FTP", "TRANSFER-STATUS: File transfer started...");
                            }

                            public void transferred(int length) {
                                // Yet other length bytes has been transferred since the last time this
                                // method was called
                                transferred += length;
                                // Percentage of the file sent so far: 512 of 2048 bytes gives 25.
                                int progress = (int) ((transferred * 100.0f) / fileSize);
                                publishProgress(progress);
                                Log.d("FTP", "Progress: " + transferred);
                            }

                            public void completed() {
                                // Transfer completed
                                Log.d("FTP", "TRANSFER-STATUS: File transfer completed...");
                                ftpCompleted = 1;
                            }

                            public void aborted() {
                                // Transfer aborted
                                Log.d("FTP", "TRANSFER-STATUS: File transfer aborted...");
                            }

                            public void failed() {
                                // Transfer failed
                                Log.d("FTP", "TRANSFER-STATUS: File transfer failed...");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // disconnect(true) sends QUIT to the server before closing. It runs after an
                // upload exception as well.
                try {
                    if (client != null) {
                        client.disconnect(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The result is always null; onPostExecute decides success from ftpCompleted instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean uploadSuccessful) {

            ftpProgressDialog.dismiss();
            // Only a completed transfer continues to CallApi, which tells the server about the
            // file.
            if (ftpCompleted == 1) {
                ftpProgressDialog.dismiss();
                new CallApi().execute();
            } else {
                ftpProgressDialog.dismiss();
                alertMessage(context, "Failed to upload file to the server");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            int progress_percent = progress[0];
            // Values of 100 or more are not applied, so the bar stays at the last value below 100
            // until the dialog closes.
            if (progress_percent < 100) {
                ftpProgressDialog.setProgress(progress_percent);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    // Notifies the server about the uploaded zip file.
    class CallApi extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // statusMessage is cleared first so that a message from an earlier run is never shown.
            // A success other than 1, a missing key or another exception ends with "Uploaded but
            // failed to sync", and a null response ends with "No response from server".
            statusMessage = "";
            String fileName = reportName + ".zip";

            try {

                // Building Parameters
                List<NameValuePair> params1 = new ArrayList<NameValuePair>();

                params1.add(new BasicNameValuePair("username", username));
                params1.add(new BasicNameValuePair("file_name", fileName));

                // getting JSON string from URL
                JSONObject json = jsonParser.makeHttpRequest(
                        url_call_api_attendance, "GET", params1);

                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    int success = json.getInt("success");
                    if (success == 1) {
                        // Names that already start with U, and the attendance report, are left in
                        // place. Any other report folder gets a U_ prefix after upload, and its
                        // database is renamed to match: RCMS_CSM/road_17/road_17.db becomes
                        // RCMS_CSM/U_road_17/U_road_17.db. An empty reportName makes substring
                        // throw, which is caught and reported as a failed sync.
                        if ((reportName.substring(0, 1)).equals("U") ||
                                (reportName).equals("attendance_" + userId)) {
                        } else {
                            // Rename the uploaded folder and its database with the "U_" prefix.
                            boolean folderRenamed = false;
                            File folder = new File(Environment.getExternalStorageDirectory() + "/RCMS_CSM/" + reportName);
                            File folder1 = new File(Environment.getExternalStorageDirectory() + "/RCMS_CSM/" + "U_" + reportName);

                            if (folder.exists()) {
                                folderRenamed = folder.renameTo(folder1);
                            }
                            if (folderRenamed) {
                                File db = new File(Environment.getExternalStorageDirectory() + "/RCMS_CSM/" + "U_" + reportName + "/", reportName + ".db");
                                File db1 = new File(Environment.getExternalStorageDirectory() + "/RCMS_CSM/" + "U_" + reportName, "/" + "U_" + reportName + ".db");

                                if (folder1.exists()) {
                                    db.renameTo(db1);
                                }
                            }
                        }

                        return true;

                    }
                } else {
                    statusMessage = "No response from server";
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            statusMessage = "Uploaded but failed to sync";
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callApiDialog = new ProgressDialog(context);
            callApiDialog.setMessage("Syncronizing.......");
            callApiDialog.setIndeterminate(true);
            callApiDialog.setCancelable(false);
            callApiDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean exportSuccessful) {
            super.onPostExecute(exportSuccessful);
            // Upload state is reset on both outcomes. Only the attendance report also records
            // att_uploaded as 1 in preferences.
            if (exportSuccessful) {

                uploadInProgress = 0;
                callApiDialog.dismiss();
                if ((reportName).equals("attendance_" + userId)) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    preferencesEditor = preferences.edit();
                    attendanceUploaded = 1;
                    preferencesEditor.putInt("att_uploaded", attendanceUploaded);
                    preferencesEditor.apply();
                }
                UploadComplete();
            } else {
                uploadInProgress = 0;
                callApiDialog.dismiss();
                alertMessage(context, statusMessage);
            }
        }
    }

    /**
     * Row adapter for report names of the form <name>_<13-digit millisecond timestamp>. getItem
     * returns the position rather than the model.
     */
    public class ListviewAdapter1 extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<ReportListviewModel> tabListdata = new ArrayList<>();
        /**
         * This field shadows Home.reportName, so the assignments in getView do not touch the
         * report name used by the upload chain.
         */
        String reportName;

        public ListviewAdapter1(Context context, ArrayList<ReportListviewModel> tabListData) {
            this.tabListdata = tabListData;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tabListdata.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        class ViewHolder {
            TextView reportName, updateStatus, updateTime;
            TextView backupReportName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled. A new row is inflated, and its views cached in a ViewHolder tag,
            // only when convertView is null.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_report_listview_row, null);
                holder = new ViewHolder();

                holder.reportName = convertView.findViewById(R.id.report_name);
                holder.updateStatus = convertView.findViewById(R.id.update_status);
                holder.updateTime = convertView.findViewById(R.id.update_time);
                holder.backupReportName = convertView.findViewById(R.id.backup_report_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            reportName = tabListdata.get(position).getReport_name();

            // The last 13 characters are parsed as the timestamp, and the part before the first
            // underscore becomes the title. For abc_1234567890123 the length is 17, so from is 4,
            // the timestamp is 1234567890123 and the title is abc. A name shorter than 13
            // characters, or one without an underscore, throws.
            int from = reportName.length() - 13;
            String timestamp = reportName.substring(from);
            final String date = getDateTimeFromTimestamp(timestamp);
            final String time = getTimeFromTimestamp(timestamp);
            int endIndex = reportName.indexOf("_");
            holder.backupReportName.setText(reportName);
            holder.reportName.setText(reportName.substring(0, endIndex));
            holder.updateStatus.setText(date);
            holder.updateTime.setText(time);

            // Every row drawn rewrites the uploaded preference as 0. ListviewAdapter2 writes 1, so
            // the stored value reflects whichever list drew a row last.
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferencesEditor = preferences.edit();
            preferencesEditor.remove("uploaded");
            preferencesEditor.commit();
            preferencesEditor.putInt("uploaded", 0);
            preferencesEditor.apply();

            return convertView;

        }

    }

    /**
     * Uses the same row layout as ListviewAdapter1, for uploaded reports whose names carry the U_
     * prefix.
     */
    public class ListviewAdapter2 extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<ReportListviewModel> UtabListdata = new ArrayList<>();
        String reportName;

        public ListviewAdapter2(Context context, ArrayList<ReportListviewModel> UtabListData) {
            this.UtabListdata = UtabListData;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return UtabListdata.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        class ViewHolder {
            TextView reportName, updateStatus, updateTime;
            TextView backupReportName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_report_listview_row, null);
                holder = new ViewHolder();

                holder.reportName = convertView.findViewById(R.id.report_name);
                holder.updateStatus = convertView.findViewById(R.id.update_status);
                holder.updateTime = convertView.findViewById(R.id.update_time);
                holder.backupReportName = convertView.findViewById(R.id.backup_report_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            reportName = UtabListdata.get(position).getReport_name();

            int from = reportName.length() - 13;
            final String timestamp = reportName.substring(from);
            final String date = getDateTimeFromTimestamp(timestamp);
            final String time = getTimeFromTimestamp(timestamp);
            holder.backupReportName.setText(reportName);
            // Skip the "U_" prefix of uploaded reports.
            String shortReportName = reportName.substring(2);
            // Example: U_abc_1234567890123 becomes abc_1234567890123 and the title abc. The
            // timestamp is still taken from the full name, whose last 13 characters are unchanged.
            int endIndex = shortReportName.indexOf("_");
            holder.reportName.setText(shortReportName.substring(0, endIndex));
            holder.updateStatus.setText(date);
            holder.updateTime.setText(time);

            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferencesEditor = preferences.edit();
            preferencesEditor.remove("uploaded");
            preferencesEditor.commit();
            preferencesEditor.putInt("uploaded", 1);
            preferencesEditor.apply();

            return convertView;

        }

    }


    /**
     * Fetches categories, ratings, shifts and staff for the logged-in username and replaces the
     * matching InternalDatabase tables.
     */
    @SuppressLint("StaticFieldLeak")
    class GetWorkDetails extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("username", username));
            statusMessage = "";

            // getting JSON string from URL
            JSONObject jsonObject = jsonParser.makeHttpRequest(
                    url_get_work_details, "GET", params1);
            // A null response ends with "No response from server". A missing array or key throws
            // JSONException, which ends with "Sync failed".
            if (jsonObject != null) {
                Log.i("get_sync_data", "Data: " + jsonObject.toString());

                try {
                    // Content Values for Work Category.
                    JSONArray workCategoryArray = jsonObject.getJSONArray("category");
                    ContentValues[] workCategoryContentValues = new ContentValues[workCategoryArray.length()];
                    for (int i = 0; i < workCategoryArray.length(); i++) {
                        JSONObject c = workCategoryArray.getJSONObject(i);
                        String categoryId = returnStringIfNotNull(c.getString("category_id"));
                        String categoryName = returnStringIfNotNull(c.getString("category_name"));

                        WorkCategoryModel workCategoryModel = new WorkCategoryModel();
                        workCategoryModel.work_category_id = categoryId;
                        workCategoryModel.work_category = categoryName;

                        ContentValues values = new ContentValues();
                        values.put("work_category", workCategoryModel.work_category);
                        values.put("work_category_id", workCategoryModel.work_category_id);
                        workCategoryContentValues[i] = values;
                    }
                    // Each table is emptied only after its whole array has been converted, so a
                    // bad entry leaves that table intact. Tables already replaced earlier in the
                    // same run stay replaced.
                    internalDatabase.emptyWorkCat();
                    internalDatabase.addWorkCategory(workCategoryContentValues);

                    // Content Values for Work Rating.
                    JSONArray workRatingArray = jsonObject.getJSONArray("rating");
                    ContentValues[] workRatingContentValues = new ContentValues[workRatingArray.length()];
                    for (int i = 0; i < workRatingArray.length(); i++) {
                        JSONObject c = workRatingArray.getJSONObject(i);
                        String workRatingId = returnStringIfNotNull(c.getString("id"));
                        String workRating = returnStringIfNotNull(c.getString("grade"));
                        String score = returnStringIfNotNull(c.getString("score"));


                        WorkRatingModel workRatingModel = new WorkRatingModel();
                        workRatingModel.work_rating_id = workRatingId;
                        workRatingModel.work_rating = workRating;
                        workRatingModel.score = score;

                        ContentValues values = new ContentValues();
                        values.put("work_rating_id", workRatingModel.work_rating_id);
                        values.put("work_rating", workRatingModel.work_rating);
                        values.put("score", workRatingModel.score);
                        workRatingContentValues[i] = values;
                    }
                    internalDatabase.emptyWorkRating();
                    internalDatabase.addWorkRating(workRatingContentValues);

                    //  Values for Shift.
                    JSONArray shiftArray = jsonObject.getJSONArray("attendance_shift");
                    ContentValues[] shiftContentValues = new ContentValues[shiftArray.length()];
                    for (int i = 0; i < shiftArray.length(); i++) {
                        JSONObject c = shiftArray.getJSONObject(i);
                        String shiftId = returnStringIfNotNull(c.getString("shift_id"));
                        String shift = returnStringIfNotNull(c.getString("shift"));
                        String status = returnStringIfNotNull(c.getString("status"));

                        ShiftModel shiftModel = new ShiftModel();
                        shiftModel.shiftId = shiftId;
                        shiftModel.shift = shift;
                        shiftModel.status = status;

                        ContentValues values = new ContentValues();
                        values.put("shift_id", shiftModel.shiftId);
                        values.put("shift", shiftModel.shift);
                        values.put("status", shiftModel.status);
                        shiftContentValues[i] = values;
                    }
                    internalDatabase.emptyWorkShift();
                    internalDatabase.addWorkShift(shiftContentValues);

                    // Content values for staff details.
                    JSONArray staffDetailsArray = jsonObject.getJSONArray("staffs");
                    // An empty staff array keeps the existing staff rows rather than clearing
                    // them.
                    if (staffDetailsArray.length() > 0) {
                        ContentValues[] staffDetailsContentValues = new ContentValues[staffDetailsArray.length()];
                        for (int i = 0; i < staffDetailsArray.length(); i++) {
                            JSONObject c = staffDetailsArray.getJSONObject(i);
                            String supervisor = returnStringIfNotNull(c.getString("supervisor"));
                            String staffId = returnStringIfNotNull(c.getString("staff_id"));
                            String staffName = returnStringIfNotNull(c.getString("staff_name"));
                            String _groupId = returnStringIfNotNull(c.getString("group_id"));
                            String _groupName = returnStringIfNotNull(c.getString("group_name"));
                            String _categoryId = returnStringIfNotNull(c.getString("category_id"));
                            String _categoryName = returnStringIfNotNull(c.getString("category_name"));

                            // groupId and groupName end up as the last non-empty values in the
                            // staff list, and empty values keep what login set. Rows with group_id
                            // 7, empty and 9 leave groupId at 9.
                            if (!_groupId.equals("")) {
                                groupId = _groupId;
                            }

                            if (!_groupName.equals("")) {
                                groupName = _groupName;
                            }

                            StaffDetailsModel staffDetailsModel = new StaffDetailsModel();
                            staffDetailsModel.supervisor = supervisor;
                            staffDetailsModel.staffId = staffId;
                            staffDetailsModel.staffName = staffName;
                            staffDetailsModel.groupId = _groupId;
                            staffDetailsModel.groupName = _groupName;
                            staffDetailsModel.categoryId = _categoryId;
                            staffDetailsModel.categoryName = _categoryName;

                            ContentValues values = new ContentValues();
                            values.put("supervisor", staffDetailsModel.supervisor);
                            values.put("staff_id", staffDetailsModel.staffId);
                            values.put("staff_name", staffDetailsModel.staffName);
                            values.put("group_id", staffDetailsModel.groupId);
                            values.put("group_name", staffDetailsModel.groupName);
                            values.put("category_id", staffDetailsModel.categoryId);
                            values.put("category_name", staffDetailsModel.categoryName);
                            staffDetailsContentValues[i] = values;
                        }
                        internalDatabase.emptyStaffDetail();
                        internalDatabase.addStaffDetails(staffDetailsContentValues);
                    }


                    // All works done.
                    statusMessage = "Sync Complete";
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                {
                    statusMessage = "No response from server";
                    return false;
                }
            }
            statusMessage = "Sync failed";
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the dialog opened by CheckConnectivityForLogin, which both paths into this
            // task pass through first.
            progressDialog.setMessage("Fetching Work Details....");
        }


        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On success, the sync flag and the group taken from the staff list are persisted and
            // shown. The shared progress dialog is closed here on both outcomes.
            if (success) {
                progressDialog.dismiss();
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                syncedFlag = 1;
                preferencesEditor.putInt("flag_synced", syncedFlag);
                preferencesEditor.putString("group_id", groupId);
                preferencesEditor.putString("group_name", groupName);
                preferencesEditor.apply();
                groupNameView.setText(groupName);
                Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
            } else {
                progressDialog.dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Connectivity probe for login and data sync. It runs the same network test as CheckAppUpdate
     * and then branches on pendingAction.
     */
    @SuppressLint("StaticFieldLeak")
    class CheckConnectivityForLogin extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] net = con.getAllNetworkInfo();
            for (NetworkInfo ne : net) {

                if (ne.getTypeName().equalsIgnoreCase("WIFI")) {

                    if (ne != null && ne.isConnected()) {
                        HttpURLConnection urlc = null;
                        try {
                            urlc = (HttpURLConnection) (new URL(
                                    "http://www.google.com.np").openConnection());
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (isOnline()) {
                            return true;
                        }

                    }
                }

                if (ne.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (ne != null && ne.isConnected()) {
                        HttpURLConnection urlc = null;
                        try {
                            urlc = (HttpURLConnection) (new URL(
                                    "http://www.google.com.np").openConnection());
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (isOnline()) {
                            return true;
                        }

                    }
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(
                    Home.this);
            progressDialog.setMessage("Checking User.....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the progress dialog stays open for GetUserDetail or GetWorkDetails to
            // close. pendingAction 1 means login and 5 means data sync.
            if (result) {

                if (pendingAction == 1) {
                    new GetUserDetail().execute();
                } else if (pendingAction == 5) {
                    // Call the API to refresh data from the server.
                    new GetWorkDetails().execute();
                }

            } else {
                progressDialog.dismiss();
                connectivityMessage();
            }
        }

    }

    /**
     * Sends the entered credentials to the registration endpoint and maps its success code to 1
     * logged in, 2 inactive, 3 wrong credentials and 4 for any other code. A null response or a
     * JSON error gives 0.
     */
    @SuppressLint("StaticFieldLeak")
    class GetUserDetail extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                params1.add(new BasicNameValuePair("email", username));
                params1.add(new BasicNameValuePair("password", password));
                JSONObject json = jsonParser.makeHttpRequest(
                        url_getRegistrationInfo, "GET", params1);
                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    int success = json.getInt("success");

                    if (success == 1) {

                        // Fields missing from the response keep their current values.
                        if (json.has("so_code")) {
                            soCode = json.getString("so_code");
                        }
                        if (json.has("group_id")) {
                            groupId = json.getString("group_id");
                        }
                        if (json.has("group_name")) {
                            groupName = json.getString("group_name");
                        }
                        if (json.has("user_id")) {
                            userId = json.getString("user_id");
                        }
                        return 1; // success
                    } else if (success == 2) {
                        return 2; // inactive account
                    } else if (success == 3) {
                        return 3;//incorrect username/password
                    } else {
                        return 4;//for unregistered device
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Code 1 stores the credentials and the returned ids, resets flag_synced and runs
            // GetWorkDetails at once; that task later closes the shared progress dialog.
            if (integer == 1) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("username", username);
                preferencesEditor.putString("password", password);
                preferencesEditor.putString("so_code", soCode);
                preferencesEditor.putString("group_id", groupId);
                preferencesEditor.putString("group_name", groupName);
                preferencesEditor.putString("user_id", userId);
                // The key is removed and committed before being written again, so flag_synced is 0
                // after login whatever it held before.
                preferencesEditor.remove("flag_synced");
                preferencesEditor.commit();
                preferencesEditor.putInt("flag_synced", 0);
                preferencesEditor.apply();
                groupNameView.setText(groupName);
                if (loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "User Details set successfully", Toast.LENGTH_LONG).show();

                new GetWorkDetails().execute();

            } else if (integer == 2) {
                // Codes 2, 3 and 4 clear the same stored login keys and fields as logout, then
                // each shows its own message.
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                preferencesEditor.remove("username");
                preferencesEditor.remove("password");
                preferencesEditor.remove("group_id");
                preferencesEditor.remove("group_name");
                preferencesEditor.remove("user_id");
                preferencesEditor.commit();
                username = "";
                password = "";
                groupName = "";
                groupId = "";
                userId = "0";

                groupNameView.setText("");
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG).show();
            } else if (integer == 3) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                preferencesEditor.remove("username");
                preferencesEditor.remove("password");
                preferencesEditor.remove("group_id");
                preferencesEditor.remove("group_name");
                preferencesEditor.remove("user_id");
                preferencesEditor.commit();
                username = "";
                password = "";
                groupName = "";
                groupId = "";
                userId = "0";

                groupNameView.setText("");
                progressDialog.dismiss();
                incorrect();
            } else if (integer == 4) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                preferencesEditor.remove("username");
                preferencesEditor.remove("password");
                preferencesEditor.remove("group_id");
                preferencesEditor.remove("group_name");
                preferencesEditor.remove("user_id");
                preferencesEditor.commit();
                username = "";
                password = "";
                groupName = "";
                groupId = "";
                userId = "0";

                groupNameView.setText("");
                progressDialog.dismiss();
                unregistered();
            } else {
                // Code 0 keeps the fields as the user entered them and only reports a generic
                // failure.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();

            }
        }
    }


    /**
     * Connectivity probe for the attendance upload. On success it reloads the stored credentials
     * and runs GetRegistrationDetail.
     */
    @SuppressLint("StaticFieldLeak")
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] net = con.getAllNetworkInfo();
            for (NetworkInfo ne : net) {
                if (ne.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (ne != null && ne.isConnected()) {
                        HttpURLConnection urlc = null;
                        try {
                            urlc = (HttpURLConnection) (new URL(
                                    "http://www.google.com.np").openConnection());
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return true;
                        }
                    }
                }
                if (ne.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (ne != null && ne.isConnected()) {
                        HttpURLConnection urlc = null;
                        try {
                            urlc = (HttpURLConnection) (new URL(
                                    "http://www.google.com.np").openConnection());
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return true;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(
                    Home.this);
            progressDialog.setMessage("Checking your internet connection....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                progressDialog.dismiss();
                pendingAction = 1;
                if (pendingAction == 1) {

                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    // Credentials come from preferences, that is the last successful login, not
                    // from the login dialog.
                    username = preferences.getString("username", "");
                    password = preferences.getString("password", "");
                    new GetRegistrationDetail().execute();
                }
            } else {
                progressDialog.dismiss();
                connectivityMessage();
            }
        }
    }

    /**
     * Re-checks the stored account before uploading, and starts UploadFile only for the attendance
     * report.
     */
    @SuppressLint("StaticFieldLeak")
    class GetRegistrationDetail extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            // The request runs here, off the UI thread; only its answer is handled on it.
            List<NameValuePair> params1 = new ArrayList<>();
            // Building Parameters
            params1.add(new BasicNameValuePair("email", username));
            params1.add(new BasicNameValuePair("password", password));
            final JSONObject json = jsonParser.makeHttpRequest(
                    url_getRegistrationInfo, "GET", params1);
            // The response is handled on the UI thread because it shows dialogs and toasts. A null
            // response, or a missing success, user_type or observer_name key, throws inside the
            // try, and then nothing is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Log.d("Single Record Details", json.toString());
                        int success = json.getInt("success");
                        String userType = json.getString("user_type");
                        String observerName = json.getString("observer_name");
                        if (success == 1) {
                            int versionNo = json.getInt("app_version");
                            // An outdated app still uploads; the alert only holds back UploadFile
                            // until OK is pressed.
                            if (appVersion < versionNo) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);
                                alertDialogBuilder.setTitle("Alert!");
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setMessage("Your app version is less than the latest version of the app." +
                                        " Please update the app.");
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // The upload button sets reportName to
                                        // attendance_<userId>. Any other name shows File not found
                                        // instead of uploading.
                                        if ((reportName).equals("attendance_" + userId)) {
                                            new UploadFile().execute();
                                        } else {
                                            Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show();
                                        }
                                        arg0.dismiss();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else {
                                if ((reportName).equals("attendance_" + userId)) {
                                    new UploadFile().execute();
                                } else {
                                    Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (success == 2) {

                            Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG).show();

                        } else if (success == 3) {
                            incorrect();
                        } else {
                            unregistered();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The result is unused. onPostExecute does nothing because all handling happens in the
            // posted Runnable.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

}
