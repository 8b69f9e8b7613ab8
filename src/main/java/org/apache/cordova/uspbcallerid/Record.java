/*
 * Gson model for one caller entry. Each field with an alternate name also parses from a one-letter
 * JSON key, while serializing always writes the long name.
 */
package org.apache.cordova.uspbcallerid;

import com.google.gson.annotations.SerializedName;

public class Record {

    @SerializedName(value = "averageRiskFactor", alternate = "r")
    private Double mAverageRiskFactor;
    @SerializedName("city")
    private String mCity;
    @SerializedName(value = "callType", alternate = "t")
    private String mCallType;
    @SerializedName(value = "name", alternate = "n")
    private String mName;
    @SerializedName(value = "state", alternate = "s")
    private String mState;
    @SerializedName("lastUpdated")
    private String mLastUpdated;
    /**
     * Parsed as a number, so a JSON string holding dashes or a leading plus makes the parse fail.
     */
    @SerializedName(value = "phoneNumber", alternate = "p")
    private Long mPhoneNumber;


    public Double getAverageRiskFactor() {
        return mAverageRiskFactor;
    }

    public void setAverageRiskFactor(Double averageRiskFactor) {
        mAverageRiskFactor = averageRiskFactor;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getName() {
        return mName;
    }

    public String getCallType() {
        return mCallType;
    }

    public String getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public Long getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(Long phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        // Joins phone, name, city, state and call type with commas and prints "null" for missing
        // ones, e.g. 42,Ann,null,TX,null.
        return getPhoneNumber() + "," + getName() + "," + getCity() +
                "," + getState() + "," + getCallType();
    }
}
