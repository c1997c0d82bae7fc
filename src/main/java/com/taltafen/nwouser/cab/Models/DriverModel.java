/*
 * Carries one driver's details between screens, with every value kept as a string, including the
 * coordinates and the rating. It implements Serializable so it can travel in an Intent extra. The
 * map fragment casts the "driverInfo" extra back to this type and joins name, car, phone number
 * and rating into its driver text.
 */
package com.taltafen.nwouser.cab.Models;

import java.io.Serializable;

public class DriverModel implements Serializable {

    private String driver_id;
    private String user_id;
    private String driver_full_name;
    private String driver_image;
    private String driver_thumb_image;
    private String driver_phone_number;
    private String driver_email;
    /**
     * Latitude and longitude are text rather than numbers, so they need parsing before any map
     * use.
     */
    private String driver_latitude;
    private String driver_longitude;
    private String driver_car;
    /**
     * The rating is text too, and the map fragment prints it as-is on its own line.
     */
    private String driver_rating;

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDriver_full_name() {
        return driver_full_name;
    }

    public void setDriver_full_name(String driver_full_name) {
        this.driver_full_name = driver_full_name;
    }

    public void setDriver_image(String driver_image) {
        this.driver_image = driver_image;
    }

    public void setDriver_thumb_image(String driver_thumb_image) {
        this.driver_thumb_image = driver_thumb_image;
    }

    public String getDriver_phone_number() {
        return driver_phone_number;
    }

    public void setDriver_phone_number(String driver_phone_number) {
        this.driver_phone_number = driver_phone_number;
    }

    public void setDriver_email(String driver_email) {
        this.driver_email = driver_email;
    }

    public void setDriver_latitude(String driver_latitude) {
        this.driver_latitude = driver_latitude;
    }

    public void setDriver_longitude(String driver_longitude) {
        this.driver_longitude = driver_longitude;
    }

    public String getDriver_car() {
        return driver_car;
    }

    public void setDriver_car(String driver_car) {
        this.driver_car = driver_car;
    }

    public String getDriver_rating() {
        return driver_rating;
    }

    public void setDriver_rating(String driver_rating) {
        this.driver_rating = driver_rating;
    }
}
