/*
 * Wraps a page of wallet entries; data lists Datum records, each with income, outgoings and a
 * createTime string.
 */
package com.hz.ModelMoneyDetail;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Response envelope {code, msg, data}; code 1000 means the token is no longer valid.
 */
public class MoneyDetail {

    @Expose
    private Integer code;
    @Expose
    private String msg;
    /**
     * Entries keep the order of the JSON array; nothing here sorts them.
     */
    @Expose
    private List<Datum> data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

}
