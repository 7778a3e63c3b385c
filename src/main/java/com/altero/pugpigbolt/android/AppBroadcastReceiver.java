package com.altero.pugpigbolt.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's local broadcasts: each Action runs the callback registered for it with the extras sent.
 */
public class AppBroadcastReceiver extends BroadcastReceiver {
    public enum Action {
        /** The app came to the foreground. */
        ApplicationForegrounded,
        /** An authorisation provider's state changed. */
        AuthorisationUpdated,
        /** The Play services security check ended. */
        SecurityChecked,
        /** The app's parts are set up and its activities may start their work. */
        AppReady
    }

    private static final String PREFIX = "com.altero.pugpigbolt.action.";

    private final Map<Action, IRunnableWith<Bundle>> actions;

    private AppBroadcastReceiver(Map<Action, IRunnableWith<Bundle>> actions) {
        this.actions = new HashMap<>(actions);
    }

    public static AppBroadcastReceiver register(Context context, Map<Action, IRunnableWith<Bundle>> actions) {
        AppBroadcastReceiver receiver = new AppBroadcastReceiver(actions);
        IntentFilter filter = new IntentFilter();
        for (Action action : actions.keySet()) filter.addAction(PREFIX + action.name());
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return receiver;
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    public static void sendBroadcast(LocalBroadcastManager manager, Action action, Bundle args) {
        Intent intent = new Intent(PREFIX + action.name());
        if (args != null) intent.putExtras(args);
        manager.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        IRunnableWith<Bundle> callback = actions.get(Action.valueOf(intent.getAction().substring(PREFIX.length())));
        if (callback != null) callback.run(intent.getExtras() != null ? intent.getExtras() : new Bundle());
    }
}
