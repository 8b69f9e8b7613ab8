/*
 * Declares an empty class with no fields or methods.
 */
package org.apache.cordova.uspbcallerid;

public class DBManager {
}
