/*
 * Describes one entry inside a product's items list, pointing at another product by productId and
 * carrying its display name.
 */
package com.commodity.model;

import com.google.gson.annotations.Expose;

/**
 * An item of a combo product: quantity of the product productId, whose fee (fen) is fee.
 */
public class Item {

    @Expose
    private Integer productId;
    @Expose
    private String name;
    /**
     * All numbers are boxed Integer and stay null when missing; a fee of 300, for instance, is
     * 3.00 yuan.
     */
    @Expose
    private Integer quantity;
    @Expose
    private Integer fee;

    public Integer getFee() {
        return fee;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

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

}
