package com.hz.VersionCode.model;

import com.google.gson.annotations.Expose;

/**
 * The newest app version (a versionName such as "1.2.0") and its download address.
 */
public class AppAndroidMerchantVersion {

    @Expose
    private String version;
    @Expose
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
