/*
 * Base for tests that share one stub server per test class. The server starts before the class,
 * and its URLs go into the system properties that the SDKs and the showcase read. After each test,
 * Adjust is torn down, and the SDKs' static singletons, flags and ad-unit tables are reset by
 * reflection. waitUntil pumps the main looper until a condition holds.
 */
package stubs;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustTestOptions;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test class against its own stub server, with the SDKs' process-wide state cleared after
 * each test, so that the next one starts as in a fresh process.
 */
public abstract class StubServerTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        server.start(0, 0);
        System.setProperty("stubs.server", server.getUrl());
        System.setProperty("stubs.adjust", server.getAdjustUrl());
        Hosts.pointAt(server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void clearProcessState() throws Exception {
        // Adjust's handlers would otherwise go on retrying against this class's server after it
        // stops, and call back into the next test.
        AdjustTestOptions teardown = new AdjustTestOptions();
        teardown.context = RuntimeEnvironment.getApplication();
        teardown.teardown = true;
        Adjust.setTestOptions(teardown);
        for (String name : new String[]{"ConnectTracker", "PrefsStore", "SessionTimer", "RequestQueue", "SdkConfig"}) {
            setStatic("app.connect.push." + name, "instance", null);
        }
        setStatic("app.connect.push.Tracker", "sandboxMode", false);
        Class<?> connectAd = Class.forName("com.brarinex.connectadsdk.ConnectAd");
        for (Field field : connectAd.getDeclaredFields()) {
            if (field.getName().startsWith("is") && field.getType() == boolean.class) {
                field.setAccessible(true);
                field.set(null, false);
            }
        }
        ((java.util.Map<?, ?>) getStatic(connectAd, "adUnitsIds")).clear();
        ((java.util.List<?>) getStatic(connectAd, "mGoogleTestDevices")).clear();
        for (String name : new String[]{"connectedAPIBanner", "connectedAPIIntersistial", "connectedAPIRewardVideo", "connectedVastAdUnits", "IsShowAdFunc"}) {
            setStatic(connectAd.getName(), name, null);
        }
        for (String name : new String[]{"BANNER_ORDER_IDS", "INTERSTITIAL_ORDER_IDS", "REWARDVIDEO_ORDER_IDS"}) {
            setStatic(connectAd.getName(), name, new int[]{1, 2, 3});
        }
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(String type, String name, Object value) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
