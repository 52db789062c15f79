package com.pelvarix.ads;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import pelvarix.Logger;
import pelvarix.VastModel;
import pelvarix.VastParser;
import pelvarix.VideoStatusListener;

public class PelvarixInReadAd$1 extends PelvarixInReadAd.ResponseBodyCallback
{
    public final PelvarixInReadAd inReadAd;

    public PelvarixInReadAd$1(PelvarixInReadAd paramPelvarixInReadAd)
    {
        paramPelvarixInReadAd.super();
        inReadAd = paramPelvarixInReadAd;
    }

    @Override
    public PelvarixAdRequest.PelvarixErrorCode getErrorCode() {
        if (responseBody != null) {
            InputStream is = responseBody.byteStream();
            VastParser xmlParser = new VastParser(is);
            try {
                PelvarixInReadAd.setVastModel(inReadAd, xmlParser.parse2(PelvarixInReadAd.getVastModel(inReadAd)));
                Logger.info("PelvarixInReadAd", "wrapper tried counts : " + PelvarixInReadAd.getVastModel(inReadAd).getWrapperCount());
            } catch (IOException e) {
                if (PelvarixInReadAd.getVideoStatusListener(inReadAd) != null)
                    ((VideoStatusListener) PelvarixInReadAd.getVideoStatusListener(inReadAd)).onVastError(VastModel.VastError.GENERAL_WRAPPER_ERROR);
                return PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
            }
        }

        /* Validate vast after wrappers parsing */
        boolean hasWrapper = PelvarixInReadAd.getVastModel(inReadAd).getWrapperAdTagUri() != null
                && !PelvarixInReadAd.getVastModel(inReadAd).isWrapperVisited(PelvarixInReadAd.getVastModel(inReadAd).getWrapperAdTagUri());
        Logger.debug("PelvarixInReadAd", "isWrapper ? " + hasWrapper);
        Logger.debug("PelvarixInReadAd", "vast is inLine within ? " + PelvarixInReadAd.getVastModel(inReadAd).isInLine());

        if(!(hasWrapper || PelvarixInReadAd.getVastModel(inReadAd).isInLine())) {
            if (PelvarixInReadAd.getVideoStatusListener(inReadAd) != null)
                ((VideoStatusListener) PelvarixInReadAd.getVideoStatusListener(inReadAd)).onVastError(VastModel.VastError.NO_AD_RESPONSE_AFTER_WRAPPERS);
            return PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
        }
        return null;
    }

    @Override
    public Callback<ResponseBody> getFallbackCallback() {
        return this;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        super.onFailure(call, t);
        if (t instanceof SocketTimeoutException && PelvarixInReadAd.getVideoStatusListener(inReadAd) != null) {
            ((VideoStatusListener) PelvarixInReadAd.getVideoStatusListener(inReadAd)).onVastError(VastModel.VastError.WRAPPER_TIMEOUT);
        }
    }
}
