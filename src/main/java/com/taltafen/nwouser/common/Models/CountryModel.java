/*
 * A country as shown by SpinnerAdapter: id, name, code, image and display label, all strings
 * filled in through setters.
 */
package com.taltafen.nwouser.common.Models;

public class CountryModel {

    private String id;
    private String country_name;
    private String country_code;
    private String country_Img;
    /**
     * The label SpinnerAdapter puts in each row. It is stored as given; nothing here builds it
     * from the name and code.
     */
    private String text_to_show;

    public void setId(String id) {
        this.id = id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_Img() {
        return country_Img;
    }

    public void setCountry_Img(String country_Img) {
        this.country_Img = country_Img;
    }

    public String getText_to_show() {
        return text_to_show;
    }

    public void setText_to_show(String text_to_show) {
        this.text_to_show = text_to_show;
    }
}
