/*
 * Describes one product parsed by Gson: its id, name, fee, pictures, the id of its category and,
 * through items, a list of Item entries.
 */
package com.commodity.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A product of a category; fee is in fen.
 */
public class Datum {

    @Expose
    private Integer id;
    @Expose
    private String name;
    /**
     * fee is an Integer number of fen, so 1250 stands for 12.50 yuan, and null means the field was
     * absent.
     */
    @Expose
    private Integer fee;
    @Expose
    private List<String> imagesList;
    @Expose
    private Integer categoryId;
    /**
     * Each Item names another product by productId, with its quantity and fee.
     */
    @Expose
    private List<Item> items;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getFee() {
        return fee;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public List<String> getImagesList() {
        return imagesList;
    }

    public void setImagesList(List<String> imagesList) {
        this.imagesList = imagesList;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

}
