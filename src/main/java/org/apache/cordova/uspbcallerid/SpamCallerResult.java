/*
 * Gson model for one page of spam-caller matches: the Record list plus page number, page size and
 * totals. The original and effective requests are echoed back as generic JSON values.
 */
package org.apache.cordova.uspbcallerid;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpamCallerResult {

    /**
     * Typed Object, so Gson keeps the request echo as nested maps, lists and primitives rather
     * than a typed class.
     */
    @SerializedName("effectiveRequest")
    private Object mEffectiveRequest;
    @SerializedName("originalRequest")
    private Object mOriginalRequest;
    /**
     * Boxed Longs stay null when their key is missing, so unboxing any of these count fields
     * without a check throws NullPointerException.
     */
    @SerializedName("pageNumber")
    private Long mPageNumber;
    @SerializedName("recordCount")
    private Long mRecordCount;
    /**
     * This is null when the records key is absent; the getter and setter share the list reference
     * rather than copying it.
     */
    @SerializedName("records")
    private List<Record> mRecords;
    @SerializedName("recordsPerPage")
    private Long mRecordsPerPage;
    @SerializedName("totalPages")
    private Long mTotalPages;
    @SerializedName("totalRecords")
    private Long mTotalRecords;

    public Object getEffectiveRequest() {
        return mEffectiveRequest;
    }

    public void setEffectiveRequest(Object EffectiveRequest) {
        mEffectiveRequest = EffectiveRequest;
    }

    public Object getOriginalRequest() {
        return mOriginalRequest;
    }

    public void setOriginalRequest(Object OriginalRequest) {
        mOriginalRequest = OriginalRequest;
    }

    public Long getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(Long PageNumber) {
        mPageNumber = PageNumber;
    }

    public Long getRecordCount() {
        return mRecordCount;
    }

    public void setRecordCount(Long RecordCount) {
        mRecordCount = RecordCount;
    }

    public List<Record> getRecords() {
        return mRecords;
    }

    public void setRecords(List<Record> Records) {
        mRecords = Records;
    }

    public Long getRecordsPerPage() {
        return mRecordsPerPage;
    }

    public void setRecordsPerPage(Long RecordsPerPage) {
        mRecordsPerPage = RecordsPerPage;
    }

    public Long getTotalPages() {
        return mTotalPages;
    }

    public void setTotalPages(Long TotalPages) {
        mTotalPages = TotalPages;
    }

    public Long getTotalRecords() {
        return mTotalRecords;
    }

    public void setTotalRecords(Long TotalRecords) {
        mTotalRecords = TotalRecords;
    }
}
