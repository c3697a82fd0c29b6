/*
 * Accepts only names shaped like the camera files openCamera creates, starting with JPEG_ and
 * ending in .jpg.
 */
package app.imagepicker;

import java.io.File;
import java.io.FilenameFilter;

public final class CameraFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith("JPEG_") && name.endsWith(".jpg");
    }
}
