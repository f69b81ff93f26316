/*
 * Serializable callback pair reporting that a web view was clicked or closed.
 */
package com.brarinex.connectadsdk;

import java.io.Serializable;

public interface ConnectAdOnWebViewListener extends Serializable {
  public void onWebViewListenerClicked();

  public void onWebViewListenerClosed();
}
