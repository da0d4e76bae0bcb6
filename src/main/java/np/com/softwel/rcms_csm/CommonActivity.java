/*
 * Shared helpers for activities: a modal alert, photo downscaling and EXIF-based rotation,
 * restoring an exported SQLite database from external storage, and reading and writing spinner and
 * text field values. The photo steps run in a set order. setImageOrientation turns a bitmap by its
 * file's EXIF tag and writes that tag back through writeFile. scalePhoto works out both aspect
 * ratios and passes them to getScaledBitmap, which picks the width or the height path. The static
 * path constants link the export folder on external storage to the app's own database file, which
 * importDBFromSdCard overwrites.
 */
package np.com.softwel.rcms_csm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;

/**
 * Instance helpers such as getNumberFromString read resources, so they need an attached activity;
 * the static helpers need only a Context or a Bitmap.
 */
public class CommonActivity extends AppCompatActivity {
    public static final String export_folder = "RCMS_CSM";
    public static final String ex_db_name = "rcms_csm.db";
    /**
     * Root of the exports: each report has its own subfolder here, and importDBFromSdCard looks
     * there for a .db file named after the report.
     */
    public static final String export_path = Environment.getExternalStorageDirectory() + "/" + export_folder + "/";
    /**
     * Not final, so any code can repoint it; importDBFromSdCard joins it under the data directory
     * to find the file it overwrites.
     */
    public static String CURRENT_DB_PATH = Environment.getDataDirectory() + "/np.com.softwel.rcms_csm/databases/" + ex_db_name;
    public static final String ex_db_name_only = "rcms_csm";
    public static final String db_path = "/data/np.com.softwel.rcms_csm/databases/";

    /**
     * Back and outside taps cannot close the dialog, so only OK dismisses it; mContext must be
     * able to show a window, such as a running activity.
     */
    public static void alertMessage(Context mContext, String responseMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Alert!!");
        builder.setMessage(responseMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private static Bitmap getScaledBitmap(Bitmap bm, int width, int height, double mWidthRatio, double mHeightRatio, int maxWidth, int maxHeight) {
        Bitmap newBitmap = bm;

        // Both limits are 640, so a photo is resized only when a side is over 640, and a 600x600
        // image comes back as the same object. The result can be well under 640: for 700x650,
        // width = min(640, 525) = 525 and height = 525*0.929 = 487.
        if (width > maxHeight || height > maxWidth) {
            Log.v("Response", MessageFormat.format("RESIZING bitmap FROM {0}x{1} ", width, height));

            // Landscape takes the width path, square and portrait the height path. For 1000x800:
            // width = min(640, 1000*0.75) = 640, height = 640*0.8 = 512. For 800x1200: height =
            // min(640, 1200*0.55) = 640, width = 640*0.667 = 426.
            if (width > height) {
                newBitmap = scaleDimensFromWidth(bm, maxHeight, width, mHeightRatio);
            } else {
                newBitmap = scaleDimensFromHeight(bm, maxWidth, height, mWidthRatio);
            }

            Log.v("Response", MessageFormat.format("RESIZED bitmap TO {0}x{1} ", newBitmap.getWidth(), newBitmap.getHeight()));
        }

        return newBitmap;
    }

    private static Bitmap scaleDimensFromHeight(Bitmap bm, int maxWidth, int height, double mWidthRatio) {
        int newHeight;
        int newWidth;
        // Takes 55% of the height, capped at the limit, then multiplies by width/height to keep
        // the shape; the int casts truncate.
        newHeight = (int) Math.min(maxWidth, height * (0.55));
        newWidth = (int) (newHeight * mWidthRatio);
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    private static Bitmap scaleDimensFromWidth(Bitmap bm, int maxHeight, int width, double mHeightRatio) {
        int newWidth;
        int newHeight;
        newWidth = (int) Math.min(maxHeight, width * (0.75));
        newHeight = (int) (newWidth * mHeightRatio);
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Computes width/height and height/width once and lets getScaledBitmap choose between them;
     * for 1000x800 they are 1.25 and 0.8.
     */
    public static Bitmap scalePhoto(Bitmap bm) {
        int maxWidth = 640;
        int maxHeight = 640;
        int width = bm.getWidth();
        int height = bm.getHeight();
        double mWidthRatio = (double) width / height;
        double mHeightRatio = (double) height / width;
        return getScaledBitmap(bm, width, height, mWidthRatio, mHeightRatio, maxWidth, maxHeight);
    }

    public void AnimationShrink30(Context con, View view) {
        Animation jumpAnimation = AnimationUtils.loadAnimation(con, R.anim.shrink_30);
        view.startAnimation(jumpAnimation);
    }

    // copies an exported database from external storage back over the app's database
    public boolean importDBFromSdCard(String reportName) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            // If external storage is not writable nothing is copied and false is returned.
            if (sd.canWrite()) {
                // Names starting with U_ first look for <name>.db in the folder and otherwise fall
                // back to the name without the prefix, so U_site1 reads RCMS_CSM/U_site1/site1.db.
                // A name shorter than two characters throws here, and the catch returns false.
                if (reportName.substring(0, 2).equals("U_")) {
                    String dbFileName = new File(export_path + reportName + "/" + reportName + ".db").exists() ? reportName + ".db"
                            : reportName.substring(2) + ".db";
                    File currentDB = new File(data, CURRENT_DB_PATH);
                    File backupDB = new File(sd + "/RCMS_CSM/" + reportName + "/", dbFileName);
                    // A missing backup throws before the live file is opened, so the live file is
                    // left untouched and false is returned. Opening the FileOutputStream empties
                    // the live database before transferFrom writes the backup from position 0.
                    FileChannel src = new FileInputStream(backupDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } else {
                    String dbFileName = reportName + ".db";
                    File currentDB = new File(data, CURRENT_DB_PATH);
                    File backupDB = new File(sd + "/RCMS_CSM/" + reportName + "/", dbFileName);
                    FileChannel src = new FileInputStream(backupDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Selects the first item that equals value and leaves the selection unchanged when none does
     * or value is null. A value of "0" then forces position 0, overriding any match.
     */
    public void setSpinnerValue(String value, Spinner spinner) {
        for (int j = 0; j < spinner.getCount(); j++) {
            if (spinner.getItemAtPosition(j).equals(value)) {
                spinner.setSelection(j);
                break;
            }
        }
        if (value != null && value.equals("0")) {
            spinner.setSelection(0);
        }
    }

    public int getNumberFromString(String value) {
        // Null, empty and the localized select placeholder all give 0. Anything else goes to
        // Integer.valueOf, so "42" gives 42, while "4.5" or " 42" throws NumberFormatException.
        return (value == null) || (value.equals("")) || (value.equals(getResources().getString(R.string.string_select))) ? 0 : Integer.valueOf(value);
    }

    public void setEditTextValue(String value, EditText editTextPtr) {
        if (value != null) {
            editTextPtr.setText(value);
        }
    }

    public String getSpinnerValue(Spinner spinnerPtr) {
        String value = spinnerPtr.getSelectedItem().toString();
        // The placeholder is matched by the literal "Select", not by the string resource that
        // getNumberFromString uses, and it becomes an empty string.
        if (value == null || value.equals("Select")) {
            value = "";
        }
        return value;
    }

    public String getEditTextValue(EditText editTextPtr, int type) {
        String value = editTextPtr.getText().toString().trim();
        // Type 0 keeps blank as ""; any other type turns blank into "0", so "   " with type 1
        // gives "0".
        if (type == 0) {
            value = (value.isEmpty()) ? "" : value;
        } else {
            value = (value.isEmpty()) ? "0" : value;
        }
        return value;
    }

    public byte[] convert(String mUri) throws IOException {
        // reads the whole file into a byte array
        byte[] buffer = new byte[640];
        // A missing file throws before any read. Each read takes up to 640 bytes; finally closes
        // the stream even when a read fails, and the IOException still reaches the caller.
        InputStream is = new FileInputStream(mUri);
        ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();

        int len = 0;
        try {
            while ((len = is.read(buffer)) != -1) {
                byteBuff.write(buffer, 0, len); // read the buffer and write it to the output stream
            }
        } finally {
            is.close();
        }

        return byteBuff.toByteArray();
    }

    /**
     * Saves mOrientation into the file's EXIF orientation tag in place; an IOException is only
     * printed, so callers get no failure signal.
     */
    public static void writeFile(File file, int mOrientation) {
        try {
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "" + mOrientation);
            exifInterface.saveAttributes();
            Log.v("Orientation:", "" + exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bitmap turned by the EXIF rotation, or the input itself when there is none or
     * the EXIF cannot be read. With ROTATE_90 a 4000x3000 bitmap comes back 3000x4000, and the
     * extra copy makes it a mutable ARGB_8888 bitmap.
     */
    public Bitmap setImageOrientation(File file, Bitmap bitmap) {

        //check for image orientation
        Bitmap rotatedBitmap = bitmap;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file.getAbsolutePath());
            // A missing tag reads as normal, and flip orientations also fall through the switch, so
            // both leave the bitmap unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = 0;
            //check for rotation angle
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
            //rotate and update bitmap
            if (rotationAngle != 0) {
                int width = rotatedBitmap.getWidth();
                int height = rotatedBitmap.getHeight();

                Matrix matrix = new Matrix();
                matrix.preRotate(rotationAngle);

                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, width, height, matrix, false);
                rotatedBitmap = rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            //update orientation tag also for this file
            writeFile(file, orientation);

            return rotatedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }
}
