/*
 * Video record parcelled after the BaseModel fields, with the bookmark flag stored as one byte.
 * The constructor reads fields in exactly the order writeToParcel writes them, with genres between
 * awards and directors in both, so a new field must go at the same position in both. Each getter
 * returns only the first array element, and returns null for a null or empty array.
 */
package ir.bravito.sanseakhar.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Video extends BaseModel implements Parcelable {

    public long id;
    public String name, description, year;
    public int durationMinutes;
    public String videoPath, teaserPath, coverPath;
    /**
     * Parcelled as byte 1 or 0.
     */
    public boolean hasBookmarked;
    public Genre[] genres;
    public String[] artists, awards, directors;

    protected Video(Parcel in) {
        super(in);
        id = in.readLong();
        name = in.readString();
        description = in.readString();
        year = in.readString();
        durationMinutes = in.readInt();
        videoPath = in.readString();
        teaserPath = in.readString();
        coverPath = in.readString();
        artists = in.createStringArray();
        awards = in.createStringArray();
        genres = in.createTypedArray(Genre.CREATOR);
        directors = in.createStringArray();
        // Any nonzero byte reads as true.
        hasBookmarked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(year);
        dest.writeInt(durationMinutes);
        dest.writeString(videoPath);
        dest.writeString(teaserPath);
        dest.writeString(coverPath);
        dest.writeStringArray(artists);
        dest.writeStringArray(awards);
        dest.writeTypedArray(genres, flags);
        dest.writeStringArray(directors);
        dest.writeByte((byte) (hasBookmarked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Unlike the other getters, this one has no "-" check, so a "-" genre is returned as is.
     */
    public Genre getGenre() {
        if (genres == null || genres.length == 0) return null;

        return genres[0];
    }

    /**
     * A first entry of "-" counts as none: {"-","X"} gives null and never reaches "X".
     */
    public String getDirector() {
        if (directors == null || directors.length == 0 || directors[0].equals("-")) return null;

        return directors[0];
    }

    /**
     * Returns only the first artist despite the plural name: {"A","B"} gives "A".
     */
    public String getArtists() {
        if (artists == null || artists.length == 0 ||  artists[0].equals("-")) return null;

        return artists[0];
    }

    public String getAwards() {
        if (awards == null || awards.length == 0 || awards[0].equals("-")) return null;

        return awards[0];
    }

}
