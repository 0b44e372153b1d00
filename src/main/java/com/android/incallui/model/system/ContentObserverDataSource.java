package com.android.incallui.model.system;

import android.database.ContentObserver;
import android.net.Uri;

import androidx.annotation.NonNull;

/** DataSource that observes changes on a content provider. */
public interface ContentObserverDataSource {
  /** Register a content observer to observe changes on one or more URIs. */
  void registerContentObserver(
      @NonNull Uri uri, boolean notifyDescendants, @NonNull ContentObserver observer);

  /** Unregister a content observer. */
  void unregisterContentObserver(@NonNull ContentObserver observer);
}
