package com.galridex.camera.masksnap.CommonDataUtils.stickerview.model;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName("meta_values")
    public AppVersionInfo metaValues;

    @SerializedName("statuscode")
    public int statusCode;

    @SerializedName("disabled_ad")
    public int disabledAd;
}
