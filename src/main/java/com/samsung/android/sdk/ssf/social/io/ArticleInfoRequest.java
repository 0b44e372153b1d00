/*
 * Mutable bean describing one article to send: its application, group, name, description,
 * permission set, notification flag and one entry each of key/value metadata and counter metadata.
 * Setters store values as given with no validation, and ArticlesInfoRequest bundles several of
 * these in a list.
 */
package com.samsung.android.sdk.ssf.social.io;

public class ArticleInfoRequest {
	/**
	 * sid and permission_set_id are primitives and read 0 when never set.
	 */
	protected int sid;
	protected String app_id;
	protected String group_id;
	protected String name;
	protected String description;
	/**
	 * Boxed and explicitly null, so an unset flag stays distinct from false; getPushNotification
	 * returns null until a value is set.
	 */
	protected Boolean push_notification = null;
	protected int permission_set_id;
	protected MetaData meta_data;
	protected MetaCounter meta_counter;

	public String getAppId() {
		return app_id;
	}

	public String getDescription() {
		return description;
	}

	public String getGroupId() {
		return group_id;
	}

	public MetaCounter getMetaCounter() {
		return meta_counter;
	}

	public MetaData getMetaData() {
		return meta_data;
	}

	public String getName() {
		return name;
	}

	public int getPermissionSetId() {
		return permission_set_id;
	}

	public Boolean getPushNotification() {
		return push_notification;
	}

	public int getSid() {
		return sid;
	}

	public void setAppId(final String appId) {
		this.app_id = appId;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setGroupId(final String groupId) {
		this.group_id = groupId;
	}

	public void setMetaCounter(final MetaCounter metaCounter) {
		this.meta_counter = metaCounter;
	}

	public void setMetaData(final MetaData metaData) {
		this.meta_data = metaData;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setPermissionSetId(final int permissionSetId) {
		this.permission_set_id = permissionSetId;
	}

	public void setPushNotification(final Boolean pushNotification) {
		this.push_notification = pushNotification;
	}

	public void setSid(final int sid) {
		this.sid = sid;
	}
}
