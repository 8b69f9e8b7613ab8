/*
 * Holds one caller's row from CallerIdentities; the flags are stored as 1 or 0 and phoneNumber is
 * a boxed Long.
 */
package org.apache.cordova.uspbcallerid;

import java.util.Date;

public class CallerIdentity {
  public String state;
  public String callType;
  public Long phoneNumber;
  public String reportMessage;
  public String city;
  public String name;
  public int averageRiskFactor;
  public Date lastUpdated;
  public boolean isUserSubmission;
  public boolean isLoaded;
  public boolean isBlocked;
}
