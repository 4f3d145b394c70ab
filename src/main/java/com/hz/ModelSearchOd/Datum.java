/*
 * Holds one entry of a list result as plain data for Gson, with no logic beyond getters and
 * setters. Every field carries @Expose, so it is read and written even when the Gson instance is
 * built to skip unmarked fields. Every field uses a boxed type, so a member missing from the JSON
 * stays null rather than false or zero. Nested objects map into DetailJSON and UserInfo, while all
 * times are kept as raw strings and never parsed here.
 */
package com.hz.ModelSearchOd;

import com.google.gson.annotations.Expose;

public class Datum {
    
    /**
     * The can* flags are Boolean, not boolean: when the JSON omits one, the getter returns null,
     * and an unboxing test such as if (datum.getCanConfirm()) throws NullPointerException.
     */
    @Expose
    private Boolean canAcceptReturnSubmit;
    @Expose
    private Boolean canConfirm;
    @Expose
    private Boolean canConsume;
    @Expose
    private Boolean canRejectReturnSubmit;
    @Expose
    private Boolean canReturnSuccess;
    @Expose
    private String code;
    /**
     * confirmTime, createTime and payedTime are stored exactly as received, so any formatting or
     * comparison must parse them first.
     */
    @Expose
    private String confirmTime;
    @Expose
    private String consumeCode;
    @Expose
    private String createTime;
    /**
     * Nested object that stays null when the JSON has no detailJSON member, so callers must check
     * it before reading its fields.
     */
    @Expose
    private DetailJSON detailJSON;
    @Expose
    private Integer id;
    @Expose
    private String payedTime;
    @Expose
    private String payedTypeName;
    /**
     * returnStatus and status hold numeric codes, and the matching display text is carried
     * separately in returnStatusNameMerchant and statusNameMerchant; nothing here keeps each pair
     * in step, so setting one leaves the other unchanged.
     */
    @Expose
    private Integer returnStatus;
    @Expose
    private String returnStatusNameMerchant;
    @Expose
    private Integer status;
    @Expose
    private String statusNameMerchant;
    @Expose
    private Integer storeId;
    /**
     * sumFee and sumQuantity are taken as given; nothing in this class derives them from
     * detailJSON or checks them against it.
     */
    @Expose
    private Integer sumFee;
    @Expose
    private Integer sumQuantity;
    @Expose
    private Integer userId;
    @Expose
    private UserInfo userInfo;

    public Boolean getCanAcceptReturnSubmit() {
        return canAcceptReturnSubmit;
    }

    public void setCanAcceptReturnSubmit(Boolean canAcceptReturnSubmit) {
        this.canAcceptReturnSubmit = canAcceptReturnSubmit;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getConsumeCode() {
        return consumeCode;
    }

    public void setConsumeCode(String consumeCode) {
        this.consumeCode = consumeCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public DetailJSON getDetailJSON() {
        return detailJSON;
    }

    public void setDetailJSON(DetailJSON detailJSON) {
        this.detailJSON = detailJSON;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPayedTime() {
        return payedTime;
    }

    public void setPayedTime(String payedTime) {
        this.payedTime = payedTime;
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

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Returns the same UserInfo reference held here, or null when absent, so changes made through
     * the returned object also affect this entry.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

}
