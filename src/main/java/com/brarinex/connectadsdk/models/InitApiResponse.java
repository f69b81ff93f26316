/*
 * Holds the reply of getInitResponse: an adOrder int array, the connected units, the ad unit
 * entries and a list of VAST units with prices. Gson fills the fields by name, and any field
 * absent from the JSON stays null, so callers must check before use. toString leaves out the VAST
 * units.
 */
package com.brarinex.connectadsdk.models;

import java.util.List;

public class InitApiResponse {
	private int[] adOrder;

	private ConnectedAdUnit connectedAdUnit;

	private List<AdUnitIds> adUnitIds;

	private List<VastAdUnits> vastAdUnits;

	public int[] getAdOrder(){
		return this.adOrder;
	}
	public void setAdOrder(int[] adOrder){
		this.adOrder = adOrder;
	}
	public ConnectedAdUnit getConnectedAdUnit(){
		return this.connectedAdUnit;
	}
	public void setConnectedAdUnit(ConnectedAdUnit connectedAdUnit){
		this.connectedAdUnit = connectedAdUnit;
	}
	public List<AdUnitIds> getAdUnitIds(){
		return this.adUnitIds;
	}
	public void setAdUnitIds(List<AdUnitIds> adUnitIds){
		this.adUnitIds = adUnitIds;
	}

	public List<VastAdUnits> getVastAdUnits() {
		return vastAdUnits;
	}

	public void setVastAdUnits(List<VastAdUnits> vastAdUnits) {
		this.vastAdUnits = vastAdUnits;
	}

	@Override
 	public String toString(){
		return "ClassPojo [adOrder = "+adOrder+", connectedAdUnit = "+connectedAdUnit+", adUnitIds = "+adUnitIds+"]";
	}
}
