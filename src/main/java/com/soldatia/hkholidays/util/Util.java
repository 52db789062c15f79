package com.soldatia.hkholidays.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Util {
	
	/**
	 * A null value becomes an empty string; any other value is returned unchanged.
	 */
	public static String Null2Str(String value){
		if(value == null) { value = ""; }
		return value;
	}

	/**
	 * Lines are joined without line breaks. Returns null on any exception or error, and also when
	 * there is no AssetManager.
	 */
	public static String getStringFromAssets(Context context, String fileName) {
		String jsonStr = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader;
		BufferedReader bufferedReader;
		StringBuffer stringBuffer;
		String line;
		AssetManager assetManager = context.getAssets();
		try {
			if (assetManager != null) {
				inputStream = assetManager.open(fileName);
				inputStreamReader = new InputStreamReader(inputStream);
				bufferedReader = new BufferedReader(inputStreamReader);
				stringBuffer = new StringBuffer();
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
				inputStreamReader.close();
				bufferedReader.close();
				jsonStr = stringBuffer.toString();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		catch (Error e) {
			e.printStackTrace();
			return null;
		}
		finally {
			try {
				// The stream is closed here on every path, including the failures above.
				if (inputStream != null) {
					inputStream.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			catch (Error e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}

}
