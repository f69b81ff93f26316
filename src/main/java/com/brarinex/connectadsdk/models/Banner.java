/*
 * Holds one banner unit from the init reply: a connected id, an ad unit id and a URL; all three
 * are null until Gson or a setter fills them.
 */
package com.brarinex.connectadsdk.models;

public class Banner{
    private String connectedId;

    private String adUnitId;
    private String adUnitUrl;

    public String getConnectedId(){
        return this.connectedId;
    }
    public void setConnectedId(String connectedId){
        this.connectedId = connectedId;
    }
    public String getAdUnitId(){
        return this.adUnitId;
    }
    public void setAdUnitId(String adUnitId){
        this.adUnitId = adUnitId;
    }
    /**
     * adUnitUrl has a getter and a setter, but toString prints only the two ids.
     */
    public String getAdUnitUrl(){
        return this.adUnitUrl;
    }
    public void setAdUnitUrl(String adUnitUrl){
        this.adUnitUrl = adUnitUrl;
    }
    @Override
    public String toString(){
        return "ClassPojo [connectedId = "+connectedId+", adUnitId = "+adUnitId+"]";
    }
}
