/*
 * Gson model for one reverse-phone response: a list of ReversePhoneRecord matches plus counts,
 * paging, request metadata, and an error flag with its detail. Each field maps to a capitalized
 * JSON key through @SerializedName. The @Expose marks only matter when the parser is built with
 * excludeFieldsWithoutExposeAnnotation, and a plain new Gson() ignores them. Keys missing from the
 * JSON leave their fields null, the lists included.
 */
package org.apache.cordova.uspbcallerid;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReversePhone {

    /**
     * This is null rather than empty when the response has no ReversePhoneRecords key, so check it
     * before iterating; the getter hands out this same list, not a copy.
     */
    @SerializedName("ReversePhoneRecords")
    @Expose
    private List<ReversePhoneRecord> reversePhoneRecords = null;
    @SerializedName("Counts")
    @Expose
    private Counts counts;
    @SerializedName("Pagination")
    @Expose
    private Pagination pagination;
    /**
     * Declared as List<Object>, so Gson fills it with its own generic values: maps for objects,
     * Double for numbers, plus strings, booleans and nested lists.
     */
    @SerializedName("DatabaseQueryInfo")
    @Expose
    private List<Object> databaseQueryInfo = null;
    @SerializedName("SearchCriteria")
    @Expose
    private List<Object> searchCriteria = null;
    /**
     * This field is an Integer, so a JSON value with a fraction, or one beyond int range, makes
     * parsing fail.
     */
    @SerializedName("TotalRequestExecutionTimeMs")
    @Expose
    private Integer totalRequestExecutionTimeMs;
    @SerializedName("RequestId")
    @Expose
    private String requestId;
    @SerializedName("RequestType")
    @Expose
    private String requestType;
    /**
     * RequestTime stays raw text, and nothing here parses it into a date.
     */
    @SerializedName("RequestTime")
    @Expose
    private String requestTime;
    /**
     * Boxed Boolean that is null when the key is absent, so Boolean.TRUE.equals(getIsError())
     * avoids a NullPointerException from unboxing.
     */
    @SerializedName("IsError")
    @Expose
    private Boolean isError;
    @SerializedName("Error")
    @Expose
    private Error error;

    /**
     *
     * @return
     *     The reversePhoneRecords
     */
    public List<ReversePhoneRecord> getReversePhoneRecords() {
        return reversePhoneRecords;
    }

    /**
     *
     * @param reversePhoneRecords
     *     The ReversePhoneRecords
     */
    public void setReversePhoneRecords(List<ReversePhoneRecord> reversePhoneRecords) {
        // Stores the caller's reference without copying, so later changes to the passed list show
        // through this object.
        this.reversePhoneRecords = reversePhoneRecords;
    }

    /**
     *
     * @return
     *     The counts
     */
    public Counts getCounts() {
        return counts;
    }

    /**
     *
     * @param counts
     *     The Counts
     */
    public void setCounts(Counts counts) {
        this.counts = counts;
    }

    /**
     *
     * @return
     *     The pagination
     */
    public Pagination getPagination() {
        return pagination;
    }

    /**
     *
     * @param pagination
     *     The Pagination
     */
    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     *
     * @return
     *     The databaseQueryInfo
     */
    public List<Object> getDatabaseQueryInfo() {
        return databaseQueryInfo;
    }

    /**
     *
     * @param databaseQueryInfo
     *     The DatabaseQueryInfo
     */
    public void setDatabaseQueryInfo(List<Object> databaseQueryInfo) {
        this.databaseQueryInfo = databaseQueryInfo;
    }

    /**
     *
     * @return
     *     The searchCriteria
     */
    public List<Object> getSearchCriteria() {
        return searchCriteria;
    }

    /**
     *
     * @param searchCriteria
     *     The SearchCriteria
     */
    public void setSearchCriteria(List<Object> searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    /**
     *
     * @return
     *     The totalRequestExecutionTimeMs
     */
    public Integer getTotalRequestExecutionTimeMs() {
        return totalRequestExecutionTimeMs;
    }

    /**
     *
     * @param totalRequestExecutionTimeMs
     *     The TotalRequestExecutionTimeMs
     */
    public void setTotalRequestExecutionTimeMs(Integer totalRequestExecutionTimeMs) {
        this.totalRequestExecutionTimeMs = totalRequestExecutionTimeMs;
    }

    /**
     *
     * @return
     *     The requestId
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     *
     * @param requestId
     *     The RequestId
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     *
     * @return
     *     The requestType
     */
    public String getRequestType() {
        return requestType;
    }

    /**
     *
     * @param requestType
     *     The RequestType
     */
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     *
     * @return
     *     The requestTime
     */
    public String getRequestTime() {
        return requestTime;
    }

    /**
     *
     * @param requestTime
     *     The RequestTime
     */
    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    /**
     *
     * @return
     *     The isError
     */
    public Boolean getIsError() {
        return isError;
    }

    /**
     *
     * @param isError
     *     The IsError
     */
    public void setIsError(Boolean isError) {
        this.isError = isError;
    }

    /**
     *
     * @return
     *     The error
     */
    public Error getError() {
        return error;
    }

    /**
     *
     * @param error
     *     The Error
     */
    public void setError(Error error) {
        this.error = error;
    }

}
