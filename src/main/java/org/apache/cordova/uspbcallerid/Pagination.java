package org.apache.cordova.uspbcallerid;

/**
 * Gson model for the Pagination key of a reverse lookup answer; nothing reads its members.
 */
public class Pagination {
}
