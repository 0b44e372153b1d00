/*
 * Offers cache hooks whose defaults do nothing: no key is ever cached, size reads zero and
 * setCacheSize is ignored.
 */
package com.android.incallui.model.cache;

public interface Cacheable<K> {
  default boolean isInCache(K key) {
    return false;
  }

  default void setCacheSize(int cacheSize) {

  }

  default int getCacheSize() {
    return 0;
  }

  default void clearCache() {

  }
}
