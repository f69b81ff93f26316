/*
 * Starts the showcase in its host, Robolectric, against a running stub server, and prints what the
 * screen then shows and the notifications that the app has posted. While the app runs, the pushes
 * that the stub server holds for the install reach it. Run by Maven as a test class (see the
 * README); system properties:
 *   screen  the activity's simple name (DeepLinkActivity, the launcher, by default)
 *   link    a VIEW link to open it with
 *   extras  name=value pairs, comma-separated; true and false become boolean extras
 *   type    viewId=text pairs, comma-separated, typed into the screen's fields
 *   click   the id of a view to click once the screen is up
 *   wait    seconds to run the app before printing (5 by default)
 */
package stubs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedShowcaseApplication.class)
public class ShowcaseHost {
    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", "DeepLinkActivity");
        Class<? extends Activity> screenClass = Class.forName("com.brarinex.connectedshowcase." + screen).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass);
        if (System.getProperty("link") != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("link")));
        }
        for (String[] pair : pairs("extras")) {
            if (pair[1].equals("true") || pair[1].equals("false")) {
                intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screenClass, intent).setup().get();
        run(1);
        for (String[] pair : pairs("type")) {
            ((TextView) activity.findViewById(id(activity, pair[0]))).setText(pair[1]);
        }
        if (System.getProperty("click") != null) {
            activity.findViewById(id(activity, System.getProperty("click"))).performClick();
        }
        run(Integer.parseInt(System.getProperty("wait", "5")));
        System.out.println("=== " + screen + " shows:");
        print(activity.getWindow().getDecorView());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            Intent opens = notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + (opens != null && opens.getData() != null ? " -> " + opens.getData() : ""));
        }
    }

    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowFirebaseMessaging.deliverPushes(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static int id(AppCompatActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String[][] pairs(String property) {
        String value = System.getProperty(property, "");
        if (value.isEmpty()) return new String[0][];
        String[] items = value.split(",");
        String[][] pairs = new String[items.length][];
        for (int i = 0; i < items.length; i++) {
            pairs[i] = items[i].split("=", 2);
        }
        return pairs;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        if (view instanceof Toolbar) {
            System.out.println(name + ": " + ((Toolbar) view).getTitle() + (((Toolbar) view).getSubtitle() != null ? " / " + ((Toolbar) view).getSubtitle() : ""));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view.getId() > 0 && !(view instanceof ViewGroup)) {
            System.out.println(name + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup && !(view instanceof Toolbar)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
