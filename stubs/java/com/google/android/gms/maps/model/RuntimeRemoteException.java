// Stand-in for Google Maps RuntimeRemoteException: the unchecked error a map call may throw.
package com.google.android.gms.maps.model;

public final class RuntimeRemoteException extends RuntimeException {
}
