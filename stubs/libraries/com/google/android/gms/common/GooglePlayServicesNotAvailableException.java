/* Stand-in for Google Play services (a host program that a phone has and this machine does not): written from the app's calls. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
