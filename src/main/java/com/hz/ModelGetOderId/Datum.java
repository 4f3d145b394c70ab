package com.hz.ModelGetOderId;

import com.google.gson.annotations.Expose;

/**
 * The order id behind a wallet entry, as a decimal string.
 */
public class Datum {

    @Expose
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
