// Stand-in for Google Play services' "repairable" error, declared by the advertising id call.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
