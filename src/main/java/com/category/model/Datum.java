package com.category.model;

import com.google.gson.annotations.Expose;

/**
 * A product category. Fixed categories (the combo category has id -2) cannot be edited or deleted.
 */
public class Datum {

    @Expose
    private Integer id;
    @Expose
    private String name;
    @Expose
    private Boolean fixed;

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

    public Boolean getFixed() {
        return fixed;
    }

    public void setFixed(Boolean fixed) {
        this.fixed = fixed;
    }

}
