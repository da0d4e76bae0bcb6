package np.com.softwel.rcms_csm;

import android.widget.EditText;
import android.widget.Spinner;

/**
 * Input checks for the forms. A failed text check marks the field with its message.
 */
public class Validation {

    public static boolean hasText(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }

    public static boolean hasTextWithoutSnackbar(EditText editText, String message) {
        if (!hasText(editText)) {
            editText.setError(message);
            return false;
        }
        editText.setError(null);
        return true;
    }

    public static boolean checkValidSelectedItem(Spinner spinner, String placeholder) {
        Object item = spinner.getSelectedItem();
        return item != null && !item.toString().equals(placeholder);
    }
}
