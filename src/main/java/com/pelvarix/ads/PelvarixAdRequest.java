package com.pelvarix.ads;

public class PelvarixAdRequest {

    public enum PelvarixErrorCode {
        INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL
    }
}
