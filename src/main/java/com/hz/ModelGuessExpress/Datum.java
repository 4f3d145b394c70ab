/*
 * Holds one guessed express company; id is a String, so compare ids with equals rather than ==.
 */
package com.hz.ModelGuessExpress;

import com.google.gson.annotations.Expose;

/**
 * An express company guessed from a tracking number.
 */
public class Datum {

    @Expose
    private String id;
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
