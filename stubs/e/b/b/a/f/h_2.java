// Stand-in for Google Analytics v4's HitBuilders.ScreenViewBuilder (not rebuilt).
package e.b.b.a.f;

import java.util.Collections;
import java.util.Map;

public class h_2 {
    public Map<String, String> a() {
        return Collections.singletonMap("type", "screenview");
    }
}
