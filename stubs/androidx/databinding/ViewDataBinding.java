// Stand-in for androidx.databinding.ViewDataBinding, which no served artifact holds: a small base
// class that only keeps the root view of a bound layout.
package androidx.databinding;

import android.view.View;

/**
 * This stub keeps only the root view; the library class also tracks observable fields and pending
 * bindings, which this stub lacks.
 */
public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
