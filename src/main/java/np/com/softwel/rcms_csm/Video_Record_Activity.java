/*
 * Records a short video for one staff attendance entry and stores it in the external database.
 * onCreate opens the camera and shows its preview in a surface view. The first press of the record
 * button releases that camera, reopens it in prepareMediaRecorder and starts a MediaRecorder that
 * writes to the path given in the intent. A stop can come from the button, back, the settings menu
 * item or a pause. Each one calls stopped(), passes the file to convert(), writes the result to
 * the work_video column of staff_attendance for staff_form_id, deletes the file and finishes with
 * a result. The orientation listener keeps degrees current, and degrees is used both for the
 * preview rotation and as the orientation hint the recorder gets when it is prepared.
 */
package np.com.softwel.rcms_csm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Video_Record_Activity extends CommonActivity implements MediaRecorder.OnInfoListener, OrientationManager.OrientationListener  {

    Button recordButton;
    EditText videoDescription;
    private Camera myCamera;
    private MyCameraSurfaceView myCameraSurfaceView;
    private MediaRecorder mediaRecorder;
    /**
     * True between a successful mediaRecorder.start() and the end of a stop. Every stop path
     * checks it to choose between saving the video and finishing with RESULT_CANCELED.
     */
    boolean recording;
    /**
     * Output path taken from the intent extra "videoName". The recorder writes here, and the save
     * paths read the file and then delete it.
     */
    String videoFilePath;
    String staff_form_id;
    ExternalDatabase database;
    AttendanceModel attendanceModel;
    OrientationManager orientationManager;
    /**
     * File name that stopped() joins with databaseName to build the path it removes after a failed
     * stop.
     */
    String videoName;
    String databaseName;
    /**
     * Rotation for the preview and the recording: 90 for portrait, 0 for landscape, 180 for
     * reversed landscape and 270 for reversed portrait, set in onOrientationChange. It starts at
     * 90 to match the portrait lock set in onCreate.
     */
    int degrees=90;
        int samp=0;

    //oncreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);

        Intent intent=getIntent();
        videoFilePath=intent.getStringExtra("videoName");
        videoName=intent.getStringExtra("v_name");
        staff_form_id=intent.getStringExtra("staff_form_id");
        databaseName=intent.getStringExtra("dbname");

        recording=false;

        // The screen starts locked to portrait so that it matches the initial degrees of 90.
        // onOrientationChange later requests the other orientations.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // This activity is registered as the listener, so onOrientationChange receives each
        // orientation the sensor reports.
        orientationManager = new OrientationManager(getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL, this);

        //If detector (virtual) is detectable, enable the virtual detector
        if(orientationManager.canDetectOrientation()){
            orientationManager.enable();
        }
        else{
            orientationManager.disable();
        }


        // A null camera is still handed to the surface view, whose surfaceCreated then skips the
        // preview. Recording can still be tried, because prepareMediaRecorder opens the camera
        // again.
        myCamera = getCameraInstance();
        if (myCamera == null) {
            Toast.makeText(Video_Record_Activity.this, "Fail to get Camera", Toast.LENGTH_LONG).show();
        }
        myCameraSurfaceView = new MyCameraSurfaceView(this, myCamera);
        FrameLayout myCameraPreview = findViewById(R.id.videoview);
        myCameraPreview.addView(myCameraSurfaceView);
        recordButton = findViewById(R.id.mybutton);
        recordButton.setOnClickListener(recordClickListener);

        videoDescription = findViewById(R.id.video_desc);

    }
//oncreateoptionmenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
//get camera instance
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            c =  Camera.open();
            Log.i("OrientationgetInstance", "or2 : " + getWindowManager().getDefaultDisplay().getRotation());

            c.setDisplayOrientation(degrees);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }
//prepare medi recoder
    private boolean prepareMediaRecorder() {
        // Opens the camera again here, so the caller must release any camera this activity holds
        // first or the open fails. When it fails (another app holds it), false is returned.
        myCamera=getCameraInstance();
        if (myCamera == null) {
            return false;
        }
        // MediaRecorder needs its calls in a fixed order: camera and sources first, then the
        // profile and its overrides, the output, the limits and the preview, with prepare last.
        // Unlocking the camera lets the recorder take it over through setCamera.
        mediaRecorder = new MediaRecorder();
        myCamera.unlock();
        mediaRecorder.setCamera(myCamera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        int orientation = getResources().getConfiguration().orientation;

        Log.i("Orientation","or2 : "+ getWindowManager().getDefaultDisplay().getRotation());
        Log.i("Orientation","degrees : "+ degrees);
        // The hint is fixed once prepare runs, so turning the device during a recording does not
        // change the rotation stored in the video.
        mediaRecorder.setOrientationHint(degrees);
        // setProfile sets the container, encoders, frame size and frame rate from the QVGA
        // profile. The call after it replaces the profile's video bit rate with 690000 bits per
        // second.
        mediaRecorder.setProfile(CamcorderProfile
                .get(CamcorderProfile.QUALITY_QVGA));
        mediaRecorder.setVideoEncodingBitRate(690000);
        mediaRecorder.setOutputFile(videoFilePath);
        // The limits are 100000 ms (100 seconds) and 1999999 bytes. Reaching either one stops the
        // recorder and reports the event through onInfo.
        mediaRecorder.setMaxDuration(100000);
        mediaRecorder.setMaxFileSize(1999999);
        mediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder().getSurface());

        // If either exception is thrown, the recorder is released and false is returned. The click
        // handler then shows a message and finishes.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            releaseMediaRecorder();
            return false;
        }
        return true;

    }
    /**
     * Toggles between two actions. When not recording, it frees the preview camera and starts a
     * new recorder. When recording, it stops, saves the video and finishes with RESULT_OK.
     */
    View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recording) {
                // stop recording and release camera
                if (!stopped()) {
                    return;
                }
            // codes to save videoName, videoDescription and videoPath to sqlite Database

                //for database
                database = new ExternalDatabase(getApplicationContext());
                // convert turns the recorded file into the value stored in work_video. If it
                // throws IOException, notSaved finishes with RESULT_CANCELED and the file stays in
                // place.
                attendanceModel = new AttendanceModel();
                try {
                attendanceModel.work_video = convert(videoFilePath);
                } catch (IOException e) {
                e.printStackTrace();
                notSaved();
                return;
                }
            ContentValues values = new ContentValues();
            values.put("work_video", attendanceModel.work_video);
            // Updates the staff_attendance row whose staff_form_id matches the id from the intent.
            database.updateTable(values, "staff_attendance", "staff_form_id", staff_form_id);
                // The file is deleted only after its content has been written to the database.
                File file = new File(videoFilePath);

                if (file.exists()) {
                    file.delete();
                }
            Toast.makeText(Video_Record_Activity.this, "Record Saved Successfully!!!", Toast.LENGTH_LONG).show();
            releaseMediaRecorder();
            recording=false;
                orientationManager.disable();
            Intent returnIntent = new Intent();
            setResult(RESULT_OK,returnIntent);
            finish();
        } else {
            // initialize video camera
            releaseCamera();
            // On success the recorder owns the unlocked camera and start begins writing to
            // videoFilePath. On failure the activity ends without setting a result.
            if (prepareMediaRecorder()) {
                // Camera is available and unlocked, MediaRecorder is prepared,
                // now you can start recording
                mediaRecorder.start();
                // inform the user that recording has started
                recording = true;
                // The info listener only shows messages when the duration or size limit is
                // reached.
                mediaRecorder.setOnInfoListener(Video_Record_Activity.this);
                recordButton.setText("STOP");
            } else {
                Toast.makeText(Video_Record_Activity.this, "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }};

    /**
     * Only shows a message. The recorder has already stopped at the limit, and saving still waits
     * for the user's stop action.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Toast.makeText(getApplicationContext(), "Maximum Duration Reached.\nPress Stop to save the video", Toast.LENGTH_LONG).show();

         }
        else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                Toast.makeText(getApplicationContext(), "Maximum File Size Reached.\nPress Stop to save the video", Toast.LENGTH_LONG).show();
        }
        }
    /**
     * The null check turns repeat calls into no-ops. This matters because the save paths call it
     * even when stopped() or notSaved may already have released the recorder.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();   // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;
        }
    }

    /**
     * The null check lets this run whether or not a camera is held. Clearing the field marks the
     * camera as gone for later checks.
     */
    private void releaseCamera() {
        if (myCamera != null) {
            myCamera.release();        // release the camera for other applications
            myCamera = null;
        }
    }

    /**
     * Stops the recording for STOP, back, the menu item and a pause. stop() throws when no valid
     * data was recorded, for example right after start: then the partial file is removed, the
     * button goes back to REC and false is returned.
     */
    private boolean stopped() {
        try{
            mediaRecorder.stop();
            return true;
        }catch(Exception e){
            recording=false;
            releaseMediaRecorder();
            recordButton.setText("REC");
            // This path is built from the external storage directory, databaseName and videoName,
            // not from videoFilePath.
            File file = new File(Environment.getExternalStorageDirectory(), "RCMS_CSM" + "/" + databaseName+"/" + videoName);

            if (file.exists()) {
                file.delete();
            }
            e.printStackTrace();
            Log.e("Exception", "Exception catched at mediaRecorder.stop(): " + e.toString());
            return false;
        }
    }

    /**
     * The recorded file could not be read back: it is kept, nothing is stored, and the activity
     * finishes without a result of OK.
     */
    private void notSaved() {
        Toast.makeText(Video_Record_Activity.this, "Fail to save the video", Toast.LENGTH_LONG).show();
        releaseMediaRecorder();
        recording = false;
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onPause() {
        // Every branch of a pause finishes the activity. A recording that stops and converts is
        // saved with RESULT_OK, and every other case ends with RESULT_CANCELED.
        super.onPause();
        //disable the virtual orientation detector
        orientationManager.disable();
        if (recording) {
            // stop recording
            if (!stopped()) {
                // Nothing is saved; the camera is released too as the activity finishes.
                releaseCamera();
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return;
            }




            //for database
            database = new ExternalDatabase(getApplicationContext());
            attendanceModel = new AttendanceModel();
            try {
                attendanceModel.work_video = convert(videoFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                notSaved();
                // notSaved releases only the recorder, so the camera is released here as well.
                releaseCamera();
                return;
            }
            ContentValues values = new ContentValues();
            values.put("work_video", attendanceModel.work_video);
            database.updateTable(values, "staff_attendance", "staff_form_id", staff_form_id);
            File file = new File(videoFilePath);

            if (file.exists()) {
                file.delete();
            }
            Toast.makeText(Video_Record_Activity.this, "Record Saved Successfully!!!", Toast.LENGTH_LONG).show();
            releaseMediaRecorder();
            // The camera reopened for recording is freed for other applications.
            releaseCamera();
            Intent returnIntent = new Intent();
            setResult(RESULT_OK,returnIntent);
            finish();
        }
        else
        {
        // Not recording: whatever camera is still held, usually the preview camera opened in
        // onCreate, is freed before the activity finishes.
        releaseMediaRecorder();
        releaseCamera();
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED,returnIntent);
        finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back during a recording saves the video the same way STOP does. If stopped() fails, the
        // activity stays open with the button reset to REC so the user can record again. Back with
        // no recording leaves with RESULT_CANCELED.
        if (recording) {
            // stop recording
            if (!stopped()) {
                return;
            }
            orientationManager.disable();
            //for database
            database = new ExternalDatabase(getApplicationContext());
            attendanceModel = new AttendanceModel();
            try {
                attendanceModel.work_video = convert(videoFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                notSaved();
                return;
            }
            ContentValues values = new ContentValues();
            values.put("work_video", attendanceModel.work_video);
            database.updateTable(values, "staff_attendance", "staff_form_id", staff_form_id);
            File file = new File(videoFilePath);

            if (file.exists()) {
                file.delete();
            }
            Toast.makeText(Video_Record_Activity.this, "Record Saved Successfully!!!", Toast.LENGTH_LONG).show();
            releaseMediaRecorder();
            recording = false;

            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings menu item works as stop-and-save, running the same sequence as back. Every
        // branch inside it returns true to mark the item as handled.
        if (item.getItemId() == R.id.action_settings) {
            if (recording) {
                // stop recording
                if (!stopped()) {
                    return true;
                }
                orientationManager.disable();
                //for database
                database = new ExternalDatabase(getApplicationContext());
                attendanceModel = new AttendanceModel();
                try {
                    attendanceModel.work_video = convert(videoFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    notSaved();
                    return true;
                }
                ContentValues values = new ContentValues();
                values.put("work_video", attendanceModel.work_video);
                database.updateTable(values, "staff_attendance", "staff_form_id", staff_form_id);
                File file = new File(videoFilePath);

                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(Video_Record_Activity.this, "Record Saved Successfully!!!", Toast.LENGTH_LONG).show();
                releaseMediaRecorder();
                recording = false;

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Preview surface for the camera passed in at construction. mCamera is fixed at that point and
     * is not updated when the activity reopens the camera for recording.
     */
    public class MyCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder mHolder;
        private Camera mCamera;

        public MyCameraSurfaceView(Context context, Camera camera) {
            super(context);
            mCamera = camera;
            mHolder = getHolder();
            mHolder.addCallback(MyCameraSurfaceView.this);
            // Push buffers were required for camera preview on older Android releases, and newer
            // releases ignore this call.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // With no camera (it failed to open) there is no preview to start.
            if (mCamera == null) {
                return;
            }
            try {

                // The preview display has to be attached before startPreview. degrees applies the
                // current rotation to the preview.
                mCamera.setPreviewDisplay(holder);
                mCamera.setDisplayOrientation(degrees);
                mCamera.startPreview();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // surfaceChanged can follow surfaceCreated with a new size. The preview is stopped,
            // with any error ignored because it may not be running, and then restarted on the same
            // holder.
            if (mHolder.getSurface() == null) {
                return;
            }
            // stop preview before making changes
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
            }
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("VideoRecordException",e.toString());
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }


    }

    /*
    * Method is invoked whenever an orientation change is detected. The parameter contains the new orientation.
    */
    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {

        Log.i("OrientationChange",screenOrientation.toString());

        // Each case sets degrees, requests the matching screen orientation and rotates the live
        // preview if a camera is held. A recording already in progress keeps the hint it was
        // prepared with. For example, turning to landscape sets degrees to 0, so the next prepare
        // records with a hint of 0.
        switch (screenOrientation) {
            case PORTRAIT:
                degrees=90;

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (myCamera != null) {
                    myCamera.setDisplayOrientation(degrees);

                }

                break;
            case LANDSCAPE:

                degrees=0;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                if (myCamera != null) {
                    myCamera.setDisplayOrientation(degrees);

                }
                break;

            case REVERSED_LANDSCAPE:


                degrees=180;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                if (myCamera != null) {
                    myCamera.setDisplayOrientation(degrees);
                }

                break;
            case REVERSED_PORTRAIT:


                degrees=270;

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                if (myCamera != null) {
                    myCamera.setDisplayOrientation(degrees);
                }
                break;
            // Any other value leaves degrees and the requested orientation unchanged.
            default:
                break;

        }

    }

}
