package core;

/** Set by MyApplication at start. */
public final class StoragePaths {
    /** Where OrientationFixTask writes downscaled copies; below a FileProvider path. */
    public static String imageDir;
}
