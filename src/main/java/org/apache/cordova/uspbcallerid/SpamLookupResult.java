/*
 * Gson model for a single-number spam lookup: the phone number, its risk factors and record
 * counts, and any spam or fraud reports. It also holds the same request metadata and error flag
 * the reverse-phone response carries. Unlike ReversePhone its fields have no @Expose, so a Gson
 * built to require @Expose would leave every field null. Missing keys leave their fields null.
 */
package org.apache.cordova.uspbcallerid;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpamLookupResult {

    @SerializedName("Counts")
    private Counts mCounts;
    @SerializedName("DatabaseQueryInfo")
    private List<Object> mDatabaseQueryInfo;
    @SerializedName("Error")
    private Error mError;
    /**
     * Boxed, so it is null when IsError is absent; compare with Boolean.TRUE instead of unboxing.
     */
    @SerializedName("IsError")
    private Boolean mIsError;
    /**
     * Typed Object here while ReversePhone uses Pagination, so this arrives as a generic map and
     * needs casting.
     */
    @SerializedName("Pagination")
    private Object mPagination;
    /**
     * Parsed as a whole number, so a string with punctuation or a value such as 2.5 fails the
     * whole parse.
     */
    @SerializedName("PhoneNumber")
    private Long mPhoneNumber;
    @SerializedName("RecordCount")
    private Long mRecordCount;
    @SerializedName("RequestId")
    private String mRequestId;
    @SerializedName("RequestTime")
    private String mRequestTime;
    @SerializedName("RequestType")
    private String mRequestType;
    /**
     * This is a Long, unlike Record's Double average, so a risk factor of 2.5 makes parsing throw
     * while 3 or 3.0 is accepted.
     */
    @SerializedName("RiskFactor")
    private Long mRiskFactor;
    @SerializedName("SearchCriteria")
    private List<Object> mSearchCriteria;
    /**
     * The site counts are separate fields from RecordCount and RiskFactor, and nothing here
     * combines them or checks them against each other.
     */
    @SerializedName("SiteRecordCount")
    private Long mSiteRecordCount;
    @SerializedName("SiteRiskFactor")
    private Long mSiteRiskFactor;
    /**
     * Report entries are generic Gson values, with maps for objects, because no report type is
     * declared.
     */
    @SerializedName("SpamFraudReports")
    private List<Object> mSpamFraudReports;
    /**
     * A Long here but an Integer in ReversePhone, so this class accepts larger values for the same
     * key.
     */
    @SerializedName("TotalRequestExecutionTimeMs")
    private Long mTotalRequestExecutionTimeMs;

    public Counts getCounts() {
        return mCounts;
    }

    public void setCounts(Counts Counts) {
        mCounts = Counts;
    }

    public List<Object> getDatabaseQueryInfo() {
        return mDatabaseQueryInfo;
    }

    public void setDatabaseQueryInfo(List<Object> DatabaseQueryInfo) {
        mDatabaseQueryInfo = DatabaseQueryInfo;
    }

    public Error getError() {
        return mError;
    }

    public void setError(Error Error) {
        mError = Error;
    }

    public Boolean getIsError() {
        return mIsError;
    }

    public void setIsError(Boolean IsError) {
        mIsError = IsError;
    }

    public Object getPagination() {
        return mPagination;
    }

    public void setPagination(Object Pagination) {
        mPagination = Pagination;
    }

    public Long getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(Long PhoneNumber) {
        mPhoneNumber = PhoneNumber;
    }

    public Long getRecordCount() {
        return mRecordCount;
    }

    public void setRecordCount(Long RecordCount) {
        mRecordCount = RecordCount;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String RequestId) {
        mRequestId = RequestId;
    }

    public String getRequestTime() {
        return mRequestTime;
    }

    public void setRequestTime(String RequestTime) {
        mRequestTime = RequestTime;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public void setRequestType(String RequestType) {
        mRequestType = RequestType;
    }

    public Long getRiskFactor() {
        return mRiskFactor;
    }

    public void setRiskFactor(Long RiskFactor) {
        mRiskFactor = RiskFactor;
    }

    public List<Object> getSearchCriteria() {
        return mSearchCriteria;
    }

    public void setSearchCriteria(List<Object> SearchCriteria) {
        mSearchCriteria = SearchCriteria;
    }

    public Long getSiteRecordCount() {
        return mSiteRecordCount;
    }

    public void setSiteRecordCount(Long SiteRecordCount) {
        mSiteRecordCount = SiteRecordCount;
    }

    public Long getSiteRiskFactor() {
        return mSiteRiskFactor;
    }

    public void setSiteRiskFactor(Long SiteRiskFactor) {
        mSiteRiskFactor = SiteRiskFactor;
    }

    public List<Object> getSpamFraudReports() {
        return mSpamFraudReports;
    }

    public void setSpamFraudReports(List<Object> SpamFraudReports) {
        mSpamFraudReports = SpamFraudReports;
    }

    public Long getTotalRequestExecutionTimeMs() {
        return mTotalRequestExecutionTimeMs;
    }

    public void setTotalRequestExecutionTimeMs(Long TotalRequestExecutionTimeMs) {
        mTotalRequestExecutionTimeMs = TotalRequestExecutionTimeMs;
    }

}
