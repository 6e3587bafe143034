/*
 * Robolectric tests that drive PelrovexSDKJavaModule the way JavaScript does. setUp builds the
 * module through PelrovexSDKReactPackage, each call gets the two callbacks below, and assertions
 * read the JSON string handed to whichever callback fired. The Pelrovex class on the test
 * classpath keeps its state in static fields and writes each accepted request as a log line under
 * the tag "Pelrovex", which lastLog reads back. Most tests call init first, because Pelrovex
 * refuses its requests until an initialize succeeds.
 */
package io.pelrovex.reactsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import io.pelrovex.sdk.controller.Pelrovex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

/** Calls the module as JavaScript does, through the package that React Native registers. */
@RunWith(RobolectricTestRunner.class)
public class PelrovexSDKJavaModuleTest {

    /**
     * Robolectric's application for the current test: the module's context is built from it, and
     * the notification channel check reads its NotificationManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PelrovexSDKJavaModule module;
    /**
     * ok and err hold the first argument of the latest success or error call. A test sets one back
     * to null when it checks that the next call does not fire that callback.
     */
    private String ok;
    private String err;
    /**
     * Each callback casts args[0] to String, so an answer of any other type fails here with
     * ClassCastException.
     */
    private final Callback success = args -> ok = (String) args[0];
    private final Callback error = args -> err = (String) args[0];

    @Before
    public void setUp() throws Exception {
        // The stand-in keeps its state in static fields: start each test from a fresh install.
        for (Field field : Pelrovex.class.getDeclaredFields()) {
            field.setAccessible(true);
            // Non-final statics such as context and userId are set to null. With context null,
            // Pelrovex refuses requests again until initialize. A primitive non-final field would
            // make set(null, null) throw.
            if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, null);
            } else if (field.get(null) instanceof Map) {
                ((Map<?, ?>) field.get(null)).clear();
            }
        }
        // Index 0 is the module because the package creates only that one module, as
        // packageRegistersOnlyTheModule asserts.
        List<NativeModule> modules = new PelrovexSDKReactPackage().createNativeModules(new ReactApplicationContext(app));
        module = (PelrovexSDKJavaModule) modules.get(0);
    }

    private void init() {
        // Pelrovex answers a valid initialize with onSuccess(null), which reaches JavaScript as
        // "{}". Clearing ok lets the caller's next check see only its own result.
        module.initPelrovexSDK("project-1", "connection-1", false, success, error);
        assertEquals("{}", ok);
        ok = null;
    }

    private String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Pelrovex");
        // initialize itself logs a line, so after init this list is never empty. Without init it
        // may be empty, and get(-1) throws IndexOutOfBoundsException.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void packageRegistersOnlyTheModule() {
        List<NativeModule> modules = new PelrovexSDKReactPackage().createNativeModules(new ReactApplicationContext(app));
        assertEquals(1, modules.size());
        assertEquals("PelrovexSDK", modules.get(0).getName());
        assertTrue(new PelrovexSDKReactPackage().createViewManagers(new ReactApplicationContext(app)).isEmpty());
    }

    @Test
    public void initFailsOnEmptyProjectIdAndInitUserWaitsForSuccess() {
        // initialize returns before storing context when projectId is empty, so the install stays
        // uninitialized for the inituser call below.
        module.initPelrovexSDK("", "connection-1", false, success, error);
        assertEquals("{\"message\":\"projectId is empty\"}", err);
        err = null;
        module.inituser("Ann", "customer", "shop", success, error);
        assertNull(ok);
        assertTrue(err, err.contains("please call initPelrovexSDK() first"));

        init();
        module.inituser("Ann", "customer", "shop", success, error);
        assertEquals("{}", ok);
    }

    @Test
    public void setsAndGetsTheUserId() {
        // userId was reset in setUp. The expected error text has a space after the colon, unlike
        // the other messages, and must match exactly.
        module.getuserId(success, error);
        assertEquals("{\"message\": \"UserId is not found\"}", err);

        init();
        // The quote checks JSON escaping: ab"c must come back as {"userId":"ab\"c"}, with the Java
        // literal doubling each backslash.
        module.setuserId("ab\"c", success, error);
        assertEquals("{}", ok);
        module.getuserId(success, error);
        assertEquals("{\"userId\":\"ab\\\"c\"}", ok);
    }

    @Test
    public void firesAutomatorAndPassesOnTheSdkRefusal() {
        // Before init, this is Pelrovex's own refusal, serialized as {"message":...}.
        module.fireAutomator("welcome", success, error);
        assertEquals("{\"message\":\"Pelrovex is not initialized: call initialize() first\"}", err);

        init();
        module.fireAutomator("welcome", success, error);
        assertEquals("{}", ok);
        // The trailing {} is the personalization map's toString. A null map would print "null"
        // here, so a plain fireAutomator passes an empty map.
        assertEquals("fireAutomator welcome {}", lastLog());
    }

    @Test
    public void flattensPersonalizationAndRefusesANullMap() {
        init();
        // The module turns numbers into double text, so 5 is logged as 5.0. The key order of the
        // logged map is not fixed, which is why the checks use startsWith and contains rather than
        // equality.
        module.fireAutomatorWithPersonalization("promo", JavaOnlyMap.of("count", 5, "note", null), success, error);
        assertEquals("{}", ok);
        assertTrue(lastLog(), lastLog().startsWith("fireAutomator promo {"));
        assertTrue(lastLog(), lastLog().contains("count=5.0") && lastLog().contains("note="));

        ok = null;
        // A null map reaches the error callback as a JSON object that starts with a stackTrace key
        // rather than a message.
        module.fireAutomatorWithPersonalization("promo", null, success, error);
        assertNull(ok);
        assertTrue(err, err.startsWith("{\"stackTrace\""));
    }

    @Test
    public void matchLinkFindsNoLinkForThisInstall() {
        init();
        module.setuserId("user-7", success, error);
        module.matchLink(success, error);
        // The call succeeds even though no link matched. The response's link is null, and Gson
        // leaves null fields out, so only the three ids appear, in field order.
        assertEquals("{\"projectId\":\"project-1\",\"connectionId\":\"connection-1\",\"userId\":\"user-7\"}", ok);
    }

    @Test
    public void addsAPurchaseInAKnownCurrency() {
        init();
        // 9.5f is exact as a float, so widening it to double logs 9.5. A value like 0.1f would log
        // as 0.10000000149011612.
        module.addPurchase("order-1", 9.5f, "EUR", success, error);
        assertEquals("{}", ok);
        assertEquals("logPurchase order-1 9.5 EUR", lastLog());

        // Currency.getInstance throws IllegalArgumentException for an unknown code, and
        // logPurchase reports that as onFailure instead of logging.
        module.addPurchase("order-2", 1f, "XYZ", success, error);
        assertEquals("{\"message\":\"unknown currency XYZ\"}", err);
    }

    @Test
    public void addsANotificationChannel() {
        init();
        module.addNotificationChannel("promo", "Promotions", success, error);
        assertEquals("{}", ok);
        // Pelrovex uses the first argument as the channel id and the second as its name.
        // Robolectric's NotificationManager keeps created channels, so the name can be read back.
        assertEquals("Promotions", app.getSystemService(NotificationManager.class).getNotificationChannel("promo").getName());
    }

    @Test
    public void logsAnEventWithStringAttributes() {
        init();
        // The attributes arrive as a Bundle, and its toString prints Bundle[{...}] with no fixed
        // key order, so the checks match parts of the line.
        module.logEvent("screen", "open", JavaOnlyMap.of("source", "home", "extra", null), success, error);
        assertEquals("{}", ok);
        assertTrue(lastLog(), lastLog().startsWith("logEvent screen open Bundle[{"));
        assertTrue(lastLog(), lastLog().contains("source=home") && lastLog().contains("extra="));
    }

    @Test
    public void mergesUserData() {
        init();
        module.updateUserData(JavaOnlyMap.of("plan", "pro"), success, error);
        // Pelrovex merges each update into one shared map with putAll, so after both calls the
        // last log holds plan and age. The 30 is logged as 30.0.
        module.updateUserData(JavaOnlyMap.of("age", 30), success, error);
        assertEquals("{}", ok);
        assertTrue(lastLog(), lastLog().contains("plan=pro") && lastLog().contains("age=30.0"));
    }
}
