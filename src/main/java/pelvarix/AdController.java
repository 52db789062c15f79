/*
 * Gives an ad its host activity and receives response objects tagged with a string.
 */
package pelvarix;

import android.app.Activity;

public interface AdController {
    Activity getActivity();

    Object onResponse(String requestId, Object respObject);
}
