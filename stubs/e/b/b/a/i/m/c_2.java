// Stand-in for the Drive Android API's SortableField: only MODIFIED_DATE.
package e.b.b.a.i.m;

public class c_2 {
    /** MODIFIED_DATE */
    public static final c_2 a = new c_2();
}
