/*
 * Holds one balance record, a nested Wechat object and an ali string, which Gson reads and writes
 * through plain accessors.
 */
package com.hz.ModelBalanceInfo;

import com.google.gson.annotations.Expose;

public class Datum {

    @Expose
    private Wechat wechat;
    @Expose
    private String ali;

    public String getAli() {
        return ali;
    }

    public void setAli(String ali) {
        this.ali = ali;
    }

    public Wechat getWechat() {
        return wechat;
    }

    public void setWechat(Wechat wechat) {
        this.wechat = wechat;
    }

}
