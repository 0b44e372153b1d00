/*
 * Locks a file in a group's cloud folder in two asynchronous steps. start first asks the local
 * group table for the row of mGroupId, reading folder_token and ors_region_url. When that query
 * completes, QueryHandler stores both values and calls FileManager.lockObject with them, the
 * request's path, file name and lock key, and mTag. mSsfListener then turns the server result into
 * onError or a posted CloudResponse for onSuccess. If the row or either column is missing, the
 * lock is never sent and the listener gets -48 or -47 instead.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LockObjectRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.LockObjectResponse;

import java.util.Locale;

public class LockObjectTransaction extends Transaction{

    private static final String TAG = LockObjectTransaction.class.getSimpleName();
    private CloudListener mLockObjectListener = null;
    private String mFolderPath;
    private String mFileName;
    private String mLockKey;
    private String mGroupId;
    /**
     * The construction time in milliseconds, passed to lockObject with each lock request.
     */
    private Object mTag;

    /**
     * Request id for the network lock call, checked in onResponse; its value is kept apart from
     * TOKEN_GET_FOLDER_TOKEN's.
     */
    private static final int TOKEN_LOCK_OBJECT       = 101;

    private ConnectTimeout mConnectionTimeout;

     private LockObjectRequest mRequest;

    /**
     * The columns read from the group row; they are later looked up by name, so their order here
     * does not matter.
     */
    private static final String [] GROUP_PROJECTION = new String [] {
        "folder_token", "ors_region_url"
    };

    /**
     * Token for the local database query, matched in onQueryComplete.
     */
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;
    private String mFolderToken;
    private String mOrsRegionUrl;
    /**
     * When true, a no-connection result (11002) is only logged and no error is sent to the
     * listener.
     */
    private boolean mStopped = false;
    /**
     * Used only to supply the log tag for one of stop's two log lines.
     */
    private Pref mPref = Pref.getInstance();

    private QueryHandler mQueryHandler;

    public LockObjectTransaction(Context context, LockObjectRequest requestInfo,
                                 CloudListener lockObjectListener) {

        super(context);

        int defaultTimeoutForLockObject = 30 * 1000;
        mConnectionTimeout = new ConnectTimeout(
                defaultTimeoutForLockObject, 2, 2f);
        mRequest = requestInfo;
        mFolderPath = requestInfo.getfolderPath();
        mFileName = requestInfo.getfileName();
        mLockKey = requestInfo.getlockKey();
        mGroupId = requestInfo.getGroupId();
        mLockObjectListener = lockObjectListener;
        mTag = System.currentTimeMillis();
        // The handler is given the main looper of the application context, not of the passed
        // context; only the content resolver comes from the passed context.
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());

    }

    /**
     * Returns a label for log lines; an unknown token yields an empty string.
     */
    public String token2str(int token) {
        String name = "";
        switch (token) {
            case TOKEN_LOCK_OBJECT:
                name = "TOKEN_GET_FOLDER_INFO";
                break;
            case TOKEN_GET_FOLDER_TOKEN:
                name = "TOKEN_GET_FOLDER_TOKEN";
                break;
        }
        return name;
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int requestId, int completionPercentage, Object userData) {

        }

        @Override
        public void onResponse(int requestId, Object response,
        		final SsfResult result, Object userData) {
            if (result.httpStatusCode != 200) {
                RLog.i("Http status code = "+result.httpStatusCode, TAG);

                // The default for the last branch: it stays -1 unless a result or server code
                // below overrides it.
                int err = -1;
            	if (result.resultCode == 0) {
					stopByError(-1, "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {
                    // Code 10006 ends here with only a log line, so the listener gets neither
                    // onSuccess nor onError.
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (result.resultCode == 11001) {
					stopByError(-2, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        RLog.e(new Throwable(result.serverErrorMsg), TAG);
                        // Unlike the other failures, this one is reported with st 300.
                        stop(300, -10, "No network connection");
                    }
                } else {
                    // Result codes set err first, then the server code can override it. For
                    // example, result 12000 with server code -5 gives -5, and server code 12001
                    // always gives -3.
                    if(result.resultCode == 12000) {
                        err = -11;
                    } else if (result.resultCode == 11000) {
                        err = -12;
                    }
                    
                    if (result.serverErrorCode == 12001L) {
                        err = -3;
                    }else{
                    	if(result.serverErrorCode < 0){
                    		err = (int) result.serverErrorCode;
                    	}
                    }

                    RLog.e("HTTP ERROR ["+result.httpStatusCode+" : "+result.serverErrorMsg+"]", TAG);

                    stop(401, err, result.serverErrorMsg);
                }
            } else if (requestId == TOKEN_LOCK_OBJECT){
            	// Only responses under TOKEN_LOCK_OBJECT are read; a 200 with any other id
            	// produces no callback.
            	final LockObjectResponse res = (LockObjectResponse) response;
                CommonApplication.post(new Runnable() {

                    @Override
                    public void run() {
                        CloudResponse creatFolderRes = new CloudResponse();
                        creatFolderRes.setServerCode(res.getRcode());
                        creatFolderRes.setServerMsg(res.getRmsg());
                        mLockObjectListener.onSuccess(creatFolderRes);
                    }
                });            	
                       
            }
        }
    };

    private void stop(int st, int r, String l){
        // Locale.US keeps the digits in the message ASCII whatever the device locale.
        String message = String.format(Locale.US, "Fail locking object, st=%d r=%d ", st , r);
        EnhancedShareErrorResponse cloudErrorResponse = Utils.getError(r, l, message);
        final EnhancedShareErrorResponse error = cloudErrorResponse;
        // With no listener, the failure is only logged.
        if(mLockObjectListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                mLockObjectListener.onError(error);
                }
            });
        }
        // The same message is logged twice, once tagged with the DUID from Pref and once with TAG.
        RLog.i(message, mPref.getOrcaDuid());
        RLog.i(message, TAG);

    }

    /**
     * Every failure sent through here carries st 401.
     */
    private void stopByError(Integer status, String l){

        int st = 401;
        stop(st, status, l);
    }

    /**
     * Only logs; a query or lock request already under way continues.
     */
    @Override
    public void cancel(int requestId) {
        RLog.i("LockObjectTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int requestId) {
        RLog.i("LockObjectTransaction paused ", TAG);
    }

    @Override
    public void start() {
        // Builds CONTENT_URI/group_id/<group id> to select the group's row, and passes the group
        // id as the query cookie.
        Uri uri = Uri.withAppendedPath(
                Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id"),
                mGroupId);
        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, uri, GROUP_PROJECTION, null, null, null);

    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler (ContentResolver cr) {
              super(cr);
        }

        public QueryHandler (ContentResolver cr, Looper looper) {
              super(cr, looper);
        }

        @Override
        public void handleMessage(Message msg) {
              // The base handler runs first, so query dispatch happens before this log line.
              super.handleMessage(msg);
              RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
              RLog.i("###onQueryComplete " + token2str(token), TAG);

              switch (token) {
                  
                   case TOKEN_GET_FOLDER_TOKEN:
                        // Only the first row is used if several match.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                            mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));

                            // Either value missing ends the lock attempt with -47. The break
                            // leaves only the switch, so the cursor is still closed below.
                            if(mFolderToken == null || mOrsRegionUrl == null){
                            	RLog.e("Folder Token is null for the group ID "+mGroupId, TAG);
                            	stopByError(-47,"folder token is null in DB");
                            	break;
                            }

                            // substring(1) drops the first character of the file name, so "/a.txt"
                            // becomes "a.txt". An empty name throws
                            // StringIndexOutOfBoundsException.
                            FileManager.lockObject(CommonApplication.getSsfClient(null), mFolderPath, mFileName.substring(1), 
                            		mLockKey, mFolderToken, mGroupId, TOKEN_LOCK_OBJECT, mTag, mSsfListener, 
                            		mOrsRegionUrl, mConnectionTimeout);
                        }else{
                        	// Reached for a null cursor and also for an empty one, and both report
                        	// -48.
                        	RLog.e("Cursor is null for groupID "+mGroupId, TAG);
                        	stopByError(-48,"GroupID is null in DB");
                        }

                        break;
                   default:
              }

              // Closes the cursor once the result has been handled, whichever branch ran.
              if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
              }
        }
  }
}
