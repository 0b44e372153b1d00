/*
 * Result of a call covering several articles: a list of ArticleInfo entries and a separate count,
 * with the BaseResponse fields inherited.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ArticleInfo;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;

import java.util.List;

public class CreateMultipleResponse extends BaseResponse {
    protected List<ArticleInfo> articles;
    /**
     * Set apart from articles; no code here ties it to articles.size(), so the count and the list
     * length can differ.
     */
    protected int articles_count;

    public List<ArticleInfo> getArticles() {
        return articles;
    }

    public int getArticlesCount() {
        return articles_count;
    }

    public void setArticles(List<ArticleInfo> articles) {
        this.articles = articles;
    }

    public void setArticlesCount(int articles_count) {
        this.articles_count = articles_count;
    }

}
