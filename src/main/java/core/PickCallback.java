/*
 * Turns a list of picked items into one Uri array, keeping list order, and passes it to the
 * WebView's file chooser callback.
 */
package core;

import android.net.Uri;
import android.webkit.ValueCallback;

import java.io.File;
import java.util.List;

import model.ImageItem;

/** Answers a WebView file chooser with the picked images' uris. */
public class PickCallback {
    public final ValueCallback<Uri[]> filePathCallback;

    public PickCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public void onResult(List items) {
        // Every element must be an ImageItem; an empty list sends an empty array.
        Uri[] uris = new Uri[items.size()];
        for (int i = 0; i < uris.length; i++) {
            ImageItem item = (ImageItem) items.get(i);
            // A cropped item comes with its path only
            uris[i] = item.uri != null ? item.uri : Uri.fromFile(new File(item.path));
        }
        this.filePathCallback.onReceiveValue(uris);
    }
}
