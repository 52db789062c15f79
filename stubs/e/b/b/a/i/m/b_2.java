// Stand-in for the Drive Android API's SearchableField: only TITLE.
package e.b.b.a.i.m;

public class b_2 {
    /** TITLE */
    public static final b_2 a = new b_2();
}
