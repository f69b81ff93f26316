/*
 * Holds one VAST unit from the init reply, with its price kept as a string rather than a number
 * and the URL stored in vastUrl.
 */
package com.brarinex.connectadsdk.models;

public class VastAdUnits{

    private String price;
    private String vastUrl;

    public String getPrice(){
        return this.price;
    }
    public void setPrice(String price){
        this.price = price;
    }
    public String getVastUrl(){
        return this.vastUrl;
    }
    public void setVastUrl(String vastUrl){
        this.vastUrl = vastUrl;
    }
    @Override
    public String toString(){
        return "ClassPojo [price = "+price+", vastUrl = "+vastUrl+"]";
    }
}
