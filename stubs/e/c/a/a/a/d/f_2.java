// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): Owner.
package e.c.a.a.a.d;

public enum f_2 {
    NATIVE, NONE
}
