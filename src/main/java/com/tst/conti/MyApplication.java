/*
 * Fills the shared statics before any screen starts: the application for ToastUtils, the thumbnail
 * pipeline holder, and an images folder under the app's files dir as StoragePaths.imageDir.
 */
package com.tst.conti;

import android.app.Application;

import java.io.File;

import core.StoragePaths;
import imagecache.ImagePipelineHolder;

public class MyApplication extends Application {
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImagePipelineHolder.instance = new ImagePipelineHolder();
        StoragePaths.imageDir = new File(getFilesDir(), "images").getAbsolutePath();
    }
}
