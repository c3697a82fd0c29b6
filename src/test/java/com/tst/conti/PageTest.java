/*
 * Drives the app's main page under Robolectric so that tests can stand in for the user, the camera
 * app and the MediaStore. Each test starts from startPage, which clears the fake media table and
 * FileProvider's cache and then builds a resumed MainActivity. openChooser calls the page's
 * WebChromeClient directly, and answers records each Uri[] that the page hands back. The helpers
 * answerStarted, returnFrom and openGallery replay the results that Android would deliver. Most
 * helpers end by idling the main looper so that posted work, such as fragment commits, has run
 * before anything is asserted.
 */
package com.tst.conti;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.tst.conti.imagepicker.ui.ImagePickerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.imagepicker.ImagePickerDialog;

/** Starts the app's page; the tests play the user, the camera app and the MediaStore. */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {
    /** What the page's filePathCallback received, in order. */
    public final List<Uri[]> answers = new ArrayList<>();
    /**
     * Tests that recreate the activity must read this controller again, because recreate swaps in
     * a new instance.
     */
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Before
    public void startPage() throws ReflectiveOperationException {
        // Each test starts with no media table; addImage builds a new one on its first call.
        FakeMediaStore.db = null;
        // FileProvider keeps the directories it serves in a static cache; each test has new ones
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must lift the access check before reading it.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // setup() takes the activity through create, start, resume and visible, so the WebView and
        // its client exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Fires the page's file chooser as a tap on its file input would; returns the dialog it opens. */
    public ImagePickerDialog openChooser(int mode) {
        WebChromeClient client = shadowOf(activity.webView).getWebChromeClient();
        // onShowFileChooser returns true when the page takes the callback; answers::add serves as
        // the ValueCallback, so a cancel adds one null entry.
        assertTrue(client.onShowFileChooser(activity.webView, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        // The dialog is shown through a fragment transaction, so the looper must run before the
        // lookup by tag can find it.
        idle();
        return dialog();
    }

    public ImagePickerDialog dialog() {
        // Gives null once the dialog has been dismissed, which the tests assert after cancelling.
        return (ImagePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("image_picker");
    }

    /** Answers the activity that the dialog started, as that activity would. */
    public Intent answerStarted(int resultCode, Intent data) {
        // This consumes the recorded start, so each started activity can be answered only once.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // receiveResult reuses the request code recorded with the start, so the dialog's
        // onActivityResult sees its own code.
        shadowOf(activity).receiveResult(started, resultCode, data);
        idle();
        return started;
    }

    /** Taps the button without its permission and denies the request; returns what was asked. */
    public String[] tapAndDeny(View button) {
        button.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The denial is delivered by hand because Robolectric shows no system permission prompt.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        return request.requestedPermissions;
    }

    public void grant(String permission) {
        // After this, permission checks in the activity report the permission as granted, so taps
        // start work instead of asking.
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, as background work finishes. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 500 rounds, about 10 seconds; the assert below then fails
        // the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The MediaStore of the host: answers queries from a table of its own rows. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; it stays null until
         * addImage runs.
         */
        public static SQLiteDatabase db;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored; every query reads the single images table with the caller's
            // projection, selection and order.
            Cursor cursor = db.query("images", projection, selection, args, null, null, order);
            // Lets observers registered on the queried uri be told of changes.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        /**
         * Writes through the resolver do nothing; rows come only from addImage.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Adds the file to the MediaStore; returns its id. */
    public static long addImage(File file, long dateAdded, String mimeType) {
        if (FakeMediaStore.db == null) {
            // A null path gives an in-memory database that is discarded with the test.
            FakeMediaStore.db = SQLiteDatabase.create(null);
            FakeMediaStore.db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " date_added INTEGER, mime_type TEXT, _size INTEGER)");
            // Registered under the "media" authority, so resolver calls on MediaStore URIs reach
            // this provider.
            Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("date_added", dateAdded);
        row.put("mime_type", mimeType);
        row.put("_size", file.length());
        // _id is an INTEGER PRIMARY KEY, so the returned row id is the _id that mediaUri turns
        // into a content URI.
        return FakeMediaStore.db.insert("images", null, row);
    }

    public static File image(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // Three bytes, so addImage records a _size of 3.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    public static Uri mediaUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static void tap(GridView grid, int position) {
        // The item click listener gets a null view and an id of 0.
        grid.performItemClick(null, position, 0);
    }

    /** Taps Gallery with the permission held and starts the gallery screen as Android would. */
    public ImagePickerActivity openGallery(int mode) throws InterruptedException {
        // Granted first, so the Gallery tap starts the screen instead of requesting the
        // permission.
        grant("android.permission.READ_MEDIA_IMAGES");
        openChooser(mode).binding.btnGallery.performClick();
        // peek leaves the start recorded, so returnFrom can later take it through answerStarted.
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();
        // The folder list fills in from background work, so the test must wait for it.
        waitFor(() -> !picker.folders.isEmpty());
        return picker;
    }

    /** Hands the gallery screen's result back to the page's dialog. */
    public void returnFrom(ImagePickerActivity picker) {
        // The gallery screen must already have finished itself; its result is then forwarded as
        // the dialog's activity result.
        assertTrue(picker.isFinishing());
        answerStarted(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
