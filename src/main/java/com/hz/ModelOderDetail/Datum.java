/*
 * Carries one record's full detail as a flat bean that Gson fills from JSON: identifiers, times
 * and amounts, status codes paired with their text, boxed action flags, shipping fields with a
 * nested ExpressTrace, and address fields. Each field is private with a matching getter and
 * setter. Nothing is computed, validated or converted here, so callers read back exactly what the
 * JSON held, including null for any missing key.
 */
package com.hz.ModelOderDetail;

import com.google.gson.annotations.Expose;

public class Datum {

    @Expose
    private Integer id;

    @Expose
    private String code;
    /**
     * The three time fields keep the raw JSON strings with no parsing or format check, so
     * comparing or sorting them depends on the format the source sends.
     */
    @Expose
    private String createTime;
    @Expose
    private String confirmTime;
    @Expose
    private String payedTime;
    /**
     * Amounts and quantities are boxed Integer: an absent key leaves null, and a JSON number with
     * a fraction or beyond int range makes Gson throw during parsing instead of rounding.
     */
    @Expose
    private Integer merSumFee;
    /**
     * The status number and statusNameMerchant are stored independently, and nothing here checks
     * that the text matches the number.
     */
    @Expose
    private Integer status;
    @Expose
    private String statusNameMerchant;
    @Expose
    private String consumeCode;
    @Expose
    private String payedTypeName;
    /**
     * The return state is paired the same way: its number and its text are separate fields with no
     * consistency check.
     */
    @Expose
    private Integer returnStatus;
    @Expose
    private String returnStatusNameMerchant;
    @Expose
    private Integer storeId;
    @Expose
    private Integer sumFee;
    @Expose
    private Integer sumQuantity;

    /**
     * In the shipping fields, expressNo and expressId are strings while hasExpress is an Integer,
     * not a Boolean, so callers must compare its number rather than test it as a flag.
     */
    @Expose
    private String expressNo;
    @Expose
    private String expressId;
    @Expose
    private Integer hasExpress;
    /**
     * Gson builds this from the matching nested JSON object; it stays null when that key is absent
     * or null, so guard before calling its getters.
     */
    @Expose
    private ExpressTrace expressTrace;

    /**
     * The can* flags are boxed Boolean, so a missing key yields null, and unboxing that in a
     * condition throws NullPointerException; test with Boolean.TRUE.equals or check for null
     * first.
     */
    @Expose
    private Boolean canConfirm;
    @Expose
    private Boolean canConsume;
    @Expose
    private Boolean canAcceptReturnSubmit;
    @Expose
    private Boolean canRejectReturnSubmit;
    @Expose
    private Boolean canReturnSuccess;

    /**
     * DetailJSON and UserInfo resolve to this package's own types; like expressTrace, they stay
     * null when the JSON omits them.
     */
    @Expose
    private DetailJSON detailJSON;
    @Expose
    private UserInfo userInfo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getPayedTime() {
        return payedTime;
    }

    public void setPayedTime(String payedTime) {
        this.payedTime = payedTime;
    }

    public Integer getMerSumFee() {
        return merSumFee;
    }

    public void setMerSumFee(Integer merSumFee) {
        this.merSumFee = merSumFee;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusNameMerchant() {
        return statusNameMerchant;
    }

    public void setStatusNameMerchant(String statusNameMerchant) {
        this.statusNameMerchant = statusNameMerchant;
    }

    public String getConsumeCode() {
        return consumeCode;
    }

    public void setConsumeCode(String consumeCode) {
        this.consumeCode = consumeCode;
    }

    public String getPayedTypeName() {
        return payedTypeName;
    }

    public void setPayedTypeName(String payedTypeName) {
        this.payedTypeName = payedTypeName;
    }

    public Integer getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(Integer returnStatus) {
        this.returnStatus = returnStatus;
    }

    public String getReturnStatusNameMerchant() {
        return returnStatusNameMerchant;
    }

    public void setReturnStatusNameMerchant(String returnStatusNameMerchant) {
        this.returnStatusNameMerchant = returnStatusNameMerchant;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public Integer getSumFee() {
        return sumFee;
    }

    public void setSumFee(Integer sumFee) {
        this.sumFee = sumFee;
    }

    public Integer getSumQuantity() {
        return sumQuantity;
    }

    public void setSumQuantity(Integer sumQuantity) {
        this.sumQuantity = sumQuantity;
    }

    public Integer getHasExpress() {
        return hasExpress;
    }

    public void setHasExpress(Integer hasExpress) {
        this.hasExpress = hasExpress;
    }

    public ExpressTrace getExpressTrace() {
        return expressTrace;
    }

    public void setExpressTrace(ExpressTrace expressTrace) {
        this.expressTrace = expressTrace;
    }

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public Boolean getCanConfirm() {
        return canConfirm;
    }

    public void setCanConfirm(Boolean canConfirm) {
        this.canConfirm = canConfirm;
    }

    public Boolean getCanConsume() {
        return canConsume;
    }

    public void setCanConsume(Boolean canConsume) {
        this.canConsume = canConsume;
    }

    public Boolean getCanAcceptReturnSubmit() {
        return canAcceptReturnSubmit;
    }

    public void setCanAcceptReturnSubmit(Boolean canAcceptReturnSubmit) {
        this.canAcceptReturnSubmit = canAcceptReturnSubmit;
    }

    public Boolean getCanRejectReturnSubmit() {
        return canRejectReturnSubmit;
    }

    public void setCanRejectReturnSubmit(Boolean canRejectReturnSubmit) {
        this.canRejectReturnSubmit = canRejectReturnSubmit;
    }

    public Boolean getCanReturnSuccess() {
        return canReturnSuccess;
    }

    public void setCanReturnSuccess(Boolean canReturnSuccess) {
        this.canReturnSuccess = canReturnSuccess;
    }

    public DetailJSON getDetailJSON() {
        return detailJSON;
    }

    public void setDetailJSON(DetailJSON detailJSON) {
        this.detailJSON = detailJSON;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * These address and contact fields are declared after the accessors, but Gson matches JSON
     * keys by field name, so their position in the class does not change how they are read.
     */
    @Expose
    private String address;
    @Expose
    private String province;
    @Expose
    private String city;
    @Expose
    private String county;
    @Expose
    private String receiver;
    /**
     * phone is a String, so leading zeros and separators are kept exactly as sent.
     */
    @Expose
    private String phone;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }
}
