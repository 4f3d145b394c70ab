/*
 * Each row pairs a product id with its name, unit fee and chosen quantity. ComnboAddPdActivity
 * inserts rows with isCheck true when it loads an existing combo, lists them as "name xN", and
 * sends only productId and quantity on save.
 */
package com.velrino.hz;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A product in the local cart table ComProduct, used when choosing the items of a combo.
 * fee is in fen.
 */
@Table(name = "ComProduct")
public class ComProduct extends Model {

    @Column(name = "productId")
    private int productId;
    @Column(name = "name")
    private String name;
    /**
     * Unit price; e.g. 2800 stands for ￥28.00.
     */
    @Column(name = "fee")
    private int fee;
    @Column(name = "quantity")
    private int quantity;
    @Column(name = "isCheck")
    private boolean isCheck;

    /**
     * ActiveAndroid needs this public no-argument constructor to build instances when it loads
     * rows.
     */
    public ComProduct() {
    }

    public ComProduct(int productId, String name, int fee, int quantity, boolean isCheck) {
        this.productId = productId;
        this.name = name;
        this.fee = fee;
        this.quantity = quantity;
        this.isCheck = isCheck;
    }

    public int getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public int getFee() {
        return fee;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isCheck() {
        return isCheck;
    }
}
