/*
 * Blocked-number operations: an asynchronous Maybe lookup, block and unblock calls, and a
 * synchronous check of whether the current user may block numbers.
 */
package com.android.incallui.model.system.blocknumbermanager;

import androidx.annotation.NonNull;

import io.reactivex.Maybe;

public interface BlockNumberManagerModel {
  @NonNull
  Maybe<Boolean> isBlockedNumber(String phoneNumber);

  void unblockNumber(String normalizedNumber, String e164Number);

  void blockNumber(String number);

  boolean canCurrentUserBlockNumbers();
}
