/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics is not served,
 * and it sends events to Google's servers). Nothing leaves the device: the user id and the logged
 * events are kept in memory, and tests read them back through getUserId() and getLoggedEvents().
 * The app instance id is made once per install (a random id kept in the app's preferences).
 * One instance per Application. Only the members the app calls, plus the two readers.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Analytics of one app: user id, app instance id and logged events. */
public final class FirebaseAnalytics {

    private static final String PREFS = "firebase_analytics";
    private static final String KEY_APP_INSTANCE_ID = "app_instance_id";

    private static FirebaseAnalytics instance;

    private final Context appContext;
    private final List<Event> events = new CopyOnWriteArrayList<>();
    private volatile String userId;

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    /** The instance of the context's application. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new FirebaseAnalytics(appContext);
        }
        return instance;
    }

    /** Sets the id of the signed-in user; null clears it. */
    public void setUserId(String id) {
        userId = id;
    }

    /** The id of this install, made on first use. */
    public Task<String> getAppInstanceId() {
        synchronized (FirebaseAnalytics.class) {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_APP_INSTANCE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_APP_INSTANCE_ID, id).apply();
            }
            return Tasks.forResult(id);
        }
    }

    /** Records an event with a copy of its parameters (params may be null). */
    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    /** The user id last set, or null. */
    public String getUserId() {
        return userId;
    }

    /** The events logged so far, oldest first. */
    public List<Event> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
