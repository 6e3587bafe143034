// Stand-in for the Pelrovex SDK, whose library and service can't be had here. It keeps this
// install's state in memory, checks each request as the service would, and writes each accepted
// request as one log line under the tag "Pelrovex" instead of sending it.
package io.pelrovex.sdk.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import io.pelrovex.sdk.interfaces.PelrovexDataCallback;
import io.pelrovex.sdk.model.BaseResponse;
import io.pelrovex.sdk.model.deferredlinking.DeferredDeepLinkingResponse;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public final class Pelrovex {

    private static final String TAG = "Pelrovex";

    private static Context context;
    private static String projectId;
    private static String connectionId;
    private static String userId;
    private static final Map<String, String> userData = new HashMap<>();

    private Pelrovex() {
    }

    public static void initialize(Context appContext, String projectId, String connectionId, boolean enabled,
                                  PelrovexDataCallback<Void> callback) {
        if (failed(callback, missing("projectId", projectId, "connectionId", connectionId))) return;
        context = appContext.getApplicationContext();
        Pelrovex.projectId = projectId;
        Pelrovex.connectionId = connectionId;
        send("initialize", projectId + " " + connectionId);
        callback.onSuccess(null);
    }

    public static String getUserId() {
        return userId;
    }

    public static void updateUserId(String id, PelrovexDataCallback<String> callback) {
        if (refused(callback, "userId", id)) return;
        userId = id;
        send("updateUserId", id);
        callback.onSuccess(id);
    }

    public static void updateUserData(Map<String, String> data, PelrovexDataCallback<Void> callback) {
        if (refused(callback)) return;
        userData.putAll(data);
        send("updateUserData", userData.toString());
        callback.onSuccess(null);
    }

    public static void fireAutomator(String eventName, Map<String, String> personalization,
                                     PelrovexDataCallback<Void> callback) {
        if (refused(callback, "eventName", eventName)) return;
        send("fireAutomator", eventName + " " + personalization);
        callback.onSuccess(null);
    }

    public static void logEvent(String type, String action, Bundle attributes, PelrovexDataCallback<Void> callback) {
        if (refused(callback, "type", type, "action", action)) return;
        send("logEvent", type + " " + action + " " + attributes);
        callback.onSuccess(null);
    }

    public static void logPurchase(String orderId, double subtotal, String currency,
                                   PelrovexDataCallback<Void> callback) {
        if (refused(callback, "orderId", orderId, "currency", currency)) return;
        try {
            Currency.getInstance(currency);
        } catch (IllegalArgumentException e) {
            failed(callback, "unknown currency " + currency);
            return;
        }
        send("logPurchase", orderId + " " + subtotal + " " + currency);
        callback.onSuccess(null);
    }

    public static void createNotificationChannel(String type, String channelName, PelrovexDataCallback<Void> callback) {
        if (refused(callback, "type", type, "channelName", channelName)) return;
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(type, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        callback.onSuccess(null);
    }

    /** No link clicks are held here, so no link is ever found for this install. */
    public static void matchLink(PelrovexDataCallback<DeferredDeepLinkingResponse> callback) {
        if (refused(callback)) return;
        send("matchLink", projectId + " " + connectionId + " " + userId);
        callback.onSuccess(new DeferredDeepLinkingResponse(projectId, connectionId, userId, null));
    }

    /** Answers onFailure and returns true before a successful initialize or when a named value is empty. */
    private static boolean refused(PelrovexDataCallback<?> callback, String... namesAndValues) {
        return failed(callback, context == null ? "Pelrovex is not initialized: call initialize() first"
                : missing(namesAndValues));
    }

    /** Answers onFailure and returns true when there is a problem. */
    private static boolean failed(PelrovexDataCallback<?> callback, String problem) {
        if (problem != null) {
            callback.onFailure(new BaseResponse(problem));
        }
        return problem != null;
    }

    private static String missing(String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String value = namesAndValues[i + 1];
            if (value == null || value.isEmpty()) {
                return namesAndValues[i] + " is empty";
            }
        }
        return null;
    }

    private static void send(String call, String values) {
        Log.i(TAG, call + " " + values);
    }
}
