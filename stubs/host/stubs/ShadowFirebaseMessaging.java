/*
 * Stand-in for Firebase Cloud Messaging, which can't be had here: a Robolectric shadow of
 * FirebaseMessaging, and the delivery that Firebase does on a device. Each install gets its own
 * token. An install's first start hands that token to the manifest's messaging service
 * (onNewToken); deliverPushes fetches the pushes that the stub server holds for the token and hands
 * each to that service (onMessageReceived).
 */
package stubs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Implementation
    protected static FirebaseMessaging getInstance() {
        return Shadow.newInstanceOf(FirebaseMessaging.class);
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(token(RuntimeEnvironment.getApplication()));
    }

    /** This install's token, made on first use and kept in the app's files. */
    public static String token(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    /** On the install's first start, its new token goes to the messaging service once the app is up. */
    public static void start(Application app) {
        if (!prefs(app).contains("token")) {
            final String token = token(app);
            new Handler(Looper.getMainLooper()).post(() -> service(app).onNewToken(token));
        }
    }

    /** Hands the pushes waiting at the stub server for this install's token to the messaging service. */
    public static void deliverPushes(Context context) {
        String server = System.getProperty("stubs.server", "http://127.0.0.1:8080");
        String token = token(context);
        String answer;
        try (InputStream in = new URL(server + "/fcm/pushes?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8)).openStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return; // No connection to the messaging server: no push arrives, as on a device.
        }
        for (JsonElement push : JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("pushes")) {
            RemoteMessage.Builder message = new RemoteMessage.Builder(token);
            for (Map.Entry<String, JsonElement> entry : push.getAsJsonObject().entrySet()) {
                message.addData(entry.getKey(), entry.getValue().getAsString());
            }
            service(context).onMessageReceived(message.build());
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE);
    }

    /** The app's messaging service, as its manifest declares it. */
    private static FirebaseMessagingService service(Context context) {
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        try {
            Class<? extends FirebaseMessagingService> type = Class.forName(context.getPackageManager().resolveService(intent, 0).serviceInfo.name)
                    .asSubclass(FirebaseMessagingService.class);
            return Robolectric.buildService(type).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
