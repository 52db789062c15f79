// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): AdSessionConfiguration.
package e.c.a.a.a.d;

public class c_2 {
    /** createAdSessionConfiguration */
    public static c_2 a(f_2 impressionOwner, f_2 videoEventsOwner, boolean isolateVerificationScripts) {
        return new c_2();
    }
}
