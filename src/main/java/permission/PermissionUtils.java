/*
 * Checks, requests and reports runtime permissions for fragments. The result step collects the
 * denied permissions and passes them with the request code to
 * ImagePickerDialog.showPermissionDenied.
 */
package permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.imagepicker.ImagePickerDialog;

public final class PermissionUtils {
    /**
     * True only when every permission is granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions, first showing the rationale when Android says it should be shown. */
    public static void requestPermissions(Fragment fragment, String rationale, int requestCode, String[] permissions) {
        // One permission that needs a rationale is enough: a single dialog shows the rationale,
        // and its OK button requests the whole set.
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                // The dialog has no other button, so closing it any other way requests nothing.
                new AlertDialog.Builder(fragment.requireContext())
                        .setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> fragment.requestPermissions(permissions, requestCode))
                        .show();
                return;
            }
        }
        fragment.requestPermissions(permissions, requestCode);
    }

    /** Hands the denied permissions to the dialog. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ImagePickerDialog dialog) {
        // grantResults is read at the same index as permissions; the dialog is called even when
        // the denied list is empty.
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        dialog.showPermissionDenied(requestCode, denied);
    }
}
