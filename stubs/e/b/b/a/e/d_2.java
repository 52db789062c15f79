// Stand-in for AdMob's AdSize (an ad service, not rebuilt); j is the smart banner.
package e.b.b.a.e;

public class d_2 {
    public static final d_2 j = new d_2();
}
