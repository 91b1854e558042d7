// Stand-in for Play services GooglePlayServicesRepairableException: declared by the place picker, never thrown here.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
