/*
 * Holds one wallet entry: an Integer id, the channel name, income and outgoings in fen, and the
 * creation time as unparsed text.
 */
package com.hz.ModelMoneyDetail;

import com.google.gson.annotations.Expose;

/**
 * One wallet entry; income and outgoings are in fen.
 */
public class Datum {

    @Expose
    private Integer id;
    @Expose
    private String channelName;
    @Expose
    private Integer income;
    /**
     * income and outgoings are separate Integers, each null when absent; 500 fen reads as 5.00
     * yuan.
     */
    @Expose
    private Integer outgoings;
    /**
     * createTime is kept as the server's string, so any date handling must parse it.
     */
    @Expose
    private String createTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public Integer getIncome() {
        return income;
    }

    public void setIncome(Integer income) {
        this.income = income;
    }

    public Integer getOutgoings() {
        return outgoings;
    }

    public void setOutgoings(Integer outgoings) {
        this.outgoings = outgoings;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
