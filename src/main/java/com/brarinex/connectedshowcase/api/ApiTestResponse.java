package com.brarinex.connectedshowcase.api;

import java.util.List;
import java.util.Map;

/**
 * The custom events that the server holds for a tracking id, each as the tracker sent it.
 */
public class ApiTestResponse {
    public String status;
    public List<Map<String, Object>> events;
}
