/*
 * Gives dialogs a view and a binding: onCreateView inflates the subclass's layout and wraps its
 * root in an ImagePickerBindingImpl, so binding is set before onViewCreated runs.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;

import databinding.ImagePickerBindingImpl;

/** A dialog that inflates getLayoutId() and keeps its views in binding. */
public abstract class BaseDialogFragment<B extends ViewDataBinding> extends DialogFragment {
    public B binding;

    public abstract int getLayoutId();

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without attaching it, since the fragment adds the returned view
        // itself; the cast is unchecked, so B must be ImagePickerBindingImpl or a supertype of it.
        this.binding = (B) new ImagePickerBindingImpl(inflater.inflate(getLayoutId(), container, false));
        return this.binding.getRoot();
    }
}
