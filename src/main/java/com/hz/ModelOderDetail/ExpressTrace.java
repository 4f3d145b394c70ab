/*
 * Holds a tracking result nested inside the ModelOderDetail Datum. Field names start with capitals
 * so that Gson's default naming binds capitalized JSON keys such as "Success" directly; renaming a
 * field to camelCase would stop that key from binding.
 */
package com.hz.ModelOderDetail;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ExpressTrace {

    @Expose
    private String EBusinessID;
    @Expose
    private String LogisticCode;
    @Expose
    private String Reason;
    @Expose
    private String ShipperCode;
    @Expose
    private Boolean Success;
    /**
     * Traces starts as an empty list, so it reads back empty rather than null when the JSON has no
     * Traces key. Because the element type is Object, the elements are Gson's generic values:
     * maps, lists, strings and doubles.
     */
    @Expose
    private List<Object> Traces = new ArrayList<Object>();

    public String getEBusinessID() {
        return EBusinessID;
    }

    public void setEBusinessID(String eBusinessID) {
        this.EBusinessID = eBusinessID;
    }

    public String getLogisticCode() {
        return LogisticCode;
    }

    public void setLogisticCode(String logisticCode) {
        this.LogisticCode = logisticCode;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        this.Reason = reason;
    }

    public String getShipperCode() {
        return ShipperCode;
    }

    public void setShipperCode(String shipperCode) {
        this.ShipperCode = shipperCode;
    }

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean success) {
        this.Success = success;
    }

    public List<Object> getTraces() {
        return Traces;
    }

    public void setTraces(List<Object> traces) {
        this.Traces = traces;
    }

}
