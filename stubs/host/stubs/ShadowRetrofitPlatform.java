/*
 * Host setting, not the project's code: on Android, Retrofit calls back on the main thread. In
 * Robolectric the JVM is not Dalvik, so Retrofit takes its plain Java platform, which calls back on
 * the HTTP client's thread. This Robolectric shadow gives that platform Android's callback executor.
 */
package stubs;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(className = "retrofit2.Platform")
public class ShadowRetrofitPlatform {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return mainThread::post;
    }
}
