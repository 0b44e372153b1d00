/*
 * Defines an action whose default execute does nothing until overridden.
 */
package com.android.incallui.viewmodel.executor.command;

public interface Command {
    default void execute() {}
}
