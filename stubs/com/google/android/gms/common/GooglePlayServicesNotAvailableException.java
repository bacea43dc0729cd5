// Stand-in for Google Play services' "not available" error, declared by the advertising id call.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
