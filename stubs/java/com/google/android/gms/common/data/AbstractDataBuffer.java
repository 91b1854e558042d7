// Stand-in for Play services AbstractDataBuffer: a list of results with the request's Status.
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T> {
    private final List<T> items;
    private final Status status;

    protected AbstractDataBuffer(List<T> items, Status status) {
        this.items = items;
        this.status = status;
    }

    public T get(int position) { return items.get(position); }
    public Status getStatus() { return status; }
    /**
     * Does nothing here; a real buffer frees its underlying data.
     */
    public void release() {}

    @Override
    public Iterator<T> iterator() { return items.iterator(); }
}
