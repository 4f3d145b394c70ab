package com.hz.ModelCode;

import com.google.gson.annotations.Expose;

/**
 * The login answer: token, the merchant's user id, and storeStatus (above 0 once the store is registered).
 */
public class Datum {

    @Expose
    private String token;
    @Expose
    private Integer id;
    @Expose
    private Integer storeStatus;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(Integer storeStatus) {
        this.storeStatus = storeStatus;
    }

}
