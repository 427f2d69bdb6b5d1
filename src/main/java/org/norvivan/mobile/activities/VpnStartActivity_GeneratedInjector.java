/*
 * Declares the hook through which a VpnStartActivity instance receives injected dependencies.
 */
package org.norvivan.mobile.activities;

public interface VpnStartActivity_GeneratedInjector {
  void injectVpnStartActivity(VpnStartActivity vpnStartActivity);
}
