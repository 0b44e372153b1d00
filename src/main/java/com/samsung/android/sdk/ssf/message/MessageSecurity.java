package com.samsung.android.sdk.ssf.message;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.message.io.PublicKeySet;
import com.samsung.android.sdk.ssf.message.server.ServiceServerProtocol;
import com.samsung.android.sdk.ssf.message.server.ServiceServerResponseListener;

import java.util.ArrayList;

/**
 * This class provides functions for getting & setting the public key on the Samsung message server.
 * <p/>
 * This class is not constructed, but instead, public static methods are accessed in object (Class) way.
 * <p/>
 *
 *
 */
public class MessageSecurity {

	/**
	 * Gets a composite key on the Samsung message server.
	 *
	 * @param outboundSecretKey		The outbound secret key that is used to encrypt the message from myself to receiver.
	 * @param callback                 A callback to be invoked on completetion of the request.
	 * @param token                    value to be used to match the requests and responses.
	 */
	public static void getKey(SsfClient ssfClient, String outboundSecretKey, SsfListener callback,
							  Object token) {

		// The client is checked before the listener, so an invalid client is reported first even
		// when callback is also null.
		ssfClient.validateInstance();

		// A null callback is rejected at once with IllegalArgumentException, before any request is
		// sent.
		if (callback == null) {
			throw new IllegalArgumentException("Invalid listener.");
		}

		// The token goes through unchanged, so the caller can pair this request with the response
		// delivered to callback.
		ServiceServerProtocol.sendGetKeyRequest(ssfClient, outboundSecretKey,
				new ServiceServerResponseListener(callback), token);
	}

	/**
	 * Gets the public key on the Samsung message server.
	 *
	 * @param type the public key type to request
	 * @param ChatIDList a chat id list to request the public key
	 * @param callback                 A callback to be invoked on completetion of the request.
	 * @param token                    value to be used to match the requests and responses.
	 */
	public static void getPublicKey(SsfClient ssfClient, int type, ArrayList<Long> ChatIDList,
									SsfListener callback, Object token) {
		// Only the listener is checked here; there is no validateInstance call before sending.
		if (callback == null) {
			throw new IllegalArgumentException("Invalid listener.");
		}

		ServiceServerProtocol.sendGetPublicKeyRequest(ssfClient, type, ChatIDList,
				new ServiceServerResponseListener(callback), token);
	}


	/**
	 * Sets the public key on the Samsung message server.
	 *
	 * @param type The type of the public key.
	 * @param publicKeySet The value of the public key.
	 * @param callback                 A callback to be invoked on completetion of the request.
	 * @param token                    value to be used to match the requests and responses.
	 */
	public static void setPublicKey(SsfClient ssfClient, int type, PublicKeySet publicKeySet,
									SsfListener callback, Object token) {

		// Same rule as getKey: a null callback throws before the request is built.
		if (callback == null) {
			throw new IllegalArgumentException("Invalid listener.");
		}

		ServiceServerProtocol.sendSetPublicKeyRequest(ssfClient, type, publicKeySet,
				new ServiceServerResponseListener(callback), token);
	}
}
