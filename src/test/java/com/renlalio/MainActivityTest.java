/*
 * Robolectric test that launches MainActivity and checks three things: the activity reaches
 * RESUMED, the content view's first child is a ReactRootView for the JavaScript module "renlalio",
 * and the application's React host registered a PelrovexSDKReactPackage. All three values are read
 * and printed before any assert, so a failing run still shows what was actually found.
 */
package com.renlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.soloader.SoLoader;

import io.pelrovex.reactsdk.PelrovexSDKReactPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The example app's start: MainActivity in MainApplication, hosting the root view of "renlalio". */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheRootViewAndThePelrovexPackage() {
        // Host setup: Robolectric gives no native library folder, which SoLoader.init needs.
        SoLoader.setInTestMode();
        // setup() runs create, start, postCreate, resume and visible in order, so get() returns an
        // activity that should already be resumed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Lifecycle.State state = activity.getLifecycle().getCurrentState();
        // The cast assumes the React root view is the first child. Another view type throws
        // ClassCastException, and with no child rootView is null, so the println below throws
        // NullPointerException.
        ReactRootView rootView = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The instance manager is built on first use from the host's packages, so this list
        // includes the ones MainApplication returns.
        List<ReactPackage> packages = ((ReactApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getPackages();
        System.out.println("MainActivity " + state + ", root view of \"" + rootView.getJSModuleName()
                + "\", packages " + packages);

        assertEquals(Lifecycle.State.RESUMED, state);
        assertEquals("renlalio", rootView.getJSModuleName());
        // The check is by type rather than position because the manager's list may hold more
        // packages than the host lists.
        assertTrue(packages.stream().anyMatch(p -> p instanceof PelrovexSDKReactPackage));
    }
}
