package com.pelvarix.ads;

import okhttp3.ResponseBody;

import retrofit2.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvarix.Logger;
import pelvarix.VastParser;

public class PelvarixInReadAd$2 extends PelvarixInReadAd.ResponseBodyCallback
{
    public final PelvarixInReadAd inReadAd;

    public PelvarixInReadAd$2(PelvarixInReadAd paramPelvarixInReadAd)
    {
        paramPelvarixInReadAd.super();
        inReadAd = paramPelvarixInReadAd;
    }

    @Override
    public PelvarixAdRequest.PelvarixErrorCode getErrorCode() {
        PelvarixAdRequest.PelvarixErrorCode errorCode = null;
        if (responseBody != null) {
            try {
                String responseStr = responseBody.string();
                Logger.info("PelvarixInReadAd", "responseStr : " + responseStr);

                JSONObject jsonObject = new JSONObject(responseStr);
                String status = jsonObject.getString("status");

                String errorMessage = jsonObject.getString("errorMessage");
                if (!"ok".equals(status)) {
                    if(!(errorMessage == null || errorMessage.isEmpty() || "null".equals(errorMessage)))
                        Logger.info("PelvarixInReadAd", "errorMessage : " + errorMessage);

                    if("no_bid".equals(status))
                        return PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
                    return PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
                }

                // ok
                JSONArray adArray = jsonObject.getJSONArray("ads");
                if(adArray.length() <= 0) // No ad!
                    return errorCode;


                JSONObject adJsonObj = adArray.getJSONObject(0);
                String adContent = adJsonObj.getString("content");

                VastParser xmlParser = new VastParser(adContent);
                PelvarixInReadAd.setVastModel(inReadAd, xmlParser.parse2(PelvarixInReadAd.getVastModel(inReadAd)));
            } catch (IOException | JSONException e) {
                Logger.debug("PelvarixInReadAd", e.getMessage(), e);
                return PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
            }
        }
        return errorCode;
    }

    @Override
    public Callback<ResponseBody> getFallbackCallback() {
        return PelvarixInReadAd.getVastCallback(inReadAd);
    }
}
