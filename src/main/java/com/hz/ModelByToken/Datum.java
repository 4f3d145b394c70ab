/*
 * Holds a single storeStatus value, an Integer that is null when the reply omits it.
 */
package com.hz.ModelByToken;

import com.google.gson.annotations.Expose;

public class Datum {

    @Expose
    private Integer storeStatus;

    public Integer getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(Integer storeStatus) {
        this.storeStatus = storeStatus;
    }

}
