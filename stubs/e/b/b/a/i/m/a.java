// Stand-in for the Drive Android API's query Filters.
package e.b.b.a.i.m;

import com.google.android.gms.drive.query.Filter;

public class a {
    /** contains: the title contains the text */
    public static Filter a(b_2 field, String text) {
        return title -> title.contains(text);
    }
}
