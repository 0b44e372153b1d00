/*
 * Gives null-safe shortcuts from a CallDataSource to its CallFlow and CallAudioController. It
 * returns null, 0 or false when the source or an object on the way is null.
 */
package com.android.incallui.model.common;

import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;

import java.util.Optional;

public class CallRepositoryUtils {
  private CallRepositoryUtils() {
    throw new IllegalStateException("Utility class");
  }

  public static CallModel getSecondaryCallModel(CallDataSource callDataSource) {
    // Fetches the foreground model first and passes it to findSecondaryCallModel, so the secondary
    // call is chosen relative to the current foreground call.
    return Optional.ofNullable(callDataSource)
        .map(CallDataSource::getCallFlow)
        .map(callFlow -> callFlow.findSecondaryCallModel(callFlow.getForegroundCallModel()))
        .orElse(null);
  }

  public static CallModel getForegroundCallModel(CallDataSource callDataSource) {
    return Optional.ofNullable(callDataSource)
        .map(CallDataSource::getCallFlow)
        .map(CallFlow::getForegroundCallModel)
        .orElse(null);
  }

  public static CallModel getBackgroundCallModel(CallDataSource callDataSource) {
    return Optional.ofNullable(callDataSource)
        .map(CallDataSource::getCallFlow)
        .map(CallFlow::getBackgroundCallModel)
        .orElse(null);
  }

  public static int getAudioRoute(CallDataSource callDataSource) {
    // Returns 0 when there is no source or audio controller.
    return Optional.ofNullable(callDataSource)
        .map(CallDataSource::getCallAudioController)
        .map(CallDataSource.CallAudioController::getAudioRoute)
        .orElse(0);
  }

  public static boolean hasVideoState(CallDataSource callDataSource) {
    // Checks only the foreground call; a missing source, flow or foreground model gives false.
    return Optional.ofNullable(callDataSource)
        .map(CallRepositoryUtils::getForegroundCallModel)
        .map(CallModel::hasVideoState)
        .orElse(false);
  }

  public static CallDataSource.CallAudioController getCallAudioController(
      CallDataSource callDataSource) {
    return Optional.ofNullable(callDataSource)
        .map(CallDataSource::getCallAudioController)
        .orElse(null);
  }

}
