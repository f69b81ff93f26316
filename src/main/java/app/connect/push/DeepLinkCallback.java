/*
 * Callback that hands back the Uri a deep link resolved to.
 */
package app.connect.push;

import android.net.Uri;

public interface DeepLinkCallback {
    void resolvedLinkCallback(Uri resolvedLink);
}
