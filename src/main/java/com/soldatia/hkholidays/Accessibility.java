package com.soldatia.hkholidays;

import android.content.Context;
import android.provider.Settings;

public class Accessibility {

    /**
     * The system's "high contrast text" accessibility setting
     */
    public static boolean highContrastText(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
    }
}
