package pelvarix;

import org.json.JSONArray;

/**
 * Public mutable field, so everyone sharing this holder sees reassignments.
 */
public class JsonArrayHolder {

    public JSONArray array;

    public JsonArrayHolder(JSONArray array) {
        this.array = array;
    }
}
