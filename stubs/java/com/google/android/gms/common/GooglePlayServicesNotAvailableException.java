// Stand-in for Play services GooglePlayServicesNotAvailableException: declared by the place picker, never thrown here.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
