/*
 * Carries the success flag and user-facing message that every API answer shares. They are
 * parcelled in a fixed order, which the Parcel constructor reads back the same way.
 */
package ir.bravito.sanseakhar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer every API call shares: whether it succeeded and a message to show the user. The
 * parcel holds success, then the message; subclasses append their fields after them.
 */
public class BaseModel implements Parcelable {

    public boolean success;
    public String localizedMessage;

    public BaseModel() {
    }

    /**
     * Reads in the order writeToParcel writes. A subclass must let this constructor read first and
     * then read its own fields.
     */
    protected BaseModel(Parcel in) {
        success = in.readByte() != 0;
        localizedMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(localizedMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
