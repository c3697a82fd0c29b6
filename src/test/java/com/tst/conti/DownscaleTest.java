/*
 * Tests in native graphics mode that picks larger than MainActivity.MAX_FILE_SIZE arrive as scaled
 * copies keeping their EXIF orientation, that smaller picks arrive unchanged, and that a crop
 * result reaches the page as a file uri.
 */
package com.tst.conti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.webkit.WebChromeClient.FileChooserParams;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.tst.conti.imagepicker.ui.ImagePickerActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import core.StoragePaths;

/** Large picks arrive downscaled; the crop result arrives. Real JPEGs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownscaleTest extends PageTest {
    /** A JPEG of random pixels (hard to compress) with the given EXIF orientation. */
    public static File jpeg(String path, int width, int height, int orientation) throws Exception {
        File file = image(path);
        // Seeded random pixels give the same file on every run and compress poorly, so 1600x1200
        // at quality 100 goes past 2 MiB.
        int[] pixels = new int[width * height];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The tag is set after encoding, so the test controls the exact value that it reads back
        // later.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute("Orientation", String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void largePickArrivesDownscaledWithItsOrientation() throws Exception {
        File large = jpeg("DCIM/Camera/large.jpg", 1600, 1200, 6);
        // Over the limit, and at most four times it: a sample of 2
        assertTrue(large.length() > MainActivity.MAX_FILE_SIZE && large.length() <= 4 * MainActivity.MAX_FILE_SIZE);
        addImage(large, 2, "image/jpeg");
        long small = addImage(jpeg("DCIM/Camera/small.jpg", 40, 30, 1), 1, "image/jpeg");
        // Another large pick of the same name keeps its own scaled copy
        addImage(jpeg("Pictures/large.jpg", 1600, 1200, 3), 3, "image/jpeg");
        ImagePickerActivity picker = openGallery(FileChooserParams.MODE_OPEN_MULTIPLE);
        GridView grid = picker.findViewById(R.id.grid);
        // The grid is newest first by addImage's second argument, Pictures/large (3), DCIM large
        // (2), small (1), so taps 1, 2, 0 pick DCIM large, small and Pictures large in that order.
        tap(grid, 1);
        tap(grid, 2);
        tap(grid, 0);
        picker.findViewById(R.id.btn_done).performClick();
        returnFrom(picker);
        waitFor(() -> answers.size() == 1);

        // Each scaled copy goes to a folder named by its position in the pick, 0 and 2, so the two
        // large.jpg copies don't overwrite each other.
        File scaled = new File(StoragePaths.imageDir, "0/large.jpg");
        File other = new File(StoragePaths.imageDir, "2/large.jpg");
        Uri scaledUri = FileProvider.getUriForFile(activity, "com.yz.xminer", scaled);
        Uri otherUri = FileProvider.getUriForFile(activity, "com.yz.xminer", other);
        // The small pick keeps its MediaStore uri, while the large ones arrive as FileProvider
        // uris of their copies.
        assertArrayEquals(new Uri[] {scaledUri, mediaUri(small), otherUri}, answers.get(0));
        assertEquals(3, new ExifInterface(other.getPath()).getAttributeInt("Orientation", 1));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // A file over 2 MiB but at most 8 MiB falls under the limit after one division by 4, which
        // gives sample 2 and turns a width of 1600 into 800.
        assertEquals(800, bounds.outWidth);
        assertTrue(scaled.length() < large.length());
        assertEquals(6, new ExifInterface(scaled.getPath()).getAttributeInt("Orientation", 1));
        // The loading dialog is dismissed and the field cleared once the answer is sent.
        assertNull(activity.loadingDialog);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading_dialog"));
    }

    @Test
    public void cropResultReachesPage() throws Exception {
        File cropped = jpeg("crop/cropped.jpg", 40, 30, 1);
        Intent result = new Intent().putExtra("key_picture_croped_path", cropped.getPath());
        // Request code 10003 with key_picture_croped_path hands the crop result straight to the
        // dialog.
        openChooser(FileChooserParams.MODE_OPEN).onActivityResult(10003, Activity.RESULT_OK, result);
        waitFor(() -> answers.size() == 1);
        // The cropped item has no uri, so PickCallback answers with Uri.fromFile of its path.
        assertArrayEquals(new Uri[] {Uri.fromFile(cropped)}, answers.get(0));
        assertNull(dialog());
    }
}
