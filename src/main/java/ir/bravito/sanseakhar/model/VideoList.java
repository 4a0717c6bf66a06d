/*
 * Parcelable page of videos. WithCursor writes the cursor first, then the Video array follows, and
 * each element is rebuilt through Video.CREATOR. Read and write order must match, with super
 * first.
 */
package ir.bravito.sanseakhar.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoList extends WithCursor implements Parcelable {

    public Video[] list;

    protected VideoList(Parcel in) {
        super(in);
        list = in.createTypedArray(Video.CREATOR);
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

    public static final Parcelable.Creator<VideoList> CREATOR = new Parcelable.Creator<VideoList>() {
        @Override
        public VideoList createFromParcel(Parcel in) {
            return new VideoList(in);
        }

        @Override
        public VideoList[] newArray(int size) {
            return new VideoList[size];
        }
    };
}
