/*
 * Holds the buyer's name, avatar address and loginName as plain Strings, each null when absent; as
 * text, loginName keeps any leading zeros or plus sign.
 */
package com.hz.ModelSearchOd;

import com.google.gson.annotations.Expose;

/**
 * The buyer; loginName is the phone number.
 */
public class UserInfo {

    @Expose
    private String name;
    @Expose
    private String avatarUrl;
    @Expose
    private String loginName;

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

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

}
