/*
 * Runs one of several UI actions chosen by number. Only 14 does anything here: it casts target to
 * ImagePickerDialog and toasts one of its string resources.
 */
package dispatch;

import app.imagepicker.ImagePickerDialog;
import util.ToastUtils;

/** Work posted to the UI thread, chosen by its action number. */
public final class DeferredRunnable implements Runnable {
    public final int action;
    public final Object target;

    public DeferredRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (action) {
            case 14:
                // ImagePickerDialog.showCameraError: the camera gave no usable photo
                ToastUtils.show(((ImagePickerDialog) target).getString(2131689521));
                return;
            // Unknown actions do nothing.
            default:
                return;
        }
    }
}
