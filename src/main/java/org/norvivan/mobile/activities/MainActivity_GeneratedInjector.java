/*
 * Declares the hook through which a MainActivity instance receives injected dependencies.
 */
package org.norvivan.mobile.activities;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
