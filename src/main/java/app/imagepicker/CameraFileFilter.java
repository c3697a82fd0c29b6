package app.imagepicker;

import java.io.File;
import java.io.FilenameFilter;

public final class CameraFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String str) {
        // Matches the names openCamera creates, including its createTempFile fallback.
        return str.startsWith("JPEG_") && str.endsWith(".jpg");
    }
}
