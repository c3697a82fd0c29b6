/*
 * Tests of the gallery screen: how images are grouped into folders and in what order, the folder
 * popup and its height cap, multi and single picks reaching the page, reloads when the store
 * changes, and a denied media permission.
 */
package com.tst.conti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient.FileChooserParams;
import android.widget.GridView;

import com.tst.conti.imagepicker.ui.ImagePickerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import model.ImageFolder;

/** The gallery: the test plays the user and the MediaStore. */
public class GalleryTest extends PageTest {
    public long camera1;
    public long camera2;
    public long screenshot;

    /**
     * The second argument orders images newest first, screenshot 300, camera2 200, camera1 100;
     * the GIF under Download is dated 400 but is expected in no folder.
     */
    public void addImages() throws Exception {
        camera1 = addImage(image("DCIM/Camera/a.jpg"), 100, "image/jpeg");
        screenshot = addImage(image("Pictures/Screenshots/s.png"), 300, "image/png");
        camera2 = addImage(image("DCIM/Camera/b.jpg"), 200, "image/jpeg");
        addImage(image("Download/doc.gif"), 400, "image/gif");
    }

    @Test
    public void foldersAndFolderList() throws Exception {
        addImages();
        ImagePickerActivity picker = openGallery(FileChooserParams.MODE_OPEN_MULTIPLE);
        // Three folders: the all-images folder first, then Screenshots and Camera, with none for
        // Download.
        assertEquals(3, picker.folders.size());
        ImageFolder all = picker.folders.get(0);
        assertEquals(activity.getString(2131689499), all.name);
        assertEquals(picker.folders.get(0).images, picker.images);
        long[] newestFirst = picker.images.stream().mapToLong(item -> item.id).toArray();
        assertArrayEquals(new long[] {screenshot, camera2, camera1}, newestFirst);
        assertEquals("Screenshots", picker.folders.get(1).name);
        assertEquals("Camera", picker.folders.get(2).name);
        assertEquals(2, picker.folders.get(2).images.size());
        // The cover of Camera is camera2, its newest image.
        assertEquals(camera2, picker.folders.get(2).cover.id);
        assertEquals(all.name, picker.folderNameView.getText().toString());

        picker.folderNameView.performClick();
        // idle lets the layout pass run, so the popup's listener can cap it and show it.
        idle();
        assertEquals(View.VISIBLE, picker.folderPopup.getVisibility());
        // Row 2 is Camera; showFolder hides the popup and loads that folder's images.
        picker.folderPopup.contentView.performItemClick(null, 2, 0);
        assertEquals(View.GONE, picker.folderPopup.getVisibility());
        assertEquals("Camera", picker.folderNameView.getText().toString());
        assertEquals(picker.folders.get(2).images, picker.images);

        // The MediaStore empties: the reload empties the grid and the folder list
        FakeMediaStore.db.delete("images", null, null);
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Waits for the loader's reload; both adapters then report zero rows because they share
        // the emptied lists.
        waitFor(picker.folders::isEmpty);
        assertEquals(0, ((GridView) picker.findViewById(R.id.grid)).getCount());
        assertEquals(0, picker.folderPopup.contentView.getCount());
    }

    @Test
    public void longFolderListIsCappedAtThreeQuartersOfGrid() throws Exception {
        for (int i = 0; i < 12; i++) {
            addImage(image("Album" + i + "/x.jpg"), i, "image/jpeg");
        }
        ImagePickerActivity picker = openGallery(FileChooserParams.MODE_OPEN);
        picker.folderNameView.performClick();
        idle();
        int gridHeight = picker.findViewById(R.id.grid).getHeight();
        // Twelve one-image folders are taller than the cap, so the list is exactly three quarters
        // of the grid, rounded down: a 1000 px grid gives 750.
        assertEquals(gridHeight * 3 / 4, picker.folderPopup.contentView.getHeight());
    }

    @Test
    public void multiPickReachesPage() throws Exception {
        addImages();
        ImagePickerActivity picker = openGallery(FileChooserParams.MODE_OPEN_MULTIPLE);
        GridView grid = picker.findViewById(R.id.grid);
        // Taps camera2, screenshot and camera1, then camera1 again, which unselects it, so the
        // answer is camera2 then screenshot, in tap order.
        tap(grid, 1);
        tap(grid, 0);
        tap(grid, 2);
        tap(grid, 2);
        picker.findViewById(R.id.btn_done).performClick();
        returnFrom(picker);
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[] {mediaUri(camera2), mediaUri(screenshot)}, answers.get(0));
        assertNull(dialog());
    }

    @Test
    public void singleTapReturnsAtOnce() throws Exception {
        addImages();
        ImagePickerActivity picker = openGallery(FileChooserParams.MODE_OPEN);
        // Single mode hides done; the first tap, index 1 or camera2, returns at once.
        assertEquals(View.GONE, picker.findViewById(R.id.btn_done).getVisibility());
        tap(picker.findViewById(R.id.grid), 1);
        returnFrom(picker);
        assertArrayEquals(new Uri[] {mediaUri(camera2)}, answers.get(0));
    }

    @Test
    public void deniedPermissionToasts() {
        String[] asked = tapAndDeny(openChooser(FileChooserParams.MODE_OPEN).binding.btnGallery);
        // The gallery asks only for the media images permission.
        assertArrayEquals(new String[] {"android.permission.READ_MEDIA_IMAGES"}, asked);
        assertEquals(activity.getString(2131689541), ShadowToast.getTextOfLatestToast());
    }
}
