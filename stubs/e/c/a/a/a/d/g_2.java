// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): Partner.
package e.c.a.a.a.d;

public class g_2 {
    /** createPartner */
    public static g_2 a(String name, String version) {
        return new g_2();
    }
}
