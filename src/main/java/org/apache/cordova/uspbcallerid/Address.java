/*
 * Holds one address of a reverse lookup match as Gson fills it: each private field is set from the
 * JSON key in its SerializedName annotation, and the getters only read. A key absent from the JSON
 * leaves its field, and so its getter, null.
 */
package org.apache.cordova.uspbcallerid;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one address of a reverse lookup match.
 */
public class Address {

    @SerializedName("HouseNumber")
    private String mHouseNumber;
    @SerializedName("StreetName")
    private String mStreetName;
    @SerializedName("StreetType")
    private String mStreetType;
    @SerializedName("City")
    private String mCity;
    @SerializedName("State")
    private String mState;
    @SerializedName("Zip")
    private String mZip;

    public String getHouseNumber() {
        return mHouseNumber;
    }

    public String getStreetName() {
        return mStreetName;
    }

    public String getStreetType() {
        return mStreetType;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getZip() {
        return mZip;
    }

}
