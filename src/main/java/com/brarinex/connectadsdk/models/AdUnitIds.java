/*
 * Holds one ad unit entry from the init reply: a name, an app id, and per-format lists of
 * interstitial, rewarded video and banner units, each with ids and a URL. InitApiResponse keeps a
 * list of these entries. Getters return the stored lists themselves, so a caller that edits a
 * returned list changes this object.
 */
package com.brarinex.connectadsdk.models;

import java.util.List;

public class AdUnitIds{
    private List<RewardedVideo> rewardedVideo;

    private String adUnitName;

    private List<InterstitialAd> interstitial;

    private List<Banner> banner;

    private String appId;

    public String getAdUnitName(){
        return this.adUnitName;
    }
    public void setAdUnitName(String adUnitName){
        this.adUnitName = adUnitName;
    }
    public List<InterstitialAd> getInterstitial(){
        return this.interstitial;
    }
    public void setInterstitial(List<InterstitialAd> interstitial){
        this.interstitial = interstitial;
    }
    public List<RewardedVideo> getRewardedVideo(){
        return this.rewardedVideo;
    }
    public void setRewardedVideo(List<RewardedVideo> rewardedVideo){
        this.rewardedVideo = rewardedVideo;
    }
    public List<Banner> getBanner(){
        return this.banner;
    }
    public void setBanner(List<Banner> banner){
        this.banner = banner;
    }
    public String getAppId(){
        return this.appId;
    }
    /**
     * Stores into appId, the field getAppId reads; this class has no separate ad unit id field.
     */
    public void setAdUnitId(String appId){
        this.appId = appId;
    }
    @Override
    public String toString(){
        return "ClassPojo [rewardedVideo = "+rewardedVideo+", adUnitName = "+adUnitName+", interstitial = "+interstitial+", banner = "+banner+", adUnitId = "+appId+"]";
    }
}
