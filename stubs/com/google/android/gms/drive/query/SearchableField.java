// Stand-in for Google Play services' SearchableField (com.google.android.gms:play-services-drive).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

/**
 * Only TITLE and MIME_TYPE exist in this stub; Play services' SearchableField also offers STARRED,
 * TRASHED and others.
 */
public abstract class SearchableField {
    public static final SearchableField TITLE = new SearchableField() {
        Object valueOf(Metadata m) {
            return m.getTitle();
        }
    };
    public static final SearchableField MIME_TYPE = new SearchableField() {
        Object valueOf(Metadata m) {
            return m.getMimeType();
        }
    };

    abstract Object valueOf(Metadata m);
}
