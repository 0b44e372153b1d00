package com.samsung.android.sdk.ssf.contact;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.FileRequest;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.util.CommonUtils;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactSearchResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactsListResponse;
import com.samsung.android.sdk.ssf.contact.io.GetGroupProfileReqInfo;
import com.samsung.android.sdk.ssf.contact.io.GetServiceProfileRequest;
import com.samsung.android.sdk.ssf.contact.io.ImageMetaInfoList;
import com.samsung.android.sdk.ssf.contact.io.PrivacyRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.PrivacyResponse;
import com.samsung.android.sdk.ssf.contact.io.ProfileCallScreen;
import com.samsung.android.sdk.ssf.contact.io.ProfileInfo;
import com.samsung.android.sdk.ssf.contact.io.ProfileNumberRequest;
import com.samsung.android.sdk.ssf.contact.io.SetProfileTypeReqInfo;
import com.samsung.android.sdk.ssf.contact.io.SetProfileTypeResInfo;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.contact.server.ContactResponseListener;
import com.samsung.android.sdk.ssf.file.io.DeleteFileResponse;
import com.samsung.android.sdk.ssf.file.io.DownloadFileResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;
import com.samsung.android.sdk.ssf.file.server.FileResponseListener;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 * Contact Profile Manager. Provides API functionality to read/update profile in US and ORS server.
 */
public class ProfileManager {

    /**
     * Paths starting "uc/" are appended to the API server URL, and paths starting "ors/" to the
     * file server URL. All are added with appendEncodedPath, so they are inserted as written and
     * not re-encoded.
     */
    private static final String PATH_SET_ME_PROFILE_TYPE              = "uc/v1/profile/type";
    private static final String GET_PROFILE_PATH_SERVICE              = "uc/v1/profile/service";
    private static final String SEARCH_PROFILE_PATH                   = "uc/v1/search/profile";
    private static final String UPDATE_PROFILE_IMAGE_META_PATH        = "uc/v1/profile/img";
    private static final String UPDATE_PROFILE_PATH                   = "uc/v1/profile";
    private static final String UPDATE_PROFILE_PATH_GROUP             = "uc/v1/profile/group";
    private static final String PATH_ORS_DELETE_FILE                  = "ors/v2/rm";
    private static final String PATH_ORS_UPLOAD_FILE                  = "ors/v2/upload";
    private static final String READ_CALL_PROFILE_PATH                = "uc/v1/profile/call";
    private static final String READ_CALL_PROFILE_CAPABILITY_PATH     = "uc/v3/profile/call";
    /**
     * US path to change profile number.
     */
    public static final String PATH_SET_ME_PROFILE_NUMBER_V1  = "uc/v1/profile/number";
    // path constant used for privacy
    private static final String READ_UPDATE_PRIVACY_PATH              = "uc/v1/profile/privacy";
    /**
     * Message for ContactException 30001, used by the US blocking calls and by
     * downloadProfileImageBlocking when called on the main thread.
     */
    private static final String MAIN_THREAD_NOT_ALLOWED               = "This is a blocking call. Should not be called from MAIN thread.";
    private static final String INPUT_NULL                            = "Input shouldn't be null.";


    /**
     * Blank private constructor.
     */
    private ProfileManager() {

    }

    /**
     * Update profile with new phone Number. The API is async in nature.
     *
     * @param ssfClient client
     * @param what value to be returned in success or failure message.
     * @param profileNumberRequest the profile number request.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     *
     * @see ProfileNumberRequest
     * @see ContactException
     */
    public static boolean changeMeProfileNumber(SsfClient ssfClient, int what, ProfileNumberRequest profileNumberRequest, SsfListener listener, ConnectTimeout connectTimeout) {

        // Unlike the other US calls, this URL carries no APIID query parameter. The whole
        // ProfileNumberRequest is sent as the JSON body.
        checkSsfClientListnerValidity(ssfClient, listener);

        if(profileNumberRequest == null) {
            throw new IllegalArgumentException(INPUT_NULL + "ProfileNumberRequest has null value");
        }

        String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_SET_ME_PROFILE_NUMBER_V1).build().toString();

        Class<SsfResult> type = SsfResult.class;
        ContactResponseListener<SsfResult> tmplistener = new ContactResponseListener<SsfResult>(listener);
        GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(Method.POST, url, type, what, tmplistener);

        // Header values are read from the client when the request is built. A token refreshed
        // after add() is not seen by this request.
        request.addHeader("Access-token", ssfClient.getAccessToken());
        request.addHeader("Duid", ssfClient.getDuid());
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        // With no ConnectTimeout, the request keeps whatever retry policy GsonRequest starts with.
        // The ORS and download calls behave differently: they fall back to 5000 ms, 1 retry and
        // multiplier 1.0.
        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        Gson gson = new Gson();
        // Gson serializes against the declared class, so only ProfileNumberRequest's fields are
        // written even when a subclass instance is passed.
        String postBody = gson.toJson(profileNumberRequest, ProfileNumberRequest.class);

        request.setBody(postBody);

        // Enqueueing is the last step. Headers, timeout and body must all be set before add(),
        // because the queue's worker threads may dispatch the request at once. The returned true
        // only means the request was queued; server and network failures reach the listener.
        RequestManager.getRequestQueue().add(request);
        return true;
    }


    private static void checkSsfClientListnerValidity(SsfClient ssfClient, SsfListener listener) {

        // Throws IllegalArgumentException when the client is null or when validateInstance()
        // returns true, and then when the listener is null. The client test runs first, so a null
        // client together with a null listener reports the client message.
        if(ssfClient == null || ssfClient.validateInstance()) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }

        if (listener == null) {
            throw new IllegalArgumentException(INPUT_NULL + " SsfListner has null value");
        }
    }

    /**
     * Same client rule as the listener check above, used by the blocking calls, which report
     * through a future rather than a listener.
     */
    private static void checkSsfClientValidity(SsfClient ssfClient) {

        if(ssfClient == null || ssfClient.validateInstance()) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
    }

    /**
     * Delete the profile picture from ORS server. The API is blocking in nature.
     * @param ssfClient client
     * @param tag request tag used to cancel the request
     * @param cid cid
     * @param inputFile input file byte data.
     * @param imgPath path to the image on ORS server.
     * @param connectTimeout timeout configuration
     * @return DeleteFileResponse file response
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static DeleteFileResponse deleteProfileImageByByteBlocking(SsfClient ssfClient, Object tag, String cid, byte[] inputFile, String imgPath, ConnectTimeout connectTimeout) throws InterruptedException, ExecutionException {

        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // The ORS blocking calls signal main-thread use with the unchecked
            // NetworkOnMainThreadException. The US blocking calls throw the checked
            // ContactException 30001 instead, so code calling both kinds has to handle each. The
            // check is needed because future.get() below holds the calling thread until the
            // request finishes.
            throw new NetworkOnMainThreadException();
        }

        // The thread check comes first, so on the main thread a null client still produces the
        // thread exception rather than the argument error.
        checkSsfClientValidity(ssfClient);

        // TextUtils.isEmpty rejects both null and "", so an empty cid fails here just as null
        // does.
        if(TextUtils.isEmpty(cid)) {
            throw new IllegalArgumentException("CID cannot be null or empty");
        }

        if(TextUtils.isEmpty(imgPath)) {
            throw new IllegalArgumentException("imagePath cannot be null or empty");
        }

        // This URL is built on the file server URL, and the identity values travel as query
        // parameters (uid, access_token, cid, did). The US calls instead send Access-token and
        // Duid headers to the API server.
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        // imgPath is joined to "ors/v2/rm" by plain string concatenation, not added as a separate
        // segment, and it is not re-encoded. It must therefore begin with "/" and already be
        // URL-encoded. For example, "/abc.jpg" gives "ors/v2/rm/abc.jpg", while "abc.jpg" gives
        // "ors/v2/rmabc.jpg".
        uriBuilder.appendEncodedPath(PATH_ORS_DELETE_FILE+imgPath)
                .appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", cid)
                .appendQueryParameter("did", ssfClient.getDeviceId());
        String urlString = uriBuilder.build().toString();

        Class<DeleteFileResponse> type = DeleteFileResponse.class;

        // The future is created and bound to the listener before add(), since a response may be
        // delivered as soon as the request is on the queue.
        RequestFuture<DeleteFileResponse> future = RequestFuture.newFuture();
        FileResponseListener<DeleteFileResponse> listener = new FileResponseListener<DeleteFileResponse>(future,DeleteFileResponse.class);
        // what is -1 because the result comes back through the future, not as a listener message.
        GsonRequest<DeleteFileResponse> gsonRequest = new GsonRequest<DeleteFileResponse>(Method.DELETE, urlString, type, -1, listener);

        gsonRequest.addHeader("x-sc-appId", "YOUR_APP_ID");
        gsonRequest.addHeader("Content-Type", "image/*");

        gsonRequest.setTag(tag);
        // The byte array is sent as the body of the DELETE request and is passed on as given, null
        // included.
        gsonRequest.setBody(inputFile);

        // Defaults applied when no timeout is given: 5000 ms, 1 retry, backoff multiplier 1.0.
        // Only the local parameter is replaced; the caller's reference is untouched.
        if(connectTimeout == null) {
            connectTimeout = new ConnectTimeout(5000,1,(float) 1.0);
        }
        gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());

        RequestManager.getRequestQueue().add(gsonRequest);

        try {
            // The response is returned as received, with no result-code check. Unlike the US
            // blocking calls, an unsuccessful server status here is left for the caller to read
            // from DeleteFileResponse.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw e;
        }


    }

    /**
     * Delete profile image meta.
     *
     * @param ssfClient client
     * @param imgId the image id
     * @return boolean value.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static boolean deleteProfileImageMeta(SsfClient ssfClient, String imgId) throws ContactException, InterruptedException, ExecutionException {
        // Blocking form. It passes a null timeout, so the request keeps its default retry policy.
        return deleteProfileImageMeta(ssfClient, imgId, null);
    }

    /**
     * Delete profile image meta. The API is async in nature.
     * @param ssfClient client
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param imgId the image id
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     *
     * @see ContactException
     */
    public static boolean deleteProfileImageMeta(SsfClient ssfClient, String imgId, int what, SsfListener listener) {
        // Async form with a null timeout.
        return deleteProfileImageMeta(ssfClient, imgId, what, listener, null);
    }

    /**
     * Delete profile image meta. The API is async in nature.
     * @param ssfClient client
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param imgId the image id
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     *
     * @see ContactException
     */
    public static boolean deleteProfileImageMeta(SsfClient ssfClient, String imgId, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        checkSsfClientListnerValidity(ssfClient, listener);

        if(TextUtils.isEmpty(imgId)) {
            throw new IllegalArgumentException("Input shouldn't be null. ImageId has null value: imgId = "+imgId);
        }

        // The APIID query value is derived from the device id on every call. The first argument 4
        // is the same in every US call of this class.
        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());
        String uid = ssfClient.getDuid();

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(UPDATE_PROFILE_IMAGE_META_PATH)
                .appendQueryParameter("APIID", ssfApiId);
        String url = uriBuilder.build().toString();

        Class<SsfResult> type = SsfResult.class;
        ContactResponseListener<SsfResult> tmplistener = new ContactResponseListener<SsfResult>(listener);
        GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(
                Method.DELETE, url, type, what, tmplistener);

        // The image id travels in the "imgs" header. The URL is the same image-meta path that
        // updateProfileImageMeta posts to; only the method and this header differ.
        request.addHeader("imgs", imgId);
        request.addHeader("Access-token", ssfClient.getAccessToken())
                .addHeader("Duid", uid);
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    /**
     * Delete profile image meta. The API is blocking in nature.
     * @param ssfClient client
     * @param imgId the image id
     * @param connectTimeout timeout configuration
     * @return boolean indicating status of request.
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     * @throws ContactException the contact exception
     */
    public static boolean deleteProfileImageMeta(SsfClient ssfClient, String imgId, ConnectTimeout connectTimeout) throws ContactException, InterruptedException, ExecutionException {

        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {

            // Blocking US calls throw the checked ContactException 30001 on the main thread,
            // before any argument is validated.
            throw new ContactException(30001, MAIN_THREAD_NOT_ALLOWED);
        }

        checkSsfClientValidity(ssfClient);

        if(TextUtils.isEmpty(imgId)) {
            throw new IllegalArgumentException("Input shouldn't be null. ImageId has null value: imgId = "+imgId);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());
        String uid = ssfClient.getDuid();

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(UPDATE_PROFILE_IMAGE_META_PATH)
                .appendQueryParameter("APIID", ssfApiId);
        String urlString = uriBuilder.build().toString();

        Class<SsfResult> type = SsfResult.class;
        RequestFuture<SsfResult> future = RequestFuture.newFuture();
        ContactResponseListener<SsfResult> listener = new ContactResponseListener<SsfResult>(future,SsfResult.class);

        // what is -1; success or failure is taken from the future below.
        GsonRequest<SsfResult> gsonRequest = new GsonRequest<SsfResult>(Method.DELETE, urlString, type, -1, listener);

        gsonRequest.addHeader("imgs", imgId);

        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", uid);
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);

        SsfResult result;


        // future.get() is called without a time limit. It returns only when the listener completes
        // the future with a response or an error, so the wait is bounded by the request's timeout
        // and retry settings, not by anything here.
        result = future.get();

        // 10000 is the only result code accepted as success. Any other code is rethrown as a
        // ContactException built from the result, and a null result becomes ContactException
        // 11000.
        if(result != null) {
            if(result.resultCode != ResultCode.SUCCEEDED) {
                throw new ContactException(result);
            }
            else {
                return true;
            }
        }
        else {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        }
    }

    /**
     * Delete profile image from the ORS server. The API is a blocking API.
     * @param ssfClient  client
     * @param tag dditional request object that can be send across the network call and returned.
     * @param cid contact id
     * @param inputFile input file URI.
     * @param imgPath path to image on ORS server.
     * @param connectTimeout timeout configuration
     * @return DeleteFileResponse indicating status and status value for file request.
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static DeleteFileResponse deleteProfileImageToORSBlocking(SsfClient ssfClient, Object tag, String cid, Uri inputFile, String imgPath, ConnectTimeout connectTimeout) throws InterruptedException, ExecutionException {

        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new NetworkOnMainThreadException();
        }

        checkSsfClientValidity(ssfClient);

        if(TextUtils.isEmpty(cid)) {
            throw new IllegalArgumentException("CID cannot be null or empty");
        }

        if(TextUtils.isEmpty(imgPath)) {
            throw new IllegalArgumentException("imagePath cannot be null or empty");
        }

        // Same flow as the byte[] variant. The body is taken from a Uri, and a User-Agent header
        // is added.
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_ORS_DELETE_FILE+imgPath)
                .appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", cid)
                .appendQueryParameter("did", ssfClient.getDeviceId());
        String urlString = uriBuilder.build().toString();


        Class<DeleteFileResponse> type = DeleteFileResponse.class;

        RequestFuture<DeleteFileResponse> future = RequestFuture.newFuture();
        FileResponseListener<DeleteFileResponse> listener = new FileResponseListener<DeleteFileResponse>(future,DeleteFileResponse.class);
        // what is -1; the outcome is read from the future, not from a listener message.
        GsonRequest<DeleteFileResponse> gsonRequest = new GsonRequest<DeleteFileResponse>(Method.DELETE, urlString, type, -1, listener);

        gsonRequest.addHeader("x-sc-appId", "YOUR_APP_ID");
        gsonRequest.addHeader("User-Agent", ssfClient.getUserAgent());
        gsonRequest.addHeader("Content-Type", "image/*");

        gsonRequest.setBody(inputFile);

        gsonRequest.setTag(tag);

        if(connectTimeout == null) {
            connectTimeout = new ConnectTimeout(5000,1,(float) 1.0);
        }
        gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());

        RequestManager.getRequestQueue().add(gsonRequest);

        try {
            // As with the byte[] variant, the response is returned without checking any status in
            // it.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Download profile image from ORS server. The API is async in nature.
     * @param ssfClient client
     * @param what value to be returned in success message.
     * @param progressWhat value to be returned in progress message.
     * @param tag additional request object that can be send across the network call and returned.
     * @param listener the listener
     * @param extras additional bundle which can be passed in the request.
     * @param urlStr the path to the image on ORS server.
     * @param connectTimeout timeout configuration
     */
    public static void downloadProfileImage(SsfClient ssfClient, int what, int progressWhat, Object tag, SsfListener listener, Bundle extras, String urlStr, ConnectTimeout connectTimeout) {

        // urlStr is used verbatim as the full request URL. Neither the file server URL nor any
        // access token or uid from the client is added, only the app id header. The final result
        // arrives as what, and progress updates arrive as progressWhat on the same listener.
        checkSsfClientListnerValidity(ssfClient, listener);

        if(TextUtils.isEmpty(urlStr)) {
            throw new IllegalArgumentException("url cannot be null or empty");
        }

        FileResponseListener<byte[]> tmplistener = new FileResponseListener<byte[]>(listener);

        // Volley's queue takes higher-priority requests first, so with LOW this download waits
        // behind queued requests of greater priority.
        FileRequest<byte[]> request = new FileRequest<byte[]>(Method.GET, urlStr, what, tmplistener, extras) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.LOW;
            }
        }; // Setting priority as low.

        // The int priority set below is -(nanoTime % 100). Because nanoTime may be negative and %
        // keeps the sign, the value spans -99..99; for example, a reading ending in 37 gives -37
        // and one ending in -37 gives 37. How this combines with the LOW priority above is up to
        // FileRequest.
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        // Pseudo-random priority among requests of the same urgency.
        request.setPriorityInt(-(int) (System.nanoTime() % 100));

        // Downloads always get a retry policy: 5000 ms, 1 retry, multiplier 1.0 when none is
        // given.
        if(connectTimeout == null) {
            connectTimeout = new ConnectTimeout(5000,1,(float) 1.0);
        }
        request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        request.setProgressWhat(progressWhat);
        request.setTag(tag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Download profile image from ORS server. Blocking API.
     * @param ssfClient client
     * @param tag  additional request object that can be send across the network call and returned.
     * @param urlStr the path to the image on ORS server.
     * @param connectTimeout timeout configuration
     * @return DownloadFileResponse instance containing file data and status.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static DownloadFileResponse downloadProfileImageBlocking(SsfClient ssfClient, Object tag, String urlStr, ConnectTimeout connectTimeout) throws ContactException, InterruptedException, ExecutionException {

        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {

            // This blocking download reports main-thread use as ContactException 30001, while the
            // upload and delete blocking ORS calls throw NetworkOnMainThreadException for the same
            // condition.
            throw new ContactException(30001, MAIN_THREAD_NOT_ALLOWED);
        }

        checkSsfClientValidity(ssfClient);

        if(TextUtils.isEmpty(urlStr)) {
            throw new IllegalArgumentException("url cannot be null or empty");
        }

        RequestFuture<DownloadFileResponse> future = RequestFuture.newFuture();

        FileResponseListener<DownloadFileResponse> listener = new FileResponseListener<DownloadFileResponse>(future, DownloadFileResponse.class);

        // what is -1 because the blocking caller reads the result from the future.
        FileRequest<DownloadFileResponse> request = new FileRequest<DownloadFileResponse>(Method.GET, urlStr, -1, listener) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.LOW;
            }
        }; // Setting priority as low.

        request.addHeader("x-sc-appId", "YOUR_APP_ID");
        // Pseudo-random priority among requests of the same urgency.
        request.setPriorityInt(-(int) (System.nanoTime() % 100));

        if(connectTimeout == null) {
            connectTimeout = new ConnectTimeout(5000,1,(float) 1.0);
        }
        request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        request.setTag(tag);

        RequestManager.getRequestQueue().add(request);

        try {
            // The DownloadFileResponse is returned without any status check; the caller inspects
            // it.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw e;
        }

    }


    /**
     * Get profile associated with provided msisdn. Nonblocking API.
     * @param ssfClient client
     * @param msisdn msisdn for the profile request.
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean getProfile(SsfClient ssfClient, String msisdn, int what, SsfListener listener) {
        // Async form with a null timeout.
        return getProfile(ssfClient, msisdn, what, listener, null);
    }

    /**
     * Get profile associated with provided msisdn. Nonblocking API.
     * @param ssfClient client
     * @param msisdn msisdn for the profile request.
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean getProfile(SsfClient ssfClient, String msisdn, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        checkSsfClientListnerValidity(ssfClient, listener);

        // An empty msisdn is rejected as well as null.
        if(TextUtils.isEmpty(msisdn)) {
            throw new IllegalArgumentException(INPUT_NULL + "Msisdn has null value: msisdn=" + msisdn);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());
        String uid = ssfClient.getDuid();

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(UPDATE_PROFILE_PATH)
                .appendQueryParameter("APIID", ssfApiId);

        String url = uriBuilder.build().toString();
        Class<ContactResponse> type = ContactResponse.class;
        ContactResponseListener<ContactResponse> tmplistener = new ContactResponseListener<ContactResponse>(listener);
        GsonRequest<ContactResponse> request = new GsonRequest<ContactResponse>(Method.GET, url, type, what, tmplistener);

        request.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", uid);
        // The msisdn is sent as a header, so the GET URL is the same for every number looked up.
        request.addHeader("msisdn", msisdn);
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);

        return true;
    }


    /**
     * Get profile and capability for call associated with provided phone number. The API is async in nature.
     * @param ssfClient client
     * @param cc country code
     * @param phoneNo phone number
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean getProfileAndCapability(SsfClient ssfClient, String cc, String phoneNo, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        // Uses the v3 call path, while getProfileForCall uses v1 with the same cc and pn headers.
        // Only phoneNo must be non-empty; cc is sent as given.
        checkSsfClientListnerValidity(ssfClient, listener);

        if(TextUtils.isEmpty(phoneNo)) {
            throw new IllegalArgumentException(INPUT_NULL + "PhoneNo has null value: phone=" + phoneNo);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(READ_CALL_PROFILE_CAPABILITY_PATH)
                .appendQueryParameter("APIID", ssfApiId);

        String urlString = uriBuilder.build().toString();

        Class<ProfileCallScreen> type = ProfileCallScreen.class;
        ContactResponseListener<ProfileCallScreen> tmplistener = new ContactResponseListener<ProfileCallScreen>(listener);
        GsonRequest<ProfileCallScreen> gsonRequest = new GsonRequest<ProfileCallScreen>(Method.GET, urlString, type, what, tmplistener);

        // The number is split into country code and phone number headers, not placed in the URL.
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken())
                .addHeader("Duid", ssfClient.getDuid())
                .addHeader("cc", cc)
                .addHeader("pn", phoneNo);
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);

        return true;

    }


    /**
     * Get profile for call associated with provided phone number. The API is blocking in nature.
     * @param ssfClient client
     * @param cc country code
     * @param phoneNo phone number
     * @return ProfileCallScreen instance.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static ProfileCallScreen getProfileForCall(SsfClient ssfClient, String cc, String phoneNo) throws ContactException, InterruptedException, ExecutionException {
        // Blocking form with a null timeout.
        return getProfileForCall(ssfClient, cc, phoneNo, null);
    }

    /**
     * Get profile for call associated with provided phone number. The API is blocking in nature.
     * @param ssfClient client
     * @param cc country code
     * @param phoneNo phone number
     * @param connectTimeout timeout configuration
     * @return ProfileCallScreen instance.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static ProfileCallScreen getProfileForCall(SsfClient ssfClient, String cc, String phoneNo, ConnectTimeout connectTimeout) throws ContactException, InterruptedException, ExecutionException
    {
        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // ContactException 30001 signals a main-thread call, before any other check.
            throw new ContactException(30001, MAIN_THREAD_NOT_ALLOWED);
        }

        checkSsfClientValidity(ssfClient);

        // cc is not validated; only phoneNo has to be non-empty.
        if(TextUtils.isEmpty(phoneNo)) {
            throw new IllegalArgumentException(INPUT_NULL + "PhoneNo has null value: phone=" + phoneNo);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(READ_CALL_PROFILE_PATH)
                .appendQueryParameter("APIID", ssfApiId);

        String urlString = uriBuilder.build().toString();

        Class<ProfileCallScreen> type = ProfileCallScreen.class;
        RequestFuture<ProfileCallScreen> future = RequestFuture.newFuture();

        ContactResponseListener<ProfileCallScreen> listener = new ContactResponseListener<ProfileCallScreen>(future,ProfileCallScreen.class);

        GsonRequest<ProfileCallScreen> gsonRequest = new GsonRequest<ProfileCallScreen>(Method.GET, urlString, type, -1, listener);

        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken())
                .addHeader("Duid", ssfClient.getDuid())
                .addHeader("cc", cc)
                .addHeader("pn", phoneNo);
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);

        ProfileCallScreen result = null;

        result = future.get();

        // A result code other than 10000 becomes a ContactException carrying that result; a null
        // result becomes code 11000.
        if(result != null) {
            if(result.resultCode != ResultCode.SUCCEEDED) {
                throw new ContactException(result);
            }
            else {
                return result;
            }
        }
        else {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        }
    }

    /**
     * Get profile for call associated with provided phone number. The API is async in nature.
     * @param ssfClient client
     * @param cc country code
     * @param phoneNo phone number
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean getProfileForCall(SsfClient ssfClient, String cc, String phoneNo, int what, SsfListener listener) {
        // Async form with a null timeout.
        return getProfileForCall(ssfClient, cc, phoneNo, what, listener, null);
    }

    /**
     * Get profile for call associated with provided phone number. The API is async in nature.
     * @param ssfClient client
     * @param cc country code
     * @param phoneNo phone number
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean getProfileForCall(SsfClient ssfClient, String cc, String phoneNo, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        // Same v1 path and headers as the blocking form; the result goes to the listener under
        // what.
        checkSsfClientListnerValidity(ssfClient, listener);

        if(TextUtils.isEmpty(phoneNo)) {
            throw new IllegalArgumentException(INPUT_NULL + "PhoneNo has null value: phone=" + phoneNo);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(READ_CALL_PROFILE_PATH)
                .appendQueryParameter("APIID", ssfApiId);

        String urlString = uriBuilder.build().toString();

        Class<ProfileCallScreen> type = ProfileCallScreen.class;
        ContactResponseListener<ProfileCallScreen> tmpListener = new ContactResponseListener<ProfileCallScreen>(listener);
        GsonRequest<ProfileCallScreen> gsonRequest = new GsonRequest<ProfileCallScreen>(Method.GET, urlString, type, what, tmpListener);

        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken())
                .addHeader("Duid", ssfClient.getDuid())
                .addHeader("cc", cc)
                .addHeader("pn", phoneNo);
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);

        return true;
    }

    /**
     * Get profile for group. The API is async in nature.
     * @param ssfClient client
     * @param getGroupProfileReqInfo request containing phone numbers
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean getProfileForGroup(SsfClient ssfClient, GetGroupProfileReqInfo getGroupProfileReqInfo, int what, SsfListener listener) {
        // Async form with a null timeout.
        return getProfileForGroup(ssfClient, getGroupProfileReqInfo, what, listener, null);
    }

    /**
     * Get profile for group. The API is async in nature.
     * @param ssfClient client
     * @param getGroupProfileReqInfo request containing phone numbers
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean getProfileForGroup(SsfClient ssfClient, GetGroupProfileReqInfo getGroupProfileReqInfo, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        // The group lookup is a POST although it reads profiles, because the numbers travel in the
        // JSON body.
        checkSsfClientListnerValidity(ssfClient, listener);

        if(getGroupProfileReqInfo == null) {
            throw new IllegalArgumentException(INPUT_NULL + "GetGroupProfileReqInfo has null value");
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());
        String uid = ssfClient.getDuid();

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(UPDATE_PROFILE_PATH_GROUP)
                .appendQueryParameter("APIID", ssfApiId);
        String url = uriBuilder.build().toString();

        Class<ContactsListResponse> type = ContactsListResponse.class;
        ContactResponseListener<ContactsListResponse> tmplistener = new ContactResponseListener<ContactsListResponse>(listener);
        GsonRequest<ContactsListResponse> request = new GsonRequest<ContactsListResponse>(
                Method.POST, url, type, what, tmplistener);

        request.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", uid);
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        // Gson serializes against GetGroupProfileReqInfo, so subclass fields are not written.
        Gson gson = new Gson();
        String postBody = gson.toJson(getGroupProfileReqInfo, GetGroupProfileReqInfo.class);

        request.setBody(postBody);

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    /**
     * Get profile for services. The API is async in nature.
     * @param ssfClient client
     * @param serviceProfileRequest request containing services
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean getProfileForService(SsfClient ssfClient, GetServiceProfileRequest serviceProfileRequest, int what, SsfListener listener) {
        // Async form with a null timeout.
        return getProfileForService(ssfClient, serviceProfileRequest, what, listener, null);
    }

    /**
     * Get profile for service. The API is async in nature.
     * @param ssfClient client
     * @param serviceProfileRequest request containing services
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean getProfileForService(SsfClient ssfClient, GetServiceProfileRequest serviceProfileRequest, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        // Service lookup is a POST with GetServiceProfileRequest as the JSON body; the response
        // type is the same ContactsListResponse that the group lookup uses.
        checkSsfClientListnerValidity(ssfClient, listener);

        if(serviceProfileRequest == null) {
            throw new IllegalArgumentException(INPUT_NULL + "GetServiceProfileRequest has null value");
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());
        String uid = ssfClient.getDuid();

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(GET_PROFILE_PATH_SERVICE)
                .appendQueryParameter("APIID", ssfApiId);
        String url = uriBuilder.build().toString();

        Class<ContactsListResponse> type = ContactsListResponse.class;
        ContactResponseListener<ContactsListResponse> tmplistener = new ContactResponseListener<ContactsListResponse>(listener);
        GsonRequest<ContactsListResponse> request = new GsonRequest<ContactsListResponse>(
                Method.POST, url, type, what, tmplistener);

        request.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", uid);
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        Gson gson = new Gson();
        String postBody = gson.toJson(serviceProfileRequest, GetServiceProfileRequest.class);

        request.setBody(postBody);

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    /**
     * Get privacy for the user. The API is blocking in nature.
     * @param ssfClient client
     * @return PrivacyResponse which wraps privacy settings.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static PrivacyResponse readPrivacy(SsfClient ssfClient) throws ContactException,InterruptedException,ExecutionException {
        // Blocking form with a null timeout.
        return readPrivacy(ssfClient, null);
    }

    /**
     * Get privacy for the user. The API is blocking in nature.
     * @param ssfClient client
     * @param connectTimeout timeout configuration
     * @return PrivacyResponse which wraps privacy settings.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static PrivacyResponse readPrivacy(SsfClient ssfClient, ConnectTimeout connectTimeout) throws ContactException,InterruptedException,ExecutionException {

        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // ContactException 30001 for main-thread use, checked before the client.
            throw new ContactException(30001, MAIN_THREAD_NOT_ALLOWED);
        }

        checkSsfClientValidity(ssfClient);

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        // The privacy path serves both reading (GET here) and updating (POST in updatePrivacy).
        uriBuilder.appendEncodedPath(READ_UPDATE_PRIVACY_PATH)
                .appendQueryParameter("APIID", ssfApiId);

        String urlString = uriBuilder.build().toString();

        Class<PrivacyResponse> type = PrivacyResponse.class;
        RequestFuture<PrivacyResponse> future = RequestFuture.newFuture();

        ContactResponseListener<PrivacyResponse> listener = new ContactResponseListener<PrivacyResponse>(future,PrivacyResponse.class);

        GsonRequest<PrivacyResponse> gsonRequest = new GsonRequest<PrivacyResponse>(Method.GET, urlString, type, -1, listener);

        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);

        PrivacyResponse result;


        result = future.get();

        // Unlike the other blocking calls, a result code other than 10000 is not turned into a
        // ContactException built from the result. A null result and any non-10000 code both end as
        // ContactException 11000, so the server's own code is not passed on to the caller.
        if(result != null && result.resultCode == ResultCode.SUCCEEDED) {
            return result;
        }
        else {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        }
    }

    /**
     * Get privacy for the user. The API is async in nature.
     * @param ssfClient client
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean readPrivacy(SsfClient ssfClient, int what, SsfListener listener) {
        // Async form with a null timeout.
        return readPrivacy(ssfClient, what, listener, null);
    }

    /**
     * Get privacy for the user. The API is async in nature.
     * @param ssfClient client
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean readPrivacy(SsfClient ssfClient, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        // Unlike the blocking form, any result code reaches the listener; no 10000 check is made
        // here.
        checkSsfClientListnerValidity(ssfClient, listener);

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(READ_UPDATE_PRIVACY_PATH)
                .appendQueryParameter("APIID", ssfApiId);

        String urlString = uriBuilder.build().toString();

        Class<PrivacyResponse> type = PrivacyResponse.class;
        ContactResponseListener<PrivacyResponse> tmpListener = new ContactResponseListener<PrivacyResponse>(listener);
        GsonRequest<PrivacyResponse> gsonRequest = new GsonRequest<PrivacyResponse>(Method.GET, urlString, type, what, tmpListener);

        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);

        return true;
    }

    /**
     * Search profile. The API is blocking in nature.
     * @param ssfClient client
     * @param keyword search keyword.
     * @param contactToken contact token.
     * @return ContactSearchResponse the search response instance.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static ContactSearchResponse searchProfile(SsfClient ssfClient, String keyword, String contactToken) throws ContactException, InterruptedException, ExecutionException {
        // Blocking form with a null timeout.
        return searchProfile(ssfClient, keyword, contactToken, null);
    }

    /**
     * Search profile. The API is blocking in nature.
     * @param ssfClient client
     * @param keyword search keyword.
     * @param contactToken contact token.
     * @param connectTimeout timeout configuration
     * @return ContactSearchResponse the search response instance.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static ContactSearchResponse searchProfile(SsfClient ssfClient, String keyword, String contactToken, ConnectTimeout connectTimeout) throws ContactException, InterruptedException, ExecutionException
    {
        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new ContactException(30001, MAIN_THREAD_NOT_ALLOWED);
        }

        checkSsfClientValidity(ssfClient);

        if(TextUtils.isEmpty(keyword)) {
            throw new IllegalArgumentException(INPUT_NULL + " keyword parameter should not have null or empty value keyword = "+keyword);
        }

        if(TextUtils.isEmpty(contactToken)) {
            throw new IllegalArgumentException(INPUT_NULL + " Contact Token parameter should not have null or empty value contactToken = "+contactToken);
        }

        // The search URL carries no APIID. appendQueryParameter encodes the keyword, so "a b" is
        // sent as "a%20b".
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(SEARCH_PROFILE_PATH)
                .appendQueryParameter("keyword", keyword);
        String urlString = uriBuilder.build().toString();

        Class<ContactSearchResponse> type = ContactSearchResponse.class;

        RequestFuture<ContactSearchResponse> future = RequestFuture.newFuture();
        ContactResponseListener<ContactSearchResponse> listener = new ContactResponseListener<ContactSearchResponse>(future, ContactSearchResponse.class);

        GsonRequest<ContactSearchResponse> gsonRequest = new GsonRequest<ContactSearchResponse>(Method.GET, urlString, type, -1, listener);

        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());
        // The contact token goes in a header and must be non-empty, as checked above.
        gsonRequest.addHeader("contact-token", contactToken);

        if(connectTimeout != null) {
            gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);

        ContactSearchResponse result;


        result = future.get();
        if(result != null) {
            // Non-10000 codes become a ContactException carrying the result; a null result becomes
            // code 11000.
            if(result.resultCode != ResultCode.SUCCEEDED) {
                throw new ContactException(result);
            }
            else {
                return result;
            }
        }
        else {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        }


    }

    /**
     * Search profile. The API is async in nature.
     * @param ssfClient client
     * @param keyword search keyword.
     * @param contactToken contact token.
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean searchProfile(SsfClient ssfClient, String keyword, String contactToken, int what, SsfListener listener) {
        // Async form with a null timeout.
        return searchProfile(ssfClient, keyword, contactToken, what, listener, null);
    }


    /**
     * Search profile. The API is async in nature.
     * @param ssfClient client
     * @param keyword search keyword.
     * @param contactToken contact token.
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean searchProfile(SsfClient ssfClient, String keyword, String contactToken, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        checkSsfClientListnerValidity(ssfClient, listener);

        if(TextUtils.isEmpty(keyword)) {
            throw new IllegalArgumentException(INPUT_NULL + " keyword parameter should not have null or empty value keyword = "+keyword);
        }

        if(TextUtils.isEmpty(contactToken)) {
            throw new IllegalArgumentException(INPUT_NULL + " Contact Token parameter should not have null or empty value contactToken = "+contactToken);
        }


        // Same URL shape as the blocking search: keyword as an encoded query parameter, no APIID.
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(SEARCH_PROFILE_PATH)
                .appendQueryParameter("keyword", keyword);
        String urlString = uriBuilder.build().toString();

        Class<ContactSearchResponse> type = ContactSearchResponse.class;

        ContactResponseListener<ContactSearchResponse> tmpListener = new ContactResponseListener<ContactSearchResponse>(listener);

        GsonRequest<ContactSearchResponse> gsonRequest = new GsonRequest<ContactSearchResponse>(Method.GET, urlString, type, what, tmpListener);

        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());
        gsonRequest.addHeader("contact-token", contactToken);

        if(connectTimeout != null) {
            gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);

        return true;

    }


    /**
     * Set profile type. The API is async in nature.
     * @param ssfClient client
     * @param setProfileTypeReqInfo request for the profile type.
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean setMeProfileType(SsfClient ssfClient, SetProfileTypeReqInfo setProfileTypeReqInfo, int what, SsfListener listener) {
        // Async form with a null timeout.
        return setMeProfileType(ssfClient, setProfileTypeReqInfo, what, listener, null);
    }

    /**
     * Set profile type. The API is async in nature.
     * @param ssfClient client
     * @param setProfileTypeReqInfo request for the profile type.
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean setMeProfileType(SsfClient ssfClient, SetProfileTypeReqInfo setProfileTypeReqInfo, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        checkSsfClientListnerValidity(ssfClient, listener);

        if(setProfileTypeReqInfo == null) {
            throw new IllegalArgumentException(INPUT_NULL + "SetProfileTypeReqInfo has null value: setProfileTypeReqInfo="+setProfileTypeReqInfo);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());
        String uid = ssfClient.getDuid();

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_SET_ME_PROFILE_TYPE)
                .appendQueryParameter("APIID", ssfApiId);
        String url = uriBuilder.build().toString();

        // The response is decoded as SetProfileTypeResInfo rather than the plain SsfResult that
        // the other updates use.
        Class<SetProfileTypeResInfo> type = SetProfileTypeResInfo.class;
        ContactResponseListener<SetProfileTypeResInfo> tmplistener = new ContactResponseListener<SetProfileTypeResInfo>(listener);
        GsonRequest<SetProfileTypeResInfo> request = new GsonRequest<SetProfileTypeResInfo>(
                Method.POST, url, type, what, tmplistener);

        request.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", uid);
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        Gson gson = new Gson();
        String postBody = gson.toJson(setProfileTypeReqInfo, SetProfileTypeReqInfo.class);

        request.setBody(postBody);

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    /**
     * Update privacy of the user. The API is blocking in nature.
     * @param ssfClient client
     * @param privacyInfo the privacy information.
     * @return boolean value indicating success scenario.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static boolean updatePrivacy(SsfClient ssfClient, PrivacyRequestInfo privacyInfo) throws ContactException, InterruptedException, ExecutionException {
        // Blocking form with a null timeout.
        return updatePrivacy(ssfClient, privacyInfo, null);
    }

    /**
     * Update privacy of the user. The API is async in nature.
     * @param ssfClient client
     * @param what value to be returned in success or failure message.
     * @param privacyInfo the privacy information.
     * @param listener listener
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean updatePrivacy(SsfClient ssfClient, PrivacyRequestInfo privacyInfo, int what, SsfListener listener) {
        // Async form with a null timeout.
        return updatePrivacy(ssfClient, privacyInfo, what, listener, null);
    }

    /**
     * Update privacy of the user. The API is async in nature.
     * @param ssfClient client
     * @param what value to be returned in success or failure message.
     * @param privacyInfo the privacy information.
     * @param listener listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean updatePrivacy(SsfClient ssfClient, PrivacyRequestInfo privacyInfo, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        checkSsfClientListnerValidity(ssfClient, listener);

        if(privacyInfo == null) {
            throw new IllegalArgumentException(INPUT_NULL +" PrivacyRequestInfo has null value : privacyInfo="+privacyInfo);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(READ_UPDATE_PRIVACY_PATH)
                .appendQueryParameter("APIID", ssfApiId);

        String url = uriBuilder.build().toString();

        Class<SsfResult> type = SsfResult.class;
        ContactResponseListener<SsfResult> tmplistner = new ContactResponseListener<SsfResult>(listener);
        GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(Method.POST, url, type, what, tmplistner);

        // setUseGZip(true) is chained on the value addHeader returns. Only the privacy and
        // profile-info updates in this class turn it on.
        request.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", ssfClient.getDuid()).setUseGZip(true);
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        Gson gson = new Gson();
        String postBody = gson.toJson(privacyInfo, PrivacyRequestInfo.class);

        request.setBody(postBody);

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    /**
     * Update privacy of the user. The API is blocking in nature.
     * @param ssfClient client
     * @param privacyInfo the privacy information.
     * @param connectTimeout timeout configuration
     * @return boolean value indicating success scenario.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static boolean updatePrivacy(SsfClient ssfClient, PrivacyRequestInfo privacyInfo, ConnectTimeout connectTimeout) throws ContactException, InterruptedException, ExecutionException {

        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // ContactException 30001 for main-thread use, before the client and argument checks.
            throw new ContactException(30001, MAIN_THREAD_NOT_ALLOWED);
        }

        checkSsfClientValidity(ssfClient);

        if(privacyInfo == null) {
            throw new IllegalArgumentException(INPUT_NULL + " PrivacyRequestInfo has null value : privacyInfo="+privacyInfo);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(READ_UPDATE_PRIVACY_PATH)
                .appendQueryParameter("APIID", ssfApiId);

        String urlString = uriBuilder.build().toString();

        Class<SsfResult> type = SsfResult.class;

        RequestFuture<SsfResult> future = RequestFuture.newFuture();

        ContactResponseListener<SsfResult> listener = new ContactResponseListener<SsfResult>(future,SsfResult.class);

        GsonRequest<SsfResult> gsonRequest = new GsonRequest<SsfResult>(Method.POST, urlString, type, -1, listener);

        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", ssfClient.getDuid()).setUseGZip(true);
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        Gson gson = new Gson();
        String postBody = gson.toJson(privacyInfo, PrivacyRequestInfo.class);

        gsonRequest.setBody(postBody);

        RequestManager.getRequestQueue().add(gsonRequest);

        // Waits without a time limit; the request's own timeout settings bound the wait.
        SsfResult result = future.get();

        // 10000 is the only success code. Others are rethrown with the result, and null becomes
        // code 11000.
        if(result != null) {
            if(result.resultCode != ResultCode.SUCCEEDED) {
                throw new ContactException(result);
            }
            else {
                return true;
            }
        }
        else {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        }
    }

    /**
     * Update the profile image. The API is blocking in nature.
     * @param ssfClient client
     * @param imgMeta the image meta value. Details can be seen in ImageMetaInfo
     * @return boolean value indicating the image meta information was successfully updated.
     * @See ImageMetaInfo.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static boolean updateProfileImageMeta(SsfClient ssfClient, ImageMetaInfoList imgMeta) throws ContactException, InterruptedException, ExecutionException {
        // Blocking form with a null timeout.
        return updateProfileImageMeta(ssfClient, imgMeta, null);
    }

    /**
     * Update the profile image. The API is async in nature.
     * @param ssfClient client
     * @param imgMeta the image meta value. Details can be seen in ImageMetaInfo
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     * @See ImageMetaInfo.
     */
    public static boolean updateProfileImageMeta(SsfClient ssfClient, ImageMetaInfoList imgMeta, int what, SsfListener listener) {
        // Async form with a null timeout.
        return updateProfileImageMeta(ssfClient, imgMeta, what, listener, null);
    }

    /**
     * Update the profile image. The API is async in nature.
     * @param ssfClient client
     * @param imgMeta the image meta value. Details can be seen in ImageMetaInfo
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     * @See ImageMetaInfo.
     */
    public static boolean updateProfileImageMeta(SsfClient ssfClient, ImageMetaInfoList imgMeta, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        checkSsfClientListnerValidity(ssfClient, listener);

        if(imgMeta == null) {
            throw new IllegalArgumentException(INPUT_NULL + "ImageMetaInfoList has null value: imageMeta="+imgMeta);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());
        String uid = ssfClient.getDuid();

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        // Same path as the image-meta DELETE. Here POST carries the ImageMetaInfoList as the JSON
        // body.
        uriBuilder.appendEncodedPath(UPDATE_PROFILE_IMAGE_META_PATH)
                .appendQueryParameter("APIID", ssfApiId);
        String url = uriBuilder.build().toString();

        Class<SsfResult> type = SsfResult.class;
        ContactResponseListener<SsfResult> tmplistener = new ContactResponseListener<SsfResult>(listener);
        GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(
                Method.POST, url, type, what, tmplistener);

        request.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", uid);
        request.addHeader("x-sc-appId", ssfClient.getAppId());


        Gson gson = new Gson();
        String postBody = gson.toJson(imgMeta, ImageMetaInfoList.class);

        request.setBody(postBody);

        // The timeout may follow setBody; what matters is that both come before add().
        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);

        return true;
    }


    /**
     * Update the profile image. The API is blocking in nature.
     * @param ssfClient client
     * @param imgMeta the image meta value. Details can be seen in ImageMetaInfo
     * @param connectTimeout timeout configuration
     * @return boolean indicating the image meta information was successfully updated.
     * @See ImageMetaInfo.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static boolean updateProfileImageMeta(SsfClient ssfClient, ImageMetaInfoList imgMeta, ConnectTimeout connectTimeout) throws ContactException, InterruptedException, ExecutionException {

        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // ContactException 30001 for main-thread use.
            throw new ContactException(30001, MAIN_THREAD_NOT_ALLOWED);
        }

        checkSsfClientValidity(ssfClient);

        if(imgMeta == null) {
            throw new IllegalArgumentException(INPUT_NULL + "ImageMetaInfoList has null value: imageMeta="+imgMeta);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(UPDATE_PROFILE_IMAGE_META_PATH)
                .appendQueryParameter("APIID", ssfApiId);
        String urlString = uriBuilder.build().toString();

        Class<SsfResult> type = SsfResult.class;

        RequestFuture<SsfResult> future = RequestFuture.newFuture();

        ContactResponseListener<SsfResult> listener = new ContactResponseListener<SsfResult>(future,SsfResult.class);

        GsonRequest<SsfResult> gsonRequest = new GsonRequest<SsfResult>(Method.POST, urlString, type, -1, listener);

        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());

        if (connectTimeout != null) {
            gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        Gson gson = new Gson();
        String postBody = gson.toJson(imgMeta, ImageMetaInfoList.class);

        gsonRequest.setBody(postBody);

        RequestManager.getRequestQueue().add(gsonRequest);

        // The outcome is read from the future; a non-10000 code or a null result is turned into a
        // ContactException below.
        SsfResult result = future.get();

        if(result != null) {
            if(result.resultCode != ResultCode.SUCCEEDED) {
                throw new ContactException(result);
            }
            else {
                return true;
            }
        }
        else {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        }
    }



    /**
     * Update the profile information for the user. The API is blocking in nature.
     * @param ssfClient client
     * @param profileInfo profile information for user.
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static boolean updateProfileInfo(SsfClient ssfClient, ProfileInfo profileInfo) throws ContactException, InterruptedException, ExecutionException {
        // Blocking form with a null timeout.
        return updateProfileInfo(ssfClient, profileInfo, null);
    }

    /**
     * Update the profile information for the user. The API is async in nature.
     * @param ssfClient client
     * @param profileInfo profile information for user.
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean updateProfileInfo(SsfClient ssfClient, ProfileInfo profileInfo, int what, SsfListener listener) {
        // Async form with a null timeout.
        return updateProfileInfo(ssfClient, profileInfo, what, listener, null);
    }

    /**
     * Update the profile information for the user. The API is async in nature.
     * @param ssfClient client
     * @param profileInfo profile information for user.
     * @param what value to be returned in success or failure message.
     * @param listener the listener
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @see ContactException
     */
    public static boolean updateProfileInfo(SsfClient ssfClient, ProfileInfo profileInfo, int what, SsfListener listener, ConnectTimeout connectTimeout) {

        checkSsfClientListnerValidity(ssfClient, listener);

        if(profileInfo == null) {
            throw new IllegalArgumentException(INPUT_NULL + "ProfileInfo has null value: profile="+profileInfo);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(UPDATE_PROFILE_PATH)
                .appendQueryParameter("APIID", ssfApiId);

        String url = uriBuilder.build().toString();

        Class<SsfResult> type = SsfResult.class;
        ContactResponseListener<SsfResult> tmplistener = new ContactResponseListener<SsfResult>(listener);
        GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(Method.POST, url, type, what, tmplistener);

        // All three headers and GZip are set in one chain on the value addHeader returns.
        request.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", ssfClient.getDuid()).addHeader("x-sc-appId",ssfClient.getAppId()).setUseGZip(true);

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        Gson gson = new Gson();
        String postBody = gson.toJson(profileInfo, ProfileInfo.class);

        request.setBody(postBody);

        RequestManager.getRequestQueue().add(request);

        return true;
    }


    /**
     * Update the profile information for the user. The API is blocking in nature.
     * @param ssfClient client
     * @param profileInfo profile information for user.
     * @param connectTimeout timeout configuration
     * @return boolean indicating if the request was successfully registered with SSF service or not.
     * @throws ContactException the contact exception
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static boolean updateProfileInfo(SsfClient ssfClient, ProfileInfo profileInfo, ConnectTimeout connectTimeout) throws ContactException,InterruptedException,ExecutionException {

        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // ContactException 30001 for main-thread use.
            throw new ContactException(30001, MAIN_THREAD_NOT_ALLOWED);
        }

        checkSsfClientValidity(ssfClient);

        if(profileInfo == null) {
            throw new IllegalArgumentException(INPUT_NULL + "ProfileInfo has null value: profile="+profileInfo);
        }

        String ssfApiId = CommonUtils.getTdkApiId(4, ssfClient.getDeviceId());

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(UPDATE_PROFILE_PATH)
                .appendQueryParameter("APIID", ssfApiId);

        String urlString = uriBuilder.build().toString();

        Class<SsfResult> type = SsfResult.class;

        RequestFuture<SsfResult> future = RequestFuture.newFuture();
        ContactResponseListener<SsfResult> listener = new ContactResponseListener<SsfResult>(future,SsfResult.class);

        GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(Method.POST, urlString, type, -1, listener);

        request.addHeader("Access-token", ssfClient.getAccessToken()).addHeader("Duid", ssfClient.getDuid()).addHeader("x-sc-appId",ssfClient.getAppId()).setUseGZip(true);

        if (connectTimeout != null) {
            request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
        }

        Gson gson = new Gson();
        String postBody = gson.toJson(profileInfo, ProfileInfo.class);

        request.setBody(postBody);

        RequestManager.getRequestQueue().add(request);

        // A result code other than 10000 is rethrown with the result; a null result becomes code
        // 11000.
        SsfResult result = future.get();

        if(result != null) {
            if(result.resultCode != ResultCode.SUCCEEDED) {
                throw new ContactException(result);
            }
            else {
                return true;
            }
        }
        else {
            throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
        }



    }



    /**
     * Upload profile image to ORS server. The API is blocking in nature.
     * @param ssfClient client
     * @param tag additional request object that can be send across the network call and returned.
     * @param cid contact id of the user.
     * @param inputStream input stream containing file to be uploaded.
     * @param fileLength the size of the file.
     * @param autoPublishToCP flag deciding whether the image should be published to CP or not.
     * @param connectTimeout timeout configuration
     * @return UploadFileResponse which wraps the path to resource on ORS server and status code.
     * @throws InterruptedException the interrupted exception
     * @throws ExecutionException the execution exception
     */
    public static UploadFileResponse uploadProfileImage(SsfClient ssfClient, Object tag, String cid, InputStream inputStream, int fileLength, boolean autoPublishToCP, ConnectTimeout connectTimeout) throws InterruptedException, ExecutionException {

        // Validate that the thread the method is getting called on is not MainThread
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // The upload reports main-thread use as NetworkOnMainThreadException, like the ORS
            // delete calls.
            throw new NetworkOnMainThreadException();
        }

        checkSsfClientValidity(ssfClient);

        if(TextUtils.isEmpty(cid)) {
            throw new IllegalArgumentException("CID cannot be null or empty");
        }

        if(inputStream == null) {
            throw new IllegalArgumentException("Input stream cannot be null");
        }

        // fileLength is an int, so the largest declared size is 2,147,483,647 bytes. It is passed
        // to setLength as the declared length; the stream itself is not measured here.
        if(fileLength <=0) {
            throw new IllegalArgumentException("fileLength cannot be <= 0");
        }

        RequestFuture<UploadFileResponse> future = RequestFuture.newFuture();

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        // A System.nanoTime() reading is appended as its own path segment, for example
        // "ors/v2/upload/123456789012", so successive uploads normally target different paths. The
        // reading can be negative, giving a segment such as "-42". The publish flag is sent as the
        // literal text "true" or "false".
        uriBuilder.appendEncodedPath(PATH_ORS_UPLOAD_FILE)
                .appendEncodedPath(Long.toString(System.nanoTime()))
                .appendQueryParameter("access_token",ssfClient.getAccessToken())
                .appendQueryParameter("cid", cid)
                .appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId())
                .appendQueryParameter("publish", Boolean.toString(autoPublishToCP));
        String urlString = uriBuilder.build().toString();


        FileResponseListener<UploadFileResponse> listener = new FileResponseListener<UploadFileResponse>(future, UploadFileResponse.class);

        GsonRequest<UploadFileResponse> gsonRequest = new GsonRequest<UploadFileResponse>(Method.POST, urlString, UploadFileResponse.class, -1, listener);

        // This request sets a User-Agent header along with the app id; the identity values are in
        // the query string built above.
        gsonRequest.addHeader("User-Agent", ssfClient.getUserAgent());
        gsonRequest.addHeader("x-sc-appId", "YOUR_APP_ID");
        gsonRequest.addHeader("Content-Type", "image/*");
        gsonRequest.setBodyContentType("application/octet-stream");
        gsonRequest.setInputStream(inputStream);
        gsonRequest.setLength(fileLength);
        gsonRequest.setTag(tag);
        // Default timeout when none is given: 5000 ms, 1 retry, multiplier 1.0.
        if(connectTimeout == null) {
            connectTimeout = new ConnectTimeout(5000,1,(float) 1.0);
        }
        gsonRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());

        RequestManager.getRequestQueue().add(gsonRequest);

        try {
            // The UploadFileResponse is returned without a status check; per the Javadoc it holds
            // the stored path and status.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw e;
        }


    }

}
