// Stand-in for the Drive Android API's query Filter: which titles a query keeps.
package com.google.android.gms.drive.query;

public interface Filter {
    boolean keeps(String title);
}
