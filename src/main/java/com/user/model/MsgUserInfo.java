/*
 * A Gson target for the JSON in a push's data extra, whose four keys match the fields below. A
 * plain new Gson(), as GsonUtils creates, ignores @Expose and reads all four fields anyway.
 */
package com.user.model;

import com.google.gson.annotations.Expose;

/**
 * The "data" of an order push: the buyer and the order id.
 */
public class MsgUserInfo {

    @Expose
    private String avatarUrl;
    @Expose
    private String name;
    @Expose
    private Integer orderId;
    @Expose
    private String loginName;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null when the JSON has no orderId key.
     */
    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

}
