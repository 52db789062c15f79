// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): PlayerState.
package e.c.a.a.a.d.j;

public enum b_2 {
    FULLSCREEN, NORMAL
}
