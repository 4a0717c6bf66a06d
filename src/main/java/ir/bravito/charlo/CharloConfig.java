/*
 * Holds product ids, a title image resource, an RSA key and a SKU behind chainable setters, and
 * can be passed between components as a Parcelable.
 */
package ir.bravito.charlo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled as product ids, title image, RSA key and SKU, in that order. The Parcel constructor must read
 * them in the same order as writeToParcel.
 */
public class CharloConfig implements Parcelable {

    /**
     * Null until setProductIds is called; a null array survives writeIntArray and createIntArray
     * as null.
     */
    private int[] productIds;
    /**
     * Stays 0 when never set.
     */
    private int titleImageRes;
    private String rsaKey;

    private String sku;

    /**
     * Leaves every field at its default; callers fill it through the setters and then run
     * validate().
     */
    public CharloConfig() {
    }

    protected CharloConfig(Parcel in) {
        productIds = in.createIntArray();
        titleImageRes = in.readInt();
        rsaKey = in.readString();
        sku = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild the object from a parcel; it hands the
     * parcel to the protected constructor.
     */
    public static final Creator<CharloConfig> CREATOR = new Creator<CharloConfig>() {
        @Override
        public CharloConfig createFromParcel(Parcel in) {
            return new CharloConfig(in);
        }

        @Override
        public CharloConfig[] newArray(int size) {
            return new CharloConfig[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(productIds);
        dest.writeInt(titleImageRes);
        dest.writeString(rsaKey);
        dest.writeString(sku);
    }

    /**
     * Only rsaKey and sku are required. productIds and titleImageRes are not checked, and empty strings
     * pass.
     */
    public void validate() {
        if (rsaKey == null) {
            throw new IllegalArgumentException("Please provide your Charkhooneh RSA in CharloConfig");
        }

        if (sku == null) {
            throw new IllegalArgumentException("Please provide your Charkhooneh SKU in your CharloConfig");
        }
    }

    public int[] getProductIds() {
        return productIds;
    }

    /**
     * With setProductIds(1, 2), a new two-element array is stored. Passing an existing int[]
     * stores that same reference, so later changes to the caller's array show up here.
     */
    public CharloConfig setProductIds(int... productIds) {
        this.productIds = productIds;
        return this;
    }

    public int getTitleImageRes() {
        return titleImageRes;
    }

    public CharloConfig setTitleImageRes(int titleImageRes) {
        this.titleImageRes = titleImageRes;
        return this;
    }

    public String getRsaKey() {
        return rsaKey;
    }

    public CharloConfig setRsaKey(String rsaKey) {
        this.rsaKey = rsaKey;
        return this;
    }

    public String getSku() {
        return sku;
    }

    public CharloConfig setSku(String sku) {
        this.sku = sku;
        return this;
    }
}
