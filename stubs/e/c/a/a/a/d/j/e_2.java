// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): VideoEvents; each event is logged with the session's id.
package e.c.a.a.a.d.j;

import android.util.Log;

public class e_2 {
    private final e.c.a.a.a.d.b_2 session;

    private e_2(e.c.a.a.a.d.b_2 session) {
        this.session = session;
    }

    private void log(String event) {
        Log.i("OMSDK", session.b() + " " + event);
    }

    /** createVideoEvents */
    public static e_2 a(e.c.a.a.a.d.b_2 session) {
        return new e_2(session);
    }

    /** loaded */
    public void a(d_2 properties) {
        log("loaded");
    }

    /** start */
    public void a(float duration, float volume) {
        // Unchecked here; OMSDK rejects a duration of 0 or less, or a volume outside 0 to 1.
        log("start " + duration + " " + volume);
    }

    /** adUserInteraction */
    public void a(a interaction) {
        log("adUserInteraction " + interaction);
    }

    /** playerStateChange */
    public void a(b_2 state) {
        log("playerStateChange " + state);
    }

    /** volumeChange */
    public void c(float volume) {
        log("volumeChange " + volume);
    }

    public void a() {
        log("firstQuartile");
    }

    public void b() {
        log("midpoint");
    }

    public void c() {
        log("thirdQuartile");
    }

    public void d() {
        log("complete");
    }

    public void e() {
        log("pause");
    }

    public void f() {
        log("resume");
    }

    public void g() {
        log("bufferStart");
    }

    public void h() {
        log("bufferFinish");
    }
}
