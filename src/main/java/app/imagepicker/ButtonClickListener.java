/*
 * Routes taps on the picker dialog's buttons: camera and gallery taps first check the permission
 * set for the running API level and either request it through PermissionUtils or go straight to
 * the dialog's openCamera or openGallery, while any other action dismisses the dialog.
 */
package app.imagepicker;

import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import permission.PermissionUtils;

/**
 * Handles the three dialog buttons: action 0 is camera, 1 is gallery, and any other value dismisses
 * the dialog.
 */
public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; ImagePickerDialog.onViewCreated passes 0, 1 and 2 for the camera,
     * gallery and cancel buttons.
     */
    public final int action;
    public final ImagePickerDialog dialog;

    public ButtonClickListener(ImagePickerDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                final ImagePickerDialog dialog = this.dialog;
                FragmentActivity activity = dialog.getActivity();
                // From API 33 the camera set comes from cameraPermissions33 and a missing grant is
                // requested with code 302; older versions use cameraPermissions with code 300, and
                // showPermissionDenied picks its toast by these codes.
                if (Build.VERSION.SDK_INT >= 33) {
                    String[] permissions = dialog.cameraPermissions33;
                    if (!PermissionUtils.hasPermissions(activity, permissions)) {
                        // The camera is not opened on this tap; the request result reaches the
                        // dialog's onRequestPermissionsResult, which hands it to PermissionUtils.
                        PermissionUtils.requestPermissions(dialog, dialog.getString(2131689504), 302, permissions);
                        return;
                    }
                } else {
                    String[] permissions = dialog.cameraPermissions;
                    if (!PermissionUtils.hasPermissions(activity, permissions)) {
                        PermissionUtils.requestPermissions(dialog, dialog.getString(2131689504), 300, permissions);
                        return;
                    }
                }
                dialog.openCamera();
                return;
            case 1:
                final ImagePickerDialog galleryDialog = this.dialog;
                FragmentActivity galleryActivity = galleryDialog.getActivity();
                // Both branches request with code 301, so showPermissionDenied shows the same
                // storage toast whichever media permission was refused.
                if (Build.VERSION.SDK_INT >= 33) {
                    String[] permissions = galleryDialog.mediaPermissions33;
                    if (!PermissionUtils.hasPermissions(galleryActivity, permissions)) {
                        PermissionUtils.requestPermissions(galleryDialog, galleryDialog.getString(2131689504), 301, permissions);
                        return;
                    }
                } else {
                    String[] permissions = galleryDialog.storagePermissions;
                    if (!PermissionUtils.hasPermissions(galleryActivity, permissions)) {
                        PermissionUtils.requestPermissions(galleryDialog, galleryDialog.getString(2131689504), 301, permissions);
                        return;
                    }
                }
                galleryDialog.openGallery();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
