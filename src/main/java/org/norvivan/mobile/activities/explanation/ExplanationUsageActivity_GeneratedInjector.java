/*
 * Declares the hook through which an ExplanationUsageActivity instance receives injected
 * dependencies.
 */
package org.norvivan.mobile.activities.explanation;

public interface ExplanationUsageActivity_GeneratedInjector {
  void injectExplanationUsageActivity(ExplanationUsageActivity explanationUsageActivity);
}
