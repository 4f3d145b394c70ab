package com.hz.ModelPageType;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One order list tab; Serializable because the list travels as an Intent extra.
 */
public class Datum implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private Integer pageType;
    @Expose
    private String name;

    public Integer getPageType() {
        return pageType;
    }

    public void setPageType(Integer pageType) {
        this.pageType = pageType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
