// Stand-in for Google Play services' Filter (com.google.android.gms:play-services-drive).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class Filter {
    private final SearchableField field;
    private final Object value;

    Filter(SearchableField field, Object value) {
        this.field = field;
        this.value = value;
    }

    boolean matches(Metadata m) {
        return value.equals(field.valueOf(m));
    }
}
