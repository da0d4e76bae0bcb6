/*
 * Keeps a local SQLite store of one user account table, a staff list and four lookup tables (work
 * category, work type, work rating and work shift), with insert, clear, update and query calls
 * over them. Downloaded lists are meant to be loaded by clearing a table with its empty method and
 * then calling the matching add method, which writes the whole array in one transaction. The query
 * methods hand names to the caller and turn a chosen name back into its id: a category name gives
 * its id, that id gives its work types, and a type name plus the category id gives the type id.
 * Each method gets the database from the helper itself, so no connection is kept in a field; the
 * one shared field is the list that getUserDetail returns.
 */
package np.com.softwel.rcms_csm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class InternalDatabase extends SQLiteOpenHelper{

    /**
     * Changing this file name makes the helper open a new, empty database file rather than rename
     * the old one.
     */
    public static final String DATABASE_NAME = "int_rcms_csm.db";
    public static final String TABLE_STAFF_DETAIL = "staff_detail";
    public static final String TABLE_WORK_CATEGORY = "tbl_work_category";
    public static final String TABLE_WORK_TYPE = "tbl_work_type";
    public static final String TABLE_WORK_RATING = "tbl_work_rating";
    public static final String TABLE_WORK_SHIFT = "tbl_work_shift";
    /**
     * One list object reused by every getUserDetail call, so a list a caller kept from an earlier
     * call is cleared and refilled by the next one.
     */
    private ArrayList<UserDetailModel> userDetailList = new ArrayList<>();


    public InternalDatabase(Context context) {
        // Schema version 1 is passed here; raising it makes onUpgrade drop and rebuild every table
        // on the next open, losing all stored rows.
        super(context, DATABASE_NAME, null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every data column is VARCHAR, giving SQLite text affinity, so ids and scores are stored
        // and compared as text; the WHERE clauses below therefore match "5" but not "05".
        db.execSQL("CREATE TABLE IF NOT EXISTS user_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "username VARCHAR (128), password VARCHAR (256), user_type VARCHAR (128), date_status VARCHAR, "
                + "supervisor_name VARCHAR, group_name VARCHAR, group_id VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_STAFF_DETAIL + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "supervisor VARCHAR, staff_id VARCHAR, staff_name VARCHAR, work_shift VARCHAR, group_name VARCHAR, "
                + "group_id VARCHAR, category_id VARCHAR, category_name VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WORK_CATEGORY + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "work_category VARCHAR, work_category_id VARCHAR );");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WORK_TYPE + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "work_category_id VARCHAR, work_type VARCHAR, work_type_id VARCHAR );");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WORK_RATING + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "work_rating_id VARCHAR, work_rating VARCHAR, score VARCHAR );");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WORK_SHIFT + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "shift_id VARCHAR, shift VARCHAR, status VARCHAR );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Three of these names are never created by onCreate; IF EXISTS makes dropping them a
        // no-op when they are absent.
        db.execSQL("DROP TABLE IF EXISTS " + "district");
        db.execSQL("DROP TABLE IF EXISTS " + "observation_type");
        db.execSQL("DROP TABLE IF EXISTS " + "scheme_code");
        db.execSQL("DROP TABLE IF EXISTS " + "user_detail");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STAFF_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORK_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORK_TYPE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORK_RATING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORK_SHIFT);
        // Rebuilt empty, so staff and lookup lists must be loaded again after an upgrade.
        onCreate(db);
    }

    /**
     * Inserts one row without clearing the table first, so two calls leave two account rows;
     * emptyAccountDetail is the call that removes earlier ones.
     */
    public void addUserDetail(UserDetailModel userDetailModel){
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        contentValues.put("username", userDetailModel.username);
        contentValues.put("password", userDetailModel.password);
        contentValues.put("user_type", userDetailModel.userType);
        contentValues.put("date_status", userDetailModel.dateStatus);
        contentValues.put("supervisor_name", userDetailModel.supervisorName);
        contentValues.put("group_name", userDetailModel.groupName);
        contentValues.put("group_id", userDetailModel.groupId);
        db.insert("user_detail", null, contentValues);
        db.close();
    }
    /**
     * Reads every account row, but only username and password are copied into the models; the
     * other fields of each returned model keep their defaults.
     */
    public ArrayList<UserDetailModel> getUserDetail(){
        userDetailList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM user_detail ", null);
        // An empty table skips the loop and returns the cleared, empty list.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    UserDetailModel userDetailModel = new UserDetailModel();
                    userDetailModel.username = cursor.getString(cursor.getColumnIndex("username"));
                    userDetailModel.password = cursor.getString(cursor.getColumnIndex("password"));
                    userDetailList.add(userDetailModel);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return userDetailList;
    }
    public void emptyAccountDetail() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Unlike the other empty methods, sqlite_sequence is not reset here, so new account
            // ids continue from the last one used.
            db.execSQL("delete from user_detail");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * whereName is concatenated into the clause and only where is bound; the result is true when
     * at least one row changed, and false when no row had that value.
     */
    public boolean updateTable(ContentValues contentValues, String tableName, String whereName, String where) {
        SQLiteDatabase db = this.getWritableDatabase();
        long x = db.update(tableName, contentValues, whereName + "=?", new String[]{String.valueOf(where)});
        db.close();
        return x > 0;
    }
    /**
     * Each ContentValues must hold all seven bound keys; a missing key makes get return null and
     * toString throw, and since setTransactionSuccessful is then skipped, endTransaction rolls
     * back every row of the batch. work_shift is not bound here, so it stays NULL until set
     * another way, for example through updateTable.
     */
    public void addStaffDetails(ContentValues[] valuesArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, TABLE_STAFF_DETAIL);
        try {
            db.beginTransaction();
            for (ContentValues values : valuesArray) {
                helper.prepareForInsert();
                helper.bind(helper.getColumnIndex("supervisor"), values.get("supervisor").toString());
                helper.bind(helper.getColumnIndex("staff_id"), values.get("staff_id").toString());
                helper.bind(helper.getColumnIndex("staff_name"), values.get("staff_name").toString());
                helper.bind(helper.getColumnIndex("group_id"), values.get("group_id").toString());
                helper.bind(helper.getColumnIndex("group_name"), values.get("group_name").toString());
                helper.bind(helper.getColumnIndex("category_id"), values.get("category_id").toString());
                helper.bind(helper.getColumnIndex("category_name"), values.get("category_name").toString());
                helper.execute();
            }
            // Reached only after every row executed, so the batch is stored whole or not at all.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    public void emptyStaffDetail() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_STAFF_DETAIL);
            // Removing the table's sqlite_sequence entry makes AUTOINCREMENT restart, so the next
            // insert gets id 1 again.
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_STAFF_DETAIL + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns each different staff name once, in the order SQLite yields them, since no ORDER BY
     * is given.
     */
    public ArrayList<String> getStaff() {
        ArrayList<String> staffList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT staff_name FROM " + TABLE_STAFF_DETAIL, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Trimming happens after DISTINCT, so "Ram" and "Ram " are both returned, and
                    // the list holds "Ram" twice.
                    staffList.add(cursor.getString(cursor.getColumnIndex("staff_name")).trim());
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return staffList;
    }

    public ArrayList<String> getStaffFromShift(String shift) {
        ArrayList<String> staffList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // values are bound as arguments; String.valueOf keeps a null argument matching the text "null"
        Cursor cursor = db.rawQuery("SELECT DISTINCT staff_name FROM " + TABLE_STAFF_DETAIL + " WHERE work_shift=?", new String[]{String.valueOf(shift)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    staffList.add(cursor.getString(cursor.getColumnIndex("staff_name")).trim());
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return staffList;
    }

    /**
     * Maps a staff name to its id; with several matching ids the loop keeps the last one read, and
     * no match or a NULL id gives "".
     */
    public String getStaffId(String staffName) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT staff_id FROM " + TABLE_STAFF_DETAIL + " WHERE staff_name=?", new String[]{String.valueOf(staffName)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getString(cursor.getColumnIndex("staff_id"));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        if(result == null){
            return "";
        }
        // The id is trimmed here, unlike getWorkCategoryId and getWorkTypeId, which return the
        // stored text as is.
        return result.trim();
    }

    public void addWorkCategory(ContentValues[] valuesArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, TABLE_WORK_CATEGORY);
        try {
            db.beginTransaction();
            for (ContentValues values : valuesArray) {
                helper.prepareForInsert();
                helper.bind(helper.getColumnIndex("work_category"), values.get("work_category").toString());
                helper.bind(helper.getColumnIndex("work_category_id"), values.get("work_category_id").toString());
                helper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    public void emptyWorkCat() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_WORK_CATEGORY);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_WORK_CATEGORY + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> getWorkCategory() {
        ArrayList<String> category = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT work_category FROM " + TABLE_WORK_CATEGORY + " ORDER BY work_category ASC", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    category.add(cursor.getString(cursor.getColumnIndex("work_category")).trim());
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return category;
    }

    /**
     * Returns a flat list that alternates id and name for each staff row, with NULL turned into
     * "". For two rows (3, Road) and (5, Bridge) the result is ["3", "Road", "5", "Bridge"], so
     * callers read it in pairs at even and odd indexes.
     */
    public ArrayList<String> getWorkCategoryFromStaff(String staffId) {
        ArrayList<String> workCategory = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT category_id, category_name FROM " + TABLE_STAFF_DETAIL + " WHERE staff_id=?", new String[]{String.valueOf(staffId)});
        // Reused for both columns of each row; the null check runs on each value separately.
        String value = "";
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    value = cursor.getString(cursor.getColumnIndex("category_id"));
                    if(value != null){
                        workCategory.add(value.trim());
                    }  else {
                        workCategory.add("");
                    }
                    value = cursor.getString(cursor.getColumnIndex("category_name"));
                    if(value != null){
                        workCategory.add(value.trim());
                    }  else {
                        workCategory.add("");
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return workCategory;
    }

    /**
     * Turns a category name back into its id; several matches keep the last row, and no match or a
     * NULL id gives "".
     */
    public String getWorkCategoryId(String workCategory) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        // The name is matched exactly, so it must equal the stored text, including any spaces that
        // getWorkCategory trimmed away.
        Cursor cursor = db.rawQuery("SELECT DISTINCT work_category_id FROM " + TABLE_WORK_CATEGORY + " WHERE work_category=?", new String[]{String.valueOf(workCategory)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getString(cursor.getColumnIndex("work_category_id"));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        if(result == null){
            return "";
        }
        return result;
    }

    public void addWorkType(ContentValues[] valuesArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, TABLE_WORK_TYPE);
        try {
            db.beginTransaction();
            for (ContentValues values : valuesArray) {
                helper.prepareForInsert();
                helper.bind(helper.getColumnIndex("work_category_id"), values.get("work_category_id").toString());
                helper.bind(helper.getColumnIndex("work_type"), values.get("work_type").toString());
                helper.bind(helper.getColumnIndex("work_type_id"), values.get("work_type_id").toString());
                helper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    public void emptyWorkType() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_WORK_TYPE);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_WORK_TYPE + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the parameter name, the value is compared with work_category_id, so callers pass the
     * id from getWorkCategoryId, not the category name.
     */
    public ArrayList<String> getWorkTypeFromCategory(String category) {
        ArrayList<String> result = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Sorted by type name as text, with each name listed once.
        Cursor cursor = db.rawQuery("SELECT DISTINCT work_type FROM " + TABLE_WORK_TYPE + " WHERE work_category_id = ? ORDER BY work_type ASC", new String[]{String.valueOf(category)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(cursor.getColumnIndex("work_type")).trim());
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * A type name may repeat under different categories, so the category id is needed as well to
     * pick one type id; no match or NULL gives "".
     */
    public String getWorkTypeId(String workType, String category_id) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT work_type_id FROM " + TABLE_WORK_TYPE + " WHERE work_type=? AND work_category_id=?", new String[]{String.valueOf(workType), String.valueOf(category_id)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getString(cursor.getColumnIndex("work_type_id"));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        if(result == null){
            return "";
        }
        return result;
    }

    /**
     * Each returned model has only work_category set; an unknown type id gives an empty list, and
     * a type id stored under several categories gives one model per category name.
     */
    public ArrayList<WorkCategoryModel> getWorkTypeNcatFromTypeId(String workTypeId) {
        ArrayList<WorkCategoryModel> category = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The type's row in the type table gives its category id, and the category table its name.
        Cursor cursor = db.rawQuery("SELECT DISTINCT work_category FROM " + TABLE_WORK_CATEGORY + " WHERE work_category_id IN (SELECT work_category_id FROM "
                + TABLE_WORK_TYPE + " WHERE work_type_id=?)", new String[]{String.valueOf(workTypeId)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    WorkCategoryModel categoryModel = new WorkCategoryModel();
                    categoryModel.work_category = cursor.getString(cursor.getColumnIndex("work_category"));
                    category.add(categoryModel);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return category;
    }

    /**
     * Same all-or-nothing batch as addStaffDetails: the three keys must be present in every entry,
     * and score is bound as text.
     */
    public void addWorkRating(ContentValues[] valuesArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, TABLE_WORK_RATING);
        try {
            db.beginTransaction();
            for (ContentValues values : valuesArray) {
                helper.prepareForInsert();
                helper.bind(helper.getColumnIndex("work_rating_id"), values.get("work_rating_id").toString());
                helper.bind(helper.getColumnIndex("work_rating"), values.get("work_rating").toString());
                helper.bind(helper.getColumnIndex("score"), values.get("score").toString());
                helper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    public void emptyWorkRating() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_WORK_RATING);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_WORK_RATING + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Distinct rating names in the order SQLite yields them; the score column is not read here.
     */
    public ArrayList<String> getRating() {
        ArrayList<String> rating = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT work_rating FROM " + TABLE_WORK_RATING, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    rating.add(cursor.getString(cursor.getColumnIndex("work_rating")).trim());
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return rating;
    }

    /**
     * Same all-or-nothing batch as the other add methods; status is bound as text, which getShift
     * compares with '1'.
     */
    public void addWorkShift(ContentValues[] valuesArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, TABLE_WORK_SHIFT);
        try {
            db.beginTransaction();
            for (ContentValues values : valuesArray) {
                helper.prepareForInsert();
                helper.bind(helper.getColumnIndex("shift_id"), values.get("shift_id").toString());
                helper.bind(helper.getColumnIndex("shift"), values.get("shift").toString());
                helper.bind(helper.getColumnIndex("status"), values.get("status").toString());
                helper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    public void emptyWorkShift() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_WORK_SHIFT);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_WORK_SHIFT + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> getShift() {
        ArrayList<String> shift = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Only shifts whose status text is exactly '1' are listed, sorted by shift_id; as shift_id
        // is text, the order is textual, so ids "1", "10", "2" come back in that order, not 1, 2,
        // 10.
        Cursor cursor = db.rawQuery("SELECT DISTINCT shift FROM " + TABLE_WORK_SHIFT + " WHERE status='1' ORDER BY shift_id ASC", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    shift.add(cursor.getString(cursor.getColumnIndex("shift")).trim());
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return shift;
    }

    /**
     * Generic single-value lookup. tableName and fieldCompared are concatenated into the SQL, and
     * only the compared value is bound. Returns "0" when no row matches and "" when the field is
     * NULL; with several matches, the last row's value is returned.
     */
    public String getRespectiveValue(String tableName, String fieldName, String fieldCompared, String fieldComparedValue) {
        String value = "0";
        SQLiteDatabase db = this.getWritableDatabase();
        // fieldName must be a column of tableName, because its value is found by name in the
        // SELECT * row.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + fieldCompared + "=?", new String[]{String.valueOf(fieldComparedValue)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Each matching row overwrites the value, so only the last one read is kept; a
                    // non-null result is trimmed before it is returned.
                    value = cursor.getString(cursor.getColumnIndex(fieldName));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        if (value == null) {
            return "";
        }
        return value.trim();
    }
}
