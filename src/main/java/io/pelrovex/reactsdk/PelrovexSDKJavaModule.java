/*
 * Forwards JavaScript calls to the static Pelrovex API and turns every outcome into a string for
 * one of two JavaScript callbacks. Most bridge methods first prepare their arguments, flattening
 * any ReadableMap into string values. They then pass Pelrovex a PelrovexDataCallback whose
 * onSuccess sends "{}", or a serialized payload for matchLink, and whose onFailure sends the Gson
 * form of the BaseResponse. getuserId instead reads the id synchronously and answers at once. One
 * Gson instance and the isInitialized flag are shared across calls. initPelrovexSDK must succeed
 * before inituser will succeed, and no other method checks that flag.
 */
package io.pelrovex.reactsdk;

import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.pelrovex.sdk.controller.Pelrovex;
import io.pelrovex.sdk.interfaces.PelrovexDataCallback;
import io.pelrovex.sdk.model.BaseResponse;
import io.pelrovex.sdk.model.deferredlinking.DeferredDeepLinkingResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge module exposing Pelrovex calls to JavaScript. Each method reports its result as a JSON
 * string through its success or error callback, and synchronous exceptions are serialized with
 * Gson onto the error callback.
 */
public class PelrovexSDKJavaModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;
    /**
     * Set only when Pelrovex.initialize reports success. It stays false after a failed or pending
     * initialization, and inituser reads it.
     */
    private boolean isInitialized = false;
    /**
     * Built with default GsonBuilder settings and reused for every failure, exception and
     * matchLink response that goes back to JavaScript.
     */
    private Gson gson;

    public PelrovexSDKJavaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        gson = new GsonBuilder().create();
    }

    @ReactMethod
    public void initPelrovexSDK(final String projectId, final String connectionId, final boolean isSegmentInitialized, final Callback successCallback, final Callback errorCallback) {
        try {
            // Pelrovex reports the outcome later through this callback, so the catch below sees
            // only exceptions thrown before initialize returns.
            Pelrovex.initialize(getReactApplicationContext(), projectId, connectionId, true, new PelrovexDataCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    // The flag is set before the success callback fires, so JavaScript that calls
                    // inituser from inside that callback already finds it true.
                    isInitialized = true;
                    successCallback.invoke(
                            "{}"
                    );
                }

                @Override
                public void onFailure(BaseResponse failure) {
                    // Gson serializes the BaseResponse object itself, so JavaScript receives its
                    // fields as a JSON object.
                    errorCallback.invoke(gson.toJson(failure));
                }
            });

        } catch (Exception e) {
            // The exception object itself is serialized, so JavaScript receives its fields as JSON
            // rather than just a message string.
            errorCallback.invoke(gson.toJson(e));
        }
    }

    /**
     * Succeeds with "{}" only after initPelrovexSDK has succeeded. Otherwise it sends a serialized
     * exception asking for that call first.
     */
    @ReactMethod
    public void inituser(final String name, final String type, final String projectNames, final Callback successCallback, final Callback errorCallback) {
        try {
            if (isInitialized) {
                successCallback.invoke("{}");
            } else {
                // Gson turns the RuntimeException into a JSON object, so the text arrives as a
                // field of that object rather than as a bare string.
                errorCallback.invoke(gson.toJson(new RuntimeException("please call initPelrovexSDK() first")));
            }

        } catch (Exception e) {
            errorCallback.invoke(gson.toJson(e));
        }
    }

    @ReactMethod
    public void getuserId(final Callback successCallback, final Callback errorCallback) {
        try {
            // This read is synchronous, so the method answers immediately without any
            // PelrovexDataCallback.
            final String userId = Pelrovex.getUserId();

            // Both null and an empty id take the error path with a fixed JSON message, so the
            // success path only ever carries a non-empty id.
            if (userId == null || userId.isEmpty()) {
                errorCallback.invoke("{\"message\": \"UserId is not found\"}");
            } else {
                // gson.toJson quotes and escapes the id, so an id of a"b produces
                // {"userId":"a\"b"}, which is still valid JSON.
                successCallback.invoke(
                        "{\"userId\":" + gson.toJson(userId) + "}"
                );
            }
        } catch (Exception e) {
            try {
                errorCallback.invoke(gson.toJson(e));
            } catch (final Exception exception) {
                errorCallback.invoke(gson.toJson(exception));
            }
        }
    }

    @ReactMethod
    public void fireAutomatorWithPersonalization(final String eventName, final ReadableMap personalizationValue, final Callback successCallback, final Callback errorCallback) {
        try {
            // toHashMap turns JavaScript numbers into Double, so a value of 3 later becomes the
            // string "3.0" and not "3".
            HashMap<String, Object> customKeysMap = personalizationValue.toHashMap();
            HashMap<String, String> personalizationMap = new HashMap<>();

            for (Map.Entry<String, Object> entry : customKeysMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // Null values become "" so that the map passed to Pelrovex holds no nulls. For
                // example, {a: null, b: true} is sent as {"a": "", "b": "true"}.
                if (value != null)
                    personalizationMap.put(key, value.toString());
                else
                    personalizationMap.put(key, "");
            }

            Pelrovex.fireAutomator(eventName, personalizationMap, new PelrovexDataCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    successCallback.invoke("{}");
                }

                @Override
                public void onFailure(BaseResponse failure) {
                    errorCallback.invoke(gson.toJson(failure));
                }
            });
        } catch (Exception e) {
            errorCallback.invoke(gson.toJson(e));
        }
    }

    @ReactMethod
    public void fireAutomator(final String eventName, final Callback successCallback, final Callback errorCallback) {
        try {
            // Passing an empty map makes this the same Pelrovex call that
            // fireAutomatorWithPersonalization makes when given an empty object.
            Pelrovex.fireAutomator(eventName, new HashMap<String, String>(), new PelrovexDataCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    successCallback.invoke("{}");
                }

                @Override
                public void onFailure(BaseResponse failure) {
                    errorCallback.invoke(gson.toJson(failure));
                }
            });
        } catch (Exception e) {
            errorCallback.invoke(gson.toJson(e));
        }
    }

    @ReactMethod
    public void matchLink(final Callback successCallback, final Callback errorCallback) {
        try {
            // Unlike the other methods, success here sends the whole serialized
            // DeferredDeepLinkingResponse instead of "{}".
            Pelrovex.matchLink(new PelrovexDataCallback<DeferredDeepLinkingResponse>() {
                @Override
                public void onSuccess(DeferredDeepLinkingResponse response) {
                    successCallback.invoke(gson.toJson(response));
                }

                @Override
                public void onFailure(BaseResponse failure) {
                    errorCallback.invoke(gson.toJson(failure));
                }
            });
        } catch (Exception e) {
            errorCallback.invoke(gson.toJson(e));
        }
    }

    @ReactMethod
    public void addPurchase(String orderId, float subtotal, String currency, final Callback successCallback, final Callback errorCallback) {
        try {
            // The bridge narrows the JavaScript number to a float, which keeps only about seven
            // significant digits. For example, 12345678.9 arrives as 12345679.0.
            Pelrovex.logPurchase(orderId, subtotal, currency, new PelrovexDataCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    successCallback.invoke("{}");
                }

                @Override
                public void onFailure(BaseResponse failure) {
                    errorCallback.invoke(gson.toJson(failure));
                }
            });
        } catch (Exception e) {
            errorCallback.invoke(gson.toJson(e));
        }
    }

    @ReactMethod
    public void addNotificationChannel(final String type, final String channelName, final Callback successCallback, final Callback errorCallback) {
        try {
            Pelrovex.createNotificationChannel(type, channelName, new PelrovexDataCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    successCallback.invoke("{}");
                }

                @Override
                public void onFailure(BaseResponse failure) {
                    errorCallback.invoke(gson.toJson(failure));
                }
            });
        } catch (Exception e) {
            errorCallback.invoke(gson.toJson(e));
        }
    }

    @ReactMethod
    public void logEvent(final String type, final String action, final ReadableMap attribsMap, final Callback successCallback, final Callback errorCallback) {
        try {
            HashMap<String, Object> customKeysMap = attribsMap.toHashMap();

            // Attributes travel in a Bundle, but the flattening below follows the same rules as in
            // the map-based methods, so every entry is stored as a string.
            Bundle attributes = new Bundle();
            for (Map.Entry<String, Object> entry : customKeysMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // Nulls are stored as "" so that every key in the Bundle holds a String, just as
                // in the map-based methods.
                if (value != null)
                    attributes.putString(key, value.toString());
                else
                    attributes.putString(key, "");
            }

            Pelrovex.logEvent(type, action, attributes, new PelrovexDataCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    successCallback.invoke("{}");
                }

                @Override
                public void onFailure(BaseResponse failure) {
                    errorCallback.invoke(gson.toJson(failure));
                }
            });
        } catch (Exception e) {
            errorCallback.invoke(gson.toJson(e));
        }

    }

    @ReactMethod
    public void setuserId(final String userId, final Callback successCallback, final Callback errorCallback) {
        try {
            // The String that Pelrovex returns on success is dropped, and JavaScript gets "{}".
            // JavaScript can read the stored id afterwards with getuserId.
            Pelrovex.updateUserId(userId, new PelrovexDataCallback<String>() {
                @Override
                public void onFailure(BaseResponse failure) {
                    errorCallback.invoke(gson.toJson(failure));
                }

                @Override
                public void onSuccess(String response) {
                    successCallback.invoke("{}");
                }
            });
        } catch (Exception e) {
            errorCallback.invoke(gson.toJson(e));
        }
    }


    private String getCurrentUserId() {
        return Pelrovex.getUserId();
    }


    @ReactMethod
    public void updateUserData(ReadableMap userData, final Callback successCallback, final Callback errorCallback) {
        try {

            // The same flattening used by fireAutomatorWithPersonalization applies here, so
            // numbers reach Pelrovex as strings such as "3.0" and nulls reach it as "".
            HashMap<String, Object> customKeysMap = userData.toHashMap();
            HashMap<String, String> attributes = new HashMap<>();

            for (Map.Entry<String, Object> entry : customKeysMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value != null)
                    attributes.put(key, value.toString());
                else
                    attributes.put(key, "");
            }

            Pelrovex.updateUserData(attributes, new PelrovexDataCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    successCallback.invoke("{}");
                }

                @Override
                public void onFailure(BaseResponse failure) {
                    errorCallback.invoke(gson.toJson(failure));
                }
            });
        } catch (Exception e) {
            errorCallback.invoke(gson.toJson(e));
        }

    }


    @Override
    public String getName() {
        // JavaScript looks this module up as NativeModules.PelrovexSDK, so renaming it breaks those
        // lookups.
        return "PelrovexSDK";
    }
}
