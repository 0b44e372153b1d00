/*
 * Acts on broadcast requests from the coreapps package, changing the local account and service
 * state. It first checks that the package is installed and signed with one of two embedded
 * certificates. After that it also needs a non-null action, an EnhancedFeatures instance and an
 * EnhancedAccount before it dispatches. A de-auth result removes the account data and notifies the
 * auth listener and EnhancedFeatures. A service-on or service-off request enables or disables the
 * service unless it is already in the requested state, and it answers through
 * BroadcasterToCoreapps. Any other action passes through with no effect.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountEx;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountServiceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountDeAuthResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountServiceResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.BroadcasterToCoreapps;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;

public class CoreAppsReqReceiver extends BroadcastReceiver {
    private final static String TAG = CoreAppsReqReceiver.class.getSimpleName();

    /**
     * Set in onReceive before any dispatch, because the anonymous listeners below send their error
     * replies with it after enableService or disableService finishes.
     */
    private Context mContext;
    
    /**
     * Allowed signing certificates. The package passes the check when any one of its certificates
     * equals any entry here.
     */
    private static final Signature[] SIGNATURES = {
        new Signature("308204a830820390a003020102020900b3998086d056cffa300d06092a864886f70d0101040500308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d301e170d3038303431353232343035305a170d3335303930313232343035305a308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d30820120300d06092a864886f70d01010105000382010d003082010802820101009c780592ac0d5d381cdeaa65ecc8a6006e36480c6d7207b12011be50863aabe2b55d009adf7146d6f2202280c7cd4d7bdb26243b8a806c26b34b137523a49268224904dc01493e7c0acf1a05c874f69b037b60309d9074d24280e16bad2a8734361951eaf72a482d09b204b1875e12ac98c1aa773d6800b9eafde56d58bed8e8da16f9a360099c37a834a6dfedb7b6b44a049e07a269fccf2c5496f2cf36d64df90a3b8d8f34a3baab4cf53371ab27719b3ba58754ad0c53fc14e1db45d51e234fbbe93c9ba4edf9ce54261350ec535607bf69a2ff4aa07db5f7ea200d09a6c1b49e21402f89ed1190893aab5a9180f152e82f85a45753cf5fc19071c5eec827020103a381fc3081f9301d0603551d0e041604144fe4a0b3dd9cba29f71d7287c4e7c38f2086c2993081c90603551d230481c13081be80144fe4a0b3dd9cba29f71d7287c4e7c38f2086c299a1819aa48197308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d820900b3998086d056cffa300c0603551d13040530030101ff300d06092a864886f70d01010405000382010100572551b8d93a1f73de0f6d469f86dad6701400293c88a0cd7cd778b73dafcc197fab76e6212e56c1c761cfc42fd733de52c50ae08814cefc0a3b5a1a4346054d829f1d82b42b2048bf88b5d14929ef85f60edd12d72d55657e22e3e85d04c831d613d19938bb8982247fa321256ba12d1d6a8f92ea1db1c373317ba0c037f0d1aff645aef224979fba6e7a14bc025c71b98138cef3ddfc059617cf24845cf7b40d6382f7275ed738495ab6e5931b9421765c491b72fb68e080dbdb58c2029d347c8b328ce43ef6a8b15533edfbe989bd6a48dd4b202eda94c6ab8dd5b8399203daae2ed446232e4fe9bd961394c6300e5138e3cfd285e6e4e483538cb8b1b357"),
        new Signature("308204d4308203bca003020102020900d20995a79c0daad6300d06092a864886f70d01010505003081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d301e170d3131303632323132323531325a170d3338313130373132323531325a3081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d30820120300d06092a864886f70d01010105000382010d00308201080282010100c986384a3e1f2fb206670e78ef232215c0d26f45a22728db99a44da11c35ac33a71fe071c4a2d6825a9b4c88b333ed96f3c5e6c666d60f3ee94c490885abcf8dc660f707aabc77ead3e2d0d8aee8108c15cd260f2e85042c28d2f292daa3c6da0c7bf2391db7841aade8fdf0c9d0defcf77124e6d2de0a9e0d2da746c3670e4ffcdc85b701bb4744861b96ff7311da3603c5a10336e55ffa34b4353eedc85f51015e1518c67e309e39f87639ff178107f109cd18411a6077f26964b6e63f8a70b9619db04306a323c1a1d23af867e19f14f570ffe573d0e3a0c2b30632aaec3173380994be1e341e3a90bd2e4b615481f46db39ea83816448ec35feb1735c1f3020103a382010b30820107301d0603551d0e04160414932c3af70b627a0c7610b5a0e7427d6cfaea3f1e3081d70603551d230481cf3081cc8014932c3af70b627a0c7610b5a0e7427d6cfaea3f1ea181a8a481a53081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d820900d20995a79c0daad6300c0603551d13040530030101ff300d06092a864886f70d01010505000382010100329601fe40e036a4a86cc5d49dd8c1b5415998e72637538b0d430369ac51530f63aace8c019a1a66616a2f1bb2c5fabd6f313261f380e3471623f053d9e3c53f5fd6d1965d7b000e4dc244c1b27e2fe9a323ff077f52c4675e86247aa801187137e30c9bbf01c567a4299db4bf0b25b7d7107a7b81ee102f72ff47950164e26752e114c42f8b9d2a42e7308897ec640ea1924ed13abbe9d120912b62f4926493a86db94c0b46f44c6161d58c2f648164890c512dfb28d42c855bf470dbee2dab6960cad04e81f71525ded46cdd0f359f99c460db9f007d96ce83b4b218ac2d82c48f12608d469733f05a3375594669ccbf8a495544d6c5701e9369c08c810158")
    };

    // Check signature of Coreapps
    private boolean coreAppsSignatureMatch(Context context) {
    	// Starts as false, so a missing package manager, missing signatures or an absent package
    	// all yield false.
    	boolean isCorrect = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // Throws NameNotFoundException when the package is absent; it is caught below and
                // the method returns false.
                PackageInfo pkginfo = pm.getPackageInfo("com.samsung.android.coreapps", PackageManager.GET_SIGNATURES);

                // A package that reports no signatures leaves the result false.
                Signature[] sigs = pkginfo.signatures;
                if (sigs != null) {
                    isCorrect = false;
                    // Example: a package with two certificates, where only the second equals
                    // SIGNATURES[1], still returns true. The break leaves only the inner loop, but
                    // the flag is never set back to false.
                    for (Signature sig : sigs) {
                        // compare to white list
                        for (int i = 0; i < SIGNATURES.length; i++) {
                            // Signature.equals compares the encoded certificate bytes, so only an
                            // exact certificate matches.
                            if (SIGNATURES[i].equals(sig)) {
                                isCorrect = true;
                                break;
                            }

                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ELog.i("Can't find coreapps package " + e.getMessage(), TAG);
        }

        return isCorrect;
    }
    
    private void removeAuthData() {
        AccountDBMgr.removeAccount(null);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.i(TAG, "CoreAppsReqReceiver onReceive");
    	// Both checks run before anything else, so a package with the right name but a different
    	// certificate gets no response. The same error is logged for either failure.
    	if(CommonFeature.coreAppsInstalled(context) && coreAppsSignatureMatch(context)){
    		mContext = context;

    	} else {
    		ELog.e(TAG, "onReceive. CoreApps is not installed on this device.");
    		return;
    	}
        
        // A broadcast without an action cannot be dispatched, so it is dropped after logging.
        if(intent == null || intent.getAction() == null) {
            ELog.e("intent is null or intent.getAction() is null", TAG);
            return;
        }
        
        // Without an EnhancedFeatures instance the request is dropped without any reply.
        EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(context.getApplicationContext());
        if(enhancedFeatures == null) {
            return;
        }
        
        // Needed because every handled action reads or changes state through this account object.
        EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(enhancedFeatures);
        if (enhancedAccount == null) {
            ELog.e("enhanced account was null.", TAG);
            return;
        }

        String action = intent.getAction();
        ELog.i("CoreAppsReqReceiver action : " + action, TAG);
        String deviceid = CommonPref.getDeviceId();
        ELog.d("Device id: " + deviceid, TAG);

        // The de-auth result is handled without first checking whether an account is stored.
        if("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT".equals(action)) {

            // The account is removed first, so the auth listener and the deregister notification
            // both run after the removal.
            removeAuthData();

            // The auth listener is optional; when none is set, only the deregister notification
            // goes out.
            EnhancedAccountAuthListener authListener = enhancedAccount.getAuthListener();
            if (authListener != null) {
                authListener.onDeAuth(new EnhancedAccountDeAuthResponse());
            }
            
            // Sent after the auth listener, so that listener is told before EnhancedFeatures is
            // notified.
            enhancedFeatures.notifyDeregister();
            
        } else if ("com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_ON".equals(action)) {
            
            // When the service is already on, the request is answered with success at once and
            // enableService is not called.
            if (!enhancedAccount.isServiceEnable()) {
                // enableService reports back through this listener. On success only the registered
                // service listener is told; on failure a false result is broadcast.
                enhancedAccount.enableService(new EnhancedAccountListener() {

                    @Override
                    public void onSuccess(EnhancedAccountResponseInfo info) {
                    	// The service listener is looked up when the callback runs, not when the
                    	// request was made, so a listener set in between still receives the
                    	// status.
                    	EnhancedAccountServiceListener serviceListener = EnhancedAccountEx.getInstance().getServiceListener();
                        if (serviceListener != null) {
                            serviceListener.onServiceStatus(new EnhancedAccountServiceResponse(true));
                        }
                    }

                    @Override
                    public void onError(EnhancedAccountErrorResponse error) {
                        BroadcasterToCoreapps.sendBroadcastServiceOnResult(mContext, false);
                    }
                });
                
            } else  {
                // Already-enabled case: replies true immediately, using the context passed to
                // onReceive.
                BroadcasterToCoreapps.sendBroadcastServiceOnResult(context, true);
            }
            
        } else if ("com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_OFF".equals(action)) {
            
            // Mirrors the service-on branch: the service is disabled only when it is currently on,
            // and otherwise success is reported right away.
            if (enhancedAccount.isServiceEnable()) {
                // disableService answers through this listener. Success notifies only the service
                // listener; failure broadcasts a false off-result.
                enhancedAccount.disableService(new EnhancedAccountListener() {

                    @Override
                    public void onSuccess(EnhancedAccountResponseInfo info) {
                    	// Fetched at callback time, like the enable path, and reported with false,
                    	// meaning the service is now off.
                    	EnhancedAccountServiceListener serviceListener = EnhancedAccountEx.getInstance().getServiceListener();
                        if (serviceListener != null) {
                            serviceListener.onServiceStatus(new EnhancedAccountServiceResponse(false));
                        }
                    }

                    @Override
                    public void onError(EnhancedAccountErrorResponse error) {
                        BroadcasterToCoreapps.sendBroadcastServiceOffResult(mContext, false);
                    }
                });
                
            } else {
                // A service that is already off counts as a successful off request.
                BroadcasterToCoreapps.sendBroadcastServiceOffResult(context, true);
            }
        }

    }
}
