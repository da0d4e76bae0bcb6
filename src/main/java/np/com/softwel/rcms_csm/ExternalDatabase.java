/*
 * Manages the local SQLite store of supervisor and staff attendance, with photos and video kept as
 * blobs. SQLiteOpenHelper creates the two attendance tables on first open. Each method gets the
 * database, does one task (insert, update, count, fetch or clear) and then closes it. Table names,
 * column names and sometimes whole WHERE conditions are spliced into the SQL, while values are
 * passed as bound arguments. After rows are cleared or deleted, updateDbSequence moves the table's
 * AUTOINCREMENT counter back to the highest id left. Staff rows are read either without their
 * video or with it, assembled from 1 MB parts.
 */
package np.com.softwel.rcms_csm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ExternalDatabase extends SQLiteOpenHelper {

    public static String TABLE_SUPERVISOR_ATTENDANCE = "supervisor_attendance";
    public static String TABLE_STAFF_ATTENDANCE = "staff_attendance";
    /**
     * Absolute app database path; checkDataBase puts /data/ in front of it before opening.
     */
    private static String CURRENT_DB_PATH = Environment.getDataDirectory() + "/np.com.softwel.rcms_csm/databases/rcms_csm.db";
    public static final String DATABASE_NAME = "rcms_csm.db";
    /**
     * Size in bytes of each substr slice used to read work_video in parts.
     */
    private static final int VIDEO_PART = 1000000;

    public ExternalDatabase(Context context) {
        // Schema version 1, so onUpgrade runs only when this number is raised; the null factory
        // means the default cursor is used.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this from failing when the tables are already there. SQLite ignores
        // the (50) after REAL and gives those columns REAL affinity.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_SUPERVISOR_ATTENDANCE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR, group_id VARCHAR, " +
                "username VARCHAR, latitude REAL (50), longitude REAL (50), elevation REAL (50), supervisor_photo BLOB, date_taken VARCHAR," +
                " time_taken VARCHAR);";
        db.execSQL(sql);

        String staffSql = "CREATE TABLE IF NOT EXISTS " + TABLE_STAFF_ATTENDANCE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR, staff_form_id VARCHAR, staff_latitude REAL (50), " +
                "staff_longitude REAL (50), staff_elevation REAL (50), staff VARCHAR, staff_shift VARCHAR, work_category VARCHAR, work_type VARCHAR, staff_photo BLOB, work_sincerity VARCHAR, " +
                "work_quality VARCHAR, work_discipline VARCHAR, work_photo_1 BLOB, work_photo_2 BLOB, date_taken VARCHAR, work_video BLOB, time_taken VARCHAR );";
        db.execSQL(staffSql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // From API 28 the platform may open databases in write-ahead-log mode, which holds recent
        // changes in a separate -wal file. Turning it off keeps all data in the single
        // rcms_csm.db, the file that importDBFromSdCard replaces as a whole.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table it names, including three that onCreate does not recreate. After an
        // upgrade only the two attendance tables exist, so emptyFile, emptyObsDet and
        // emptyInitialDetail then fail on the missing tables and only print the error.
        db.execSQL("DROP TABLE IF EXISTS file");
        db.execSQL("DROP TABLE IF EXISTS observation_detail");
        db.execSQL("DROP TABLE IF EXISTS initial_detail");
        db.execSQL("DROP TABLE IF EXISTS initial_detail");
        db.execSQL("DROP TABLE IF EXISTS supervisor_attendance");
        db.execSQL("DROP TABLE IF EXISTS staff_attendance");
        onCreate(db);
    }

    public boolean insertTable(ContentValues cv, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns the new row id, or -1 on failure, so true means a row was added.
        long checkvalue = db.insert(table, null, cv);
        db.close(); // Closing database connection
        return checkvalue > 0;
    }

    public void DropTableIfExists(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        // table is spliced in unquoted; IF EXISTS turns a missing table into a no-op.
        db.execSQL("DROP TABLE IF EXISTS " + table);
        db.close(); // Closing database connection
    }

    public void emptyattendance() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A delete with no WHERE removes every row. updateDbSequence then sets the sequence to
            // MAX(id), which is NULL on an empty table. Any exception, such as a missing table, is
            // printed and swallowed.
            db.execSQL("delete from supervisor_attendance");
            updateDbSequence("supervisor_attendance");
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptystaffattendance() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Same steps as emptyattendance, applied to the staff rows.
            db.execSQL("delete from staff_attendance");
            updateDbSequence("staff_attendance");
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean removeAttendance(int id) {
        long deleteValue = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // id is joined in as a number, and delete returns the count of rows removed. False
            // means no row had that id, or an error was printed.
            deleteValue = db.delete("staff_attendance", "id=" + id, null);
            updateDbSequence("staff_attendance");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteValue > 0;
    }

    public boolean checkDataBase() {
        SQLiteDatabase tempDB = null;
        try {
            // Opening read-only is used as a probe: any SQLiteException, such as for a missing
            // file, leaves tempDB null, and the method returns false.
            tempDB = SQLiteDatabase.openDatabase("/data/" + CURRENT_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (tempDB != null)
            tempDB.close();
        return tempDB != null;

    }

    public int getRowCount(String table) {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries counts every row in the table, and the long result is cast to int.
        long count = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return (int) count;
    }

    public int getRowCountFromValue(String table, String field, String value) {
        SQLiteDatabase db = this.getReadableDatabase();
        // table and field are spliced in and value is bound. For example, ("staff_attendance",
        // "date_taken", d) counts the staff rows taken on date d.
        long count = DatabaseUtils.longForQuery(db, "SELECT COUNT (*) FROM " + table + " WHERE " + field + "=?", new String[]{value});
        db.close();
        return (int) count;
    }

    public int getRowCountFromValue(String table, String condition) {
        SQLiteDatabase db = this.getReadableDatabase();
        // condition is raw SQL with no bound arguments, so any text literal inside it must already
        // be quoted.
        long count = DatabaseUtils.longForQuery(db, "SELECT COUNT (*) FROM " + table + " WHERE " + condition, new String[0]);
        db.close();
        return (int) count;
    }

    public void updateDbSequence(String table) {
        // reset the autoincrement sequence of the table to its highest id
        SQLiteDatabase db = this.getReadableDatabase();
        // The next AUTOINCREMENT id follows this seq. If rows 8 to 10 of 10 are deleted, seq
        // becomes 7 and the next insert gets id 8. A table with no sqlite_sequence row is left
        // unchanged.
        db.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(id) FROM " + table + ") WHERE name='" + table + "'");
        db.close();
    }


    public void emptyObsDet() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Clears the rows but leaves the table's sequence alone; resetAutoIncr removes it
            // separately.
            db.execSQL("delete from observation_detail");
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyInitialDetail() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from initial_detail");
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyFile() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from file");
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetAutoIncr() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // With these sequence rows gone, an empty table starts AUTOINCREMENT again at 1.
            db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'observation_detail'");
            db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'initial_detail'");
            db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'file'");
            db.close(); // Closing database connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeImage(String file_id) {
        try {
            // file_id is bound as an argument; every matching row in file is deleted, and failures
            // are only printed.
            String selection = "file_id" + "=?";
            String[] selectionArgs = {file_id};
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("file", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean updateTable(ContentValues cv, String table, String param, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        // param names the key column and value is bound. update returns the number of rows
        // changed, so true means at least one row matched.
        long checkvalue = db.update(table, cv, param + "=?", new String[]{String.valueOf(value)});
        db.close(); // Closing database connection
        return checkvalue > 0;
    }

    public ArrayList<AttendanceModel> getAttendance(String param, String param_value, String date) {
        ArrayList<AttendanceModel> attendanceList = new ArrayList<AttendanceModel>();
        SQLiteDatabase db = this.getReadableDatabase();

        // param is spliced in as a column name, while param_value and date are bound. Each row
        // becomes an AttendanceModel with its supervisor photo blob; no match gives an empty list.
        String selectQuery = "SELECT * FROM supervisor_attendance where " + param + "=? AND date_taken = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(param_value), String.valueOf(date)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    AttendanceModel attendance = new AttendanceModel();

                    attendance.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    attendance.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
                    attendance.username = cursor.getString(cursor.getColumnIndex("username"));
                    attendance.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    attendance.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    attendance.elevation = cursor.getDouble(cursor.getColumnIndex("elevation"));
                    attendance.supervisor_photo = cursor.getBlob(cursor.getColumnIndex("supervisor_photo"));
                    attendance.date_taken = cursor.getString(cursor.getColumnIndex("date_taken"));
                    attendance.time_taken = cursor.getString(cursor.getColumnIndex("time_taken"));

                    // Adding attendance to list
                    attendanceList.add(attendance);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return attendanceList;
    }

    public ArrayList<AttendanceModel> getAttendance(String param, String param_value) {
        ArrayList<AttendanceModel> attendanceList = new ArrayList<AttendanceModel>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Same mapping as the overload above, filtered on one column and without a date.
        String selectQuery = "SELECT * FROM supervisor_attendance where " + param + "=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(param_value)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    AttendanceModel attendance = new AttendanceModel();

                    attendance.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    attendance.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
                    attendance.username = cursor.getString(cursor.getColumnIndex("username"));
                    attendance.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    attendance.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    attendance.elevation = cursor.getDouble(cursor.getColumnIndex("elevation"));
                    attendance.supervisor_photo = cursor.getBlob(cursor.getColumnIndex("supervisor_photo"));
                    attendance.date_taken = cursor.getString(cursor.getColumnIndex("date_taken"));
                    attendance.time_taken = cursor.getString(cursor.getColumnIndex("time_taken"));

                    // Adding attendance to list
                    attendanceList.add(attendance);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return attendanceList;
    }

    public ArrayList<AttendanceModel> getStaffAttendance(String param, String param_value, String date) {
        ArrayList<AttendanceModel> attendanceList = new ArrayList<AttendanceModel>();
        SQLiteDatabase db = this.getReadableDatabase();

        // the video itself is not loaded, only its length
        String exclude_video_column = "SELECT id, uuid, staff_form_id, staff_latitude, staff_longitude, staff_elevation, staff_shift, staff, work_category, " +
                "work_type, work_sincerity, work_quality, work_discipline, staff_photo, work_photo_1, work_photo_2, LENGTH(work_video) as vid_len, date_taken, " +
                "time_taken FROM staff_attendance";
        // param is spliced in as a column name, while param_value and date are bound. Each row
        // carries its photos and the video length from vid_len.
        String selectQuery = exclude_video_column + " where " + param + "=? AND date_taken  =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(param_value), String.valueOf(date)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    AttendanceModel attendance = new AttendanceModel();

                    attendance.id = cursor.getInt(cursor.getColumnIndex("id"));
                    attendance.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    attendance.staff_form_id = cursor.getString(cursor.getColumnIndex("staff_form_id"));
                    attendance.staff_latitude = cursor.getDouble(cursor.getColumnIndex("staff_latitude"));
                    attendance.staff_longitude = cursor.getDouble(cursor.getColumnIndex("staff_longitude"));
                    attendance.staff_elevation = cursor.getDouble(cursor.getColumnIndex("staff_elevation"));
                    attendance.staff_shift = cursor.getString(cursor.getColumnIndex("staff_shift"));
                    attendance.staff = cursor.getString(cursor.getColumnIndex("staff"));
                    attendance.work_category = cursor.getString(cursor.getColumnIndex("work_category"));
                    attendance.work_type = cursor.getString(cursor.getColumnIndex("work_type"));
                    attendance.work_sincerity = cursor.getString(cursor.getColumnIndex("work_sincerity"));
                    attendance.work_quality = cursor.getString(cursor.getColumnIndex("work_quality"));
                    attendance.work_discipline = cursor.getString(cursor.getColumnIndex("work_discipline"));
                    attendance.staff_photo = cursor.getBlob(cursor.getColumnIndex("staff_photo"));
                    attendance.work_photo_1 = cursor.getBlob(cursor.getColumnIndex("work_photo_1"));
                    attendance.work_photo_2 = cursor.getBlob(cursor.getColumnIndex("work_photo_2"));

                    int videoLength = cursor.getInt(cursor.getColumnIndex("vid_len"));
                    // Only the length is checked here; a length of zero or less sets work_video to
                    // null.
                    if (videoLength <= 0) {
                        attendance.work_video = null;
                    }

                    attendance.date_taken = cursor.getString(cursor.getColumnIndex("date_taken"));
                    attendance.time_taken = cursor.getString(cursor.getColumnIndex("time_taken"));

                    // Adding attendance to list
                    attendanceList.add(attendance);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return attendanceList;
    }

    public ArrayList<AttendanceModel> getStaffAttendance(String condition, String date) {
        ArrayList<AttendanceModel> attendanceList = new ArrayList<AttendanceModel>();
        SQLiteDatabase db = this.getWritableDatabase();

        // condition is a whole SQL condition spliced in as-is; only the date is bound. Unlike the
        // overload above, this reads the full work_video blob for every row, in parts, since a
        // whole video can outgrow the cursor window.
        String selectQuery = "SELECT id, uuid, staff_form_id, staff_latitude, staff_longitude, staff_elevation, staff_shift, staff, work_category, " +
                "work_type, work_sincerity, staff_photo, work_photo_1, work_photo_2, LENGTH(work_video) as vid_len, date_taken, time_taken " +
                "FROM staff_attendance WHERE " + condition + " AND date_taken  =?";

        // The main cursor holds photos but not the video; vid_len tells the loop below how many
        // parts to fetch.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    AttendanceModel attendance = new AttendanceModel();

                    attendance.id = cursor.getInt(cursor.getColumnIndex("id"));
                    attendance.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    attendance.staff_form_id = cursor.getString(cursor.getColumnIndex("staff_form_id"));
                    attendance.staff_latitude = cursor.getDouble(cursor.getColumnIndex("staff_latitude"));
                    attendance.staff_longitude = cursor.getDouble(cursor.getColumnIndex("staff_longitude"));
                    attendance.staff_elevation = cursor.getDouble(cursor.getColumnIndex("staff_elevation"));
                    attendance.staff_shift = cursor.getString(cursor.getColumnIndex("staff_shift"));
                    attendance.staff = cursor.getString(cursor.getColumnIndex("staff"));
                    attendance.work_category = cursor.getString(cursor.getColumnIndex("work_category"));
                    attendance.work_type = cursor.getString(cursor.getColumnIndex("work_type"));
                    attendance.work_sincerity = cursor.getString(cursor.getColumnIndex("work_sincerity"));
                    attendance.staff_photo = cursor.getBlob(cursor.getColumnIndex("staff_photo"));
                    attendance.work_photo_1 = cursor.getBlob(cursor.getColumnIndex("work_photo_1"));
                    attendance.work_photo_2 = cursor.getBlob(cursor.getColumnIndex("work_photo_2"));
                    // A NULL video gives null; otherwise its bytes are read 1 MB at a time.
                    int videoLengthColumn = cursor.getColumnIndex("vid_len");
                    if (cursor.isNull(videoLengthColumn)) {
                        attendance.work_video = null;
                    } else {
                        ByteArrayOutputStream video = new ByteArrayOutputStream();
                        int length = cursor.getInt(videoLengthColumn);
                        // substr is 1-based, so start runs 1, 1000001, 2000001 and so on. A
                        // 2,500,000-byte video takes three queries, and the last returns the final
                        // 500,000 bytes. A zero-length blob skips the loop and gives an empty
                        // array, not null.
                        for (int start = 1; start <= length; start += VIDEO_PART) {
                            // Each part query runs on the same open database while the outer
                            // cursor keeps its position, and each part cursor is closed before the
                            // next one opens.
                            Cursor part = db.rawQuery("SELECT substr(work_video, ?, " + VIDEO_PART + ") FROM staff_attendance WHERE id=?",
                                    new String[]{String.valueOf(start), String.valueOf(attendance.id)});
                            part.moveToFirst();
                            byte[] bytes = part.getBlob(0);
                            video.write(bytes, 0, bytes.length);
                            part.close();
                        }
                        attendance.work_video = video.toByteArray();
                    }

                    attendance.date_taken = cursor.getString(cursor.getColumnIndex("date_taken"));
                    attendance.time_taken = cursor.getString(cursor.getColumnIndex("time_taken"));

                    // Adding attendance to list
                    attendanceList.add(attendance);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return attendanceList;
    }
}
