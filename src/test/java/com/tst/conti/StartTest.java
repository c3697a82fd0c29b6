/*
 * Checks the dialog that the file input opens: its button labels, the limits it takes from the
 * chooser mode, that these survive recreation, and that cancelling or a failed result answers the
 * page once with null.
 */
package com.tst.conti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebChromeClient.FileChooserParams;
import android.widget.Button;

import org.junit.Test;

import java.util.Collections;

import app.imagepicker.ImagePickerDialog;

/** The page's file input opens the dialog; cancelling answers the page with null. */
public class StartTest extends PageTest {
    @Test
    public void fileInputOpensDialogWithItsOptions() {
        ImagePickerDialog dialog = openChooser(FileChooserParams.MODE_OPEN);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Camera", ((Button) dialog.binding.btnCamera).getText().toString());
        assertEquals("Gallery", ((Button) dialog.binding.btnGallery).getText().toString());
        assertEquals("Cancel", ((Button) dialog.binding.btnCancel).getText().toString());
        // MODE_OPEN allows a single pick, so the limit is 1 whatever MAX_SELECT_SIZE is.
        assertEquals(1, dialog.maxSelectSize);
        assertEquals(MainActivity.MAX_FILE_SIZE, dialog.maxFileSize);
    }

    @Test
    public void optionsSurviveRecreation() {
        openChooser(FileChooserParams.MODE_OPEN_MULTIPLE);
        // The fragment manager restores the dialog with its arguments, so the limits are read from
        // the new activity's dialog.
        controller.recreate();
        activity = controller.get();
        assertEquals(MainActivity.MAX_SELECT_SIZE, dialog().maxSelectSize);
        assertEquals(MainActivity.MAX_FILE_SIZE, dialog().maxFileSize);
    }

    @Test
    public void cancelAnswersNull() {
        openChooser(FileChooserParams.MODE_OPEN).binding.btnCancel.performClick();
        idle();
        assertNull(dialog());
        // One callback call whose array is null, the page's signal that nothing was chosen.
        assertEquals(Collections.singletonList(null), answers);
    }

    @Test
    public void nonOkResultAnswersNull() {
        // Held in advance, so the Gallery tap starts an activity that answerStarted can cancel.
        grant("android.permission.READ_MEDIA_IMAGES");
        openChooser(FileChooserParams.MODE_OPEN).binding.btnGallery.performClick();
        answerStarted(Activity.RESULT_CANCELED, null);
        assertNull(dialog());
        assertEquals(Collections.singletonList(null), answers);
    }
}
