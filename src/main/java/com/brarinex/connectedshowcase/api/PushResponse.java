/*
 * Gson fills the answer's status and messages; fields missing from the answer stay null.
 */
package com.brarinex.connectedshowcase.api;

import java.util.List;

public class PushResponse {
    public String status;
    public List<String> messages;
}
