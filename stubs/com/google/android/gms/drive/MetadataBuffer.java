// Stand-in for Google Play services' MetadataBuffer (com.google.android.gms:play-services-drive).
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Iterator<Metadata> iterator() {
        return new ArrayList<Metadata>(items).iterator();
    }

    public void close() {
        items.clear();
    }
}
