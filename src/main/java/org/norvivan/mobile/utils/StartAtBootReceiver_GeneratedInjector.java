/*
 * Declares the hook through which a StartAtBootReceiver instance receives injected dependencies.
 */
package org.norvivan.mobile.utils;

public interface StartAtBootReceiver_GeneratedInjector {
  void injectStartAtBootReceiver(StartAtBootReceiver startAtBootReceiver);
}
