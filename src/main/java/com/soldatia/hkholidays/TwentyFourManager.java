package com.soldatia.hkholidays;

import android.content.Context;

import com.soldatia.hkholidays.util.Util;

import java.util.HashMap;

/**
 * Maps each second-column code from the "24.csv" asset to its first-column name.
 */
public class TwentyFourManager {

    public HashMap<String, String> dict;

    public TwentyFourManager(Context context) {
        dict = new HashMap<>();
        String csvString = Util.getStringFromAssets(context, "24.csv");
        String[] line = csvString.split(";");
        for(int i = 0; i < line.length; i++) {
            String[] field = line[i].split(",");
            // Records split on ";" and fields on ","; a record without a comma throws, and a
            // repeated key keeps the last name.
            dict.put(field[1], field[0]);
        }
    }

    public String getName(String tiandigongsu) {
        String name = dict.get(tiandigongsu);
        // An unknown key gives "" rather than null.
        return name == null ? "" : name;
    }

}
