/*
 * One-shot layout listener that caps the host's content view at three quarters of the anchor
 * view's height and then notifies the host.
 */
package app.imagepicker;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class HeightLimitLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final HeightLimitLayout host;
    public final View anchor;

    public HeightLimitLayoutListener(HeightLimitLayout heightLimitLayout, View view) {
        this.host = heightLimitLayout;
        this.anchor = view;
    }

    @Override
    public final void onGlobalLayout() {
        // Unregisters first, so the layout pass triggered by setLayoutParams below does not run
        // this again.
        this.anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // Cap the content height at three quarters of the anchor's height
        int maxHeight = (anchor.getHeight() * 3) / 4;
        int contentHeight = this.host.contentView.getHeight();
        ViewGroup.LayoutParams layoutParams = this.host.contentView.getLayoutParams();
        // Example: an 800 px anchor gives a cap of 600; content of 450 keeps 450, content of 900
        // becomes 600.
        layoutParams.height = contentHeight <= maxHeight ? contentHeight : maxHeight;
        this.host.contentView.setLayoutParams(layoutParams);
        this.host.onHeightLimited();
    }
}
