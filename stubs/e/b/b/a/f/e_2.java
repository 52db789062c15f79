// Stand-in for Google Analytics v4's HitBuilders.EventBuilder (not rebuilt).
package e.b.b.a.f;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
    private final Map<String, String> hit = new HashMap<>();

    public e_2 b(String category) {
        hit.put("category", category);
        return this;
    }

    public e_2 a(String action) {
        hit.put("action", action);
        return this;
    }

    public e_2 c(String label) {
        hit.put("label", label);
        return this;
    }

    public Map<String, String> a() {
        return hit;
    }
}
