/*
 * Gson model for a response's "InputErrors" and "Warnings" lists. The elements are typed Object,
 * so each one keeps its JSON shape without a fixed class.
 */
package org.apache.cordova.uspbcallerid;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Error {

    @SerializedName("InputErrors")
    private List<Object> mInputErrors;
    @SerializedName("Warnings")
    private List<Object> mWarnings;

    public List<Object> getInputErrors() {
        return mInputErrors;
    }

    public void setInputErrors(List<Object> InputErrors) {
        mInputErrors = InputErrors;
    }

    public List<Object> getWarnings() {
        return mWarnings;
    }

    public void setWarnings(List<Object> Warnings) {
        mWarnings = Warnings;
    }

}
