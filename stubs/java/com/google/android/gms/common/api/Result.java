// Stand-in for Play services Result: anything with a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
