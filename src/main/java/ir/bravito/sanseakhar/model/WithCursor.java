/*
 * Base model with a paging cursor string, parcelled after the BaseModel fields; GenreList and
 * VideoList extend it and append their arrays after the cursor.
 */
package ir.bravito.sanseakhar.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WithCursor extends BaseModel implements Parcelable {

    public String cursor;

    protected WithCursor(Parcel in) {
        super(in);
        cursor = in.readString();
    }

    /**
     * Only null or exactly "0" count as zero: "0" gives true, "00" gives false.
     */
    public boolean isZero() {
        return cursor == null || cursor.equals("0");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cursor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WithCursor> CREATOR = new Parcelable.Creator<WithCursor>() {
        @Override
        public WithCursor createFromParcel(Parcel in) {
            return new WithCursor(in);
        }

        @Override
        public WithCursor[] newArray(int size) {
            return new WithCursor[size];
        }
    };
}
