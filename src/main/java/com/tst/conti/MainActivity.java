/*
 * Hosts a WebView page with one image file input and answers its file chooser with
 * ImagePickerDialog instead of the system picker. The chooser's mode sets how many images the
 * dialog may return. A PickCallback wrapping the WebView's callback carries the result back to the
 * page.
 */
package com.tst.conti;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.imagepicker.ImagePickerDialog;
import base.HostActivity;
import core.PickCallback;

/** The launcher: a page whose file input opens ImagePickerDialog. */
public class MainActivity extends HostActivity {
    /** The most images that a chooser for several files takes. */
    public static final int MAX_SELECT_SIZE = 9;
    /** Picks larger than this many bytes are downscaled before they reach the page. */
    public static final int MAX_FILE_SIZE = 2 * 1024 * 1024;

    public WebView webView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.webView = new WebView(this);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                Bundle arguments = new Bundle();
                // Any mode other than several files caps the pick at one image.
                boolean multiple = params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
                arguments.putInt("param_max_select_size", multiple ? MAX_SELECT_SIZE : 1);
                // The byte limit is 2 * 1024 * 1024 = 2097152.
                arguments.putInt("param_max_file_size", MAX_FILE_SIZE);
                ImagePickerDialog dialog = new ImagePickerDialog();
                dialog.setArguments(arguments);
                dialog.callback = new PickCallback(filePathCallback);
                dialog.show(getSupportFragmentManager(), "image_picker");
                // Returning true tells the WebView that the app answers filePathCallback itself;
                // the callback travels to the dialog inside PickCallback.
                return true;
            }
        });
        this.webView.loadData("<input type=\"file\" accept=\"image/*\" multiple>", "text/html", null);
        setContentView(this.webView);
    }
}
