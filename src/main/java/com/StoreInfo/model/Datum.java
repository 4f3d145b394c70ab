/*
 * Holds one store record parsed by Gson: its status, name, two contact numbers, logo, image list
 * and location, each with a plain getter and setter that does no checks.
 */
package com.StoreInfo.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The merchant's store; a status below 20 sends the merchant to the waiting screen.
 */
public class Datum {

    /**
     * status is boxed, so it is null when the JSON lacks it, and comparing it with an int unboxes
     * it and throws NullPointerException.
     */
    @Expose
    private Integer status;
    @Expose
    private String name;
    @Expose
    private String address;
    @Expose
    private String phone;
    /**
     * tel is kept apart from phone; the code treats them as two independent strings.
     */
    @Expose
    private String tel;
    @Expose
    private String logoUrl;
    /**
     * The setter stores the given list object itself without copying it, so later changes to that
     * list show through getImagesList.
     */
    @Expose
    private List<String> imagesList;
    @Expose
    private String location;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public List<String> getImagesList() {
        return imagesList;
    }

    public void setImagesList(List<String> imagesList) {
        this.imagesList = imagesList;
    }

}
