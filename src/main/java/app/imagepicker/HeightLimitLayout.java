/*
 * Opens the folder list in two steps: open sets the list back to its full content height and keeps
 * the layout INVISIBLE, so a layout pass still measures it unseen, and onHeightLimited then shows
 * it. contentView must be set before open is called.
 */
package app.imagepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/** The gallery screen's folder list, laid over its anchor and at most 3/4 as high. */
public class HeightLimitLayout extends FrameLayout {
    public ListView contentView;
    public BaseAdapter folderAdapter;

    public HeightLimitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the list out unseen at its full height; HeightLimitLayoutListener then caps it. */
    public void open(View anchor) {
        // WRAP_CONTENT clears any earlier cap, so the next measure reflects the current number of
        // folders.
        this.contentView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        this.contentView.requestLayout();
        setVisibility(INVISIBLE);
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new HeightLimitLayoutListener(this, anchor));
    }

    public void onHeightLimited() {
        setVisibility(VISIBLE);
    }
}
