package com.samsung.android.sdk.ssf.shop;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.Dimensions;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.CommonServerInterface;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.shop.io.CategoryList;
import com.samsung.android.sdk.ssf.shop.io.ContentTypes;
import com.samsung.android.sdk.ssf.shop.io.DownloadItemEntry;
import com.samsung.android.sdk.ssf.shop.io.ItemListEntry;

import java.util.concurrent.ExecutionException;

/**
 * This provides APIs to retrieve ShopContents and ShopItems
 */
public class ShopManager {
    private static final String SHOP_GET_PANEL_URL = "shop/v1/item/panelurl";
    /**
     * This is the base path of every request in this class. appendEncodedPath adds it without
     * percent-encoding, and the trailing slash lets the next segment follow directly. For example,
     * appending "sticker" gives ".../shop/v2/contents/sticker".
     */
    private static final String SHOP_GET_CONTENT_LIST = "shop/v2/contents/";

    /**
     * Enum for ShopItemType.
     */
    public enum ItemType {
        /**
         * Sticker carries 1 and Unknown carries 99; getValue returns that number.
         */
        Sticker(1), Unknown(99);

        private int mValue;

        ItemType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Returns supported sticker content types
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param stickerListener Instance of Listener to get callback
     * @param config Bundle passed along with the request
     */
    public static void getContentTypes(SsfClient ssfClient, int requestId, SsfListener stickerListener,
            Bundle config) {
        // Throws IllegalArgumentException before anything is built or queued, so an invalid client
        // or a null listener never produces a request.
        validateCommonParams(ssfClient, stickerListener);

        // The outcome, result or error, is delivered through stickerListener; this method returns
        // nothing.
        ShopResponseListener<ContentTypes> responseListener = new ShopResponseListener<ContentTypes>(stickerListener);

        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).build().toString();

        GsonRequest<ContentTypes> sdaRequest = new GsonRequest<ContentTypes>(Request.Method.GET, url,
                ContentTypes.class, requestId, responseListener, config);

        // Every request carries the same three headers. They are read from the client at call
        // time, so values changed on the client apply from the next call on. Content-Type is set
        // even though these GET requests carry no body.
        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        // Queuing returns at once. The callback fires later, when the request queue completes the
        // request.
        RequestManager.getRequestQueue().add(sdaRequest);
    }

    /**
     * Returns supported sticker content types
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param config Bundle passed along with the request
     * @return ContentTypes instance, throws ContactException if the request fails
     */
    public static ContentTypes getContentTypesInSync(SsfClient ssfClient, int requestId, Bundle config)
            throws ContactException, InterruptedException, ExecutionException {
        // Only the client is checked, because the result is returned instead of being passed to a
        // listener.
        validateSsfClient(ssfClient);

        // The future is handed to the response listener, which completes it when the response or
        // error arrives. future.get below waits on it.
        RequestFuture<ContentTypes> future = RequestFuture.newFuture();
        final ShopResponseListener<ContentTypes> responseListener = new ShopResponseListener<ContentTypes>(future,
                ContentTypes.class);

        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).build().toString();

        GsonRequest<ContentTypes> sdaRequest = new GsonRequest<ContentTypes>(Request.Method.GET, url,
                ContentTypes.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        // The request must be queued before future.get, or the wait would never end.
        RequestManager.getRequestQueue().add(sdaRequest);

        // Blocks the calling thread with no timeout until the response listener completes the
        // future, so the caller waits for the whole network round trip. An interrupt while waiting
        // surfaces as InterruptedException.
        SsfResult result = (SsfResult) future.get();

        // Only resultCode 10000 counts as success. A null result becomes a ContactException with
        // code 11000. Any other code is thrown wrapped around the result itself, so the caller
        // still sees the server's code.
        if (null == result) {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        } else if (result.resultCode != ResultCode.SUCCEEDED) {
            throw new ContactException(result);
        }

        // The cast relies on the delivered result being the ContentTypes this request was built to
        // parse. Any other type fails here with ClassCastException.
        return (ContentTypes) result;
    }

    /**
     * Returns category list of sticker content
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param contentType list need to be fetched
     * @param language language of the list, optional
     * @param stickerListener instance of Listener to get callback
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     */
    public static void getCategoryList(SsfClient ssfClient, int requestId, String contentType, String language,
            SsfListener stickerListener, String appId, Bundle config) {
        validateCommonParams(ssfClient, stickerListener);

        ShopResponseListener<CategoryList> responseListener = new ShopResponseListener<CategoryList>(stickerListener);
        // contentType is appended without encoding, so it must already be a valid path segment. A
        // value containing "/" adds extra segments. The query values go through
        // appendQueryParameter, which percent-encodes them. country is always sent here, even when
        // the client's code is empty.
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType)
                .appendEncodedPath("categories").appendQueryParameter("app", appId)
                .appendQueryParameter("country", ssfClient.getCountryCode());

        // Language is only sent when given
        if (!TextUtils.isEmpty(language)) {
            uriBuilder.appendQueryParameter("lang", language);
        }

        String url = uriBuilder.build().toString();

        GsonRequest<CategoryList> sdaRequest = new GsonRequest<CategoryList>(Request.Method.GET, url,
                CategoryList.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);
    }

    /**
     * Returns category list of sticker content
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param contentType list need to be fetched
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     * @return CategoryList instance, throws ContactException if the request fails
     */
    public static CategoryList getCategoryListInSync(SsfClient ssfClient, int requestId, String contentType,
            String appId, Bundle config) throws ContactException, InterruptedException, ExecutionException {
        validateSsfClient(ssfClient);

        RequestFuture future = RequestFuture.newFuture();
        final ShopResponseListener responseListener = new ShopResponseListener(future, ContentTypes.class);

        // Unlike getCategoryList, lang always comes from the device locale's language and cannot
        // be chosen by the caller. It is placed before country.
        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType)
                .appendEncodedPath("categories").appendQueryParameter("app", appId)
                .appendQueryParameter("lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage())
                .appendQueryParameter("country", ssfClient.getCountryCode()).build()
                .toString();

        GsonRequest sdaRequest = new GsonRequest(Request.Method.GET, url,
                CategoryList.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);

        // Same success rule as the other blocking calls: null gives 11000, and any code other than
        // 10000 is thrown with the result attached.
        SsfResult result = (SsfResult) future.get();

        if (null == result) {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        } else if (result.resultCode != ResultCode.SUCCEEDED) {
            throw new ContactException(result);
        }

        // The cast relies on the delivered result being a CategoryList. Any other type fails here
        // with ClassCastException.
        return (CategoryList) result;
    }

    /**
     * This API can be used to get the sticker URL/Bytes.
     * getPanelUrl method returns Panel URL for applications.
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param contentType list need to be fetched
     * @param stickerId id of the sticker
     * @param stickerListener instance of Listener to get callback
     * @param deviceResolution rect instance holding resolution of the device
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     */
    public static void getPanelUrl(SsfClient ssfClient, int requestId, String contentType, String stickerId,
            SsfListener stickerListener, Rect deviceResolution, String appId, Bundle config) {
        validateCommonParams(ssfClient, stickerListener, deviceResolution);

        // contentType and stickerId are checked only after the client, listener and rect. A
        // missing client or listener is therefore reported first. Both strings become path
        // segments of the URL.
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("contentType cannot be null or empty");
        }

        if (TextUtils.isEmpty(stickerId)) {
            throw new IllegalArgumentException("stickerId cannot be null or empty");
        }

        ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<DownloadItemEntry>(
                stickerListener);

        // The path is contents/<contentType>/<stickerId>. Every size pair comes from the fixed
        // CommonServerInterface constants, so all callers request the same panel, thumbnail,
        // preview and content sizes. filetype is always png.
        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType).appendEncodedPath(stickerId)
                .appendQueryParameter("app", appId)
                .appendQueryParameter("lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage())
                .appendQueryParameter("country", ssfClient.getCountryCode())
                .appendQueryParameter("pnwidth",
                        Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
                .appendQueryParameter("pnheight",
                        Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
                .appendQueryParameter("twidth",
                        Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
                .appendQueryParameter("theight",
                        Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
                .appendQueryParameter("rwidth",
                        Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
                .appendQueryParameter("rheight",
                        Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE))
                .appendQueryParameter("cwidth",
                        Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
                .appendQueryParameter("cheight",
                        Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
                .appendQueryParameter("filetype", "png").build()
                .toString();

        GsonRequest<DownloadItemEntry> sdaRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET, url,
                DownloadItemEntry.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);
    }

    /**
     * This API can be used to get the sticker URL/Bytes.
     * getPanelUrl method returns Panel URL for applications.
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param contentType list need to be fetched
     * @param stickerId id of the sticker
     * @param deviceResolution rect instance holding resolution of the device
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     * @return DownloadItemEntry instance, throws ContactException if the request fails
     */
    public static DownloadItemEntry getPanelUrlInSync(SsfClient ssfClient, int requestId, String contentType,
            String stickerId, Rect deviceResolution, String appId, Bundle config)
            throws ContactException, InterruptedException, ExecutionException {
        // No listener is needed here, but a rect is still required, as in the callback variant.
        validateCommonParams(ssfClient, deviceResolution);

        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("contentType cannot be null or empty");
        }

        if (TextUtils.isEmpty(stickerId)) {
            throw new IllegalArgumentException("stickerId cannot be null or empty");
        }

        RequestFuture<DownloadItemEntry> future = RequestFuture.newFuture();
        final ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<DownloadItemEntry>(
                future, DownloadItemEntry.class);

        // Builds the same URL as getPanelUrl, so the blocking and callback variants reach the same
        // resource for the same arguments.
        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType).appendEncodedPath(stickerId)
                .appendQueryParameter("app", appId)
                .appendQueryParameter("lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage())
                .appendQueryParameter("country", ssfClient.getCountryCode())
                .appendQueryParameter("pnwidth",
                        Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
                .appendQueryParameter("pnheight",
                        Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
                .appendQueryParameter("twidth",
                        Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
                .appendQueryParameter("theight",
                        Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
                .appendQueryParameter("rwidth",
                        Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
                .appendQueryParameter("rheight",
                        Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE))
                .appendQueryParameter("cwidth",
                        Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
                .appendQueryParameter("cheight",
                        Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
                .appendQueryParameter("filetype", "png").build()
                .toString();

        GsonRequest<DownloadItemEntry> sdaRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET, url,
                DownloadItemEntry.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);

        // Waits without a timeout until the future is completed. Only resultCode 10000 passes. A
        // null result is thrown as 11000, and any other code is thrown with the result attached.
        SsfResult result = (SsfResult) future.get();

        if (null == result) {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        } else if (result.resultCode != ResultCode.SUCCEEDED) {
            throw new ContactException(result);
        }

        // The cast relies on the delivered result being the DownloadItemEntry the request was
        // built to parse.
        return (DownloadItemEntry) result;
    }

    /**
     * Fetches list of item corresponding to the selection filter [contentType and ShopItemType]
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param itemType Enumeration to identify ShopItemType
     * @param stickerListener instance of Listener to get callback
     * @param deviceResolution rect instance holding resolution of the device
     * @param contentType list need to be fetched
     * @param dimensions defines size of the image data, can be null
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     */
    public static void getPackagesInfoList(SsfClient ssfClient, int requestId, ItemType itemType,
            SsfListener stickerListener, final Rect deviceResolution, String contentType, Dimensions dimensions,
            String appId, Bundle config) {
        validateCommonParams(ssfClient, stickerListener, deviceResolution);

        // itemType must be non-null even though the URL is built from contentType alone.
        if (itemType == null) {
            throw new IllegalArgumentException("itemType cannot be null");
        }

        ShopResponseListener<ItemListEntry> responseListener = new ShopResponseListener<ItemListEntry>(stickerListener);

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType)
                .appendQueryParameter("app", appId).appendQueryParameter(
                        "lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage());
        // country is left out entirely when the client has no country code. The item download URLs
        // in this class always send it.
        if (!TextUtils.isEmpty(ssfClient.getCountryCode())) {
            uriBuilder.appendQueryParameter("country", ssfClient.getCountryCode());
        }

        // With null dimensions no size parameters are sent at all. Content size and filetype are
        // never sent by this call, whatever is passed.
        if (dimensions != null) {
            // Each Dimensions field is sent as its decimal string. For example, a panelWidth of
            // 300 becomes pnwidth=300.
            uriBuilder.appendQueryParameter("pnwidth",
                    Integer.toString(dimensions.panelWidth))
                    .appendQueryParameter("pnheight",
                            Integer.toString(dimensions.panelHeight))
                    .appendQueryParameter("twidth",
                            Integer.toString(dimensions.thumbnailWidth))
                    .appendQueryParameter("theight",
                            Integer.toString(dimensions.thumbnailHeight))
                    .appendQueryParameter("rwidth",
                            Integer.toString(dimensions.previewWidth))
                    .appendQueryParameter("rheight",
                            Integer.toString(dimensions.previewHeight));
        }

        String url = uriBuilder.build().toString();

        GsonRequest<ItemListEntry> sdaRequest = new GsonRequest<ItemListEntry>(Request.Method.GET, url,
                ItemListEntry.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);
    }

    /**
     * Fetches list of item corresponding to the selection filter [contentType and ShopItemType]
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param itemType Enumeration to identify ShopItemType
     * @param deviceResolution rect instance holding resolution of the device
     * @param contentType list need to be fetched
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     * @return ItemListEntry instance, throws ContactException if the request fails
     */
    public static ItemListEntry getPackagesInfoListInSync(SsfClient ssfClient, int requestId, ItemType itemType,
            final Rect deviceResolution, String contentType, String appId, Bundle config)
            throws ContactException, InterruptedException, ExecutionException {
        // Client and rect are validated first; a null itemType is only reported once both pass.
        validateCommonParams(ssfClient, deviceResolution);

        // Same rule as the callback variant: itemType must be non-null.
        if (itemType == null) {
            throw new IllegalArgumentException("itemType cannot be null");
        }

        RequestFuture<ItemListEntry> future = RequestFuture.newFuture();
        final ShopResponseListener<ItemListEntry> responseListener = new ShopResponseListener<ItemListEntry>(future,
                ItemListEntry.class);

        Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType)
                .appendQueryParameter("app", appId)
                .appendQueryParameter("lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage());
        if (!TextUtils.isEmpty(ssfClient.getCountryCode())) {
            builder.appendQueryParameter("country", ssfClient.getCountryCode());
        }

        // The blocking variant has no Dimensions parameter. It always sends the fixed panel,
        // thumbnail and preview sizes from CommonServerInterface. Like the callback variant, it
        // sends no content size or filetype.
        builder.appendQueryParameter("pnwidth",
                Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
                .appendQueryParameter("pnheight",
                        Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
                .appendQueryParameter("twidth",
                        Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
                .appendQueryParameter("theight",
                        Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
                .appendQueryParameter("rwidth",
                        Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
                .appendQueryParameter("rheight",
                        Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE));

        String url = builder.build().toString();

        GsonRequest<ItemListEntry> sdaRequest = new GsonRequest<ItemListEntry>(Request.Method.GET, url,
                ItemListEntry.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);

        // Blocks without a timeout. Success again means resultCode 10000; null is thrown as 11000.
        SsfResult result = (SsfResult) future.get();

        if (null == result) {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        } else if (result.resultCode != ResultCode.SUCCEEDED) {
            throw new ContactException(result);
        }

        // The cast relies on the delivered result being an ItemListEntry.
        return (ItemListEntry) result;
    }

    /**
     * Requests download information of a sticker package item.
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param itemType Enumeration to identify ShopItemType
     * @param contentType list need to be fetched
     * @param stickerId id of the sticker
     * @param stickerListener instance of Listener to get callback
     * @param deviceResolution rect instance holding resolution of the device
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     */
    public static void downloadStickerPackage(SsfClient ssfClient, int requestId, ItemType itemType,
            String contentType, String stickerId, SsfListener stickerListener, final Rect deviceResolution,
            String appId, Bundle config) {
        validateCommonParams(ssfClient, stickerListener, deviceResolution);

        // Only stickerId is checked here; contentType goes into the path as given. The exception
        // message names it itemId.
        if (TextUtils.isEmpty(stickerId)) {
            throw new IllegalArgumentException("itemId cannot be null or empty");
        }

        ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<DownloadItemEntry>(
                stickerListener);

        // This is the same path and query set as getPanelUrl: contents/<contentType>/<stickerId>
        // with all fixed sizes and png.
        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType).appendEncodedPath(stickerId)
                .appendQueryParameter("app", appId)
                .appendQueryParameter("lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage())
                .appendQueryParameter("country", ssfClient.getCountryCode())
                .appendQueryParameter("pnwidth",
                        Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
                .appendQueryParameter("pnheight",
                        Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
                .appendQueryParameter("twidth",
                        Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
                .appendQueryParameter("theight",
                        Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
                .appendQueryParameter("rwidth",
                        Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
                .appendQueryParameter("rheight",
                        Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE))
                .appendQueryParameter("cwidth",
                        Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
                .appendQueryParameter("cheight",
                        Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
                .appendQueryParameter("filetype", "png").build()
                .toString();

        GsonRequest<DownloadItemEntry> sdaRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET, url,
                DownloadItemEntry.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);
    }

    /**
     * Requests download information of a sticker package item.
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param itemType Enumeration to identify ShopItemType
     * @param contentType list need to be fetched
     * @param stickerId id of the sticker
     * @param deviceResolution rect instance holding resolution of the device
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     * @return DownloadItemEntry instance, throws ContactException if the request fails
     */
    public static DownloadItemEntry downloadStickerPackageInSync(SsfClient ssfClient, int requestId, ItemType itemType,
            String contentType, String stickerId, final Rect deviceResolution, String appId, Bundle config)
            throws ContactException, InterruptedException, ExecutionException {
        // Client and rect are required before stickerId is looked at.
        validateCommonParams(ssfClient, deviceResolution);

        // Only stickerId is checked; contentType is used as given.
        if (TextUtils.isEmpty(stickerId)) {
            throw new IllegalArgumentException("itemId cannot be null or empty");
        }

        RequestFuture<DownloadItemEntry> future = RequestFuture.newFuture();
        final ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<DownloadItemEntry>(
                future, DownloadItemEntry.class);

        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType).appendEncodedPath(stickerId)
                .appendQueryParameter("app", appId)
                .appendQueryParameter("lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage())
                .appendQueryParameter("country", ssfClient.getCountryCode())
                .appendQueryParameter("pnwidth",
                        Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
                .appendQueryParameter("pnheight",
                        Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
                .appendQueryParameter("twidth",
                        Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
                .appendQueryParameter("theight",
                        Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
                .appendQueryParameter("rwidth",
                        Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
                .appendQueryParameter("rheight",
                        Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE))
                .appendQueryParameter("cwidth",
                        Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
                .appendQueryParameter("cheight",
                        Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
                .appendQueryParameter("filetype", "png").build()
                .toString();

        GsonRequest<DownloadItemEntry> sdaRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET, url,
                DownloadItemEntry.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);

        // Blocks until the future completes. Only resultCode 10000 is returned; null is thrown as
        // 11000.
        SsfResult result = (SsfResult) future.get();

        if (null == result) {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        } else if (result.resultCode != ResultCode.SUCCEEDED) {
            throw new ContactException(result);
        }

        // The cast relies on the delivered result being a DownloadItemEntry.
        return (DownloadItemEntry) result;
    }

    /**
     * Requests download information of a single sticker as png.
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param contentType list need to be fetched
     * @param stickerId id of the sticker
     * @param ssfListener instance of Listener to get callback
     * @param deviceResolution rect instance holding resolution of the device
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     */
    public static void downloadSticker(SsfClient ssfClient, int requestId, String contentType, String stickerId,
            SsfListener ssfListener, Rect deviceResolution, String appId, Bundle config) {
        // The listener here is named ssfListener, but it is validated the same way as in the other
        // calls.
        validateCommonParams(ssfClient, ssfListener, deviceResolution);

        if (TextUtils.isEmpty(stickerId)) {
            throw new IllegalArgumentException("stickerId cannot be null or empty");
        }

        ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<DownloadItemEntry>(
                ssfListener);

        // Only the content size and the png filetype are requested. No panel, thumbnail or preview
        // sizes are sent, which sets this call apart from downloadStickerPackage.
        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType).appendEncodedPath(stickerId)
                .appendQueryParameter("app", appId)
                .appendQueryParameter("lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage())
                .appendQueryParameter("country", ssfClient.getCountryCode())
                .appendQueryParameter("cwidth",
                        Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
                .appendQueryParameter("cheight",
                        Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
                .appendQueryParameter("filetype", "png").build()
                .toString();

        GsonRequest<DownloadItemEntry> sdaRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET, url,
                DownloadItemEntry.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);
    }

    /**
     * Requests download information of a single sticker as png.
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param contentType list need to be fetched
     * @param stickerId id of the sticker
     * @param deviceResolution rect instance holding resolution of the device
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     * @return DownloadItemEntry instance, throws ContactException if the request fails
     */
    public static DownloadItemEntry downloadStickerInSync(SsfClient ssfClient, int requestId, String contentType,
            String stickerId, Rect deviceResolution, String appId, Bundle config)
            throws ContactException, InterruptedException, ExecutionException {
        // No listener is taken; the rect is still required.
        validateCommonParams(ssfClient, deviceResolution);

        if (TextUtils.isEmpty(stickerId)) {
            throw new IllegalArgumentException("stickerId cannot be null or empty");
        }

        RequestFuture<DownloadItemEntry> future = RequestFuture.newFuture();
        final ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<DownloadItemEntry>(
                future, DownloadItemEntry.class);

        // Same URL as downloadSticker: content size only, filetype png.
        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType).appendEncodedPath(stickerId)
                .appendQueryParameter("app", appId)
                .appendQueryParameter("lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage())
                .appendQueryParameter("country", ssfClient.getCountryCode())
                .appendQueryParameter("cwidth",
                        Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
                .appendQueryParameter("cheight",
                        Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
                .appendQueryParameter("filetype", "png").build()
                .toString();

        GsonRequest<DownloadItemEntry> sdaRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET, url,
                DownloadItemEntry.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);

        // Blocks without a timeout. Success means resultCode 10000; a null result is thrown as
        // 11000.
        SsfResult result = (SsfResult) future.get();

        if (null == result) {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        } else if (result.resultCode != ResultCode.SUCCEEDED) {
            throw new ContactException(result);
        }

        // The cast relies on the delivered result being a DownloadItemEntry.
        return (DownloadItemEntry) result;
    }

    /**
     * Requests download information of a file of the given file type.
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param contentType list need to be fetched
     * @param fileType file type
     * @param stickerId sticker id
     * @param listener instance of Listener to get callback
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     */
    public static void downloadFile(SsfClient ssfClient, int requestId, String contentType, String fileType,
            String stickerId, SsfListener listener, String appId, Bundle config) {
        // No rect is required for file downloads, only the client and listener.
        validateCommonParams(ssfClient, listener);

        if (TextUtils.isEmpty(stickerId)) {
            throw new IllegalArgumentException("stickerId cannot be null or empty");
        }

        ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<DownloadItemEntry>(
                listener);

        // fileType is sent as the filetype value exactly as given, percent-encoded by
        // appendQueryParameter. No size parameters are sent.
        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType).appendEncodedPath(stickerId)
                .appendQueryParameter("app", appId)
                .appendQueryParameter("lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage())
                .appendQueryParameter("country", ssfClient.getCountryCode())
                .appendQueryParameter("filetype", fileType).build().toString();

        GsonRequest<DownloadItemEntry> sdaRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET, url,
                DownloadItemEntry.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);
    }

    /**
     * Searches a file by its file name and requests its download information.
     *
     * @param ssfClient {@link SsfClient} instance created earlier
     * @param requestId Integer to identify the instance and may come handy to match with Response
     * @param contentType list need to be fetched
     * @param fileType file type, not sent with the request
     * @param fileName name of the file to search
     * @param listener instance of Listener to get callback
     * @param appId String which identifies your app
     * @param config Bundle passed along with the request
     */
    public static void downloadFileByFileName(SsfClient ssfClient, int requestId, String contentType, String fileType,
            String fileName, SsfListener listener, String appId, Bundle config) {
        // As in downloadFile, only the client and listener are validated up front.
        validateCommonParams(ssfClient, listener);

        // fileName is the only required string. Its exception message names stickerId.
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("stickerId cannot be null or empty");
        }

        ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<DownloadItemEntry>(
                listener);

        // This targets contents/<contentType>/search rather than an item path. skey=fname names
        // the search key, and fname carries fileName percent-encoded. For example, "a b.png" is
        // sent as fname=a%20b.png.
        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType).appendEncodedPath("search")
                .appendQueryParameter("app", appId)
                .appendQueryParameter("lang",
                        CommonApplication.getContext().getResources().getConfiguration().locale.getLanguage())
                .appendQueryParameter("country", ssfClient.getCountryCode())
                .appendQueryParameter("skey", "fname")
                .appendQueryParameter("fname", fileName).build().toString();

        GsonRequest<DownloadItemEntry> sdaRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET, url,
                DownloadItemEntry.class, requestId, responseListener, config);

        sdaRequest.addHeader("Duid", ssfClient.getDuid());
        sdaRequest.addHeader("Access-token", ssfClient.getAccessToken());
        sdaRequest.addHeader("Content-Type", "application/json");

        RequestManager.getRequestQueue().add(sdaRequest);
    }

    /**
     * Validates Mandatory common parameters [SsfClient, SsfListener and rect] passed by apps.
     * Throws IllegalArgumentException.
     */
    private static void validateCommonParams(SsfClient ssfClient, SsfListener ssfListener, Rect deviceResolution) {
        // The client and listener are checked before the rect, so the first missing argument, in
        // that order, is the one reported.
        validateCommonParams(ssfClient, ssfListener);

        if (deviceResolution == null) {
            throw new IllegalArgumentException("Device resolution rect cannot be null or empty");
        }
    }

    /**
     * Validates Mandatory common parameters [SsfClient and SsfListener] passed by apps.
     * Throws IllegalArgumentException.
     */
    private static void validateCommonParams(SsfClient ssfClient, SsfListener ssfListener) {
        // The client is checked before the listener. With both missing, the client message is the
        // one thrown.
        validateSsfClient(ssfClient);

        if (ssfListener == null) {
            throw new IllegalArgumentException("SsfListener instance cannot be null");
        }
    }

    /**
     * Validates Mandatory common parameters [SsfClient and rect] passed by apps.
     * Throws IllegalArgumentException.
     */
    private static void validateCommonParams(SsfClient ssfClient, Rect deviceResolution) {
        // The client is checked before the rect. With both missing, the client message is the one
        // thrown.
        validateSsfClient(ssfClient);

        if (deviceResolution == null) {
            throw new IllegalArgumentException("Device resolution rect cannot be null or empty");
        }
    }

    private static void validateSsfClient(SsfClient ssfClient) {
        // A client for which validateInstance() returns true is rejected with the same message as
        // a null one. Only a client whose validateInstance() returns false reaches URL building.
        if (ssfClient == null || ssfClient.validateInstance()) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
    }
}
