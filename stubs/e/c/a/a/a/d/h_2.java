// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): VerificationScriptResource.
package e.c.a.a.a.d;

import java.net.URL;

public class h_2 {
    /** createVerificationScriptResourceWithParameters */
    public static h_2 a(String vendorKey, URL resourceUrl, String verificationParameters) {
        return new h_2();
    }
}
