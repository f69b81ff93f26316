/*
 * Wraps an HTML string in a Serializable holder and hands it back unchanged through getHtmlString.
 */
package com.brarinex.connectadsdk;

import java.io.Serializable;

public class ConnectAdInterfaceWrapper implements Serializable {
    private String htmlString;

    public ConnectAdInterfaceWrapper(String htmlString) {
        this.htmlString = htmlString;
    }

    public String getHtmlString() {
        return this.htmlString;
    }
}
