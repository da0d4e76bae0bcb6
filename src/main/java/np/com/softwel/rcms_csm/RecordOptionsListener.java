package np.com.softwel.rcms_csm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

/**
 * When user clicks on an attendance record in list
 * options to update / delete for particular record will be presented to user
 * depending on user's choice app will either load staff specific layout or delete the record,
 * export the database and refresh the list
 */
class RecordOptionsListener implements View.OnClickListener {
    /**
     * Captured once when the listener is built and read only when a dialog button is pressed.
     */
    final AttendanceActivity.ListAdapter adapter;
    /**
     * Index into adapter.activity.observations; if that list changes before a button is pressed, it
     * may point at a different record or be out of range.
     */
    final int position;
    RecordOptionsListener( AttendanceActivity.ListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(final View v) {

            // load shared preferences
            adapter.activity.preferences = PreferenceManager.getDefaultSharedPreferences(adapter.activity.getApplicationContext());

            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            // Cancelling the dialog leaves the record and all activity fields unchanged.
            builder.setCancelable(true);
            builder.setMessage("Update / Delete Record");

            builder.setPositiveButton("Edit",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // edit
                            adapter.activity.staffEditLocked = 1;

                            adapter.activity.recordId = adapter.activity.observations.get(position).getId();
                            adapter.activity.staffFormId = adapter.activity.observations.get(position).getStaff_form_id();
                            adapter.activity.selectedStaff = adapter.activity.observations.get(position).getStaff();
                            adapter.activity.shiftId = adapter.activity.observations.get(position).getStaff_shift();

                            // Cleared before staff_layout runs, so it sees empty values rather
                            // than ones left from an earlier record.
                            adapter.activity.workTypeValue = "";
                            adapter.activity.workCategoryValue = "";

                            adapter.activity.staff_layout(adapter.activity.selectedStaff);

                        }
                    });

            builder.setNegativeButton("Delete",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // delete
                            adapter.activity.recordId = adapter.activity.observations.get(position).getId();
                            // The removal runs before exportDB, so the export already lacks this
                            // record.
                            adapter.activity.externalDatabase.removeAttendance(adapter.activity.recordId);
                            // Reset first so exportDB writes to the default path rather than any
                            // path set earlier.
                            adapter.activity.exportName = adapter.activity.attendanceDbName;
                            adapter.activity.exportDB();

                            // refresh
                            adapter.activity.runOnUiThread(adapter.activity.refreshRunnable);

                            Toast.makeText(adapter.activity.getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();

                        }
                    });

            builder.show();

        }
}
