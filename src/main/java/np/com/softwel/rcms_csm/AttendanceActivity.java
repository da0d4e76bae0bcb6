/*
 * Runs a two-stage field attendance screen. The supervisor first takes a GPS fix and a selfie,
 * then records staff one at a time for a chosen shift, each in a pop-up form with its own fix,
 * ratings, photos and a video. Each camera capture goes to a temporary JPEG, is rescaled and
 * re-encoded, and its bytes are written to the supervisor_attendance or staff_attendance table;
 * the first capture inserts the row, so the later Save buttons only update it. One GPS listener
 * serves both forms, and locationTarget decides which form a fix fills. After a successful save,
 * exportDB copies the whole app database file to a per-user folder on external storage.
 */
package np.com.softwel.rcms_csm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class AttendanceActivity extends CommonActivity {
    /**
     * Default shared preferences. onCreate reads the login values and the last attendance_date
     * from here, and the supervisor Save writes attendance_date back through preferencesEditor.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Passed to requestLocationUpdates: at least 1000 ms and at least 1 metre between delivered
     * fixes.
     */
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;
    LocationManager locationManager;
    /**
     * The activity itself. Dialogs and toasts are built from it because an AlertDialog needs an
     * activity context, not the application one.
     */
    Context context = this;
    /**
     * locationTarget picks which form a GPS fix fills: 1 the supervisor fields, 2 the open staff
     * form, 0 neither. photoSaved is 1 after a capture is stored and 0 after a cancelled one.
     * captureRequestCode tags camera requests so onActivityResult can tell them apart from the
     * video request.
     */
    int captureRequestCode = 1, backPressCount = 0, locationTarget = 0, photoSaved = 0, spareCounter = 0, uploadedFlag = 0, spareFlag = 0;
    /**
     * exportDirectory is the external-storage folder that exportDB copies into. photoFileName
     * holds the '<slot>.jpg' name of the capture in flight, which is the key updateImage and
     * setImages switch on. attendanceUuid tags every supervisor and staff row of the current
     * session.
     */
    String username = "", attendanceDate = "", photoFileName = "", attendanceUuid = "", exportName = "", exportDirectory = Environment.getExternalStorageDirectory() + "/RCMS_CSM/", userId = "0";
    /**
     * Where the camera app writes the pending photo; open() sets it and onActivityResult reads the
     * picture back from it.
     */
    Uri photoUri = null;
    ExternalDatabase externalDatabase;
    InternalDatabase internalDatabase;
    /**
     * Rebuilds the staff list; built in onCreate and posted after a shift change, a new session,
     * or when the staff form saves or closes.
     */
    Runnable refreshRunnable;
    // One listener for both forms, so another tap replaces its request instead of adding one.
    LocationListener locationListener = new MyLocationListener();
    // Defind Text ,List, Module
    EditText latitudeField, longitudeField, elevationField, accuracyField, dateField, timeField, staffLatitudeField, staffLongitudeField, staffElevationField, staffAccuracyField, workCategoryField, staffDateField, staffTimeField;
    TextView noAttendanceText, staffText, supervisorText;
    /**
     * These views use their content description as a has-picture flag. An empty description means
     * nothing is stored yet, so a tap opens the camera; a file name means a stored picture, so a
     * tap opens the viewer.
     */
    ImageView supervisorPhoto, staffPhoto, workPhoto1, workPhoto2, workVideo;
    /**
     * locationFab takes the supervisor fix; addStaffFab opens a blank staff form once the
     * supervisor is saved and a shift is chosen.
     */
    FloatingActionButton locationFab, addStaffFab;
    LinearLayout supervisorLayout, ratingLayout;
    ListView staffListView;
    RadioGroup.LayoutParams shiftLayoutParams;
    RadioGroup shiftGroup;
    Button saveButton;
    /**
     * The adapter for the staff list; it reads the observations field directly on every call.
     */
    ListAdapter staffAdapter;
    /**
     * staffFormId keys the staff row the open form edits. It is cleared for a new staff member and
     * set from the clock when that member's first photo inserts the row. shiftId is the selected
     * shift's id and stays empty until a shift button is tapped. latitude, longitude and elevation
     * are shared by both forms.
     */
    String dateTaken = "", timeTaken = "", staffDateTaken = "", staffTimeTaken = "",
            staffFormId, shiftId = "", latitude, longitude, elevation, selectedStaff, previousStaff = "", workCategoryId, workCategoryName, groupId, workRatingId, workTypeValue = "", workCategoryValue = "", attendanceDbName;
    /**
     * Folder the pending capture is written to; open() sets it to export_path and onActivityResult
     * builds the file path from it.
     */
    File photoDirectory;
    /**
     * Cached supervisor row and edited staff row. showImage takes its bytes from index 0 of these
     * lists, so both are reloaded after each capture.
     */
    ArrayList<AttendanceModel> supervisorAttendance = new ArrayList<AttendanceModel>();
    ArrayList<AttendanceModel> staffAttendanceList = new ArrayList<AttendanceModel>();
    AttendanceModel attendanceModel;
    /**
     * Rows shown in the staff list; getAllObservations replaces the whole list object.
     */
    ArrayList<AttendanceModel> observations = new ArrayList<AttendanceModel>();
    /**
     * Spinner contents. The lists filled by the load methods start with the select placeholder,
     * which Validation checks against.
     */
    ArrayList<String> shiftNames = new ArrayList<>();
    ArrayList<String> staffNames = new ArrayList<>();
    ArrayList<String> ratingNames = new ArrayList<>();
    ArrayList<String> staffFromShiftNames = new ArrayList<>();
    ArrayList<String> workCategoryNames = new ArrayList<>();
    ArrayList<String> workTypeNames = new ArrayList<>();
    Spinner staffSpinner, workCategorySpinner, workRatingSpinner, sinceritySpinner, workQualitySpinner, disciplineSpinner;
    /**
     * staffEditLocked = 1 disables the staff spinner and the staff GPS button. supervisorSaved = 1
     * blocks a new supervisor fix and hides Delete for the supervisor photo.
     */
    int recordId = 0, staffEditLocked = 0, supervisorSaved = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        username = preferences.getString("username", "");
        groupId = preferences.getString("group_id", "");
        attendanceDate = preferences.getString("attendance_date", "");
        uploadedFlag = preferences.getInt("att_uploaded", 0);
        userId = preferences.getString("user_id", "0");
        // Per-user name for the export folder and the exported file, e.g. user id 42 gives
        // 'attendance_42'; with no stored id the default '0' gives 'attendance_0'.
        attendanceDbName = "attendance_" + userId;
        // init must run before anything below, because it binds the views and creates both
        // database helpers.
        init();
        // An existing supervisor row means a session is already under way. Its fix, time, UUID and
        // selfie are restored, supervisorSaved is set, and the supervisor section is collapsed.
        supervisorAttendance = externalDatabase.getAttendance("username", username);
        if (supervisorAttendance.size() > 0) {
            supervisorSaved = 1;
            latitude = String.valueOf(supervisorAttendance.get(0).getLatitude());
            longitude = String.valueOf(supervisorAttendance.get(0).getLongitude());
            elevation = String.valueOf(supervisorAttendance.get(0).getElevation());
            dateTaken = supervisorAttendance.get(0).getDate_taken();
            timeTaken = supervisorAttendance.get(0).getTime_taken();
            latitudeField.setText(String.valueOf(supervisorAttendance.get(0).getLatitude()));
            longitudeField.setText(String.valueOf(supervisorAttendance.get(0).getLongitude()));
            elevationField.setText(String.valueOf(supervisorAttendance.get(0).getElevation()));
            dateField.setText(supervisorAttendance.get(0).getDate_taken());
            timeField.setText(supervisorAttendance.get(0).getTime_taken());
            attendanceUuid = supervisorAttendance.get(0).getUuid();
            setImages("supervisor_photo.jpg", supervisorAttendance.get(0).getSupervisor_photo());
            if (supervisorLayout.getVisibility() == View.VISIBLE) {
                supervisorLayout.setVisibility(View.GONE);
                supervisorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plus, 0);
            } // End: if Close
        } else {
            // With no supervisor row, leftover rows in both attendance tables are discarded and a
            // fresh session UUID is made. Staff rows from an earlier session therefore cannot
            // match the list query.
            externalDatabase.emptyattendance();
            externalDatabase.emptystaffattendance();
            try {
                attendanceUuid = generateUUID();
            } catch (Exception e) {
                e.printStackTrace();
            }
            uploadedFlag = 0;
        } // End: else Close
        // Clears the list, reloads the rows for the current session, shift and dateTaken, then
        // redraws the list view.
        refreshRunnable = new Runnable() {
            public void run() {
                observations.clear();
                getAllObservations(dateTaken);
                staffAdapter.notifyDataSetChanged();
                staffListView.invalidateViews();
                staffListView.refreshDrawableState();
            }// end:run
        };// end:runnable

        // Only the supervisor form takes a fix from this button. Once the supervisor is saved the
        // fix cannot be retaken.
        locationFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (supervisorSaved == 0) {
                    locationTarget = 1;
                    locationmanager();
                } else {
                    alertMessage(context, "GPS Location सेभ भैसकेको छ, सेभ भैसके पक्षि Edit गर्न मिल्दैन ।");
                }
            }
        });
        // The selfie needs a login and a fix first; a latitude of 0.0 counts as no fix. The fix is
        // copied into the shared latitude, longitude and elevation because updateImage writes
        // those with the selfie.
        supervisorPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (username.equals("")) {
                    alertMessage(context, "कृपया फेरी एक ताल लग इन गर्नुहोस");
                } else if (latitudeField.getText().toString().trim().equals("") || latitudeField.getText().toString().trim().equals("0.0")) {
                    alertMessage(context, "कृपया पहिले GPS Location लिनुहोस् । GPS Location फिक्स हुन केहि समय लग्न सक्छ ।");
                } else {
                    latitude = latitudeField.getText().toString().trim();
                    longitude = longitudeField.getText().toString().trim();
                    elevation = elevationField.getText().toString().trim();
                    // With an empty content description the camera opens. Otherwise the stored
                    // selfie is shown with its Delete option.
                    if (supervisorPhoto.getContentDescription().toString().equals("")) {
                        open("supervisor_photo");
                    } else {
                        showImage("supervisor_photo");
                    }
                    // The export runs as soon as the camera or viewer opens. It therefore copies
                    // the database as it stood before this capture's result is stored.
                    exportName = attendanceDbName;
                    exportDB();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Save needs a login, a latitude, a selfie and a GPS date. If any is missing, the
                // else branch reports the first one in the order login, fix, date, selfie.
                if (!username.equals("") && !latitudeField.getText().toString().trim().equals("") && !supervisorPhoto.getContentDescription().equals("") && !dateTaken.equals("")) {
                    // Read from the supervisor's fields, since a staff fix also sets these.
                    latitude = latitudeField.getText().toString().trim();
                    longitude = longitudeField.getText().toString().trim();
                    elevation = elevationField.getText().toString().trim();
                    ContentValues cv = new ContentValues();
                    cv.put("username", username);
                    cv.put("group_id", groupId);
                    cv.put("latitude", latitude);
                    cv.put("longitude", longitude);
                    cv.put("elevation", elevation);
                    cv.put("date_taken", dateTaken);
                    cv.put("time_taken", timeTaken);
                    // Update only: the supervisor row already exists because the selfie capture
                    // inserted it. On success the supervisor is marked saved, the fix date is
                    // stored as attendance_date for the next launch, and the database is exported.
                    if (externalDatabase.updateTable(cv, "supervisor_attendance", "username", username)) {
                        supervisorSaved = 1;
                        exportName = attendanceDbName;
                        preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        preferencesEditor = preferences.edit();
                        preferencesEditor.putString("attendance_date", dateTaken);
                        preferencesEditor.apply();
                        Toast.makeText(context, "सफलतापुर्वक सेभ भयो !!", Toast.LENGTH_SHORT).show();
                        exportDB();
                    }// end: if Close
                } else {
                    if (username.equals("")) {
                        alertMessage(context, "कृपया फेरी एक ताल लग इन गर्नुहोस");
                    } else if (latitudeField.getText().toString().trim().equals("") || latitudeField.getText().toString().trim().equals("0.0")) {
                        alertMessage(context, "कृपया पहिले GPS Location लिनुहोस् । GPS Location फिक्स हुन केहि समय लग्न सक्छ ।");
                    } else if (dateTaken.equals("")) {
                        alertMessage(context, "मिति खाली हुन हुन्दैन ।");
                    } else {
                        alertMessage(context, "कृपया सुपरभाइजरको फोटो (Selfie) खिच्नुहोस् ।");
                    }
                }
            }// end:on click
        });// end:click
        // Toggles the supervisor section, with the plus or minus icon showing whether it is
        // collapsed.
        supervisorText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (supervisorLayout.getVisibility() == View.VISIBLE) {
                    supervisorLayout.setVisibility(View.GONE);
                    supervisorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plus, 0);
                } else {
                    supervisorLayout.setVisibility(View.VISIBLE);
                    supervisorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_minus, 0);
                }
            }// end:on click
        });
        // A staff form needs a supervisor row, a saved supervisor and a chosen shift. It opens
        // blank and unlocked: staffFormId is cleared, so the member's first photo inserts a new
        // row.
        addStaffFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                int row = externalDatabase.getRowCount("supervisor_attendance");
                if (row > 0 && supervisorSaved == 1 && !shiftId.equals("")) {
                    staffEditLocked = 0;
                    staffFormId = "";
                    selectedStaff = "";
                    staff_layout("");
                } else if (row > 0 && supervisorSaved != 0) {
                    alertMessage(context, "कृपया पहिले समय पालो छान्नुहोस् ।");
                } else {
                    // Otherwise the supervisor section is expanded so the missing save is in view.
                    if (supervisorLayout.getVisibility() != View.VISIBLE) {
                        supervisorLayout.setVisibility(View.VISIBLE);
                        supervisorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_minus, 0);
                    }
                    alertMessage(context, "कृपया पहिले सुपरभाइजरको हाजिरी सेभ (SAVE) गर्नुहोस् ।");
                }
            }// end:on click
        });
        // Stops the scrolling parent from taking the list's touches. Returning false still lets
        // the list handle the event itself.
        staffListView.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }// end:on Touch
        });
    }

    // Menu
    @SuppressLint({"NewApi"})
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the home menu, whose new-attendance and search items are handled below.
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // End: menu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // New attendance asks for confirmation before wiping anything. Search opens the Home
        // screen. Other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_new_attendance:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Alert!!");
                alertDialogBuilder.setMessage("तपाइको पैलाको सबै डेटा हराउनेछन् | नयाँ डेटा लिने भए मात्र OK थिच्नुहोस् ।");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        // A confirmed reset empties both tables, makes a new session UUID and
                        // clears the supervisor fix, selfie flag and date. The supervisor must
                        // take a new fix and photo before adding staff, and the rebuilt list comes
                        // back empty.
                        externalDatabase.emptyattendance();
                        externalDatabase.emptystaffattendance();
                        try {
                            attendanceUuid = generateUUID();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }// end trycatch
                        latitudeField.setText("");
                        longitudeField.setText("");
                        elevationField.setText("");
                        accuracyField.setText("");
                        supervisorSaved = 0;
                        supervisorPhoto.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                        supervisorPhoto.setContentDescription("");
                        dateField.setText("");
                        timeField.setText("");
                        dateTaken = "";
                        supervisorLayout.setVisibility(View.VISIBLE);
                        runOnUiThread(refreshRunnable);
                    }// end: onClick
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }// end: on click
                });
                AlertDialog alertC = alertDialogBuilder.create();
                alertC.show();
                return true;
            case R.id.action_search:
                Intent homeIntent = new Intent(getApplicationContext(), Home.class);
                startActivity(homeIntent);
                return true;

        }
        return super.onOptionsItemSelected(item);
    } // End: Menu

    /**
     * Takes the slot name without '.jpg', as showImage passes it, and maps it to 0 to 3. Any other
     * name leaves photo at -1, so nothing is written and isSuccess stays false.
     */
    private void deleteImage(final String type) {
        boolean isSuccess = false;
        int photo = -1;
        if (type.equals("supervisor_photo")) {
            photo = 0;
        } else if (type.equals("staff_photo")) {
            photo = 1;
        } else if (type.equals("work_photo_1")) {
            photo = 2;
        } else if (type.equals("work_photo_2")) {
            photo = 3;
        }
        ContentValues cv = new ContentValues();
        // Clears only the bytes column of the slot. Staff slots are matched by the form's id, so the
        // staff member's rows in other shifts keep theirs, and the supervisor slot by username. On
        // success the matching view goes back to the placeholder.
        switch (photo) {
            case 0:
                cv.put("supervisor_photo", "");
                isSuccess = externalDatabase.updateTable(cv, "supervisor_attendance", "username", username);
                break;
            case 1:
                cv.put("staff_photo", "");
                isSuccess = externalDatabase.updateTable(cv, "staff_attendance", "staff_form_id", staffFormId);
                break;
            case 2:
                cv.put("work_photo_1", "");
                isSuccess = externalDatabase.updateTable(cv, "staff_attendance", "staff_form_id", staffFormId);
                break;
            case 3:
                cv.put("work_photo_2", "");
                isSuccess = externalDatabase.updateTable(cv, "staff_attendance", "staff_form_id", staffFormId);
                break;
        }// End: Switch
        // The view reset uses the same mapping. If the update fails, the picture and its
        // content-description flag stay as they are.
        if (isSuccess) {
            int image = -1;
            if (type.equals("supervisor_photo")) {
                image = 0;
            } else if (type.equals("staff_photo")) {
                image = 1;
            } else if (type.equals("work_photo_1")) {
                image = 2;
            } else if (type.equals("work_photo_2")) {
                image = 3;
            }
            switch (image) {
                case 0:
                    supervisorPhoto.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                    supervisorPhoto.setContentDescription("");
                    break;
                case 1:
                    staffPhoto.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                    staffPhoto.setContentDescription("");
                    break;
                case 2:
                    workPhoto1.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                    workPhoto1.setContentDescription("");
                    break;
                case 3:
                    workPhoto2.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                    workPhoto2.setContentDescription("");
                    break;
            }// end: switch Close
        }
    }

    /**
     * Copies the app's database file byte for byte to
     * exportDirectory/<exportName>/<exportName>.db, e.g. attendance_42/attendance_42.db, and
     * overwrites any earlier copy. Callers set exportName first.
     */
    final void exportDB() {
        String outFileName;
        File sd = new File(exportDirectory + exportName + "/");
        // mkdir creates only the last folder, so exportDirectory must already exist. If it does
        // not, opening the output stream fails and is caught below.
        if (!sd.exists()) {
            sd.mkdir();
        }// End: if Close
        File data = Environment.getDataDirectory();
        outFileName = exportName + ".db";
        // The live database file in this app's databases folder under the data directory.
        File currentDB = new File(data, "/data/np.com.softwel.rcms_csm/databases/rcms_csm.db");
        File backupDB = new File(sd, outFileName);
        try (FileInputStream fis = new FileInputStream(currentDB);
             FileOutputStream fos = new FileOutputStream(backupDB)) {
            FileChannel iChannel = fis.getChannel();
            FileChannel oChannel = fos.getChannel();
            // transferFrom copies from position 0 for the full input size. try-with-resources
            // closes both streams even when the copy throws. A failure is only printed, so callers
            // cannot tell the export failed.
            oChannel.transferFrom(iChannel, 0, iChannel.size());
            iChannel.close();
            oChannel.close();
        }// end:try
        catch (IOException e) {
            e.printStackTrace();
        }// end: catch
    }

    /**
     * Binds the supervisor-section views and creates both database helpers. loadShift runs after
     * them because it needs internalDatabase and shiftGroup.
     */
    public void init() {
        externalDatabase = new ExternalDatabase(getApplicationContext());
        internalDatabase = new InternalDatabase(getApplicationContext());
        latitudeField = findViewById(R.id.et_latitude);
        longitudeField = findViewById(R.id.et_longitude);
        elevationField = findViewById(R.id.et_elevation);
        accuracyField = findViewById(R.id.et_accuracy);
        dateField = findViewById(R.id.et_date);
        timeField = findViewById(R.id.et_time);
        locationFab = findViewById(R.id.fab_location);
        addStaffFab = findViewById(R.id.fab_add_staff);
        supervisorPhoto = findViewById(R.id.iv_supervisor_photo);
        saveButton = findViewById(R.id.btn_save);
        staffListView = findViewById(R.id.lv_staff);
        noAttendanceText = findViewById(R.id.tv_no_attendance);
        supervisorText = findViewById(R.id.tv_supervisor);
        shiftGroup = findViewById(R.id.rg_shift);
        supervisorLayout = findViewById(R.id.ll_supervisor);
        loadShift();
        staffAdapter = new ListAdapter(getApplicationContext());
    }

    /**
     * Starts GPS updates into the shared listener. Without fine or coarse permission it returns
     * silently: no fix arrives and no permission is requested. Updates keep arriving until
     * onDestroy, and locationTarget decides where each one goes.
     */
    public void locationmanager() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Check Permissions Now
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }//end if
        locationManager.requestLocationUpdates
                (LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
                        locationListener
                );
    }// End: locationmanager

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // GPS is released with the screen.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // captureRequestCode is the camera request sent by open(), and 123 is the request sent by
        // the work video button.
        if (resultCode == RESULT_OK && requestCode == captureRequestCode) {
            try {
                // Clearing locationTarget stops later fixes from overwriting either form once a
                // photo comes back.
                locationTarget = 0;
                // Loads the full-size picture the camera wrote to photoUri. setImageOrientation is
                // given the original file, so it has to run before that file is overwritten a few
                // lines below.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), photoUri);
                if (bitmap != null) {
                    Bitmap photo = scalePhoto(bitmap);
                    File photofile = new File(photoDirectory, photoFileName);
                    Bitmap orientedBitmap = setImageOrientation(photofile, photo);
                    FileOutputStream fo = null;
                    try {
                        // Re-encodes the oriented bitmap as JPEG at quality 70 over the same file.
                        // The bitmap is recycled even if writing fails.
                        fo = new FileOutputStream(photofile);
                        orientedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fo);
                        fo.flush();
                        fo.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        orientedBitmap.recycle();
                    }
                    // Reads the re-encoded file whole into an array sized to the file. These bytes
                    // are what updateImage stores and setImages shows. The file is then deleted,
                    // leaving only the database copy.
                    FileInputStream fis = new FileInputStream(photofile);
                    byte[] byteArr = new byte[(int) fis.getChannel().size()];
                    fis.read(byteArr);
                    fis.close();
                    updateImage(photoFileName, byteArr);
                    if (photofile.exists()) {
                        photofile.delete();
                    }
                    setImages(photoFileName, byteArr);
                    // Reloads the cached rows so that showImage, which reads index 0 of these
                    // lists, sees the new picture.
                    supervisorAttendance = externalDatabase.getAttendance("username", username);
                    staffAttendanceList = externalDatabase.getStaffAttendance("staff_form_id", staffFormId, dateTaken);
                    photoSaved = 1;
                    Toast.makeText(context, "फोटो सेभ भयो", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "फेरी प्रयास गर्नुहोस्", Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e) {
                photoFileName = "";
                e.printStackTrace();
            } catch (IOException e) {
                File file = new File(export_path + "/" + photoFileName);
                if (file.exists()) {
                    if (file.delete()) {
                        photoFileName = "";
                    }
                }
                e.printStackTrace();
            }
        } else if (resultCode == RESULT_OK && requestCode == 123) {
            workVideo.setImageDrawable(getResources().getDrawable(R.drawable.video2));
            workVideo.setContentDescription("work_video");
        }
        // end video result
        else {
            File file = new File(export_path + "/" + photoFileName);
            if (file.exists()) {
                file.delete();
            }// end:if
            photoSaved = 0;
            photoFileName = "";
        }// end:else close
    }

    //private class default location listener
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // A mocked fix only shows a toast and changes nothing. If the toast throws
            // BadTokenException, the message is logged instead.
            if (checkMockLocation(context, location)) {
                try {
                    Toast.makeText(context, "Mock Location is not allowed", Toast.LENGTH_SHORT).show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("Mock Detected Exception", "Mock location is not allowed!");
                }
            } else {
                // Each value is rounded with DecimalFormat and read back through Double, which
                // also normalises the text. Latitude 27.7172453 becomes '27.717245', accuracy 4.5
                // becomes '4.5 m', and altitude 0.456 formats as '.46' and comes back as '0.46'.
                String lat = Double.toString(Double.parseDouble(new DecimalFormat("##.######").format(location.getLatitude())));
                String lon = Double.toString(Double.parseDouble(new DecimalFormat("##.######").format(location.getLongitude())));
                String ac = Double.toString(Double.parseDouble(new DecimalFormat("##.###").format(location.getAccuracy()))) + " m";
                String elev = Double.toString(Double.parseDouble(new DecimalFormat("##.##").format(location.getAltitude())));
                // Target 1 locks the supervisor fields against typing and fills them. It also
                // overwrites the shared latitude, longitude and elevation.
                if (locationTarget == 1) {
                    latitudeField.setEnabled(false);
                    longitudeField.setEnabled(false);
                    elevationField.setEnabled(false);
                    accuracyField.setEnabled(false);
                    latitudeField.setText(lat);
                    latitude = lat;
                    longitudeField.setText(lon);
                    longitude = lon;
                    elevationField.setText(elev);
                    elevation = elev;
                    accuracyField.setText(ac);
                    // The fix's own GPS time is formatted at a fixed +05:45 offset, so a fix at
                    // 18:30 UTC reads 00:15:00 on the next day. dateTaken filters the staff-list
                    // query and is required by the supervisor save.
                    if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                        SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy/MM/dd");
                        formatterDate.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));
                        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
                        formatterTime.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));
                        Date date = new Date(location.getTime());
                        dateTaken = formatterDate.format(date);
                        timeTaken = formatterTime.format(date);
                        dateField.setText(dateTaken);
                        timeField.setText(timeTaken);
                    } else {
                        // A non-GPS fix clears the date and time, and the supervisor save stays
                        // blocked until a GPS fix arrives.
                        dateTaken = "";
                        timeTaken = "";
                    }
                } else if (locationTarget == 2) {
                    staffLatitudeField.setEnabled(false);
                    staffLongitudeField.setEnabled(false);
                    staffElevationField.setEnabled(false);
                    staffAccuracyField.setEnabled(false);
                    staffLatitudeField.setText(lat);
                    latitude = lat;
                    staffLongitudeField.setText(lon);
                    longitude = lon;
                    staffElevationField.setText(elev);
                    elevation = elev;
                    staffAccuracyField.setText(ac);

                    if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                        SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy/MM/dd");
                        formatterDate.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));
                        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
                        formatterTime.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));
                        Date date = new Date(location.getTime());
                        staffDateTaken = formatterDate.format(date);
                        staffTimeTaken = formatterTime.format(date);
                        staffDateField.setText(staffDateTaken);
                        staffTimeField.setText(staffTimeTaken);
                    } else {
                        staffDateTaken = "";
                        staffTimeTaken = "";
                    }
                }
            }// End: Mock Location Else Close
        }// End: On Location changed Close

        /**
         * Raised while updates are registered and GPS is switched off. It shows a non-cancelable
         * alert asking the user to turn location on, and OK just closes it.
         */
        @Override
        public void onProviderDisabled(String provider) {

            AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this);
            builder.setTitle("Alert!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setMessage("Please enable your location--" + "\n> Go to Settings" + "\n> Location Services" + "\n> Enable (Access to my location) and (Use GPS satellites).");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }//end:click
            });
            builder.show();
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }// End:private class location listener

    /**
     * Row views stored in each list row's tag, so a reused row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView serialNumberView, nameView;
        ImageView photoView;
    }// end:private class

    /**
     * Adapter over the activity's observations field. It reads the field on every call, so the
     * list object that getAllObservations swaps in is shown once the adapter is notified or
     * reattached.
     */
    class ListAdapter extends BaseAdapter {
        final AttendanceActivity activity = AttendanceActivity.this;
        ViewHolder holder;
        LayoutInflater inflater;

        public ListAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return observations.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row; row data is read from observations by
            // index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its holder stored in its tag. A reused row gets its holder
            // back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.attendance_listview_row, null);
                holder = new ViewHolder();
                holder.serialNumberView = convertView.findViewById(R.id.tv_sid);
                holder.nameView = convertView.findViewById(R.id.txtdisplaypname);
                holder.photoView = convertView.findViewById(R.id.iv_list_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = "";
            // A row with no staff id shows only a countdown number. With 3 rows, positions 0, 1
            // and 2 show 3, 2 and 1.
            if (observations.get(position).getStaff().trim().equals("")) {
                if (position == 0) {
                    holder.nameView.setText(String.valueOf(observations.size()));
                } else {
                    holder.nameView.setText(String.valueOf(observations.size() - position));
                }// end else
            } else {

                // The staff photo bytes become the row thumbnail. An empty array, or bytes that do
                // not decode, leave the row's current image as it is.
                byte[] rowBytes = observations.get(position).getStaff_photo();
                if (rowBytes.length != 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(rowBytes, 0, rowBytes.length);
                    if (bitmap != null) {
                        ByteArrayOutputStream blob = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 0, blob);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        holder.photoView.setImageDrawable(drawable);
                    }// end bitmap close
                }// end row Bytes
                holder.serialNumberView.setText(String.valueOf(position + 1) + ".");
                // The text is built from internal-database lookups by staff id and work-category
                // id as '<name> (<category>)'. A null lookup becomes an empty string.
                name = internalDatabase.getRespectiveValue("staff_detail", "staff_name", "staff_id", observations.get(position).getStaff().trim());
                if (name == null) {
                    name = "";
                }// end if
                String management = internalDatabase.getRespectiveValue("tbl_work_category", "work_category", "work_category_id", observations.get(position).getWork_category().trim());
                if (management == null) {
                    management = "";
                }// end if
                holder.nameView.setText(name + " (" + management + ")");
            }
            // Only rows with a staff id offer Edit / Delete. Edit locks the staff spinner and makes
            // the row's form id the key.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (observations.get(position).getStaff().trim().equals("")) {
                        //do nothing
                    } else {
                        new RecordOptionsListener(ListAdapter.this, position).onClick(arg0);
                    }// end else
                }// end:on click
            });// end:click
            return convertView;
        }
    }//end:listadapter

    @Override
    public void onBackPressed() {
        // The first press only warns. The second sends the task to the background instead of
        // finishing, so the activity and its GPS updates stay alive. The counter has no timeout,
        // so any press after the first one exits.
        if (backPressCount == 0) {
            Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_LONG).show();
            backPressCount = 1;
        } else if (backPressCount == 1) {
            moveTaskToBack(true);
            backPressCount = 0;
        }
    }

    /**
     * On API 18 and later the fix's own mock flag decides. On older versions the system's
     * allow-mock-locations setting is read, and any value other than '0' rejects every fix.
     */
    public boolean checkMockLocation(Context context, Location location) {
        boolean mocked = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (location.isFromMockProvider()) {
                mocked = true;
            }
        } else {
            String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            if (!mockLocation.equals("0")) {
                mocked = true;
            }
        }
        return mocked;
    }

    /**
     * Starts the camera writing to export_path/<photoName>.jpg and records the file name and Uri
     * for onActivityResult. Up to API 21 a plain file Uri is passed. Later versions get a
     * FileProvider Uri under the '<package>.provider' authority, with read and write grants. With
     * no camera app, nothing starts and no result arrives.
     */
    public void open(String photoName) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoDirectory = new File(export_path);
        if (!photoDirectory.exists()) {
            photoDirectory.mkdirs();
        }
        photoFileName = photoName + ".jpg";
        File photo = new File(photoDirectory, photoFileName);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            photoUri = Uri.fromFile(photo);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            String applicationId = context.getApplicationContext().getPackageName();
            photoUri = FileProvider.getUriForFile(context, applicationId + ".provider", photo);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(captureIntent, captureRequestCode);
        }
    }

    /**
     * Checks the staff form in a fixed order and shows only the first failure. checkLevel 0 runs
     * before the staff photo; 1 before the work photos and video, and also needs the staff photo;
     * 2 before Save, and also needs a work photo. shift is only the name quoted in the duplicate
     * message.
     */
    public boolean check_validation(int checkLevel, String shift) {
        boolean ret = true;
        if (username.equals("")) {
            alertMessage(context, "कृपया फेरी एक ताल लग इन गर्नुहोस");
            ret = false;
        } else if (externalDatabase.getRowCountFromValue("staff_attendance", "staff='" + selectedStaff + "' AND staff_shift='" + shiftId + "' AND staff_form_id!='" + staffFormId + "'") > 0) {
            alertMessage(context, getSpinnerValue(staffSpinner) + " कर्मचारीको हाजिर " + shift + " समय पालोमा लिनुभैसकेको छ ।");
            ret = false;
        } else if ((staffLatitudeField.getText().toString().trim().equals("") || staffLatitudeField.getText().toString().trim().equals("0.0")) && staffDateField.getText().toString().trim().equals("")) {
            alertMessage(context, "कृपया पहिले GPS Location लिनुहोस् । GPS Location फिक्स हुन केहि समय लग्न सक्छ ।");
            ret = false;
        } else {
            if (!Validation.checkValidSelectedItem(staffSpinner, getResources().getString(R.string.string_select))) {
                Toast.makeText(context, "कृपया कर्मचारी छान्नुहोस्  ।", Toast.LENGTH_SHORT).show();
                ret = false;
            } else if (!Validation.hasText(workCategoryField)) {
                alertMessage(context, "कामको समूह राखिएको छैन ।");
                ret = false;
            } else {
                // ratings are only asked for shifts other than the first
                if (!shiftId.equals("1")) {
                    if (!Validation.checkValidSelectedItem(sinceritySpinner, getResources().getString(R.string.string_select))) {
                        Toast.makeText(context, "कृपया काम प्रति लगनशिलता छान्नुहोस् ।", Toast.LENGTH_SHORT).show();
                        ret = false;
                    } else if (!Validation.checkValidSelectedItem(workQualitySpinner, getResources().getString(R.string.string_select))) {
                        Toast.makeText(context, "कृपया कामको गुणस्तर छान्नुहोस् ।", Toast.LENGTH_SHORT).show();
                        ret = false;
                    } else if (!Validation.checkValidSelectedItem(disciplineSpinner, getResources().getString(R.string.string_select))) {
                        Toast.makeText(context, "कृपया अनुशासन छान्नुहोस् ।", Toast.LENGTH_SHORT).show();
                        ret = false;
                    }
                }
                // The photo checks run only when every field and rating check passed, so at most
                // one message is shown.
                if (ret) {
                    if ((checkLevel == 1 || checkLevel == 2) && staffPhoto.getContentDescription().toString().trim().equals("")) {
                        alertMessage(context, "कृपया कर्मचारीको फोटो खिच्नुहोस् ।");
                        ret = false;
                    } else if (checkLevel == 2) {
                        if (workPhoto1.getContentDescription().toString().trim().equals("") && (workPhoto2.getContentDescription().toString().trim().equals(""))) {
                            alertMessage(context, "कृपया कम्तिमा एउटा कामको फोटो खिच्नुहोस् ।");
                            ret = false;
                        }
                    }
                }
            }
        }

        return ret;
    }// end:check validation

    /**
     * A random UUID in upper case, in the usual 36-character form of five hyphen-separated hex
     * groups.
     */
    public String generateUUID() {
        return UUID.randomUUID().toString().toUpperCase();
    }// End: generate

    /**
     * Loads the rows for the current session and shift taken on the given date and shows or hides
     * the empty-list text. It then reattaches the adapter and resizes the list to fit every row.
     */
    public void getAllObservations(String dateTaken) {
        observations.clear();
        // The session's UUID and the shift are matched together as one bound value, "<uuid>/<shift>".
        observations = externalDatabase.getStaffAttendance("uuid || '/' || staff_shift", attendanceUuid + "/" + shiftId, dateTaken);
        if (observations.size() > 0) {
            noAttendanceText.setVisibility(View.GONE);
        } else {
            noAttendanceText.setVisibility(View.VISIBLE);
        }
        staffListView.setAdapter(staffAdapter);
        setListViewHeightBasedOnChildren(staffListView);
    }

    /**
     * Makes the list as tall as its content so it never scrolls inside its parent. Each row is
     * built and measured without limits, and a divider is added between rows: three rows of 120 px
     * with a 2 px divider give 360 + 2 × 2 = 364 px. The cast needs this activity's ListAdapter on
     * the list.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Stores a captured photo's bytes in the slot named by photoName: 'supervisor_photo.jpg',
     * 'staff_photo.jpg', 'work_photo_1.jpg' or 'work_photo_2.jpg'. Any other name falls to -1 and
     * nothing is written.
     */
    public void updateImage(String photoName, byte[] photo) {
        attendanceModel = new AttendanceModel();
        int image = 0;
        switch (photoName) {
            case "supervisor_photo.jpg":
                image = 0;
                break;
            case "staff_photo.jpg":
                image = 1;
                break;
            case "work_photo_1.jpg":
                image = 2;
                break;
            case "work_photo_2.jpg":
                image = 3;
                break;
            default:
                image = -1;
                break;
        }// End: switch Close
        switch (image) {
            case 0:
                // The selfie is saved together with the current shared fix and time. If the fix
                // date differs from the attendance_date read at launch, a new session UUID is
                // made, so the new day's rows get their own session.
                attendanceModel.setSupervisor_photo(photo);
                ContentValues cv = new ContentValues();
                cv.put("username", username);
                cv.put("group_id", groupId);
                cv.put("supervisor_photo", attendanceModel.getSupervisor_photo());
                cv.put("latitude", latitude);
                cv.put("longitude", longitude);
                cv.put("elevation", elevation);
                cv.put("date_taken", dateTaken);
                cv.put("time_taken", timeTaken);
                if (!attendanceDate.equals(dateTaken)) {
                    try {
                        attendanceUuid = generateUUID();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }// end trycatch
                }// end:if
                cv.put("uuid", attendanceUuid);
                // Inserts when the table is empty and otherwise updates this user's row. The
                // supervisor Save button relies on this row existing.
                if (externalDatabase.getRowCount("supervisor_attendance") == 0) {
                    cv.put("username", username);
                    cv.put("group_id", groupId);
                    externalDatabase.insertTable(cv, "supervisor_attendance");
                } else {
                    externalDatabase.updateTable(cv, "supervisor_attendance", "username", username);
                }// end if
                break;
            case 1:
                // Each staff slot writes the whole form along with its photo: session UUID, staff
                // fix, shift, staff id, category, ratings, date and time.
                attendanceModel.setStaff_photo(photo);
                ContentValues syncStaffInfo = new ContentValues();
                syncStaffInfo.put("uuid", attendanceUuid);
                syncStaffInfo.put("staff_latitude", getEditTextValue(staffLatitudeField, 0));
                syncStaffInfo.put("staff_longitude", getEditTextValue(staffLongitudeField, 0));
                syncStaffInfo.put("staff_elevation", getEditTextValue(staffElevationField, 0));
                syncStaffInfo.put("staff_shift", shiftId);
                syncStaffInfo.put("staff", selectedStaff);
                syncStaffInfo.put("work_category", workCategoryId);
                syncStaffInfo.put("work_sincerity", getSpinnerValue(sinceritySpinner));
                syncStaffInfo.put("work_quality", getSpinnerValue(workQualitySpinner));
                syncStaffInfo.put("work_discipline", getSpinnerValue(disciplineSpinner));
                syncStaffInfo.put("staff_photo", attendanceModel.getStaff_photo());
                syncStaffInfo.put("date_taken", staffDateTaken);
                syncStaffInfo.put("time_taken", staffTimeTaken);
                // Upsert by staff and shift. If no row exists, a new form id is taken from the
                // clock as a 13-digit millisecond count and the row is inserted. Otherwise the row
                // with the current staffFormId is updated.
                if (externalDatabase.getRowCountFromValue("staff_attendance", "staff='" + selectedStaff + "' AND staff_shift='" + shiftId + "'") == 0) {
                    staffFormId = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    syncStaffInfo.put("staff_form_id", staffFormId);
                    externalDatabase.insertTable(syncStaffInfo, "staff_attendance");
                } else {
                    externalDatabase.updateTable(syncStaffInfo, "staff_attendance", "staff_form_id", staffFormId);
                }
                break;
            case 2:
                attendanceModel.setWork_photo_1(photo);
                ContentValues cv1 = new ContentValues();
                cv1.put("uuid", attendanceUuid);
                cv1.put("staff_latitude", getEditTextValue(staffLatitudeField, 0));
                cv1.put("staff_longitude", getEditTextValue(staffLongitudeField, 0));
                cv1.put("staff_elevation", getEditTextValue(staffElevationField, 0));
                cv1.put("staff_shift", shiftId);
                cv1.put("staff", selectedStaff);
                cv1.put("work_category", workCategoryId);
                cv1.put("work_sincerity", getSpinnerValue(sinceritySpinner));
                cv1.put("work_quality", getSpinnerValue(workQualitySpinner));
                cv1.put("work_discipline", getSpinnerValue(disciplineSpinner));
                cv1.put("work_photo_1", attendanceModel.getWork_photo_1());
                cv1.put("date_taken", staffDateTaken);
                cv1.put("time_taken", staffTimeTaken);
                // The same upsert as the staff photo, so whichever photo is taken first creates
                // the row.
                if (externalDatabase.getRowCountFromValue("staff_attendance", "staff='" + selectedStaff + "' AND staff_shift='" + shiftId + "'") == 0) {
                    staffFormId = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    cv1.put("staff_form_id", staffFormId);
                    externalDatabase.insertTable(cv1, "staff_attendance");
                } else {
                    externalDatabase.updateTable(cv1, "staff_attendance", "staff_form_id", staffFormId);
                }
                break;
            case 3:
                attendanceModel.setWork_photo_2(photo);
                ContentValues cv2 = new ContentValues();
                cv2.put("uuid", attendanceUuid);
                cv2.put("staff_latitude", getEditTextValue(staffLatitudeField, 0));
                cv2.put("staff_longitude", getEditTextValue(staffLongitudeField, 0));
                cv2.put("staff_elevation", getEditTextValue(staffElevationField, 0));
                cv2.put("staff_shift", shiftId);
                cv2.put("staff", selectedStaff);
                cv2.put("work_category", workCategoryId);
                cv2.put("work_sincerity", getSpinnerValue(sinceritySpinner));
                cv2.put("work_quality", getSpinnerValue(workQualitySpinner));
                cv2.put("work_discipline", getSpinnerValue(disciplineSpinner));
                cv2.put("work_photo_2", attendanceModel.getWork_photo_2());
                cv2.put("date_taken", staffDateTaken);
                cv2.put("time_taken", staffTimeTaken);
                // The same upsert again for the second work photo.
                if (externalDatabase.getRowCountFromValue("staff_attendance", "staff='" + selectedStaff + "' AND staff_shift='" + shiftId + "'") == 0) {
                    staffFormId = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    cv2.put("staff_form_id", staffFormId);
                    externalDatabase.insertTable(cv2, "staff_attendance");
                } else {
                    externalDatabase.updateTable(cv2, "staff_attendance", "staff_form_id", staffFormId);
                }
                break;
        }// End: switch Close
    }

    /**
     * Shows stored bytes in the slot named by photoName and sets that slot's content description
     * to the name, marking it filled. Null bytes or an empty name change nothing.
     */
    public void setImages(String photoName, byte[] photo) {
        if (!photoName.equals("") && photo != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            if (bitmap != null) {
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, blob);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                int image = -1;
                switch (photoName) {
                    case "supervisor_photo.jpg":
                        image = 0;
                        break;
                    case "staff_photo.jpg":
                        image = 1;
                        break;
                    case "work_photo_1.jpg":
                        image = 2;
                        break;
                    case "work_photo_2.jpg":
                        image = 3;
                        break;
                }// end: switch close
                switch (image) {
                    case 0:
                        supervisorPhoto.setImageDrawable(drawable);
                        supervisorPhoto.setContentDescription(photoName);
                        break;
                    case 1:
                        staffPhoto.setImageDrawable(drawable);
                        staffPhoto.setContentDescription(photoName);
                        break;
                    case 2:
                        workPhoto1.setImageDrawable(drawable);
                        workPhoto1.setContentDescription(photoName);
                        break;
                    case 3:
                        workPhoto2.setImageDrawable(drawable);
                        workPhoto2.setContentDescription(photoName);
                        break;
                }// end: switch Close
            } else if (photoName.equals("work_video")) {
                workVideo.setImageDrawable(getResources().getDrawable(R.drawable.video2));
                workVideo.setContentDescription("work_video");
            }
        }
    }

    /**
     * Opens a viewer for the named slot using bytes from index 0 of the cached rows. An unknown
     * name shows the gallery placeholder, compressed at quality 40.
     */
    private void showImage(final String photoName) {

        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_full_image, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(layout);
        ImageView photo = layout.findViewById(R.id.iv_view_image);
        int image = -1;
        switch (photoName) {
            case "supervisor_photo":
                image = 0;
                break;
            case "staff_photo":
                image = 1;
                break;
            case "work_photo_1":
                image = 2;
                break;
            case "work_photo_2":
                image = 3;
                break;
        }
        byte[] rowBytes = null;
        switch (image) {
            case 0:
                rowBytes = supervisorAttendance.get(0).getSupervisor_photo();
                break;
            case 1:
                rowBytes = staffAttendanceList.get(0).getStaff_photo();
                break;
            case 2:
                rowBytes = staffAttendanceList.get(0).getWork_photo_1();
                break;
            case 3:
                rowBytes = staffAttendanceList.get(0).getWork_photo_2();
                break;
            default:
                Bitmap bm = ((BitmapDrawable) getResources().getDrawable(android.R.drawable.ic_menu_gallery)).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                rowBytes = stream.toByteArray();
                break;
        }// end:switch Close
        // The bytes are decoded twice. The first result only tests that they are an image and is
        // logged for its size; the second is displayed.
        Bitmap bitmap = BitmapFactory.decodeByteArray(rowBytes, 0, rowBytes.length);
        if (bitmap != null) {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            Bitmap resized_bitmap = BitmapFactory.decodeByteArray(rowBytes, 0, rowBytes.length);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), resized_bitmap);
            Log.i("TakeImage", "SizeInImageVideo: " + bitmap.getByteCount());
            photo.setImageDrawable(drawable);
        }

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }// end:on click
        });

        //...... Delete
        if (!(supervisorSaved == 1) || !(photoName.equals("supervisor_photo"))) {
            alertDialogBuilder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    // deleteImage takes the same slot name without '.jpg'. The toast is shown
                    // whether or not the update succeeded.
                    deleteImage(photoName);
                    Toast.makeText(getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();
                }// end: onClick
            });
        }
//... End: Delete
        AlertDialog alertC = alertDialogBuilder.create();
        alertC.show();
    }// end:show image

    /**
     * Adds one radio button per shift name, with its list index as the view id. A tap looks up
     * shift_id by the button text, so the names must match tbl_work_shift exactly. It then
     * rebuilds the staff list for that shift.
     */
    private void loadShift() {
        shiftNames.clear();
        ArrayList<String> shift = internalDatabase.getShift();
        if (shift.size() > 0) {
            shiftNames.addAll(shift);
        }
        for (int i = 0; i < shiftNames.size(); i++) {
            final RadioButton radioButton = new RadioButton(this);
            radioButton.setText(String.valueOf(shiftNames.get(i)));
            radioButton.setId(i);
            radioButton.setTextSize(20);
            radioButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //.. fetch shift id
                    shiftId = internalDatabase.getRespectiveValue("tbl_work_shift", "shift_id", "shift", String.valueOf(radioButton.getText()));
                    runOnUiThread(refreshRunnable);
                }// end:click
            });//end:on click
            shiftLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            shiftGroup.addView(radioButton, shiftLayoutParams);
        }// end for
    }// end load shift

    /**
     * Fills the staff spinner with the select placeholder first. The spinner listener maps the
     * chosen name back to a staff id.
     */
    private void loadStaff() {
        staffNames.clear();
        ArrayList<String> staff = internalDatabase.getStaff();
        staffNames.add(getResources().getString(R.string.string_select));
        if (staff.size() > 0) {
            staffNames.addAll(staff);
        }
        ArrayAdapter staffAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, staffNames);
        staffAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        staffSpinner.setAdapter(staffAdapter);
    }// end: loadStaff

    /**
     * Like loadStaff, but the names come from getStaffFromShift for the current shiftId.
     */
    private void loadStaffFromShift() {
        staffFromShiftNames.clear();
        ArrayList<String> staffFromShift = internalDatabase.getStaffFromShift(shiftId);
        staffFromShiftNames.add(getResources().getString(R.string.string_select));
        if (staffFromShift.size() > 0) {
            staffFromShiftNames.addAll(staffFromShift);
        }
        ArrayAdapter staffAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, staffFromShiftNames);
        staffAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        staffSpinner.setAdapter(staffAdapter);
    }// end: loadStaffFromShift

    private void loadWorkCategory() {
        workCategoryNames.clear();
        ArrayList<String> workCategory = internalDatabase.getWorkCategory();
        workCategoryNames.add(getResources().getString(R.string.string_select));
        if (workCategory.size() > 0) {
            workCategoryNames.addAll(workCategory);
        }
        ArrayAdapter workCategoryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, workCategoryNames);
        workCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        workCategorySpinner.setAdapter(workCategoryAdapter);
    }// end: loadWorkCategory

    private void loadWorkType() {
        workTypeNames.clear();
        ArrayList<String> workTypeFromCategory = internalDatabase.getWorkTypeFromCategory(workCategoryId);
        workTypeNames.add(getResources().getString(R.string.string_select));
        if (workTypeFromCategory.size() > 0) {
            workTypeNames.addAll(workTypeFromCategory);
        }
        ArrayAdapter workTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, workTypeNames);
        workTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }// loadWorkType

    /**
     * One adapter, placeholder first, is shared by all four rating spinners, so they offer the
     * same choices at the same positions.
     */
    private void loadRating() {
        ratingNames.clear();
        ArrayList<String> rating = internalDatabase.getRating();
        ratingNames.add(getResources().getString(R.string.string_select));
        if (rating.size() > 0) {
            ratingNames.addAll(rating);
        }
        ArrayAdapter ratingAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ratingNames);
        ratingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        workRatingSpinner.setAdapter(ratingAdapter);
        sinceritySpinner.setAdapter(ratingAdapter);
        workQualitySpinner.setAdapter(ratingAdapter);
        disciplineSpinner.setAdapter(ratingAdapter);
    }// end: loadRating

    /**
     * Builds and shows the staff form dialog. The activity's staff view fields are rebound to this
     * dialog's views each time, so the GPS listener, updateImage and check_validation act on the
     * newest form. A non-empty selectedStaffId prefills the form from the row keyed by
     * staffFormId.
     */
    public void staff_layout(final String selectedStaffId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.attendance_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        final FloatingActionButton locationFab = layout.findViewById(R.id.fab_staff_location);
        staffLatitudeField = layout.findViewById(R.id.et_staff_latitude);
        staffLongitudeField = layout.findViewById(R.id.et_staff_longitude);
        staffElevationField = layout.findViewById(R.id.et_staff_elevation);
        staffAccuracyField = layout.findViewById(R.id.et_staff_accuracy);
        staffDateField = layout.findViewById(R.id.et_staff_date);
        staffTimeField = layout.findViewById(R.id.et_staff_time);
        workCategoryField = layout.findViewById(R.id.et_work_category);
        staffText = layout.findViewById(R.id.tv_staff);
        staffSpinner = layout.findViewById(R.id.sp_staff);
        workRatingSpinner = layout.findViewById(R.id.sp_work_rating);
        sinceritySpinner = layout.findViewById(R.id.sp_sincerity);
        workQualitySpinner = layout.findViewById(R.id.sp_work_quality);
        disciplineSpinner = layout.findViewById(R.id.sp_discipline);
        staffPhoto = layout.findViewById(R.id.iv_staff_photo);
        workPhoto1 = layout.findViewById(R.id.iv_work_photo_1);
        workPhoto2 = layout.findViewById(R.id.iv_work_photo_2);
        workVideo = layout.findViewById(R.id.iv_work_video);
        final Button saveButton = layout.findViewById(R.id.btn_save);
        final Button closeButton = layout.findViewById(R.id.btn_close);

        // An edit-locked form keeps its staff member; the GPS button below refuses a new fix as
        // well.
        if (staffEditLocked == 1) {
            staffSpinner.setEnabled(false);
        }
        ratingLayout = layout.findViewById(R.id.ll_rating);
        // Ratings are hidden for shift 1, which matches check_validation skipping them for that
        // shift.
        if (shiftId.equals("1")) {
            ratingLayout.setVisibility(View.GONE);
        } else {
            ratingLayout.setVisibility(View.VISIBLE);
        }
        alertDialogBuilder.setCancelable(false);
// fetch shift name
        final String shiftName = internalDatabase.getRespectiveValue("tbl_work_shift", "shift", "shift_id", shiftId);
        if (!shiftName.equals("")) {
            staffText.setText("कर्मचारीको हाजिरी - " + shiftName);
        } else {
            staffText.setText("कर्मचारीको हाजिरी");
        }
        // The dialog is shown before the spinners are filled. loadStaff and loadRating then set
        // adapters on views the dialog already holds.
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        loadStaff();
        loadRating();

        // Staff fixes use target 2. An edit-locked form keeps its recorded fix.
        locationFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (staffEditLocked == 0) {
                    locationTarget = 2;
                    locationmanager();
                } else {
                    alertMessage(context, "GPS Location Edit गर्न मिल्दैन ।");
                }
            }
        });
        // The staff photo needs a selfie on the supervisor and a form that passes level 0. Level-0
        // failures show their own message, so only a missing selfie is reported here.
        staffPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (supervisorPhoto.getContentDescription().toString().trim().equals("") || !check_validation(0, shiftName)) {
                    if (supervisorPhoto.getContentDescription().toString().trim().equals("")) {
                        alertMessage(context, "कृपया पहिले सुपरभाइजरको हाजिरी सेभ (SAVE) गर्नुहोस् ।");
                    }
                } else if (staffPhoto.getContentDescription().toString().equals("")) {
                    open("staff_photo");
                } else {
                    showImage("staff_photo");
                }
            }
        });
        // Work photos need the form to pass level 1, which already requires a staff photo. The
        // alert here adds a second message for that case.
        workPhoto1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!check_validation(1, shiftName)) {
                    if (staffPhoto.getContentDescription().toString().trim().equals("")) {
                        alertMessage(context, "कृपया पहिले कर्मचारीको फोटो खिच्नुहोस् ।");
                    }
                } else if (workPhoto1.getContentDescription().toString().equals("")) {
                    open("work_photo_1");
                } else {
                    showImage("work_photo_1");
                }
            }
        });
        workPhoto2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!check_validation(1, shiftName)) {
                    if (staffPhoto.getContentDescription().toString().trim().equals("")) {
                        alertMessage(context, "कृपया पहिले कर्मचारीको फोटो खिच्नुहोस् ।");
                    }
                } else if (workPhoto2.getContentDescription().toString().equals("")) {
                    open("work_photo_2");
                } else {
                    showImage("work_photo_2");
                }
            }
        });
        // The video slot follows the same level-1 gate. An empty slot starts the recorder; a
        // filled one offers deletion.
        workVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!check_validation(1, shiftName)) {
                    if (staffPhoto.getContentDescription().toString().trim().equals("")) {
                        alertMessage(context, "कृपया पहिले कर्मचारीको फोटो खिच्नुहोस् ।");
                    }
                } else if (workVideo.getContentDescription().toString().equals("")) {

//.... video record

                    if (workVideo.getContentDescription().toString().equals("")) {
                        // The recorder gets its target path built from export_path, the per-user
                        // name and 'attendance_work_video.mp4', plus the short name, form id and
                        // database name. It reports back with request 123.
                        String v_path = CommonActivity.export_path + attendanceDbName + "/" + "attendance_work_video" + ".mp4";
                        Intent in = new Intent(AttendanceActivity.this, Video_Record_Activity.class);
                        String vname = "attendance_work_video.mp4";
                        in.putExtra("videoName", v_path);
                        in.putExtra("v_name", vname);
                        in.putExtra("staff_form_id", staffFormId);
                        in.putExtra("dbname", attendanceDbName);
                        startActivityForResult(in, 123);
                    }// end if
                    //.... End:
                } else { //..... video delete
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AttendanceActivity.this);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setMessage("Delete Video");
                    // Delete clears the work_video column of this form's row. The empty video icon
                    // and flag come back only if the update succeeds.
                    alertDialogBuilder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            //.. Do Delete Here
                            ContentValues cv = new ContentValues();
                            cv.put("work_video", "");
                            if (externalDatabase.updateTable(cv, "staff_attendance", "staff_form_id", staffFormId)) {
                                workVideo.setImageDrawable(getResources().getDrawable(R.drawable.video_icon));
                                workVideo.setContentDescription("");
                            }
                        }// end onCLick
                    });// end:negative click

                    alertDialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }// end click
                    });

                    AlertDialog alertRecord = alertDialogBuilder.create();
                    alertRecord.show();
                }// end:video delete else

            }
        });// end:work video onclick
        // Prefill for an existing row. shiftId is replaced by the row's shift, the staff spinner
        // is refilled and set by the row's staff name, and selectedStaff and previousStaff both
        // start as that staff id.
        if (!selectedStaffId.equals("")) {
            setSpinnerValue(selectedStaffId, staffSpinner);
            staffAttendanceList = externalDatabase.getStaffAttendance("staff_form_id", staffFormId, dateTaken);
            if (staffAttendanceList.size() > 0) {
                staffFormId = staffAttendanceList.get(0).getStaff_form_id();
                setEditTextValue(String.valueOf(staffAttendanceList.get(0).getDate_taken()), staffDateField);
                setEditTextValue(String.valueOf(staffAttendanceList.get(0).getTime_taken()), staffTimeField);
                setEditTextValue(String.valueOf(staffAttendanceList.get(0).getStaff_latitude()), staffLatitudeField);
                setEditTextValue(String.valueOf(staffAttendanceList.get(0).getStaff_longitude()), staffLongitudeField);
                setEditTextValue(String.valueOf(staffAttendanceList.get(0).getStaff_elevation()), staffElevationField);
                shiftId = staffAttendanceList.get(0).getStaff_shift();
                loadStaff();
                selectedStaff = previousStaff = staffAttendanceList.get(0).getStaff();
                setSpinnerValue(internalDatabase.getRespectiveValue("staff_detail", "staff_name", "staff_id", selectedStaff), staffSpinner);
                workCategoryId = staffAttendanceList.get(0).getWork_category();
                setEditTextValue(internalDatabase.getRespectiveValue("tbl_work_category", "work_category", "work_category_id", workCategoryId), workCategoryField);
                setSpinnerValue(staffAttendanceList.get(0).getWork_sincerity(), sinceritySpinner);
                setSpinnerValue(staffAttendanceList.get(0).getWork_quality(), workQualitySpinner);
                setSpinnerValue(staffAttendanceList.get(0).getWork_discipline(), disciplineSpinner);
                setImages("staff_photo.jpg", staffAttendanceList.get(0).getStaff_photo());
                setImages("work_photo_1.jpg", staffAttendanceList.get(0).getWork_photo_1());
                setImages("work_photo_2.jpg", staffAttendanceList.get(0).getWork_photo_2());
                setImages("work_video", staffAttendanceList.get(0).getWork_video());
            }// end: if Close
        }
        // Maps the chosen name to a staff id and fills in the work category. The lookup gives the
        // id at index 0 and the name at index 1; an empty result clears the field, so
        // check_validation fails on it.
        staffSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                selectedStaff = internalDatabase.getStaffId(getSpinnerValue(staffSpinner));
                ArrayList<String> workCategory = internalDatabase.getWorkCategoryFromStaff(selectedStaff);
                if (workCategory.size() != 0) {
                    workCategoryId = workCategory.get(0);
                    workCategoryName = workCategory.get(1);
                    workCategoryField.setText(workCategoryName);
                } else {
                    workCategoryField.setText("");
                }
                // check previous staff
                if (!previousStaff.equals(selectedStaff)) {
                    previousStaff = selectedStaff;
                }// end if
            }//end:on item selected
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }// end:on nothing selected
        });
        // Keeps workRatingId matching the rating name chosen in workRatingSpinner.
        workRatingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                workRatingId = internalDatabase.getRespectiveValue("tbl_work_rating", "work_rating_id", "work_rating", getSpinnerValue(workRatingSpinner));
            }//end:on item selected
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }// end:on nothing selected
        });

        // Save validates at level 2, which requires a staff photo, so updateImage has already
        // inserted the row. The row is then only updated by staffFormId. The export runs only if
        // the update succeeds; the dialog closes and the list refreshes either way.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (check_validation(2, shiftName)) {

                    locationTarget = 0;
                    ContentValues syncStaffInfo = new ContentValues();
                    syncStaffInfo.put("date_taken", getEditTextValue(staffDateField, 0));
                    syncStaffInfo.put("time_taken", getEditTextValue(staffTimeField, 0));
                    syncStaffInfo.put("staff_latitude", getEditTextValue(staffLatitudeField, 0));
                    syncStaffInfo.put("staff_longitude", getEditTextValue(staffLongitudeField, 0));
                    syncStaffInfo.put("staff_elevation", getEditTextValue(staffElevationField, 0));
                    syncStaffInfo.put("staff_shift", shiftId);
                    syncStaffInfo.put("staff", selectedStaff);
                    syncStaffInfo.put("work_category", workCategoryId);
                    syncStaffInfo.put("work_sincerity", getSpinnerValue(sinceritySpinner));
                    syncStaffInfo.put("work_quality", getSpinnerValue(workQualitySpinner));
                    syncStaffInfo.put("work_discipline", getSpinnerValue(disciplineSpinner));
                    if (externalDatabase.updateTable(syncStaffInfo, "staff_attendance", "staff_form_id", staffFormId)) {
                        exportName = attendanceDbName;
                        exportDB();
                    }
                    dialog.dismiss();
                    runOnUiThread(refreshRunnable);
                } else if (latitudeField.getText().toString().trim().equals("")) {
                    alertMessage(context, "कृपया पहिले GPS Location लिनुहोस् ।");
                }
            }
        });
        // Close stops fixes from reaching the form and calls the inherited import helper with the
        // per-user database name. It then refreshes the list and dismisses the dialog; nothing
        // typed since the last capture or save is written.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                locationTarget = 0;
                importDBFromSdCard(attendanceDbName);
                runOnUiThread(refreshRunnable);
                dialog.dismiss();
            }
        });
    }
} // end class
