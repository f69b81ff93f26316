package com.brarinex.connectedshowcase.api;

import com.brarinex.connectedshowcase.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters that every showcase query carries: which app and version asks.
 */
public class ApiRequestParams {
    public static Map<String, String> build() {
        Map<String, String> params = new HashMap<>();
        params.put("package", BuildConfig.APPLICATION_ID);
        params.put("version", BuildConfig.VERSION_NAME);
        return params;
    }
}
