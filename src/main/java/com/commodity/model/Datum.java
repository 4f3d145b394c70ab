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
    @Expose
    private Integer fee;
    @Expose
    private List<String> imagesList;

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

}
