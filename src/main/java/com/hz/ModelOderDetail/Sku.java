/*
 * Holds one order line: a name, an Integer quantity and an Integer fee in fen, so a fee of 450 is
 * 4.50 yuan; both numbers are null when absent.
 */
package com.hz.ModelOderDetail;

import com.google.gson.annotations.Expose;

/**
 * One line of an order; fee is in fen.
 */
public class Sku {

    @Expose
    private String name;
    @Expose
    private Integer quantity;
    @Expose
    private Integer fee;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getFee() {
        return fee;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

}
