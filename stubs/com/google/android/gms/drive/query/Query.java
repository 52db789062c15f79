// Stand-in for the Drive Android API's Query and its Builder.
package com.google.android.gms.drive.query;

public class Query {
    public final Filter filter;
    public final SortOrder sortOrder;

    Query(Filter filter, SortOrder sortOrder) {
        this.filter = filter;
        this.sortOrder = sortOrder;
    }

    public static class a {
        private Filter filter = title -> true;
        private SortOrder sortOrder = new SortOrder();

        /** addFilter */
        public a a(Filter filter) {
            this.filter = filter;
            return this;
        }

        /** setSortOrder */
        public a a(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        /** build */
        public Query a() {
            return new Query(filter, sortOrder);
        }
    }
}
