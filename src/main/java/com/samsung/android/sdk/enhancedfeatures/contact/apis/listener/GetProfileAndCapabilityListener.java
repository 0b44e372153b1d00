package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.GetProfileAndCapabilityResponse;

/**
 * Interface implemented by the user of the SDK in order to receive the status of resolving remote users' profile, and \n\n
 * registered sevice capability\n\n.
 * 
 */
public interface GetProfileAndCapabilityListener extends BaseListener {

	/**
	 * This method is invoked by the Enhance Features SDK once processing of resolving remote users' profile attributes and
	 * registered sevice capability is successfully
	 * 
	 * @param response
	 *            : The respective remote users' profile attributes and registered sevice capability are bundled together
	 *            with additional details in form of GetProfileAndCapabilityResponse object response
	 */
	void onSuccess(GetProfileAndCapabilityResponse response);
}
