// Stand-in for Firebase Remote Config: the defaults come from the XML resource, fetch completes with nothing new.
package e.b.c.h;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class a {
    private static final a instance = new a();
    private final Map<String, String> defaults = new HashMap<>();

    public static a d() {
        return instance;
    }

    /** setDefaults: reads defaultsMap/entry/key/value */
    public void a(int xmlResId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("remote config defaults", e);
        }
    }

    /** fetch */
    public Task<Void> b() {
        // Completes at once without contacting any server, unlike Remote Config, whose fetch goes
        // over the network.
        return Tasks.forResult(null);
    }

    /** activateFetched */
    public boolean a() {
        // Always false, so only the XML defaults are ever served.
        return false;
    }

    /** getString */
    public String a(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
