/*
 * Image record passed between screens as a Parcelable; the Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** One image: a MediaStore row, a photo or a scaled copy. */
public class ImageItem implements Parcelable {
    public String path;
    public String name;
    public long dateAdded;
    public String mimeType;
    public long size;
    public long id;
    /**
     * Null for items known only by their path; PickCallback then builds a file uri from path.
     */
    public Uri uri;

    public ImageItem() {
    }

    /**
     * A change to the fields must change this and writeToParcel together, or the later fields are
     * read from the wrong places.
     */
    protected ImageItem(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.dateAdded = in.readLong();
        this.mimeType = in.readString();
        this.size = in.readLong();
        this.id = in.readLong();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.path);
        out.writeString(this.name);
        out.writeLong(this.dateAdded);
        out.writeString(this.mimeType);
        out.writeLong(this.size);
        out.writeLong(this.id);
        out.writeParcelable(this.uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel and Intent extras use CREATOR to rebuild items, such as the list that
     * ImagePickerActivity returns.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
