package com.galridex.camera.masksnap.CommonDataUtils.stickerview.model;

import com.google.gson.annotations.SerializedName;

public class AppVersionInfo {

    @SerializedName("current_app_version")
    public int currentAppVersion;

    @SerializedName("is_update")
    public int isUpdate;

    @SerializedName("update_app_url")
    public String updateAppUrl;

}
