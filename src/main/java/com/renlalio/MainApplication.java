/*
 * Supplies the app's React Native host: a ReactNativeHost with developer support off, "index" as
 * the JavaScript main module, the Hermes engine, and two registered packages, the core
 * MainReactPackage and the Pelrovex package. The host is built once with the application, and
 * getReactNativeHost hands that same instance to every caller.
 */
package com.renlalio;

import android.app.Application;

import com.facebook.hermes.reactexecutor.HermesExecutorFactory;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.shell.MainReactPackage;

import io.pelrovex.reactsdk.PelrovexSDKReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The example app's application: it registers the Pelrovex module with React Native.
 */
public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // With developer support off, React Native does not use a development server, so the app
      // needs a packaged JavaScript bundle.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // The Pelrovex package supplies the PelrovexSDK native module that JavaScript calls.
      return Arrays.<ReactPackage>asList(new MainReactPackage(), new PelrovexSDKReactPackage());
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    protected JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
      return new HermesExecutorFactory();
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
}
