/*
 * Stand-in for the contacts library's NeededForTesting (AOSP app code that no registry serves):
 * marks members kept for tests.
 */
package com.android.contacts.common.testing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.TYPE, ElementType.CONSTRUCTOR})
public @interface NeededForTesting {
}
