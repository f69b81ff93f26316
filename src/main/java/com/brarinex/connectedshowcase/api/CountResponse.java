/*
 * Gson fills count from the answer's count field; when the field is absent, count stays 0.
 */
package com.brarinex.connectedshowcase.api;

public class CountResponse {
    public int count;
}
