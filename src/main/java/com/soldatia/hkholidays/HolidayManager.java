package com.soldatia.hkholidays;

import android.content.Context;
import android.util.Log;

import com.soldatia.hkholidays.dto.THoliday;
import com.soldatia.hkholidays.util.Constants;
import com.soldatia.hkholidays.util.Util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Eager singleton. hmHoliday is keyed by "yyyyMMdd" strings, and every lookup below formats a
 * Calendar into that same pattern.
 */
public class HolidayManager {

    public static HolidayManager ourInstance = new HolidayManager();
    public static Context mContext;
    /**
     * These start at opposite extremes so the first parsed year sets both. They are never reset,
     * so a later update can only widen the range.
     */
    public static int yearStart = Integer.MAX_VALUE;
    public static int yearEnd = 0;
    public static RequestQueue queue;
    public HashMap<String, THoliday> hmHoliday;
    public HashMap<String, THoliday> hmWorkDay;

    /**
     * Unless force is set, this skips the request when the last fetch is newer than FETCH_INTERVAL
     * or when the server's last_update_time matches the stored one.
     */
    private void apiHoliday(boolean force) {
        if (isTooFrequent() && !force) {
            return;
        }

        final String serverHolidayJsonLastUpdateTime = AppConfigManager.getInstance().getAppConfig().last_update_time;
        if (serverHolidayJsonLastUpdateTime.equals(Preferences.getConfigString(mContext, "HOLIDAY_JSON_LATEST_SERVER_TIME")) && !force) {
            return;
        }

        // Created on first use and reused for every later request.
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext);
        }

        String url = Constants.API_URL + Constants.API_FILE;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            return;
                        }
                        String result;
                        try {
                            // reinterpret the ISO-8859-1 decoded response as UTF-8
                            result = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                            // The JSON, the server time and the fetch time are all stored before
                            // parsing. A body that then fails to parse still counts as a completed
                            // fetch.
                            Preferences.setConfigString(mContext, "HOLIDAY", result);
                            Preferences.setConfigString(mContext, "HOLIDAY_JSON_LATEST_SERVER_TIME", serverHolidayJsonLastUpdateTime);
                            Preferences.setConfigLong(mContext, Constants.LAST_FETCH_HOLIDAY_API, System.currentTimeMillis());
                            updateHolidayObj(result);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors store nothing, so no fetch time is recorded and the next call can retry.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Unparseable keys are skipped. Only keys that parse as yyyyMMdd affect the year range.
     */
    private void calYearStartEnd() {
        Iterator it = hmHoliday.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            String key = (String) pair.getKey();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            try {
                Date holidayDate = sdf.parse(key);
                Calendar cal = Calendar.getInstance();
                cal.setTime(holidayDate);
                int holidayYear = cal.get(Calendar.YEAR);
                yearStart = (holidayYear < yearStart) ? holidayYear : yearStart;
                yearEnd = (holidayYear > yearEnd) ? holidayYear : yearEnd;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static HolidayManager getInstance() {
        return ourInstance;
    }

    private boolean isTooFrequent() {
        long lastFetch = Preferences.getConfigLong(mContext, "LAST_FETCH_HOLIDAY_API");
        if (System.currentTimeMillis() - lastFetch < Constants.FETCH_INTERVAL) {
            return true;
        }
        return false;
    }

    /**
     * A parse failure leaves the previous hmHoliday and the year range unchanged.
     */
    private void updateHolidayObj(String json) {
        int length = json.length();
        // strip surrounding quotes
        if (json.charAt(0) == '"' && json.charAt(length - 1) == '"') {
            json = json.substring(1, length - 1).substring(0, length - 2);
        }
        Type type = new TypeToken<HashMap<String, THoliday>>() {
        }.getType();
        try {
            // The whole map is replaced, not merged, so entries missing from the new JSON
            // disappear.
            hmHoliday = new Gson().fromJson(json, type);
            calYearStartEnd();
        } catch (IllegalStateException | JsonSyntaxException e) {
            Log.d(Constants.TAG, "jsonFailed: type / " + type.toString());
            e.printStackTrace();
        }
    }

    /**
     * The application context is kept because this static field outlives any activity.
     */
    public void forceFetchApiHoliday(Context context) {
        this.mContext = context.getApplicationContext();
        apiHoliday(true);
    }

    /**
     * Notes share the same yyyyMMdd key as holidays.
     */
    public String getCustomText(Calendar cal) {
        SimpleDateFormat yearmonth = new SimpleDateFormat("yyyyMMdd");
        String monthKey = yearmonth.format(cal.getTime());
        return Preferences.getNote(mContext, monthKey);
    }

    /**
     * Returns "" when the key is null, the map isn't loaded yet, or the day has no entry.
     */
    public String getDayDescription(String key) {
        if (key != null && hmHoliday != null) {
            THoliday holiday = hmHoliday.get(key);
            if (holiday != null) {
                return holiday.getDesc();
            }
        }
        return "";
    }

    public String getDayDescription(Calendar cal) {
        SimpleDateFormat yearmonth = new SimpleDateFormat("yyyyMMdd");
        String key = yearmonth.format(cal.getTime());
        return getDayDescription(key);
    }

    public String getHolidayTitle(String key) {
        if (key != null && hmHoliday != null) {
            THoliday holiday = hmHoliday.get(key);
            if (holiday != null) {
                return holiday.getTitle();
            }
        }
        return "";
    }

    public String getHolidayTitle(Calendar cal) {
        SimpleDateFormat yearmonth = new SimpleDateFormat("yyyyMMdd");
        String key = yearmonth.format(cal.getTime());
        return getHolidayTitle(key);
    }

    public int getYearEnd() {
        return yearEnd;
    }

    public int getYearStart() {
        return yearStart;
    }

    /**
     * Loads the cached JSON, falling back to the bundled asset, and parses it synchronously so
     * lookups work at once. A network refresh may then replace the map later on the Volley
     * callback.
     */
    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        String result = Preferences.getConfigString(mContext, "HOLIDAY");
        if (result == "") {
            result = Util.getStringFromAssets(mContext, "holiday.json");
            Preferences.setConfigString(mContext, "HOLIDAY", result);
        }
        updateHolidayObj(result);
        apiHoliday(false);
    }

    public boolean isPublicHoliday(String key) {
        if (key != null && hmHoliday != null) {
            THoliday holiday = hmHoliday.get(key);
            if (holiday != null) {
                return holiday.isPublicHoliday();
            }
        }
        return false;
    }

    public boolean isPublicHoliday(Calendar cal) {
        SimpleDateFormat yearmonth = new SimpleDateFormat("yyyyMMdd");
        String key = yearmonth.format(cal.getTime());
        return isPublicHoliday(key);
    }

    /**
     * Returns false for a key that does not parse. The formatter and the Calendar both use the
     * default time zone, so the weekday matches the parsed day.
     */
    public boolean isSaturday(String key) {
        boolean saturday = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            sdf.parse(key);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(key));
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) saturday = true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return saturday;
    }

    public boolean isSunday(String key) {
        boolean sunday = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            sdf.parse(key);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(key));
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) sunday = true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return sunday;
    }

    /**
     * Days with no entry in the map count as not a work day here.
     */
    public boolean isWorkDay(String key) {
        if (key != null && hmHoliday != null) {
            THoliday holiday = hmHoliday.get(key);
            if (holiday != null) {
                return holiday.isWorkDay();
            }
        }
        return false;
    }

    public boolean isWorkDay(Calendar cal) {
        SimpleDateFormat yearmonth = new SimpleDateFormat("yyyyMMdd");
        String key = yearmonth.format(cal.getTime());
        return isWorkDay(key);
    }


}
