/*
 * Holds three balances as Integer fen, so 12345 means 123.45 yuan; nothing here checks that money
 * equals aliMoney plus wechatMoney.
 */
package com.hz.ModelMoney;

import com.google.gson.annotations.Expose;

/**
 * Balances in fen: total, Alipay and WeChat.
 */
public class Datum {

    /**
     * Integer division by 100 drops the fen: 12345 / 100 gives 123, so divide by 100.0 to keep the
     * fraction.
     */
    @Expose
    private Integer money;
    @Expose
    private Integer aliMoney;
    @Expose
    private Integer wechatMoney;

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public Integer getAliMoney() {
        return aliMoney;
    }

    public void setAliMoney(Integer aliMoney) {
        this.aliMoney = aliMoney;
    }

    public Integer getWechatMoney() {
        return wechatMoney;
    }

    public void setWechatMoney(Integer wechatMoney) {
        this.wechatMoney = wechatMoney;
    }

}
