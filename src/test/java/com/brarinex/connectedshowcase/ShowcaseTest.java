package com.brarinex.connectedshowcase;

import androidx.appcompat.widget.Toolbar;

import com.brarinex.connectadsdk.ConnectAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.HostedShowcaseApplication;
import stubs.StubServerTest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedShowcaseApplication.class)
public class ShowcaseTest extends StubServerTest {
    @Test
    public void startSetsUpBothSdksAndOpensTheLauncher() {
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.fab));
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        waitUntil(() -> ConnectAd.listVastUnits() != null);
        waitUntil(() -> server.adjustRequests.stream().anyMatch(r -> r.get("path").equals("/session")));
    }
}
