/*
 * Replaces the player's UI listener and analytics manager with JDK dynamic proxies that append a
 * one-line record of each call to calls and then forward it to the hook installed before. Tests
 * therefore count hook calls without changing what the hooks do; calls made before construction
 * are not recorded.
 */
package com.altero.pugpigaudio;

import com.altero.pugpigaudio.analytics.AudioPlayerAnalytics;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.UIEventListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the player's current UI and analytics hooks, recording each call ("name arg") before
 * handing it on.
 */
public class RecordedHooks {
    public final List<String> calls = new ArrayList<>();

    public RecordedHooks() {
        UIEventListener ui = PugpigAudioPlayer.getUIEventListener();
        PugpigAudioPlayer.setUIEventListener((UIEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UIEventListener.class}, (proxy, method, args) -> {
                    record(method.getName(), args);
                    // Forwards to the listener captured at construction, so behaviour is
                    // unchanged.
                    return method.invoke(ui, args);
                }));
        AudioPlayerAnalytics analytics = PugpigAudioPlayer.getAnalyticsManager();
        PugpigAudioPlayer.setAnalyticsManager((AudioPlayerAnalytics) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AudioPlayerAnalytics.class}, (proxy, method, args) -> {
                    record(method.getName(), args);
                    return method.invoke(analytics, args);
                }));
    }

    private void record(String name, Object[] args) {
        StringBuilder call = new StringBuilder(name);
        // args is null for methods without parameters.
        for (Object arg : args == null ? new Object[0] : args) {
            // Only AudioItem titles and String arguments are kept, e.g. trackAudioPause with the
            // "Morning briefing" item records "trackAudioPause Morning briefing"; numbers and
            // other types are dropped.
            if (arg instanceof AudioItem) call.append(' ').append(((AudioItem) arg).getTitle());
            if (arg instanceof String) call.append(' ').append(arg);
        }
        calls.add(call.toString());
    }

    public long count(String call) {
        // Exact match on the whole record, name and arguments.
        return calls.stream().filter(call::equals).count();
    }
}
