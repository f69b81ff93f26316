/*
 * Maps an int ad format to one ad unit id in a HashMap; adding a second id for the same format
 * replaces the first.
 */
package com.brarinex.connectadsdk.models;

import java.util.HashMap;
import java.util.Map;

public class AdUnitList {

    private Map<Integer, String> adUnits;

    public AdUnitList(){
        adUnits = new HashMap<>();
    }

    public void addAdUnit(int format, String id) {
        this.adUnits.put(format, id);
    }

    public Map<Integer, String> getAdUnits() {
        return adUnits;
    }
}
