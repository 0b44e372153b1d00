/*
 * Result listing articles as ArticleDetails entries together with an article count, extending
 * SsfResult.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.List;

public class ArticlesInfoResponse extends SsfResult {
	/**
	 * Set separately from articles, so nothing keeps it equal to the list size.
	 */
	protected int article_count;
	protected List<ArticleDetails> articles;

	public int getArticleCount() {
		return article_count;
	}

	public List<ArticleDetails> getArticles() {
		return articles;
	}

	public void setArticleCount(final int articleCount) {
		this.article_count = articleCount;
	}

	public void setArticles(final List<ArticleDetails> articles) {
		this.articles = articles;
	}

}
