/*
 * Adds the title view lookup to the button lookups, so one binding class serves both the picker
 * and the loading dialog.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import com.tst.conti.R;

/** Binds both dialog layouts: a view that a layout lacks stays null. */
public class ImagePickerBindingImpl extends ImagePickerBinding {
    public final TextView titleView;

    public ImagePickerBindingImpl(View root) {
        super(root);
        this.titleView = root.findViewById(R.id.title_view);
    }
}
