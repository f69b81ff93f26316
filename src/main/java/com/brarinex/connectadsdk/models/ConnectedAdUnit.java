/*
 * Lists the plain string ids of connected units from the init reply, in one list each for rewarded
 * video, interstitial and banner. Gson leaves a list null when its key is absent from the JSON.
 * Getters return the stored lists, not copies.
 */
package com.brarinex.connectadsdk.models;

import java.util.List;

public class ConnectedAdUnit{
    private List<String> rewardedVideo;

    private List<String> interstitial;

    private List<String> banner;

    public List<String> getRewardedVideo(){
        return this.rewardedVideo;
    }
    public void setRewardedVideo(List<String> rewardedVideo){
        this.rewardedVideo = rewardedVideo;
    }
    public List<String> getInterstitial(){
        return this.interstitial;
    }
    public void setInterstitial(List<String> interstitial){
        this.interstitial = interstitial;
    }
    public List<String> getBanner(){
        return this.banner;
    }
    public void setBanner(List<String> banner){
        this.banner = banner;
    }
    @Override
    public String toString(){
        return "ClassPojo [rewardedVideo = "+rewardedVideo+", interstitial = "+interstitial+", banner = "+banner+"]";
    }
}
