/*
 * Holds one genre's id, name and image path, and parcels them so genres can pass between Android
 * components. CREATOR rebuilds a genre from a parcel.
 */
package ir.bravito.sanseakhar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A genre of the pager: its id for the genre's videos, its name and its image.
 */
public class Genre implements Parcelable {

    public long id;
    public String name, imagePath;

    /**
     * Must read in the order writeToParcel writes: id, then name, then imagePath.
     */
    protected Genre(Parcel in) {
        id = in.readLong();
        name = in.readString();
        imagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild genres, and arrays of them, from parcels.
     */
    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
