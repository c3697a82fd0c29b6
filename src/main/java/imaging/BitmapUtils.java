/*
 * Decodes image files at a reduced size and writes bitmaps out as JPEG at quality 90.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {
    /**
     * Decodes the file at a power-of-two sample chosen so that its size, divided by the square of
     * the sample, is at most maxBytes. Null when the file can't be decoded.
     */
    public static Bitmap decodeScaled(int maxBytes, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample comes from the file's byte length, not its pixels: a 2 MiB file with maxBytes
        // of 32 KiB steps through 2 MiB, 512 KiB, 128 KiB and 32 KiB and stops at sample 8, while
        // a missing file has length 0 and keeps sample 1.
        options.inSampleSize = 1;
        // Halving width and height leaves about a quarter of the bytes
        for (long bytes = new File(path).length(); bytes > maxBytes; bytes /= 4) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes the bitmap as a JPEG; false when that fails. */
    public static boolean save(Bitmap bitmap, String path) {
        // An IOException from opening or closing the stream also gives false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
