package com.samsung.android.sdk.ssf.common.transaction;

import android.os.Message;

/**
 * Base class for a state in a StateHandler.
 * Subclasses override the methods they need; the defaults do nothing.
 */
public class HandlerState {

	/**
     * Constructor creates a state with the given name.
     *
     * @param name of the state, mostly used for logging.
     */
	protected HandlerState(String name) {
		mName = name;
	}

	/**
	 * Field initializers run before either constructor body, so this default is always replaced by
	 * the name set there.
	 */
	private String mName = "EmptySt";

	/**
     * Constructor creates a state named after its class.
     */
	protected HandlerState() {
		mName = getClass().getSimpleName();
	}

	/**
     * Default implementation does nothing.
     *
     * @param msg The message to be processed.
     */
	protected void processMessage(Message msg) {
		return;
	}

	/**
	 * Called on the first message after this state becomes current, before processMessage sees
	 * that same message. The default does nothing.
	 */
	protected void enter(Message msg) {
		return;
	}

	/**
     * Default implementation does nothing.
     *
     * @param msg The message that caused the exit.
     */
	protected void exit(Message msg) {
		return;
	}

	/**
     * Returns name.
     *
     * @return name of this state.
     */
	@Override
	public String toString() {
		return mName;
	}
}
