package com.samsung.android.sdk.ssf.message;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.message.server.ServiceServerProtocol;
import com.samsung.android.sdk.ssf.message.server.ServiceServerResponseListener;

import java.util.ArrayList;

/**
 * This class provides functions for user management such as converting MSISDN to Duid.
 * <p/>
 * This class is not constructed, but instead, public static methods are accessed in object (Class) way.
 * <p/>
 *
 */
public class MessageUser {

	/**
	 * Gets a Duid corresponding to MSISDNs.
	 *
	 * @param countryCode		The country code (MCC) for the user
	 * @param msisdnList         A list of MSISDNs.
	 * @param callback           (optional) A callback to be invoked on completetion of the request.
	 * @param token              value to be used to match the requests and responses.
	 */
	public static void getDuid(SsfClient ssfClient, String countryCode, ArrayList<String> msisdnList,
							   SsfListener callback, Object token) {

		// No listener check is made here, and a null callback is wrapped as is; the token is
		// passed through unchanged for matching.
		ServiceServerProtocol.getChatId(ssfClient, countryCode, msisdnList,
				new ServiceServerResponseListener(callback), token);
	}


	/**
	 * Gets a MSISDN corresponding to Duid.
	 *
	 * @param duidList           A list of Duids.
	 * @param callback           (optional) A callback to be invoked on completetion of the request.
	 * @param token              value to be used to match the requests and responses.
	 */
	public static void getMsisdn(SsfClient ssfClient, String countryCode, ArrayList<Long> duidList,
								 SsfListener callback, Object token) {

		// countryCode is forwarded with the Duid list even though the Javadoc above does not
		// describe it; the same listener wrapping and token rules as getDuid apply.
		ServiceServerProtocol.getMsisdn(ssfClient, countryCode, duidList,
				new ServiceServerResponseListener(callback), token);
	}
}
