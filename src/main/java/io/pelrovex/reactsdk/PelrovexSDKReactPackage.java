/*
 * Supplies React Native with the Pelrovex bridge: for each ReactApplicationContext it is given,
 * createNativeModules builds a new PelrovexSDKJavaModule bound to that context.
 */
package io.pelrovex.reactsdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the Pelrovex bridge module and contributes no view managers.
 */
public class PelrovexSDKReactPackage implements ReactPackage {

    public PelrovexSDKReactPackage(){
    }
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built for each context, so its isInitialized flag starts false again and
        // initPelrovexSDK must be called again for that context.
        return Arrays.<NativeModule>asList(
                new PelrovexSDKJavaModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
