/*
 * Carries one record as a Gson-filled bean. It shares most field names and types with the
 * ModelOderDetail Datum but adds userId and has no shipping, tracking or address fields. Nothing
 * is derived or validated, and each getter returns exactly what the JSON supplied, or null for any
 * missing key.
 */
package com.hz.ModelOderItem;

import com.google.gson.annotations.Expose;

public class Datum {

    @Expose
    private Integer id;
    @Expose
    private String code;
    /**
     * Times stay as the raw JSON strings, so sorting or comparing them relies on the format the
     * source sends.
     */
    @Expose
    private String createTime;
    @Expose
    private String confirmTime;
    @Expose
    private String payedTime;
    @Expose
    private Integer status;
    /**
     * Amounts and quantity are boxed Integer: absent keys give null, and fractional or
     * out-of-range numbers make Gson throw during parsing instead of rounding.
     */
    @Expose
    private Integer sumFee;
    @Expose
    private Integer merSumFee;
    @Expose
    private Integer sumQuantity;
    /**
     * userId exists only in this type, not in the detail Datum, so code that handles both cannot
     * count on it.
     */
    @Expose
    private Integer userId;
    @Expose
    private Integer storeId;
    /**
     * returnStatus and its text are stored independently, as are status and statusNameMerchant,
     * and nothing here checks that a number and its text match.
     */
    @Expose
    private Integer returnStatus;
    @Expose
    private String returnStatusNameMerchant;
    @Expose
    private String statusNameMerchant;
    @Expose
    private String consumeCode;
    @Expose
    private String payedTypeName;
    /**
     * The can* flags are boxed Boolean; a null from a missing key throws NullPointerException if
     * unboxed in a condition, so test with Boolean.TRUE.equals or check for null first.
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
     * These names resolve to this package's own DetailJSON and UserInfo, not the detail package's,
     * so the two Datum classes cannot share these objects without converting them.
     */
    @Expose
    private DetailJSON detailJSON;
    @Expose
    private UserInfo userInfo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSumFee() {
        return sumFee;
    }

    public void setSumFee(Integer sumFee) {
        this.sumFee = sumFee;
    }

    public Integer getMerSumFee() {
        return merSumFee;
    }

    public void setMerSumFee(Integer merSumFee) {
        this.merSumFee = merSumFee;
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

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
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

}
