/*
 * Parcelable page of genres. WithCursor's constructor and writeToParcel handle the cursor first,
 * then the Genre array follows. Reading and writing must keep the same order, with super first, or
 * the fields read the wrong bytes.
 */
package ir.bravito.sanseakhar.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GenreList extends WithCursor implements Parcelable {

    public Genre[] list;

    protected GenreList(Parcel in) {
        super(in);
        list = in.createTypedArray(Genre.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GenreList> CREATOR = new Parcelable.Creator<GenreList>() {
        @Override
        public GenreList createFromParcel(Parcel in) {
            return new GenreList(in);
        }

        @Override
        public GenreList[] newArray(int size) {
            return new GenreList[size];
        }
    };
}
