/*
 * Declares the hook through which a ConsentActivity instance receives injected dependencies.
 */
package org.norvivan.mobile.activities;

public interface ConsentActivity_GeneratedInjector {
  void injectConsentActivity(ConsentActivity consentActivity);
}
