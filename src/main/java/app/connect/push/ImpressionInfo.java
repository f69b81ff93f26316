/*
 * Holds the identifiers of one impression and copies them into a Bundle under CI_ keys.
 */
package app.connect.push;

import android.os.Bundle;

@SuppressWarnings("WeakerAccess")
public class ImpressionInfo {
    protected String impressionId;
    protected String campaign;
    protected String lineItem;
    protected String creative;
    protected String network;

    public String getCampaign() {
        return campaign;
    }

    /**
     * The impression id is always written, even when null. Campaign, line item, creative and
     * network are written only when non-empty, so a missing key means no value.
     */
    public void addToBundle(Bundle data) {
        data.putString("CI_IMPRESSION_ID", impressionId);
        if (!StringUtils.isEmpty(campaign))
            data.putString("CI_CAMPAIGN", campaign);
        if (!StringUtils.isEmpty(lineItem))
            data.putString("CI_LINE_ITEM", lineItem);
        if (!StringUtils.isEmpty(creative))
            data.putString("CI_CREATIVE", creative);
        if (!StringUtils.isEmpty(network))
            data.putString("CI_NETWORK", network);
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setCreative(String creative) {
        this.creative = creative;
    }

    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }

    public void setLineItem(String lineItem) {
        this.lineItem = lineItem;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
