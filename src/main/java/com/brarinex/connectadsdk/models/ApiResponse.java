/*
 * Carries one ad reply as Gson fills it from getAdResponse. It holds ad and campaign ids, a type,
 * a status and a message, plus nested Components with the HTML and beacons and a Destination. Any
 * field missing from the JSON stays null. toString prints every field except message.
 */
package com.brarinex.connectadsdk.models;

public class ApiResponse {
	private String adId;

	private String cId;

	private Components components;

	private Destination destination;

	private String type;

	private String status;

	private String message;

	public String getAdId(){
		return this.adId;
	}
	public void setAdId(String adId){
		this.adId = adId;
	}
	public String getCId(){
		return this.cId;
	}
	public void setCId(String cId){
		this.cId = cId;
	}
	public Components getComponents(){
		return this.components;
	}
	public void setComponents(Components components){
		this.components = components;
	}
	public Destination getDestination(){
		return this.destination;
	}
	public void setDestination(Destination destination){
		this.destination = destination;
	}
	public String getType(){
		return this.type;
	}
	public void setType(String type){
		this.type = type;
	}
	public String getStatus(){
		return this.status;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public String getMessage(){
		return this.message;
	}
	public void setMessage(String message){
		this.message = message;
	}
	@Override
 	public String toString(){
		return "ClassPojo [components = "+components+", adId = "+adId+", destination = "+destination+", type = "+type+", status = "+status+", cId = "+cId+"]";
	}
}
