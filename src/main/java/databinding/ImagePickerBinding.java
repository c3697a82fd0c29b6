/*
 * Looks up the three picker buttons by id once, in the constructor; a button that the inflated
 * layout lacks is stored as null.
 */
package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tst.conti.R;

/** The views of the picker dialog's layout. */
public abstract class ImagePickerBinding extends ViewDataBinding {
    public final View btnCamera;
    public final View btnGallery;
    public final View btnCancel;

    protected ImagePickerBinding(View root) {
        super(root);
        this.btnCamera = root.findViewById(R.id.btn_camera);
        this.btnGallery = root.findViewById(R.id.btn_gallery);
        this.btnCancel = root.findViewById(R.id.btn_cancel);
    }
}
