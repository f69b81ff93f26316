/*
 * Holds an ad's HTML and its beacon strings; getBeacons returns the stored array itself, so edits
 * to it show through.
 */
package com.brarinex.connectadsdk.models;

public class Components {
	private String html;

	private String[] beacons;

	public String getHtml(){
		return this.html;
	}
	public void setHtml(String html){
		this.html = html;
	}
	public String[] getBeacons(){
		return this.beacons;
	}
	public void setBeacons(String[] beacons){
		this.beacons = beacons;
	}
	@Override
 	public String toString(){
		return "ClassPojo [html = "+html+", beacons = "+beacons+"]";
	}
}
