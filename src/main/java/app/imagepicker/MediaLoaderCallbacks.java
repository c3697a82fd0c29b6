/*
 * Loads JPEG and PNG images from the shared MediaStore for ImagePickerActivity and groups them
 * into folders. onCreateLoader builds a CursorLoader over the projection columns that keeps rows
 * with a positive size and one of the two MIME types, newest first. onLoadFinished turns each row
 * into an ImageItem, files it under its parent directory and puts an all-images folder first
 * before refreshing the activity's adapters. Both callbacks reach columns by position in the same
 * projection array, so its order must stay fixed.
 */
package app.imagepicker;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tst.conti.imagepicker.ui.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;

import model.ImageFolder;
import model.ImageItem;
import text.SqlBuilder;

public final class MediaLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    public final ImagePickerActivity activity;
    /**
     * Positions matter: 0 path, 1 display name, 2 date added, 3 MIME type, 4 size, 5 id; both
     * callbacks index by these.
     */
    public final String[] projection;

    public MediaLoaderCallbacks(ImagePickerActivity imagePickerActivity) {
        this.activity = imagePickerActivity;
        this.projection = new String[]{"_data", "_display_name", "date_added", "mime_type", "_size", "_id"};
    }

    @Override
    public final Loader onCreateLoader(int i, Bundle bundle) {
        ImagePickerActivity imagePickerActivity = this.activity;
        Context applicationContext = imagePickerActivity.getApplicationContext();
        Uri EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        StringBuilder sb = new StringBuilder();
        String[] columns = this.projection;
        // The pieces spell a filter on positive _size and on mime_type equal to either
        // placeholder; the two ? are bound from selectionArgs in order, JPEG then PNG.
        String selection = SqlBuilder.build(sb.append(columns[4]).append(">0 AND (").append(columns[3]).append("=? OR "), columns[3], "=?) ");
        String[] selectionArgs = {"image/jpeg", "image/png"};
        // Sorting by date_added descending puts the newest image first, so it becomes each
        // folder's cover and the all-images cover.
        String sortOrder = SqlBuilder.build(new StringBuilder(), columns[2], " DESC");
        String[] projectionColumns = this.projection;
        return new CursorLoader(applicationContext, EXTERNAL_CONTENT_URI, projectionColumns, selection, selectionArgs, sortOrder);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        ImagePickerActivity imagePickerActivity;
        Cursor cursor = (Cursor) obj;
        imagePickerActivity = this.activity;
        ArrayList folders = imagePickerActivity.folders;
        // Both lists are cleared before the cursor check, so a null or empty cursor leaves them
        // empty, shown as such, and adds no all-images folder.
        folders.clear();
        ArrayList images = imagePickerActivity.images;
        images.clear();
        ArrayList allImages = new ArrayList();
        if (cursor == null || cursor.getCount() <= 0) {
            imagePickerActivity.imageAdapter.notifyDataSetChanged();
            imagePickerActivity.folderPopup.folderAdapter.notifyDataSetChanged();
            return;
        }
        while (cursor.moveToNext()) {
            String[] columns = this.projection;
            String path = cursor.getString(cursor.getColumnIndexOrThrow(columns[0]));
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(columns[1]));
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(columns[2]));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(columns[3]));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(columns[4]));
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(columns[5]));
            // From API 29 the URI is built from the MediaStore id; older versions go through
            // FileProvider.getUriForFile with the file path.
            Uri uri = Build.VERSION.SDK_INT >= 29 ?
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id) :
                    FileProvider.getUriForFile(imagePickerActivity, "com.yz.xminer", new File(path));
            ImageItem imageItem = new ImageItem();
            imageItem.path = path;
            imageItem.name = displayName;
            imageItem.dateAdded = dateAdded;
            imageItem.mimeType = mimeType;
            imageItem.size = size;
            imageItem.id = id;
            imageItem.uri = uri;
            allImages.add(imageItem);
            // Images are grouped by parent directory; whether a folder already exists is decided
            // by ImageFolder's equals through contains and indexOf.
            File parentFile = new File(path).getParentFile();
            ImageFolder imageFolder = new ImageFolder();
            imageFolder.name = parentFile.getName();
            imageFolder.path = parentFile.getAbsolutePath();
            if (folders.contains(imageFolder)) {
                ((ImageFolder) folders.get(folders.indexOf(imageFolder))).images.add(imageItem);
            } else {
                ArrayList folderImages = new ArrayList();
                folderImages.add(imageItem);
                imageFolder.images = folderImages;
                // The first image seen for a folder, the newest given the sort order, becomes its
                // cover.
                imageFolder.cover = imageItem;
                folders.add(imageFolder);
            }
        }
        // Pseudo folder holding every image, shown first
        ImageFolder allFolder = new ImageFolder();
        if (allImages.size() > 0) {
            allFolder.cover = (ImageItem) allImages.get(0);
        }
        allFolder.path = "/";
        allFolder.images = allImages;
        allFolder.name = imagePickerActivity.getString(2131689499);
        // Added after the loop at index 0 so it sits ahead of the real folders; its path "/" is
        // set directly rather than taken from a file.
        folders.add(0, allFolder);
        // The grid starts on the all-images set, and the folder label shows that folder's name to
        // match.
        images.addAll(allImages);
        imagePickerActivity.imageAdapter.notifyDataSetChanged();
        imagePickerActivity.folderPopup.folderAdapter.notifyDataSetChanged();
        imagePickerActivity.folderNameView.setText(allFolder.name);
    }

    /**
     * Nothing to release here, since the lists hold ImageItem objects rather than the cursor.
     */
    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
