// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): VastProperties.
package e.c.a.a.a.d.j;

public class d_2 {
    /** createVastPropertiesForNonSkippableVideo */
    public static d_2 a(boolean isAutoPlay, c_2 position) {
        return new d_2();
    }
}
