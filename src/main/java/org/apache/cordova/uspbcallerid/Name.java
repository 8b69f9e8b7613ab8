/*
 * Gson fills the three name parts from the FirstName, MiddleName and LastName keys; the getters
 * only read them, and a key missing from the JSON, such as an absent middle name, gives null.
 */
package org.apache.cordova.uspbcallerid;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one name of a reverse lookup match.
 */
public class Name {

    @SerializedName("FirstName")
    private String mFirstName;
    @SerializedName("MiddleName")
    private String mMiddleName;
    @SerializedName("LastName")
    private String mLastName;

    public String getFirstName() {
        return mFirstName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getLastName() {
        return mLastName;
    }

}
