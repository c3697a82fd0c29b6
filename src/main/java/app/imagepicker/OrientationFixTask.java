/*
 * Background task that downscales picked images over the dialog's size limit while keeping their
 * EXIF orientation, then hands the resulting list to the dialog's PickCallback. onPreExecute runs
 * first on the UI thread, copying the limit and callback out of the dialog and showing or reusing
 * the host activity's loading dialog. doInBackground builds a new list in input order, and
 * onPostExecute closes the loading dialog and delivers. The dialog is held only through a weak
 * reference, so everything the background step needs is copied before it starts.
 */
package app.imagepicker;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.tst.conti.MyApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import base.HostActivity;
import checks.NullChecks;
import core.LoadingDialog;
import core.PickCallback;
import core.StoragePaths;
import databinding.ImagePickerBindingImpl;
import imagecache.ImagePipelineHolder;
import imaging.BitmapUtils;
import model.ImageItem;
import runtime.Assertions;

public final class OrientationFixTask extends AsyncTask {
    /**
     * Set in onPreExecute; onPostExecute reads it to close the loading dialog only while the
     * activity is alive and not finishing.
     */
    public WeakReference activityRef;
    public final WeakReference dialogRef;
    /**
     * Copied in onPreExecute, so doInBackground reads the limit without going through the dialog.
     */
    public int maxFileSize;
    public PickCallback callback;

    public OrientationFixTask(ImagePickerDialog dialog) {
        this.dialogRef = new WeakReference<>(dialog);
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // execute is given one list wrapped in an array, as in deliverResults, so only element 0
        // is read.
        List list = ((List[]) objArr)[0];
        File file = new File(StoragePaths.imageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Output keeps input order, with one entry per input item: its scaled copy, or the
        // original on any failure.
        ArrayList arrayList = new ArrayList(list.size());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ImageItem imageItem = (ImageItem) it.next();
            // Files over the size limit are downscaled, keeping their EXIF orientation
            if (imageItem.size > this.maxFileSize) {
                try {
                    // The orientation tag is read from the source before decoding and written onto
                    // the new file after saving; a missing tag yields ORIENTATION_NORMAL.
                    int attributeInt = new ExifInterface(imageItem.path).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                    // decodeScaled gets the byte limit and the path; a null result keeps the
                    // original item.
                    Bitmap bitmap = BitmapUtils.decodeScaled(this.maxFileSize, imageItem.path);
                    if (bitmap != null) {
                        // Scaled copies keep the original display name, in a folder named after
                        // their place in the list, so two picks with the same name keep two files.
                        File scaledFile = new File(StoragePaths.imageDir + File.separator + arrayList.size() + File.separator + imageItem.name);
                        // For example, the third picked image goes to imageDir/2/<name>, because
                        // arrayList already holds two entries.
                        scaledFile.getParentFile().mkdirs();
                        if (BitmapUtils.save(bitmap, scaledFile.getAbsolutePath())) {
                            ExifInterface exifInterface = new ExifInterface(scaledFile.getAbsolutePath());
                            exifInterface.setAttribute("Orientation", String.valueOf(attributeInt));
                            exifInterface.saveAttributes();
                            Uri fromFile = Uri.fromFile(scaledFile);
                            ImagePipelineHolder imagePipelineHolder = ImagePipelineHolder.instance;
                            NullChecks.checkNotNull(imagePipelineHolder, "ImagePipelineFactory was not initialized!");
                            // Eviction keeps an older cached image for this file URI from being
                            // shown in place of the new file.
                            imagePipelineHolder.getPipeline().evictFromCache(fromFile);
                            ImageItem scaledItem = new ImageItem();
                            scaledItem.path = scaledFile.getAbsolutePath();
                            scaledItem.name = scaledFile.getName();
                            scaledItem.size = scaledFile.length();
                            // The application context is used, so no dialog or activity reference
                            // is needed on this thread.
                            scaledItem.uri = FileProvider.getUriForFile(MyApplication.instance, "com.yz.xminer", scaledFile);
                            arrayList.add(scaledItem);
                        } else {
                            arrayList.add(imageItem);
                        }
                        // Recycled whether or not the save succeeded, freeing the pixels before
                        // the next item is decoded.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } else {
                        arrayList.add(imageItem);
                    }
                } catch (Exception e) {
                    // Any failure, including EXIF or provider errors, falls back to the unscaled
                    // original, so the list length still matches the input.
                    e.printStackTrace();
                    arrayList.add(imageItem);
                }
            } else {
                arrayList.add(imageItem);
            }
        }
        return arrayList;
    }

    @Override
    public final void onPostExecute(Object obj) {
        List list = (List) obj;
        super.onPostExecute(list);
        HostActivity hostActivity = (HostActivity) this.activityRef.get();
        // dismissAllowingStateLoss also works after the activity has saved its state; the field is
        // cleared so the next onPreExecute creates a fresh dialog.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            DialogFragment loadingDialog = hostActivity.loadingDialog;
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismissAllowingStateLoss();
                    hostActivity.loadingDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The callback runs whether or not the activity is still alive.
        PickCallback pickCallback = this.callback;
        if (pickCallback != null) {
            pickCallback.onResult(list);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        ImagePickerDialog dialog = (ImagePickerDialog) this.dialogRef.get();
        if (dialog != null) {
            HostActivity hostActivity = (HostActivity) dialog.getActivity();
            this.activityRef = new WeakReference(hostActivity);
            this.maxFileSize = dialog.maxFileSize;
            PickCallback pickCallback = dialog.callback;
            this.callback = pickCallback;
            // The limit and callback are copied before this check, so the work still runs and
            // delivers when no activity can show progress.
            if (hostActivity == null || hostActivity.isFinishing()) {
                return;
            }
            LoadingDialog loadingDialog = hostActivity.loadingDialog;
            // An existing loading dialog is reused: its title is cleared, along with its title
            // view if it is attached, and no second one is shown.
            if (loadingDialog != null) {
                loadingDialog.title = "";
                if (loadingDialog.isAdded()) {
                    ImagePickerBindingImpl binding = loadingDialog.binding;
                    if (binding != null) {
                        binding.titleView.setText("");
                        return;
                    } else {
                        Assertions.throwUninitialized("binding");
                        throw null;
                    }
                }
                return;
            }
            // Otherwise a new LoadingDialog with an empty title is stored on the activity for
            // onPostExecute to dismiss and shown under the tag loading_dialog.
            Bundle bundle = new Bundle();
            bundle.putString("key_title", "");
            LoadingDialog newLoadingDialog = new LoadingDialog();
            newLoadingDialog.setArguments(bundle);
            hostActivity.loadingDialog = newLoadingDialog;
            newLoadingDialog.show(hostActivity.getSupportFragmentManager(), "loading_dialog");
        }
    }
}
