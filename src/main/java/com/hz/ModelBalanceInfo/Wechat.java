/*
 * Holds the WeChat account's display name and avatar image address as plain Strings parsed by
 * Gson, either of which is null when absent.
 */
package com.hz.ModelBalanceInfo;

import com.google.gson.annotations.Expose;

/**
 * The WeChat account the merchant is paid to.
 */
public class Wechat {

    @Expose
    private String name;
    @Expose
    private String avatarUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

}
