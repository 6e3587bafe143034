package com.renlalio;

import com.facebook.react.ReactActivity;

/**
 * Hosts the React Native root view for this test app.
 */
public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "renlalio";
  }
}
