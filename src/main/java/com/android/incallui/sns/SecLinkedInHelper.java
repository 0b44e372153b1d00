/*
 * Looks up a LinkedIn profile photo for a call's contact in several asynchronous steps that share
 * one current cookie. A search stores the cookie as current and queries the contact's emails, and
 * the email listener broadcasts a people lookup request unless the contact has a raw contact of
 * the LinkedIn account type. When the lookup update broadcast arrives, a handler queries the
 * people lookup provider by the current cookie's email. The query listener then asks the bound
 * image cache service for the picture URL and records the returned request ID in the cookie. The
 * service callback decodes the image only for the current cookie's request ID, marks the cache
 * entry and asks the call card presenter to refresh.
 */
package com.android.incallui.sns;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.RawContacts;

import com.android.incallui.CallCardPresenter;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.Log;
import com.android.incallui.UiAdapter;
import com.sec.android.app.snsimagecache.ISnsImageCacheCallback;
import com.sec.android.app.snsimagecache.ISnsImageCacheService;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SecLinkedInHelper extends SecAsyncQueryHelper {

    public static final String LINKEDIN_PEOPLE_LOOKUP_UPDATED_ACTION = "com.sec.android.app.sns.profile.ACTION_LINKEDIN_PEOPLE_LOOKUP_UPDATED";
    public static final String LINKEDIN_PEOPLE_LOOKUP_REQUESTED_ACTION = "com.sec.android.app.sns.profile.ACTION_LINKEDIN_PEOPLE_LOOKUP_REQUESTED";
    public static final String PERMISSION_SNS_REQUEST_PEOPLE_LOOKUP = "com.sec.android.app.sns3.permission.REQUEST_PEOPLE_LOOKUP";
    public static final String LINKEDIN_TYPE = "com.linkedin.android";
    
    private static final int MAX_COOKIE_LENGTH = 3;
    /**
     * Message code the broadcast receiver posts to the handler.
     */
    private static final int SNS_INTENT_RECEIVED = 0;

    public static final String PICTURE_URL = "picture_url";
    public static final String LAST_UPDATED_TIMESTAMP = "last_updated_timestamp";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String EMAIL = "email";
    
    public static class LinkedinCookieWrapper {
    	public String callId;
        public ContactInfoCache.ContactCacheEntry entry;
        public int reqId;
    }
    
    private SecEmailHelper mEmailHelper;

    private QueryListener mLinkedinListener;
    private QueryListener mEmalListener;
    
    /**
     * Volatile because it is written by searchLinkedInAccount and finish but read on the handler
     * and binder callback threads. Only the latest search is current, so results for earlier ones
     * are ignored.
     */
    private volatile LinkedinCookieWrapper mCookie;

    private LinkedinHandler mHandler;
    
    private LinkedinBroadcastReceiver mReceiver;
    
    private ISnsImageCacheService mSnsService;
    private ISnsImageCacheCallback mSnsCallback;
    private ServiceConnection mSnsConnection;
    
    private Context mContext;

    /**
     * Stays -1 until the service connects and registerCallback returns an ID; it is passed to
     * every getImage request.
     */
    private int mAppId = - 1;
    
    private final int TOKEN = 0;
    
    public final Uri URI = Uri
            .parse("content://com.sec.android.app.sns3.sp.linkedin/people_lookup");

    /**
     * The bound argument is the current cache entry's email.
     */
    private final String SELECTION = EMAIL + " = ?";

    private final String[] PROJECTION = new String[] {
            PICTURE_URL,
            LAST_UPDATED_TIMESTAMP
    };

    /**
     * LinkedinCookieWrapper does not override equals or hashCode, so membership in this set is by
     * object identity.
     */
    private Set<LinkedinCookieWrapper> cookies = new HashSet<LinkedinCookieWrapper>();

    /**
     * The constructor registers the receiver and binds the service straight away, so finish must
     * be called to release both.
     */
    public SecLinkedInHelper(Context context) {
        super(context.getContentResolver());
        this.mContext = context;
        Log.d(this, "SecLinkedInHelper...");
        init();
    }

    private synchronized void addCookie(LinkedinCookieWrapper newCookie) {
        if (cookies != null && !cookies.contains(newCookie)) {
            if (cookies.size() > MAX_COOKIE_LENGTH) {
                LinkedinCookieWrapper cookie = cookies.iterator().next();
                cookies.remove(cookie);
                cookie = null;
            }

            cookies.add(newCookie);
        }
    }
    
    /**
     * Setting the package makes the intent explicit, which bindService requires. If binding
     * throws, the error is only logged, mSnsService stays null, and the image request step is
     * skipped.
     */
    private void bindSnsService() {
        Log.d(this, "bindSnsService...");

        Intent serviceIntent = new Intent(ISnsImageCacheService.class.getName());
        serviceIntent.setPackage("com.sec.android.app.snsimagecache");

        // bind the service
        try {
            mContext.bindService(serviceIntent, mSnsConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(this, "bindSnsService: " + e);
        }
    }
    
    /**
     * Listeners and helpers are created before the service is bound, so the callback and
     * connection exist when onServiceConnected runs. With a null context nothing is set up and
     * searchLinkedInAccount does nothing.
     */
    private void init() {    	
        if (mContext != null) {
            mReceiver = new LinkedinBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(LINKEDIN_PEOPLE_LOOKUP_UPDATED_ACTION);
            mContext.registerReceiver(mReceiver, filter);
            
            mEmalListener = new EmailQueryListener();
            
            mHandler = new LinkedinHandler();
            
            mEmailHelper = new SecEmailHelper(mContext.getContentResolver());
            mEmailHelper.setQueryListener(mEmalListener);

            mLinkedinListener = new LinkedinQueryListener();
            setQueryListener(mLinkedinListener);
            
            // Called on a binder thread. mCookie is read once into a local variable, so a
            // concurrent finish or new search cannot change the cookie while the response is being
            // handled.
            mSnsCallback = new ISnsImageCacheCallback.Stub() {
    			
    			@Override
    			public void onImageGetResponse(int reqId, boolean bSuccess, Uri uri,
    					int iResultCode, String strExtras) throws RemoteException {
    				Log.d(this, "reqId=" + reqId);
    				Log.d(this, "resultCode=" + iResultCode);
    				Log.d(this, "description=" + strExtras);
    				Log.d(this, "bSuccess=" + bSuccess);
                    
    	            Drawable draw = null;
    	            InputStream is = null;
    	            
    				if (!bSuccess) {
    					Log.d(this, "failed to get image from Linkedin");
    				} else if (mContext !=null && uri != null) {
    					Log.d(this, "uri=" + uri.toString());
    					final LinkedinCookieWrapper current = mCookie;
    					// Only the request issued for the current cookie is applied. For example,
    					// if the current cookie got reqId 7 from getImage, a late response with
    					// reqId 5 from an earlier call is ignored.
    					if (current != null && current.reqId == reqId) {
    						try {
    							is = mContext.getContentResolver().openInputStream(uri);
    							draw = Drawable.createFromStream(is, uri.toString());
    						} catch (IOException e) {
    							Log.e(this, "failed to create drawable from URI");
    						} finally {
    							if (is != null) {
    								try {
    									is.close();
    								} catch (IOException io) {
    									Log.e(this, "Unable to close input stream.", io);
    								}
    							}
    						}
    			            
    			            // The entry flags change and the presenter is notified only when a
    			            // drawable was actually decoded; a failed stream leaves the entry
    			            // untouched.
    			            if (draw != null) {
    			            	current.entry.photo = draw;
    			            	current.entry.isLinkedin = true;
    			            	current.entry.isPersonalPhotoAvailable = true;
    			            	Log.d(this, "set Linkedin photo");
    			                CallCardPresenter presenter = UiAdapter.getInstance().getCallCardPresenter();
    			                if (presenter != null) {
    			                	presenter.updatePhotoForLinkedin(current);
    			                }
    			            }
    					} else {
    						Log.d(this, "reqId is not matched");
    					}
    					
    				}
    			}
    		};
    		
    		// When the service connects, it registers the callback and keeps the app ID used for
    		// image requests. Disconnection does nothing, so mSnsService keeps its last reference.
    		mSnsConnection = new ServiceConnection() {
    			public void onServiceConnected(ComponentName name, IBinder service) {
    				mSnsService = ISnsImageCacheService.Stub.asInterface(service);
    				try {
    					if (mSnsService != null) {
    						mAppId = mSnsService.registerCallback(mSnsCallback);
    					}
    				} catch (RemoteException e) {
    					Log.e(this, "onServiceConnected: " + e);
    				}
    			}
    			public void onServiceDisconnected(ComponentName name) {
    			}
    		};
    		
    		bindSnsService();
        }
    }
    
    /**
     * Uses whatever cookie is current when the message is handled, not when the broadcast arrived.
     * The email argument is the last one written to the entry by the email listener.
     */
    private void onSnsQueryCameBack() {
        Log.d(this, "onSnsQueryCameBack");
        if (mCookie == null) {
            Log.d(this, "cache entry is null after SNS intent arrived");
            return;
        } else {
            Log.d(this, "start query for getting Linkedin account");
            startQuery(TOKEN, mCookie, URI, PROJECTION, SELECTION,
                    new String[] {
                        mCookie.entry.email
                    }, null);
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that runs init, so
     * messages are handled on that thread.
     */
    private final class LinkedinHandler extends Handler {      
        LinkedinHandler() {
        }      

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SNS_INTENT_RECEIVED:
                    onSnsQueryCameBack();
                    break;
				default:
					break;
            }

        }

    }

    /**
     * Removes and returns the first stored cookie with the given request ID, or returns null when
     * there is none.
     */
    private synchronized LinkedinCookieWrapper popCookie(int reqId) {
        if (cookies != null) {
            LinkedinCookieWrapper cookie = null;
            for(LinkedinCookieWrapper item : cookies) {
                if (item.reqId == reqId) {
                    cookie = item;
                    break;
                }
            }

            if (cookie != null) {
                cookies.remove(cookie);
                return cookie;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private final class LinkedinBroadcastReceiver extends BroadcastReceiver {

        /*
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent != null) {
        		String action = intent.getAction();
                Log.d(this, "broadcast arrived : " + action);
                // When the people lookup update arrives, post a single pending
                // message that starts the Linkedin query
                if (LINKEDIN_PEOPLE_LOOKUP_UPDATED_ACTION.equals(action)) {
                    // Dropping any pending message first means several update broadcasts in quick
                    // succession lead to one provider query.
                    if (mHandler.hasMessages(SNS_INTENT_RECEIVED)) {
                        mHandler.removeMessages(SNS_INTENT_RECEIVED);
                    }

                    mHandler.sendMessage(mHandler.obtainMessage(SNS_INTENT_RECEIVED));
                }
        	}
        }
    }

    /**
     * Handles the people lookup result. Only the first row is used, and nothing is requested when
     * the picture URL column is absent or the service is not bound.
     */
    private final class LinkedinQueryListener implements QueryListener {

        public LinkedinQueryListener() {
        }

        /*
         * (non-Javadoc)
         * @see
         * com.android.incallui.sns.SecAsyncQueryHelper.QueryListener#onQueryComplete
         * (int, java.lang.Object, android.database.Cursor)
         */
        @Override
        public void onQueryComplete(int token, Object cookie, Cursor c) {
            Log.d(this, "onQueryComplete");
            if (c == null || !c.moveToFirst()) {
                return;
            }

            LinkedinCookieWrapper realCookie = null;
            
            if (cookie instanceof LinkedinCookieWrapper) {
                realCookie = (LinkedinCookieWrapper) cookie;
            }

            if (realCookie == null || realCookie.entry == null) {
                return;
            }

            final int IDX_PICTURE_URL = c.getColumnIndex(PICTURE_URL);

            if (IDX_PICTURE_URL != -1) {
                final String pictureUrl = c.getString(IDX_PICTURE_URL);
                Log.d(this, "PICTURE_URL=" + pictureUrl);
                
                if (mSnsService != null) {
                    try {
                    	// Overwrites the cookie's request ID, so the service callback matches only
                    	// the newest image request for this cookie.
                    	realCookie.reqId = mSnsService.getImage(mAppId, pictureUrl);
                        Log.d(this, "reqId=" + realCookie.reqId);
                    } catch (Exception e) {
                        Log.e(this, "onQueryComplete: " + e);
                    }
                }
            }
        }
    }

    /**
     * Handles the contact email rows. It collects every email and decides whether a people lookup
     * broadcast is needed.
     */
    private final class EmailQueryListener implements QueryListener {

        public EmailQueryListener() {
        }

        /*
         * (non-Javadoc)
         * @see
         * com.android.incallui.sns.SecAsyncQueryHelper.QueryListener#onQueryComplete
         * (int, java.lang.Object, android.database.Cursor)
         */
        @Override
        public void onQueryComplete(int token, Object cookie, Cursor c) {
            Log.d(this, "onQueryComplete");
            if (c == null || mContext == null) {
                return;
            }

            LinkedinCookieWrapper realCookie = null;

            if (cookie instanceof LinkedinCookieWrapper) {
            	realCookie = (LinkedinCookieWrapper) cookie;
            }
            
            if (realCookie == null || realCookie.entry == null) {
                return;
            }

            List<String> listEmail = new ArrayList<String>();
            
            // will have multiple entries
            while (c.moveToNext()) {
                // Each row overwrites entry.email, so the email used by the later provider query
                // is the last row's. With rows a@x and b@y, the list holds both and the entry
                // keeps b@y.
                final int IDX_EMAIL = c.getColumnIndex(Email.DATA1); 
                if (IDX_EMAIL != -1) {
                    String email = c.getString(IDX_EMAIL);
                    realCookie.entry.email = email;
                    listEmail.add(email);
                }
                
                final int IDX_ACCOUNT_TYPE = c.getColumnIndex(RawContacts.ACCOUNT_TYPE); 
                if (IDX_ACCOUNT_TYPE != -1) {
                    String type = c.getString(IDX_ACCOUNT_TYPE);                            
                    // Once a row of the LinkedIn account type is seen the flag stays true. For
                    // example, rows of types google and com.linkedin.android give true.
                    if (!realCookie.entry.isLinkedinDirectConnection) {
                        realCookie.entry.isLinkedinDirectConnection = 
                            LINKEDIN_TYPE.equals(type);
                    }
                }
            }
    
    		// Direct connections and contacts without emails send no request. Only receivers
    		// holding the people lookup permission get the broadcast.
    		if (!realCookie.entry.isLinkedinDirectConnection && listEmail.size() > 0) {
    			Intent intent = new Intent();
    			intent.setAction(LINKEDIN_PEOPLE_LOOKUP_REQUESTED_ACTION);
    			intent.putExtra("emailList", (Serializable) listEmail);
    			mContext.sendBroadcast(intent, PERMISSION_SNS_REQUEST_PEOPLE_LOOKUP);
    		}
        }
    }
    
    /**
     * Clearing the listener makes pending lookup results close unread. Clearing mCookie makes
     * later image responses and update messages be ignored.
     */
    public void finish() {
    	Log.d(this, "finish...");
		if (mContext != null) {
			try {
				setQueryListener(null);
				mCookie = null;
				if (mReceiver != null) {
					// An exception here skips every later step.
					mContext.unregisterReceiver(mReceiver);
				}
				if (mSnsService != null) {
					try {
						mSnsService.unregisterCallback(mSnsCallback);
					} catch (RemoteException e) {
						Log.e(this, "finish: " + e);
					}
				}
				if (mSnsConnection != null) {
					mContext.unbindService(mSnsConnection);
				}
			} catch (Exception e) {
				Log.e(this, "finish: " + e);
			}
		}
    }

    /**
     * A new cookie replaces the previous current one, so only the latest call's lookup can set a
     * photo. Nothing happens when init was skipped.
     */
    public void searchLinkedInAccount(String callId, ContactInfoCache.ContactCacheEntry entry) {    	
		if (mEmailHelper != null) {
			LinkedinCookieWrapper cookie = new LinkedinCookieWrapper();
			cookie.callId = callId;
			cookie.entry = entry;
			
			// Save the current query cookie.
            mCookie = cookie;
			mEmailHelper.startQuery(cookie);
		}
    }
}
