/*
 * Wraps one AppAndroidMerchantVersion object read from a JSON member whose name contains dots, and
 * implements Serializable with a fixed serialVersionUID.
 */
package com.hz.VersionCode.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Datum implements Serializable {

    private static final long serialVersionUID = -71510574216168226L;
	@Expose
    @SerializedName("app.android.merchant.version")
    private AppAndroidMerchantVersion appAndroidMerchantVersion;

    public AppAndroidMerchantVersion getAppAndroidMerchantVersion() {
        return appAndroidMerchantVersion;
    }

    public void setAppAndroidMerchantVersion(AppAndroidMerchantVersion appAndroidMerchantVersion) {
        this.appAndroidMerchantVersion = appAndroidMerchantVersion;
    }

}
