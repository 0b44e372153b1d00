/*
 * Request bean bundling a list of ArticleInfoRequest entries under one sid, app_id and group_id.
 */
package com.samsung.android.sdk.ssf.social.io;

import java.util.List;

public class ArticlesInfoRequest {
	protected int sid;
	protected String app_id;
	protected String group_id;
	/**
	 * Each element carries its own sid, app_id and group_id as well; nothing here makes them agree
	 * with the outer ones, and the list is stored by reference.
	 */
	protected List<ArticleInfoRequest> articles;

	public String getAppId() {
		return app_id;
	}

	public List<ArticleInfoRequest> getArticles() {
		return articles;
	}

	public String getGroupId() {
		return group_id;
	}

	public int getSid() {
		return sid;
	}

	public void setAppId(final String appId) {
		this.app_id = appId;
	}

	public void setArticles(final List<ArticleInfoRequest> articles) {
		this.articles = articles;
	}

	public void setGroupId(final String groupId) {
		this.group_id = groupId;
	}

	public void setSid(final int sid) {
		this.sid = sid;
	}
}
