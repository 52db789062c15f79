// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): Position.
package e.c.a.a.a.d.j;

public enum c_2 {
    STANDALONE
}
