/*
 * Holds an order's goods as a list of Sku lines; the list stays null when skus is absent.
 */
package com.hz.ModelOderItem;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The goods of an order.
 */
public class DetailJSON {

    @Expose
    private List<Sku> skus;

    public List<Sku> getSkus() {
        return skus;
    }

    public void setSkus(List<Sku> skus) {
        this.skus = skus;
    }

}
