/*
 * Gives a view of shared contents information built from a GetSharedContentsInfoResponse.
 * convertToResponse turns null into null. Otherwise it maps each ContentsTokenDetail to a
 * ContentItem appended to the result's content item list, then copies the scalar fields and the
 * recipient list across. The folder token, last timestamp, modified-after value, update list and
 * received contents are not set by that conversion and keep their defaults unless their setters
 * are called. The nested UpdateList holds one recipient update entry with fixed values.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ReceivedContentTokenMeta;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenDetail;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class ContentsInfoResponse {

    /**
     * Values are fixed at construction; there are no setters.
     */
    public static class UpdateList {
        private String msisdn;
        private Long update_type;
        private String updateer_msisdn;

        public UpdateList(String msisdn, Long update_type, String updateer_msisdn) {
            this.msisdn = msisdn;
            this.update_type = update_type;
            this.updateer_msisdn = updateer_msisdn;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public Long getUpdateType() {
            return update_type;
        }

        public String getUpdateerMsisdn() {
            return updateer_msisdn;
        }

    }


    private String contentRange;
    /**
     * Starts as an empty list and is not filled by convertToResponse; converted details go into
     * contentItems.
     */
    private ArrayList<ContentsTokenDetail> contents = new ArrayList<ContentsTokenDetail>();
    private String contentsToken;
    private int contentsTotal;
    private int mContentsTotalToUpload;
    private String description;
    private long expiredTime;
    private String folderToken;
    private String fromMsisdn;
    private Long lastTimeStamp;
    private long modifiedAfter;

    private String shareCode;
    private int shareType;
    private ArrayList<String> toList = new ArrayList<String>();
    private String toMulti;
    private String type;
    private long updatedTime;
    private List<UpdateList> updatedToList;
    private String url;

    /**
     * Each instance starts with its own empty list, which is where convertToResponse appends the
     * converted items.
     */
    private ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
    private ArrayList<com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ReceivedContentTokenMeta>
            contentTokenMetaList;
    private String mTitle;

    /**
     * Builds a new response from the service result, or returns null for null input. For example,
     * a source with two content details and contents_total 2 gives two ContentItem entries, in
     * source order, and a contents total of 2.
     */
    public static ContentsInfoResponse convertToResponse(
            GetSharedContentsInfoResponse getSharedContentsInfoResponse) {
        ContentsInfoResponse result = null;
        if (getSharedContentsInfoResponse == null) {
            return null;
        } else {
            result = new ContentsInfoResponse();
            result.setContentRange(getSharedContentsInfoResponse.content_range);
            // Each source detail becomes one new ContentItem with the listed attributes set from
            // it, so the item count equals the source content count.
            for (ContentsTokenDetail tokenDetail : getSharedContentsInfoResponse.contents) {
                ContentItem item = new ContentItem();
                item.setbigThumbnail(tokenDetail.getbigThumbnail());
                item.setContentType(tokenDetail.getContentType());
                item.setName(tokenDetail.getName());
                item.setOriginal(tokenDetail.getOriginal());
                item.setSize(tokenDetail.getSize());
                item.setThumbnail(tokenDetail.getThumbnail());
                item.setExtraAttr(tokenDetail.getExtraAttr());

                // Adds to the result's own list through the getter, so the items accumulate in the
                // order of the source contents.
                result.getContentItems().add(item);
            }

            result.setContentsToken(getSharedContentsInfoResponse.contents_token);
            result.setContentsTotal(getSharedContentsInfoResponse.contents_total);
            result.setDescription(getSharedContentsInfoResponse.description);
            result.setExpiredTime(getSharedContentsInfoResponse.expired_time);
            result.setFromMsisdn(getSharedContentsInfoResponse.from_msisdn);
            result.setShareType(getSharedContentsInfoResponse.share_type);
            // Stores the source's list reference in place of the default empty list, so the two
            // objects share that list.
            result.setToList(getSharedContentsInfoResponse.to_list);
            result.setShareCode(getSharedContentsInfoResponse.share_code);
            result.setToMulti(getSharedContentsInfoResponse.to_multi);
            result.setType(getSharedContentsInfoResponse.type);
            result.setUpdatedTime(getSharedContentsInfoResponse.updated_time);
            result.setUrl(getSharedContentsInfoResponse.url);
            result.setContentsTotalToUpload(getSharedContentsInfoResponse.contents_total_to_upload);
            // Fields not set above keep their field defaults: null for objects and 0 for
            // primitives.
            result.setTitle(getSharedContentsInfoResponse.title);
        }
        return result;
    }

    /**
     * Returns the live list, so callers can add to or remove from the items held here.
     */
    public ArrayList<ContentItem> getContentItems() {
        return contentItems;
    }

    public String getContentRange() {
        return contentRange;
    }

    public ArrayList<ContentsTokenDetail> getContents() {
        return contents;
    }

    public String getContentsToken() {
        return contentsToken;
    }

    public int getContentsTotal() {
        return contentsTotal;
    }

    public int getContentsTotalToUpload() {
        return mContentsTotalToUpload;
    }

    public String getDescription() {
        return description;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getFolderToken() {
        return folderToken;
    }

    public String getFromMsisdn() {
        return fromMsisdn;
    }

    public Long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public long getModifiedAfter() {
        return modifiedAfter;
    }

    /**
     * Returns null unless setReceivedContents was called.
     */
    public ArrayList<com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ReceivedContentTokenMeta>
            getReceivedContents() {
        return contentTokenMetaList;
    }

    public String getShareCode() {
        return shareCode;
    }

    public int getShareType() {
        return shareType;
    }

    public String getTitle() {
        return mTitle;
    }

    public ArrayList<String> getToList() {
        return toList;
    }

    public String getToMulti() {
        return toMulti;
    }

    public String getType() {
        return type;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Null unless setUpdatedToList was called, because no default list is created.
     */
    public List<UpdateList> getUpdatedToList() {
        return updatedToList;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Replaces the list outright; the previous list object is no longer referenced here.
     */
    public void setContentItems(ArrayList<ContentItem> contentItems) {
        this.contentItems = contentItems;
    }

    public void setContentRange(String contentRange) {
        this.contentRange = contentRange;
    }

    public void setContents(ArrayList<ContentsTokenDetail> contents) {
        this.contents = contents;
    }

    public void setContentsToken(String contentsToken) {
        this.contentsToken = contentsToken;
    }

    public void setContentsTotal(int contentsTotal) {
        this.contentsTotal = contentsTotal;
    }

    public void setContentsTotalToUpload(int contentsTotalToUpload) {
        this.mContentsTotalToUpload = contentsTotalToUpload;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setFolderToken(String folderToken) {
        this.folderToken = folderToken;
    }

    public void setFromMsisdn(String fromMsisdn) {
        this.fromMsisdn = fromMsisdn;
    }

    public void setLastTimeStamp(Long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public void setModifiedAfter(long modifiedAfter) {
        this.modifiedAfter = modifiedAfter;
    }

    public void setReceivedContents(ArrayList<ReceivedContentTokenMeta> receivedContents) {
        this.contentTokenMetaList = receivedContents;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setToList(ArrayList<String> toList) {
        this.toList = toList;
    }

    public void setToMulti(String toMulti) {
        this.toMulti = toMulti;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setUpdatedToList(List<UpdateList> updatedToList) {
        this.updatedToList = updatedToList;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
