/*
 * Gson model that maps the JSON key "SearchResults" to a Long, which stays null when the key is
 * absent.
 */
package org.apache.cordova.uspbcallerid;

import com.google.gson.annotations.SerializedName;

public class Counts {

    @SerializedName("SearchResults")
    private Long mSearchResults;

    public Long getSearchResults() {
        return mSearchResults;
    }

    public void setSearchResults(Long SearchResults) {
        mSearchResults = SearchResults;
    }

}
