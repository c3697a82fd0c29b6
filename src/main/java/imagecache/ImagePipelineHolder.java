/*
 * Keeps one ImagePipeline whose LRU cache maps a file's uri to its decoded thumbnail. getThumbnail
 * decodes through BitmapUtils on a miss and caches the result.
 */
package imagecache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import java.io.File;

import imaging.BitmapUtils;

/** Set by MyApplication at start; its pipeline keeps the gallery grid's thumbnails. */
public class ImagePipelineHolder {
    public static ImagePipelineHolder instance;

    public final ImagePipeline pipeline = new ImagePipeline();

    public ImagePipeline getPipeline() {
        return pipeline;
    }

    /** Decoded thumbnails by file uri. */
    public static class ImagePipeline {
        public static final int THUMBNAIL_BYTES = 32 * 1024;

        /**
         * sizeOf counts bitmap bytes, so the bound is 16 MiB of pixels, such as 64 thumbnails of
         * 256 KiB each.
         */
        public final LruCache<Uri, Bitmap> cache = new LruCache<Uri, Bitmap>(16 * 1024 * 1024) {
            @Override
            protected int sizeOf(Uri uri, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };

        /** The cached thumbnail of the file, decoded on first use; null if it can't be decoded. */
        public Bitmap getThumbnail(String path) {
            // The key is the file uri of the path, so evictFromCache must get Uri.fromFile of the
            // same path to drop the entry.
            Uri uri = Uri.fromFile(new File(path));
            Bitmap bitmap = cache.get(uri);
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeScaled(THUMBNAIL_BYTES, path);
                // A failed decode is not cached and is tried again on the next call.
                if (bitmap != null) {
                    cache.put(uri, bitmap);
                }
            }
            return bitmap;
        }

        /** Drops the thumbnail of a file that was written anew. */
        public void evictFromCache(Uri uri) {
            cache.remove(uri);
        }
    }
}
