package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.List;

/**
 * Information of profile CallScreen
 * 
 */
public class ProfileCallScreen extends SsfResult {
	/**
	 * Carries the SsfResult fields along with a name, an image URL, a status message and an app
	 * list.
	 */
	protected String nm;
	protected String img; // user image url
	protected String status; // status message
	/**
	 * Stored and returned by reference; null until setAppList is called.
	 */
	protected List<AppListInfo> app_list;// app list

	/**
	 * Gets App list
	 * 
	 * @return App list
	 */
	public List<AppListInfo> getAppList() {
		return app_list;
	}

	/**
	 * Gets user image
	 * 
	 * @return user image
	 */
	public String getImage() {
		return img;
	}

	/**
	 * Gets user name
	 * 
	 * @return user name
	 */
	public String getName() {
		return nm;
	}

	/**
	 * Gets status message
	 * 
	 * @return status message
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets App list
	 * 
	 * @param app_list
	 *            app list
	 */
	public void setAppList(List<AppListInfo> app_list) {
		this.app_list = app_list;
	}

	/**
	 * Sets user image
	 * 
	 * @param img
	 *            image URL
	 */
	public void setImage(String img) {
		this.img = img;
	}

	/**
	 * Sets user name
	 * 
	 * @param nm
	 *            user name
	 */
	public void setName(String nm) {
		this.nm = nm;
	}

	/**
	 * Sets status message
	 * 
	 * @param status
	 *            status message
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// app_list and the inherited SsfResult fields are left out of this text.
		return "ProfileCallScreen [nm=" + nm + ", img=" + img + ", status=" + status + "]";
	}

}
