package com.user.model;

/**
 * A place picked on the map: its name, street address and coordinates.
 */
public class AdressInfo {

    private String name;
    private String adress;
    private double latitude;
    private double longitude;

    public AdressInfo(String name, String adress, double latitude, double longitude) {
        this.name = name;
        this.adress = adress;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAdress() {
        return adress;
    }
}
