// Stand-in for AdMob's AdRequest and its Builder (an ad service, not rebuilt).
package e.b.b.a.e;

public class c_2 {
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
