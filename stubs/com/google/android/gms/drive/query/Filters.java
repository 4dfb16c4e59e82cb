// Stand-in for Google Play services' Filters (com.google.android.gms:play-services-drive).
package com.google.android.gms.drive.query;

public class Filters {
    public static Filter eq(SearchableField field, Object value) {
        return new Filter(field, value);
    }
}
