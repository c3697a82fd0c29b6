/*
 * Runs the same path as the tests, printing the loaded page and the labels of the dialog's three
 * buttons instead of asserting on them.
 */
package com.tst.conti;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebChromeClient.FileChooserParams;
import android.widget.TextView;

import org.junit.Test;

import app.imagepicker.ImagePickerDialog;

/**
 * Starts the app in Robolectric, taps the page's file input and prints what the screen shows:
 * mvn -q test -Dtest=StartExample
 */
public class StartExample extends PageTest {
    @Test
    public void start() {
        // The page is loaded from a string, so the last loadData call holds its HTML.
        System.out.println("Page: " + shadowOf(activity.webView).getLastLoadData().data);
        ImagePickerDialog dialog = openChooser(FileChooserParams.MODE_OPEN_MULTIPLE);
        System.out.println("Tapped the file input; dialog showing: " + dialog.getDialog().isShowing());
        for (TextView button : new TextView[] {(TextView) dialog.binding.btnCamera,
                (TextView) dialog.binding.btnGallery, (TextView) dialog.binding.btnCancel}) {
            System.out.println("  [" + button.getText() + "]");
        }
    }
}
