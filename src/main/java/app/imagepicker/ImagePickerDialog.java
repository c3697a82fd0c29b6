/*
 * Dialog fragment that lets the user take a photo or pick images, then reports them through its
 * PickCallback. Button taps go through ButtonClickListener, which checks permissions before
 * calling openCamera or openGallery; both start an activity for result, and onActivityResult turns
 * the camera file, the gallery list or a cropped path into ImageItem lists for deliverResults.
 * deliverResults sets resultDelivered, which onDismiss reads to decide whether to send a null
 * value to the callback's filePathCallback. Options and the pending camera file survive recreation
 * through onSaveInstanceState and onCreate, which use the same keys.
 */
package app.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.tst.conti.MyApplication;
import com.tst.conti.imagepicker.ui.ImagePickerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import base.BaseDialogFragment;
import checks.NullChecks;
import core.PickCallback;
import databinding.ImagePickerBinding;
import dispatch.DeferredRunnable;
import imagecache.ImagePipelineHolder;
import model.ImageItem;
import permission.PermissionUtils;
import util.ToastUtils;

public class ImagePickerDialog extends BaseDialogFragment<ImagePickerBinding> {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 10001 for
     * the camera, 10002 for the gallery list, 10003 for crop.
     */
    public final int requestCamera;
    public final int requestImageList;
    public final int requestCrop;

    /**
     * Output target handed to the camera app; onActivityResult may replace it during recovery, and
     * onSaveInstanceState keeps its path so a recreated dialog can still find the photo.
     */
    public File cameraFile;
    /**
     * ButtonClickListener chooses among these by API level; showPermissionDenied compares denied
     * names only against the first entry of cameraPermissions and storagePermissions.
     */
    public final String[] cameraPermissions = {"android.permission.CAMERA"};
    public final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE" };
    public final String[] cameraPermissions33 = {"android.permission.CAMERA"};
    public final String[] mediaPermissions33 = {"android.permission.READ_MEDIA_IMAGES"};

    /**
     * Read from arguments or saved state in onCreate; openGallery switches to select mode 1 only
     * when this is above 1.
     */
    public int maxSelectSize;
    public boolean cropEnabled;
    public int cropOutputX;
    public int cropOutputY;
    public int cropRatioX;
    public int cropRatioY;
    public boolean cropCircle;
    /**
     * Byte limit; when above 0, a camera file larger than this fails validation, and
     * deliverResults routes every list through OrientationFixTask, which downscales items over it.
     */
    public int maxFileSize;
    public String tag;
    public PickCallback callback;
    /**
     * Set by deliverResults before the callback runs, so onDismiss knows a result went out and
     * does not send the null value.
     */
    public boolean resultDelivered;

    public ImagePickerDialog() {
        this.requestCamera = 10001;
        this.requestImageList = 10002;
        this.requestCrop = 10003;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Action codes 0, 1 and 2 select camera, gallery and dismiss in ButtonClickListener.
        this.binding.btnCamera.setOnClickListener(new ButtonClickListener(this, 0));
        this.binding.btnGallery.setOnClickListener(new ButtonClickListener(this, 1));
        this.binding.btnCancel.setOnClickListener(new ButtonClickListener(this, 2));
    }

    @Override
    public final int getLayoutId() {
        return 2131427357;
    }

    /**
     * Logs the external storage state, then posts a DeferredRunnable built with this dialog to the
     * UI thread; nothing is posted when the activity is gone or finishing.
     */
    public final void showCameraError() {
        Log.w("ImagePickerDialog", "Camera file is null or inaccessible. Storage state: " + android.os.Environment.getExternalStorageState());
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new DeferredRunnable(14, this));
    }

    /**
     * With a positive maxFileSize the list goes to OrientationFixTask, which calls the callback
     * after its background work; otherwise the callback gets the list at once. Without a callback
     * nothing is delivered, yet resultDelivered is still set.
     */
    public final void deliverResults(ArrayList imageList) {
        this.resultDelivered = true;
        PickCallback pickCallback = this.callback;
        if (pickCallback != null) {
            if (this.maxFileSize > 0) {
                OrientationFixTask orientationFixTask = new OrientationFixTask(this);
                orientationFixTask.execute(new List[]{imageList});
                return;
            }
            pickCallback.onResult(imageList);
        }
    }

    /**
     * Maps the request code used by ButtonClickListener to a toast: 301 and 302 each show one
     * fixed message whatever was denied, while 300 shows one toast per denied name matching the
     * camera or storage permission and skips the rest; other codes and null or empty lists show
     * nothing.
     */
    public final void showPermissionDenied(int requestCode, List deniedPermissions) {
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            return;
        }
        if (requestCode != 300) {
            if (requestCode == 301) {
                ToastUtils.show(MyApplication.instance.getString(2131689541));
                return;
            } else {
                if (requestCode != 302) {
                    return;
                }
                ToastUtils.show(MyApplication.instance.getString(2131689522));
                return;
            }
        }
        Iterator it = deniedPermissions.iterator();
        while (it.hasNext()) {
            String permission = (String) it.next();
            String message;
            if (permission.equals(this.cameraPermissions[0])) {
                message = MyApplication.instance.getString(2131689522);
            } else if (permission.equals(this.storagePermissions[0])) {
                message = MyApplication.instance.getString(2131689541);
            } else {
                continue;
            }
            ToastUtils.show(message);
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Runs on every close, including cancel and the dismiss calls after results; the null
        // value only goes out when no result was delivered first.
        if (!this.resultDelivered) {
            PickCallback pickCallback = this.callback;
            if (pickCallback != null) {
                pickCallback.filePathCallback.onReceiveValue(null);
            }
        }
        super.onDismiss(dialogInterface);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes to cameraFile; if that file is missing,
        // recovery tries the returned URI first and then the cache directory.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCamera) {
            Log.d("ImagePickerDialog", "Camera result received, checking file...");
            if (this.cameraFile == null || !this.cameraFile.exists()) {
                Log.w("ImagePickerDialog", "Camera file is null or doesn't exist, attempting recovery...");
                // First try the path behind the URI the camera app returned
                if (data != null && data.getData() != null) {
                    try {
                        Uri uri = data.getData();
                        String path = null;
                        Cursor cursor = null;
                        try {
                            String[] projection = {"_data"};
                            // The _data column holds the file path; when the query returns no
                            // cursor or throws, the URI's own path is used instead.
                            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                            if (cursor != null) {
                                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                                cursor.moveToFirst();
                                path = cursor.getString(columnIndex);
                            } else {
                                path = uri.getPath();
                            }
                        } catch (Exception e) {
                            Log.e("ImagePickerDialog", "Failed to get path from URI", e);
                            path = uri.getPath();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        if (path != null) {
                            // A recovered path is only kept if the file exists, which the check
                            // below tests again.
                            this.cameraFile = new File(path);
                            Log.d("ImagePickerDialog", "Recovered file from URI: " + path);
                        }
                    } catch (Exception e) {
                        Log.e("ImagePickerDialog", "Failed to get file from URI", e);
                    }
                }
                // Then fall back to the newest camera file in the cache directory
                if (this.cameraFile == null || !this.cameraFile.exists()) {
                    // Searches the app cache for files matching CameraFileFilter's JPEG_*.jpg
                    // pattern.
                    File cacheDir = getActivity().getCacheDir();
                    File file = null;
                    if (cacheDir != null) {
                        File[] listFiles = cacheDir.listFiles(new CameraFileFilter());
                        if (listFiles == null || listFiles.length == 0) {
                            file = null;
                        } else {
                            file = listFiles[0];
                            // Keeps the most recently modified match; for files modified at 100
                            // and 250 the 250 one wins, and a tie keeps the earlier array entry.
                            for (File candidate : listFiles) {
                                if (candidate.lastModified() > file.lastModified()) {
                                    file = candidate;
                                }
                            }
                        }
                    }
                    // Overwrites cameraFile even with null, so a failed search falls through to
                    // the error below.
                    this.cameraFile = file;
                    if (file != null) {
                        Log.d("ImagePickerDialog", "Found latest camera file: " + this.cameraFile.getAbsolutePath());
                    }
                }
                if (this.cameraFile == null || !this.cameraFile.exists()) {
                    Log.e("ImagePickerDialog", "All recovery attempts failed");
                    showCameraError();
                    return;
                }
            }
            // Runs for both the original and the recovered file; for example, with maxFileSize
            // 500000 a 700000-byte photo is rejected here rather than downscaled.
            if (this.cameraFile == null || !this.cameraFile.exists() || !this.cameraFile.canRead() || (this.maxFileSize > 0 && this.cameraFile.length() > this.maxFileSize)) {
                Log.e("ImagePickerDialog", "Camera file validation failed");
                showCameraError();
                return;
            } else {
                Log.d("ImagePickerDialog", "Camera file validated successfully: " + this.cameraFile.getAbsolutePath());
                if (this.cropEnabled) {
                    return;
                }
                try {
                    ImagePipelineHolder imagePipelineHolder = ImagePipelineHolder.instance;
                    NullChecks.checkNotNull(imagePipelineHolder, "ImagePipelineFactory was not initialized!");
                    // Eviction keeps a previously cached image for the same file URI from being
                    // shown in place of the new photo.
                    imagePipelineHolder.getPipeline().evictFromCache(Uri.fromFile(this.cameraFile));
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = this.cameraFile.getAbsolutePath();
                    imageItem.name = this.cameraFile.getName();
                    imageItem.size = this.cameraFile.length();
                    // FileProvider gives receivers a content URI for the file rather than a raw
                    // file path.
                    imageItem.uri = FileProvider.getUriForFile(getActivity(), "com.yz.xminer", this.cameraFile);
                    ArrayList arrayList = new ArrayList(1);
                    arrayList.add(imageItem);
                    deliverResults(arrayList);
                    // deliverResults runs before dismiss, so resultDelivered is already true when
                    // onDismiss checks it.
                    dismiss();
                    return;
                } catch (Exception e) {
                    Log.e("ImagePickerDialog", "Error processing camera result: " + e.getMessage());
                    showCameraError();
                    return;
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestImageList) {
            // A missing extra becomes an empty list, which is still delivered and still closes the
            // dialog.
            ArrayList parcelableArrayListExtra = data.getParcelableArrayListExtra("extra_image_list");
            if (parcelableArrayListExtra == null) {
                parcelableArrayListExtra = new ArrayList();
            }
            if (this.cropEnabled && parcelableArrayListExtra.size() == 1) {
                return;
            }
            deliverResults(parcelableArrayListExtra);
            dismiss();
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCrop) {
            // Crop results carry only a path, so this item gets no URI, unlike camera results.
            String croppedPath = data.getStringExtra("key_picture_croped_path");
            ImageItem croppedItem = new ImageItem();
            File croppedFile = new File(croppedPath);
            croppedItem.path = croppedFile.getAbsolutePath();
            croppedItem.name = croppedFile.getName();
            croppedItem.size = croppedFile.length();
            ArrayList croppedList = new ArrayList(1);
            croppedList.add(croppedItem);
            deliverResults(croppedList);
            dismiss();
            return;
        }
        // Other OK results are ignored; any other result code dismisses the dialog.
        if (resultCode == Activity.RESULT_OK) {
            return;
        }
        dismiss();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Saved state wins; a fresh start reads the same keys from the arguments. The keys must match
        // onSaveInstanceState.
        if (bundle == null) {
            bundle = getArguments();
        }
        // Missing keys read as 0, false or null from the Bundle, so unset limits and crop sizes
        // become 0 and a 0 maxFileSize turns off the size handling.
        this.maxSelectSize = bundle.getInt("param_max_select_size");
        this.cropEnabled = bundle.getBoolean("param_crop_enable");
        this.cropOutputX = bundle.getInt("param_crop_output_x");
        this.cropOutputY = bundle.getInt("param_crop_output_y");
        this.cropRatioX = bundle.getInt("param_crop_ratio_x");
        this.cropRatioY = bundle.getInt("param_crop_ratio_y");
        this.cropCircle = bundle.getBoolean("param_crop_circle");
        this.maxFileSize = bundle.getInt("param_max_file_size");
        this.tag = bundle.getString("param_tag");
        // onSaveInstanceState writes this key whenever cameraFile is set, which lets a capture
        // started before recreation be validated afterwards.
        String cameraPath = bundle.getString("camera_file");
        if (cameraPath != null) {
            this.cameraFile = new File(cameraPath);
        }
    }

    public final void openGallery() {
        FragmentActivity activity = getActivity();
        int maxSelectSize = this.maxSelectSize;
        // A limit of 0 or 1 gives select mode 0 and anything higher gives 1; for example, 9 gives
        // mode 1.
        int selectMode = maxSelectSize <= 1 ? 0 : 1;
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("param_select_mode", selectMode);
        intent.putExtra("param_max_select_size", maxSelectSize);
        // The picker activity's selection comes back under extra_image_list, read in
        // onActivityResult.
        startActivityForResult(intent, this.requestImageList);
    }

    public final void openCamera() {
        // Requires an attached activity; without one nothing is created and the user sees no
        // message.
        Context context = getActivity();
        Intent intent;
        if (context == null) {
            Log.e("ImagePickerDialog", "Activity is null, cannot open camera");
            return;
        }
        intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Tried in this order: app-specific external Pictures, DCIM, the external root, then
        // internal files and cache; getExternalFilesDir returns null when external storage is
        // unavailable, and the loop skips null entries.
        File[] candidateDirs = {getActivity().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), getActivity().getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM), getActivity().getExternalFilesDir(null), getActivity().getFilesDir(), getActivity().getCacheDir()};
        File file = null;
        // Use the first directory in which a new image file can be created
        for (int i = 0; i < candidateDirs.length; i++) {
            File dir = candidateDirs[i];
            if (dir != null) {
                try {
                    String message;
                    if (!dir.exists() && !dir.mkdirs()) {
                        message = "Failed to create directory: " + dir.getAbsolutePath();
                    } else if (!dir.canWrite()) {
                        message = "Directory not writable: " + dir.getAbsolutePath();
                    } else {
                        // Names follow JPEG_yyyyMMdd_HHmmss.jpg, which CameraFileFilter matches
                        // during recovery; createNewFile returns false if that name already
                        // exists, and then the next directory is tried.
                        File imageFile = new File(dir, "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg");
                        if (imageFile.createNewFile()) {
                            Log.d("ImagePickerDialog", "Successfully created camera file: " + imageFile.getAbsolutePath());
                            file = imageFile;
                            break;
                        } else {
                            message = "Failed to create file in: " + dir.getAbsolutePath();
                        }
                    }
                    // Reached only on failure, since success breaks out of the loop before this.
                    Log.w("ImagePickerDialog", message);
                } catch (IOException e) {
                    Log.e("ImagePickerDialog", "Error creating camera file in " + dir.getAbsolutePath() + ": " + e.getMessage());
                } catch (SecurityException e) {
                    Log.e("ImagePickerDialog", "Security exception in " + dir.getAbsolutePath() + ": " + e.getMessage());
                }
            }
        }
        if (file == null) {
            try {
                // createTempFile inserts its own random part between prefix and suffix, so the
                // name still starts with JPEG_ and ends in .jpg.
                file = File.createTempFile("JPEG_" + System.currentTimeMillis(), ".jpg", getActivity().getCacheDir());
                Log.d("ImagePickerDialog", "Using temp file as fallback: " + file.getAbsolutePath());
            } catch (IOException e) {
                Log.e("ImagePickerDialog", "Failed to create temp file: " + e.getMessage());
                Log.e("ImagePickerDialog", "All storage options failed for camera file creation");
            }
        }
        // Stored even when null, so a file from an earlier attempt is not reused.
        this.cameraFile = file;
        if (file == null) {
            Log.e("ImagePickerDialog", "Failed to create camera file");
            ToastUtils.show(getString(2131689521));
            return;
        }
        Log.d("ImagePickerDialog", "Camera file created successfully: " + this.cameraFile.getAbsolutePath());
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; that lands in the generic catch below.
            Uri uri = FileProvider.getUriForFile(context, "com.yz.xminer", this.cameraFile);
            // "output" is the value of MediaStore.EXTRA_OUTPUT, the extra that tells a capture app
            // where to write the image.
            intent.putExtra("output", uri);
            Log.d("ImagePickerDialog", "Using FileProvider URI for API >= 24: " + uri);
            // The read and write URI grant flags let the camera app write through
            // the provider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // resolveActivity returns null when no installed app handles image capture, so the
            // user is told instead of the activity being started.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                Log.d("ImagePickerDialog", "Starting camera activity with file: " + this.cameraFile.getAbsolutePath());
                startActivityForResult(intent, this.requestCamera);
            } else {
                Log.e("ImagePickerDialog", "No camera app found to handle intent");
                ToastUtils.show("Camera Not Found");
            }
        } catch (SecurityException e) {
            Log.e("ImagePickerDialog", "Security exception when creating camera intent: " + e.getMessage());
            ToastUtils.show("Camera permission denied");
        } catch (Exception e) {
            Log.e("ImagePickerDialog", "Unexpected error when opening camera: " + e.getMessage());
            ToastUtils.show(getString(2131689521));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant and denial results are forwarded with this dialog to PermissionUtils.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Saves every option under the keys onCreate reads, so a recreated dialog keeps its limits,
        // crop settings and the file the camera app is writing.
        super.onSaveInstanceState(bundle);
        bundle.putInt("param_max_select_size", this.maxSelectSize);
        bundle.putBoolean("param_crop_enable", this.cropEnabled);
        bundle.putInt("param_crop_output_x", this.cropOutputX);
        bundle.putInt("param_crop_output_y", this.cropOutputY);
        bundle.putInt("param_crop_ratio_x", this.cropRatioX);
        bundle.putInt("param_crop_ratio_y", this.cropRatioY);
        bundle.putBoolean("param_crop_circle", this.cropCircle);
        bundle.putInt("param_max_file_size", this.maxFileSize);
        bundle.putString("param_tag", this.tag);
        if (this.cameraFile != null) {
            bundle.putString("camera_file", this.cameraFile.getAbsolutePath());
        }
    }
}
