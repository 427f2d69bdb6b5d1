/*
 * Declares the hook through which a WebviewActivity instance receives injected dependencies.
 */
package org.norvivan.mobile.activities;

public interface WebviewActivity_GeneratedInjector {
  void injectWebviewActivity(WebviewActivity webviewActivity);
}
