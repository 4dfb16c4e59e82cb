// Stand-in for Google Play services' Query (com.google.android.gms:play-services-drive).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public class Query {
    public static class Builder {
        private final List<Filter> filters = new ArrayList<Filter>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }

    private final List<Filter> filters;

    Query(List<Filter> filters) {
        this.filters = filters;
    }

    /** Stand-in only: true when every filter (all joined by "and") matches. */
    public boolean matches(Metadata m) {
        for (Filter f : filters) {
            if (!f.matches(m)) return false;
        }
        return true;
    }
}
