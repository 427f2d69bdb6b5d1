/*
 * Declares the hook through which a ConsentDoneActivity instance receives injected dependencies.
 */
package org.norvivan.mobile.activities;

public interface ConsentDoneActivity_GeneratedInjector {
  void injectConsentDoneActivity(ConsentDoneActivity consentDoneActivity);
}
