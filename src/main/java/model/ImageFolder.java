/*
 * One folder of images with a display name and a cover item; equality and hash use only path and
 * name, so folders holding different images still compare equal.
 */
package model;

import java.util.ArrayList;
import java.util.Objects;

/** A directory's images; two folders are the same when path and name are. */
public class ImageFolder {
    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList images;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageFolder)) {
            return false;
        }
        ImageFolder other = (ImageFolder) o;
        return Objects.equals(this.path, other.path) && Objects.equals(this.name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.path, this.name);
    }
}
