/*
 * Robolectric tests of the picker dialog's camera button, where the test answers the camera's
 * result and checks what the page receives in answers. The cases are a normal photo, a lost photo
 * recovered from the cache dir, a recreated activity, no camera app, and a denied permission.
 */
package com.tst.conti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebChromeClient.FileChooserParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import app.imagepicker.ImagePickerDialog;

/** The camera: the test plays the user and the camera app. */
public class CameraTest extends PageTest {
    /**
     * Fixed bytes written as the photo so that they can be compared when read back.
     */
    public static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};

    /** Taps Camera with the permission held and a camera app installed. */
    public ImagePickerDialog tapCamera() {
        grant("android.permission.CAMERA");
        // Registering a ResolveInfo for the capture action makes the package manager report a
        // camera app; noCameraAppToasts leaves this out.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
        ImagePickerDialog dialog = openChooser(FileChooserParams.MODE_OPEN);
        dialog.binding.btnCamera.performClick();
        return dialog;
    }

    @Test
    public void photoReachesPage() throws Exception {
        ImagePickerDialog dialog = tapCamera();
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // Both low flag bits, 1 and 2, must be set on the capture intent.
        assertEquals(3, capture.getFlags() & 3);
        Uri output = capture.getParcelableExtra("output");
        assertEquals("com.yz.xminer", output.getAuthority());
        assertTrue(dialog.cameraFile.getName().matches("JPEG_\\d{8}_\\d{6}\\.jpg"));
        // Writes to the output uri through the content resolver, as the camera app would.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(PHOTO);
        }
        answerStarted(Activity.RESULT_OK, new Intent());
        waitFor(() -> answers.size() == 1);
        // The page gets the same uri that the camera wrote to, and reading it returns the written
        // bytes.
        assertArrayEquals(new Uri[] {output}, answers.get(0));
        try (var in = activity.getContentResolver().openInputStream(answers.get(0)[0])) {
            assertArrayEquals(PHOTO, in.readAllBytes());
        }
        assertNull(dialog());
    }

    @Test
    public void lostPhotoIsRecoveredFromCacheElseToast() throws Exception {
        ImagePickerDialog dialog = tapCamera();
        dialog.cameraFile.delete();
        File older = new File(activity.getCacheDir(), "JPEG_1.jpg");
        File newer = new File(activity.getCacheDir(), "JPEG_2.jpg");
        Files.write(older.toPath(), PHOTO);
        Files.write(newer.toPath(), PHOTO);
        // older gets a last-modified time of 1000 ms while newer keeps the current time, so newer
        // is the most recent cache file and is the one answered.
        older.setLastModified(1000);
        answerStarted(Activity.RESULT_OK, new Intent());
        waitFor(() -> answers.size() == 1);
        assertTrue(answers.get(0)[0].getPath().endsWith("/JPEG_2.jpg"));

        dialog = tapCamera();
        dialog.cameraFile.delete();
        older.delete();
        newer.delete();
        answerStarted(Activity.RESULT_OK, new Intent());
        // With the camera file and both cache files gone, the string resource that
        // DeferredRunnable action 14 shows is toasted and nothing is answered, so answers keeps
        // one entry.
        assertEquals(activity.getString(2131689521), ShadowToast.getTextOfLatestToast());
        assertEquals(1, answers.size());
    }

    @Test
    public void photoSurvivesRecreatedPage() {
        File photo = tapCamera().cameraFile;
        controller.recreate();
        activity = controller.get();
        ImagePickerDialog dialog = dialog();
        // cameraFile is the same after recreation, so the result can still be matched to the file.
        assertEquals(photo, dialog.cameraFile);
        // The result goes straight to the restored dialog with request code 10001; no toast and a
        // dismissed dialog mean it was accepted.
        dialog.onActivityResult(10001, Activity.RESULT_OK, new Intent());
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
    }

    @Test
    public void noCameraAppToasts() {
        grant("android.permission.CAMERA");
        openChooser(FileChooserParams.MODE_OPEN).binding.btnCamera.performClick();
        assertEquals("Camera Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionToasts() {
        String[] asked = tapAndDeny(openChooser(FileChooserParams.MODE_OPEN).binding.btnCamera);
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, asked);
        assertEquals(activity.getString(2131689522), ShadowToast.getTextOfLatestToast());
    }
}
