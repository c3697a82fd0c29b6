/*
 * Non-cancelable dialog showing a title: onCreate reads key_title from the arguments, which must
 * be set before show, and onViewCreated puts it into the binding's title view.
 */
package core;

import android.os.Bundle;
import android.view.View;

import com.tst.conti.R;

import base.BaseDialogFragment;
import databinding.ImagePickerBindingImpl;

/** A spinner with a title, taken from the argument "key_title". */
public class LoadingDialog extends BaseDialogFragment<ImagePickerBindingImpl> {
    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Back presses and outside taps don't dismiss it, so whoever shows it must dismiss it.
        setCancelable(false);
        this.title = getArguments().getString("key_title");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.binding.titleView.setText(this.title);
    }
}
