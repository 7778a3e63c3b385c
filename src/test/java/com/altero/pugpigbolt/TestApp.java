package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/**
 * Starts activities as the app does, with the per-process state a new process would have.
 */
public class TestApp {
    /** A new process has not run the Play services check yet, nor played audio. */
    public static void newProcess() throws Exception {
        Field checked = GooglePlayServicesUpdateBaseActivity.class.getDeclaredField("providerChecked");
        checked.setAccessible(true);
        checked.set(null, false);
        for (String name : new String[] {"player", "currentItem"}) {
            Field field = AudioPlayerService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Offline, so the analytics' Atlas client stores what the screens track instead of sending it
     * to its real endpoint; the downloader's requests to local servers still go out.
     */
    public static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        setOnline(false);
        ActivityController<T> controller = Robolectric.buildActivity(activity,
                intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), activity)).setup();
        idle();
        return controller;
    }

    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The app log once it holds the text, or as it is after 40 s. */
    public static String logWhen(String text) throws InterruptedException {
        String log = "";
        for (int i = 0; i < 2000 && (log == null || !log.contains(text)); i++) {
            Thread.sleep(20);
            log = App.getLog().getAsString();
        }
        return log;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads that posts back to the main thread. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }
}
