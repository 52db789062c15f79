// Stand-in for the Drive Android API's SortOrder and its Builder: modified date, newest first.
package com.google.android.gms.drive.query;

import java.util.Comparator;

import e.b.b.a.i.i;

public class SortOrder implements Comparator<i> {
    boolean newestFirst;

    public int compare(i x, i y) {
        int order = Long.compare(x.file.lastModified(), y.file.lastModified());
        if (order == 0) {
            order = x.file.getName().compareTo(y.file.getName());
        }
        return newestFirst ? -order : order;
    }

    public static class a {
        private final SortOrder sortOrder = new SortOrder();

        /** addSortDescending */
        public a a(e.b.b.a.i.m.c_2 field) {
            sortOrder.newestFirst = true;
            return this;
        }

        /** build */
        public SortOrder a() {
            return sortOrder;
        }
    }
}
