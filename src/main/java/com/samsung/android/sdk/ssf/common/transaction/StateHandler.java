package com.samsung.android.sdk.ssf.common.transaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A simple state machine built on a Handler.
 * The initial state is set with setInitialState and a transition is requested with transTo().
 * Each state should extend HandlerState.
 *
 * A state's processMessage method is used to process messages sent to this handler.
 */
public class StateHandler extends Handler {

	/**
	 * Binds to the calling thread's Looper.
	 */
	public StateHandler() {
	}

	/**
     * Creates a StateHandler on the given looper.
     *
     * @param looper for this StateHandler
     * @param name used as log tag
     */
	public StateHandler(Looper looper, String name) {
		// TAG is replaced here by the name given as the log tag.
		super(looper);
		TAG = name;
	}

	/**
     * Handles messages sent to the StateHandler.
     *
     * Enters a pending state first, lets the current state process the message,
     * and exits the current state if a transition was requested meanwhile.
     *
     * @param msg to process
     */
	@Override
	final public void handleMessage(Message msg) {

		if (mCurrentState != null) {
			CommonLog.i("BEFORE : " + mCurrentState, TAG);
		}

		// A pending state is entered only when the next message arrives. enter() and
		// processMessage() then receive that same message.
		if (mDestState != null) {
			mCurrentState = mDestState;
			mDestState = null;

			CommonLog.i("ENTER : " + mCurrentState, TAG);

			mCurrentState.enter(msg);
		}

		/**
         * Process the message in the current state
         */
		if (mCurrentState != null) {

			CommonLog.i("PROCESS - BEGIN : " + mCurrentState, TAG);

			mCurrentState.processMessage(msg);

			CommonLog.i("PROCESS - END : " + mCurrentState, TAG);

		}

		/**
         * If we are transitioning process the exit
         */
		if (mDestState != null) {

			// mDestState is set again only if processMessage called transTo. In that case the
			// state that just processed msg is exited now, and the new state is entered on the
			// next message.
			CommonLog.i("EXIT : " + mCurrentState, TAG);

			mCurrentState.exit(msg);

			/**
             * Send deferred messages for the new state to process
             */
			while (mDeferredMessages.size() != 0) {
				Message curMsg = mDeferredMessages.poll();
				// Each message is put at the front, which reverses the list. deferMessage also
				// adds to the front, so deferring A then B gives a list of [B, A] and a queue
				// front of A, B. Messages are resent in the order they were deferred.
				sendMessageAtFrontOfQueue(curMsg);
			}
		}
	}

	/**
     * Stores a copy of a message to be resent after the next transition.
     *
     * @param msg is deferred until the next transition.
     */
	final public void deferMessage(Message msg) {

		// A copy is stored because the Looper recycles msg once handleMessage returns.
		Message newMsg = obtainMessage();
		newMsg.copyFrom(msg);
		mDeferredMessages.addFirst(newMsg);

	}

	/**
     * Removes all deferred messages and returns them.
     *
     * @return the removed messages, or null if there were none.
     */
	public ArrayList<Message> removeDeferredMessagesAll() {

		// Returns null, not an empty list, when nothing is deferred. Messages come out most
		// recently deferred first.
		ArrayList<Message> deferredMessages;
		int size = mDeferredMessages.size();
		if (size == 0) {
			deferredMessages = null;
		} else {
			deferredMessages = new ArrayList<Message>();
			while (mDeferredMessages.size() != 0) {
				Message msg = mDeferredMessages.poll();
				deferredMessages.add(msg);
			}
		}
		return deferredMessages;
	}

	/**
     * Set the initial state
     *
     * @param initialState is the state entered on the next message
     */
	public void setInitialState(HandlerState initialState) {
		// The state is entered only when a message arrives, not at this call.
		mDestState = initialState;

		CommonLog.i("Set initState to " + mDestState, TAG);
	}

	/**
     * Transition to the destination state.
     * After processMessage completes the current state is exited,
     * and the destination state is entered on the next message.
     */
	final public void transTo(HandlerState destState) {
		// A later call before the next message replaces this destination, so only the last one is
		// entered.
		mDestState = destState;

		CommonLog.i("Set destState to " + mDestState, TAG);
	}

	private String TAG = "SSF " + StateHandler.class.getSimpleName();

	/* State variables */
	private final LinkedList<Message> mDeferredMessages = new LinkedList<Message>();
	private HandlerState mCurrentState;
	private HandlerState mDestState;
}
