/*
 * Gson model for one reverse-phone match, holding names, addresses, carrier, location and
 * reporting fields, plus two formatters that turn it into display text. parseName and parseAddress
 * each read only the first entry of their list. Each falls back to fixed text when its list is
 * null or empty. Fields typed Object keep whatever JSON shape arrives, and the report dates stay
 * unparsed strings.
 */
package org.apache.cordova.uspbcallerid;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReversePhoneRecord {

    @SerializedName("Addresses")
    @Expose
    private List<Address> addresses = null;
    @SerializedName("Names")
    @Expose
    private List<Name> names = null;
    @SerializedName("Carrier")
    @Expose
    private String carrier;
    @SerializedName("PhoneType")
    @Expose
    private String phoneType;
    @SerializedName("TimeZone")
    @Expose
    private Object timeZone;
    @SerializedName("Latitude")
    @Expose
    private Object latitude;
    @SerializedName("Longitude")
    @Expose
    private Object longitude;
    @SerializedName("RecordId")
    @Expose
    private String recordId;
    @SerializedName("DataSource")
    @Expose
    private Object dataSource;
    @SerializedName("SecondaryDataSource")
    @Expose
    private Object secondaryDataSource;
    @SerializedName("FirstReportedDate")
    @Expose
    private String firstReportedDate;
    @SerializedName("LastReportedDate")
    @Expose
    private String lastReportedDate;
    @SerializedName("FullRecord")
    @Expose
    private Object fullRecord;
    @SerializedName("TahoePerson")
    @Expose
    private Object tahoePerson;
    /**
     * TimeStatistics entries are generic Gson values, like the other List<Object> fields.
     */
    @SerializedName("TimeStatistics")
    @Expose
    private List<Object> timeStatistics = null;
    /**
     * A String, unlike the numeric phone fields in Record and SpamLookupResult, so formatting such
     * as dashes passes through unchanged.
     */
    @SerializedName("PhoneNumber")
    @Expose
    private String phoneNumber;

    /**
     *
     * @return
     *     The phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     *
     * @param phoneNumber
     *     The PhoneNumber
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     *
     * @return
     *     The addresses
     */
    public List<Address> getAddresses() {
        // Returns the held list itself, so edits made through it change this record and what
        // parseAddress sees.
        return addresses;
    }

    /**
     *
     * @param addresses
     *     The Addresses
     */
    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    /**
     *
     * @return
     *     The names
     */
    public List<Name> getNames() {
        return names;
    }

    /**
     *
     * @param names
     *     The Names
     */
    public void setNames(List<Name> names) {
        this.names = names;
    }

    /**
     *
     * @return
     *     The carrier
     */
    public String getCarrier() {
        return carrier;
    }

    /**
     *
     * @param carrier
     *     The Carrier
     */
    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     *
     * @return
     *     The phoneType
     */
    public String getPhoneType() {
        return phoneType;
    }

    /**
     *
     * @param phoneType
     *     The PhoneType
     */
    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    /**
     *
     * @return
     *     The timeZone
     */
    public Object getTimeZone() {
        return timeZone;
    }

    /**
     *
     * @param timeZone
     *     The TimeZone
     */
    public void setTimeZone(Object timeZone) {
        this.timeZone = timeZone;
    }

    /**
     *
     * @return
     *     The latitude
     */
    public Object getLatitude() {
        return latitude;
    }

    /**
     *
     * @param latitude
     *     The Latitude
     */
    public void setLatitude(Object latitude) {
        this.latitude = latitude;
    }

    /**
     *
     * @return
     *     The longitude
     */
    public Object getLongitude() {
        return longitude;
    }

    /**
     *
     * @param longitude
     *     The Longitude
     */
    public void setLongitude(Object longitude) {
        this.longitude = longitude;
    }

    /**
     *
     * @return
     *     The recordId
     */
    public String getRecordId() {
        return recordId;
    }

    /**
     *
     * @param recordId
     *     The RecordId
     */
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     *
     * @return
     *     The dataSource
     */
    public Object getDataSource() {
        return dataSource;
    }

    /**
     *
     * @param dataSource
     *     The DataSource
     */
    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
    }

    /**
     *
     * @return
     *     The secondaryDataSource
     */
    public Object getSecondaryDataSource() {
        return secondaryDataSource;
    }

    /**
     *
     * @param secondaryDataSource
     *     The SecondaryDataSource
     */
    public void setSecondaryDataSource(Object secondaryDataSource) {
        this.secondaryDataSource = secondaryDataSource;
    }

    /**
     *
     * @return
     *     The firstReportedDate
     */
    public String getFirstReportedDate() {
        return firstReportedDate;
    }

    /**
     *
     * @param firstReportedDate
     *     The FirstReportedDate
     */
    public void setFirstReportedDate(String firstReportedDate) {
        this.firstReportedDate = firstReportedDate;
    }

    /**
     *
     * @return
     *     The lastReportedDate
     */
    public String getLastReportedDate() {
        return lastReportedDate;
    }

    /**
     *
     * @param lastReportedDate
     *     The LastReportedDate
     */
    public void setLastReportedDate(String lastReportedDate) {
        this.lastReportedDate = lastReportedDate;
    }

    /**
     *
     * @return
     *     The fullRecord
     */
    public Object getFullRecord() {
        return fullRecord;
    }

    /**
     *
     * @param fullRecord
     *     The FullRecord
     */
    public void setFullRecord(Object fullRecord) {
        this.fullRecord = fullRecord;
    }

    /**
     *
     * @return
     *     The tahoePerson
     */
    public Object getTahoePerson() {
        return tahoePerson;
    }

    /**
     *
     * @param tahoePerson
     *     The TahoePerson
     */
    public void setTahoePerson(Object tahoePerson) {
        this.tahoePerson = tahoePerson;
    }

    /**
     *
     * @return
     *     The timeStatistics
     */
    public List<Object> getTimeStatistics() {
        return timeStatistics;
    }

    /**
     *
     * @param timeStatistics
     *     The TimeStatistics
     */
    public void setTimeStatistics(List<Object> timeStatistics) {
        this.timeStatistics = timeStatistics;
    }

    /**
     * Builds "first middle last" from the first Name, with a space only between parts that are
     * present. It returns "Unknown Caller" only when there are no names at all.
     */
    public String parseName(){
        String result = "Unknown Caller";
        // attempt to parse name
        List<Name> names = this.getNames();
        if (names != null && names.size() > 0){
            Name recordName = names.get(0);
            // From here on, a Name whose three parts are all null yields an empty string, not the
            // fallback text.
            result = "";
            if (recordName.getFirstName() != null){
                result = recordName.getFirstName();
            }
            // Only the first name is trimmed on its own. The middle and last names are appended as
            // given, and only the ends of the whole result are trimmed at the end, e.g. " Ann ",
            // null, "Lee" gives "Ann Lee".
            result = result.trim();
            if (recordName.getMiddleName() != null){
                if (result.length() > 0){
                    result +=" ";
                }
                result+=recordName.getMiddleName();

            }
            if (recordName.getLastName() != null){
                if (result.length() > 0){
                    result +=" ";
                }
                result += recordName.getLastName();
            }
            result = result.trim();
        } // end get name block
        return result;
    } // end parse name

    /**
     * Formats the first Address as a street line and a city line, e.g. "12", "Main", "St",
     * "Austin", "TX", "78701" gives "12 Main St", a newline, then "Austin TX 78701".
     */
    public String parseAddress(){
        String result = "Address Unavailable";
        List<Address> addresses = this.getAddresses();
        if (addresses != null && addresses.size() >0){
            // only the first address is used
            Address addressRecord = addresses.get(0);
            result = "";
            if (addressRecord.getHouseNumber() != null){
                result= addressRecord.getHouseNumber().trim();
            }

            if (addressRecord.getStreetName() != null){
                result +=" " + addressRecord.getStreetName().trim();
            }

            if (addressRecord.getStreetType() != null){
                result +=" " + addressRecord.getStreetType().trim();
            }

            // Removes the leading space left when the house number is missing, so the newline test
            // below treats a blank street line as empty.
            result = result.trim();

            if (addressRecord.getCity() != null){
                // The newline only separates two non-empty lines, so a city with no street gives
                // just "Austin".
                if (result.length() > 0){
                    result +="\n";
                }
                result +=addressRecord.getCity().trim();
            }
            if (addressRecord.getState() != null){
                if (result.length() > 0){
                    result +=" ";
                }
                result += addressRecord.getState().trim();
            }
            // A zip is added only after some other text, so an address holding only a zip counts
            // as empty.
            if (addressRecord.getZip()!=null && result.length() > 0){
                result +=" " + addressRecord.getZip().trim();
            }
            // Covers an address whose fields are all null or blank, returning the same fallback as
            // an empty list.
            if (result.length()<=0){
                result = "Address Unavailable";
            }
        } // end getting addresses
        return result;
    }
}
