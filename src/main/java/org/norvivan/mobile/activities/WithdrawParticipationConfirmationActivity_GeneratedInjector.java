/*
 * Declares the hook through which a WithdrawParticipationConfirmationActivity instance receives
 * injected dependencies from the graph.
 */
package org.norvivan.mobile.activities;

public interface WithdrawParticipationConfirmationActivity_GeneratedInjector {
  void injectWithdrawParticipationConfirmationActivity(
      WithdrawParticipationConfirmationActivity withdrawParticipationConfirmationActivity);
}
