/*
 * Manages sticker stub apps: it seeds the order database with bundled stub entries, resolves their
 * titles and previews, and drives APK downloads together with their button and progress views. One
 * instance is created lazily and holds the application context plus the RecommendStickerManager
 * and StubAppTransitionHandler instances. createStubAppDbIntoOrderDb pairs each listed stub app ID
 * with its recommend-sticker record and with the on and off tray icons bundled under
 * tray_icon/<appID> in assets. startStubAppDownload hands a listener to the transition handler.
 * Its callbacks switch the views between the available, indeterminate and progress states, and a
 * finished APK is installed only when its certificate signature matches the one the handler gives
 * for the app ID.
 */
package com.android.incallui.agif.stubapp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.incallui.InCallApp;
import com.android.incallui.R;
import com.android.incallui.agif.recommendsticker.RecommendStickerManager;
import com.android.incallui.agif.recommendsticker.model.RecommendSticker;
import com.android.incallui.agif.stickercenter.StickerCenterManager;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;
import com.android.incallui.agif.stubapp.model.StubAppInfo;
import com.android.incallui.log.InCallUILog;
import com.android.incallui.util.InCallUtils;
import com.samsung.android.provider.agifcallprovider.util.AgifCallUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AgifStubAppManager
{
    private static final String AGIF_STUB_APP_INSTALLED_KEY = "AgifStubAppInstalled";
    private static final String TAG = "AgifStub-AgifStubAppManager";
    private static final String TRAY_ICON_OFF_POST_FIX = "type_a_tray_icon_off";
    private static final String TRAY_ICON_ON_POST_FIX = "type_a_tray_icon_on";
    private static final String TRAY_ICON_PATH = "tray_icon/";
    private static final String X_509 = "X.509";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AgifStubAppManager sInstance;
    private Context mContext;
    RecommendStickerManager mRecommendStickerManager;
    StubAppTransitionHandler mStubAppTransitionHandler;
    
    private AgifStubAppManager() {
        // Uses the application-wide context, so the instance never holds on to an activity.
        this.mContext = InCallApp.getInstance();
        this.mRecommendStickerManager = RecommendStickerManager.getInstance();
        this.mStubAppTransitionHandler = StubAppTransitionHandler.getInstance();
    }
    
    private AssetManager getAssetManager() {
        return this.mContext.getResources().getAssets();
    }
    
    private String[] getAssetTrayFileList(final String packageName) {
        String[] list = null;
        try {
            // Lists the file names inside assets/tray_icon/<packageName>. On an IOException the
            // error is logged and null is returned, which callers treat the same as "no icons".
            list = this.getAssetManager().list("tray_icon/" + packageName);
        }
        catch (IOException ex) {
            InCallUILog.e("AgifStub-AgifStubAppManager", "createStubAppDbIntoOrderDb: " + ex.getMessage());
        }
        return list;
    }
    
    private String getFormatStringAsMB(final int downloadedSize, final int totalSize) {
        // Converts byte counts to megabytes with two decimals. For example, 524288 and 1048576
        // become "0.50" and "1.00", which fill the two slots of the progress string resource.
        return this.mContext.getString(R.string.agif_download_progress_feature_mb, new Object[] { String.format("%.2f", downloadedSize / 1024.0f / 1024.0f), String.format("%.2f", totalSize / 1024.0f / 1024.0f) });
    }
    
    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * check stops two racing threads from each building one.
     */
    public static AgifStubAppManager getInstance() {
        if (AgifStubAppManager.sInstance == null) {
            synchronized (AgifStubAppManager.class) {
                if (AgifStubAppManager.sInstance == null) {
                    AgifStubAppManager.sInstance = new AgifStubAppManager();
                }
            }
        }
        return AgifStubAppManager.sInstance;
    }
    
    private String getSignatureByAppID(final String appID) {
        return this.mStubAppTransitionHandler.getSignatureByAppID(appID);
    }
    
    /**
     * Returns the bytes of the first asset file under the package's tray directory whose name
     * contains postFix, a plain substring test. It returns null when the directory cannot be
     * listed, is empty or has no matching name.
     */
    private byte[] getTrayIconByteByPostFix(final String packageName, final String postFix) {
        byte[] array = null;
        final String[] assetTrayFileList = this.getAssetTrayFileList(packageName);
        if (assetTrayFileList != null) {
            if (assetTrayFileList.length != 0) {
                for (int length = assetTrayFileList.length, i = 0; i < length; ++i) {
                    final String fileName = assetTrayFileList[i];
                    if (fileName.contains(postFix)) {
                        array = AgifCallUtils.readAssetBytes(this.mContext, "tray_icon/" + packageName + "/" + fileName);
                        break;
                    }
                }
            }
        }
        return array;
    }
    
    private byte[] getTrayIconOffByPackageName(final String packageName) {
        return this.getTrayIconByteByPostFix(packageName, "type_a_tray_icon_off");
    }
    
    private byte[] getTrayIconOnByPackageName(final String packageName) {
        return this.getTrayIconByteByPostFix(packageName, "type_a_tray_icon_on");
    }
    
    private boolean isSignatureMatch(final Context context, final String apkFilePath, final String expectedSignature) {
        boolean isMatch = false;
        try {
            // The flag value 64 is PackageManager.GET_SIGNATURES, which is needed for the archive
            // info to carry the signatures array.
            final PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(apkFilePath, 64);
            if (packageArchiveInfo == null) {
                Log.e("AgifStub-AgifStubAppManager", "isSignatureMatch: downloadedApkFilePath is NULL.");
                return isMatch;
            }
            else {
                // Only the first signing certificate of the archive is parsed and checked.
                final X509Certificate x509Certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(packageArchiveInfo.signatures[0].toByteArray()));
                if (x509Certificate == null) {
                    Log.e("AgifStub-AgifStubAppManager", "isSignatureMatch: signInfo is NULL.");
                    return isMatch;
                }
                else {
                    // The certificate's signature bytes, written as decimal numbers, are compared with the expected value
                    final StringBuffer sb = new StringBuffer();
                    final byte[] signature = x509Certificate.getSignature();
                    for (int length = signature.length, i = 0; i < length; ++i) {
                        // Bytes are signed, so negative values keep their minus sign and nothing
                        // separates the numbers. For example, the bytes {-3, 16} produce "-316",
                        // and expectedSignature must be in this same form.
                        sb.append((int)signature[i]);
                    }
                    if (expectedSignature.equals(sb.toString())) {
                        isMatch = true;
                    }
                    else {
                        Log.e("AgifStub-AgifStubAppManager", "signature mismatch !!");
                        isMatch = false;
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e("AgifStub-AgifStubAppManager", "Exception occurred", ex);
            isMatch = false;
        }
        Log.d("AgifStub-AgifStubAppManager", "isSignatureMatch: isSignatureMatch-" + isMatch);
        return isMatch;
    }
    
    /**
     * Puts the views back into the idle "ready to download" state: the download button is shown
     * and the progress bar, stop button and progress text are hidden. Each view may be null.
     */
    private void setDownloadAvailableView(final Button button, final ProgressBar progressBar, final ImageButton imageButton, final TextView textView) {
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
        }
        if (imageButton != null) {
            imageButton.setVisibility(View.GONE);
        }
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Unlike the other views, downloadButton is used without a null check here, so this path needs
     * a non-null button. The progress bar spins until onStartDownload supplies a real maximum.
     */
    private void setIndeterminateProgress(final Button button, final ProgressBar progressBar, final ImageButton imageButton) {
        button.setVisibility(View.GONE);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
        if (imageButton != null) {
            imageButton.setEnabled(true);
            imageButton.setVisibility(View.VISIBLE);
        }
    }
    
    private void showNetworkErrorToast() {
        final String message = this.mContext.getResources().getString(R.string.agif_toast_message_download_request_failed);
        // The message text is resolved on the calling thread, but the toast is posted to the main
        // looper so that download callbacks on any thread can show it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InCallUtils.displayToast(message);
            }
        });
    }
    
    /**
     * Synchronized so that two concurrent calls cannot insert the same stub rows twice. The return
     * value is the number of rows inserted by this call, and that number is also the next order
     * index.
     */
    public synchronized int createStubAppDbIntoOrderDb(final ContentResolver contentResolver) {
        final int installedPackageByType = StickerOrderManager.getInstance().getInstalledPackageByType("STUB");
        int nextOrder;
        // When the "STUB" lookup returns 5, no list is built and 5 is returned unchanged as the
        // result.
        if (installedPackageByType == 5) {
            InCallUILog.i("AgifStub-AgifStubAppManager", "createStubAppDbIntoOrderDb: installedPackageByType-" + installedPackageByType + " skip to create DB.");
            nextOrder = installedPackageByType;
        }
        else {
            final String[] stubAppList = StubAppListFactory.getInstance().createStubAppList(this.mContext);
            if (stubAppList == null) {
                nextOrder = 0;
            }
            else {
                final String[] array = stubAppList;
                final int length = array.length;
                nextOrder = 0;
                for (int i = 0; i < length; ++i) {
                    final String stubAppID = array[i];
                    final RecommendSticker recommendStickerByAppID = this.mRecommendStickerManager.getRecommendStickerByAppID(stubAppID);
                    if (recommendStickerByAppID != null) {
                        // A stub that is already installed is only logged. It is not inserted
                        // again and does not advance nextOrder.
                        if (StickerOrderManager.getInstance().isInstalledSticker(stubAppID)) {
                            InCallUILog.d("AgifStub-AgifStubAppManager", "createStubAppDbIntoOrderDb: insert stubAppID-" + stubAppID);
                        }
                        else {
                            final byte[] trayIconOnByPackageName = this.getTrayIconOnByPackageName(stubAppID);
                            final byte[] trayIconOffByPackageName = this.getTrayIconOffByPackageName(stubAppID);
                            // A stub is skipped unless both tray icons were found in assets, so
                            // skipped stubs leave no gaps in the order values.
                            if (trayIconOnByPackageName == null || trayIconOffByPackageName == null) {
                                continue;
                            }
                            final AgifOrderInfo order = AgifOrderInfo.fromRecommendSticker(recommendStickerByAppID).setTrayIconOn(trayIconOnByPackageName).setTrayIconOff(trayIconOffByPackageName).setOrder(nextOrder);
                            InCallUILog.d("AgifStub-AgifStubAppManager", "createStubAppDbIntoOrderDb: insert AgifOrderInfo-" + order);
                            order.insert(this.mContext);
                            // Order values run 0, 1, 2 and so on, in the order of the stub app
                            // list. For example, three inserted stubs get orders 0 to 2, and the
                            // method returns 3.
                            ++nextOrder;
                        }
                    }
                }
            }
        }
        return nextOrder;
    }
    
    public String getAppTitleByAppID(final String appID) {
        String titleByAppID = this.mRecommendStickerManager.getAppTitleByAppID(appID);
        // A title holding "_" is reduced to its second segment. "a_Title_b" gives "Title", "_x"
        // gives "x", and "x_" splits into a single segment, so it is returned unchanged.
        if (titleByAppID != null && titleByAppID.contains("_")) {
            final String[] segments = titleByAppID.split("_");
            if (segments.length > 1) {
                titleByAppID = segments[1];
            }
        }
        else {
            Log.d("AgifStub-AgifStubAppManager", "getAppTitleByAppID: appID-" + appID + " titleByAppID-" + titleByAppID);
        }
        return titleByAppID;
    }
    
    public boolean isDownloadingStubApp(final String appID) {
        return this.mStubAppTransitionHandler.isDownloadingStubApp(appID);
    }
    
    public boolean isInstalledPackage(final AgifOrderInfo agifOrderInfo) {
        boolean installed;
        if (agifOrderInfo == null) {
            installed = false;
        }
        else {
            final String installType = agifOrderInfo.getInstallType();
            final String packageName = agifOrderInfo.getPackageName();
            // PRELOAD entries count as installed without any lookup. Every other install type is
            // checked by package name through RecommendStickerManager.
            if (installType.equals("PRELOAD")) {
                installed = true;
            }
            else {
                installed = RecommendStickerManager.getInstance().isInstalledStickerByAppID(packageName);
            }
        }
        return installed;
    }
    
    public void loadPreviewImageByAppID(final String appID, final ImageView imageView) {
        final RecommendSticker recommendStickerByAppID = this.mRecommendStickerManager.getRecommendStickerByAppID(appID);
        if (recommendStickerByAppID != null) {
            final String stickerAnimatedImgURL = recommendStickerByAppID.getStickerAnimatedImgURL();
            final String stickerOriginalImgURL = recommendStickerByAppID.getStickerOriginalImgURL();
            // The animated URL is preferred and decoded as a GIF. Only when it is empty is the
            // still original image loaded. Nothing is loaded when the app ID has no recommend
            // sticker.
            if (!TextUtils.isEmpty(stickerAnimatedImgURL)) {
                Glide.with(this.mContext).asGif().load(stickerAnimatedImgURL).into(imageView);
            }
            else {
                Glide.with(this.mContext).load(stickerOriginalImgURL).into(imageView);
            }
        }
    }
    
    public void startStubAppDownload(final String appID, final Button downloadButton, final ProgressBar progressBar, final ImageButton stopDownloadButton, final TextView textViewProgress) {
        this.mStubAppTransitionHandler.startStubAppDownload(appID, new IDownloadListener() {
            // Set when the user taps stop. Afterwards onComplete, onProgress and onStartDownload
            // return early, so late callbacks cannot redraw a cancelled download.
            private boolean mIsCanceled;
            // The content size in bytes, known only once onStartDownload runs. It is the progress
            // bar maximum and the total shown in the progress text.
            private int maxSize;
            
            @Override
            public void onComplete(final Uri uri, final boolean success) {
                Log.i("AgifStub-AgifStubAppManager", "onComplete: success-" + success + " outputFile-" + uri);
                if (this.mIsCanceled) {
                    return;
                }
                if (success) {
                    // While the signature is being checked, the bar spins and the stop button is
                    // disabled, because the download can no longer be cancelled.
                    progressBar.setIndeterminate(true);
                    if (stopDownloadButton != null) {
                        stopDownloadButton.setEnabled(false);
                    }
                    if (textViewProgress != null) {
                        textViewProgress.setVisibility(View.GONE);
                    }
                    final String path = uri.getPath();
                    if (AgifStubAppManager.this.isSignatureMatch(AgifStubAppManager.this.mContext, path, AgifStubAppManager.this.getSignatureByAppID(appID))) {
                        final Uri fromFile = Uri.fromFile(new File(path));
                        final String appTitleByAppID = AgifStubAppManager.this.mRecommendStickerManager.getAppTitleByAppID(appID);
                        StickerCenterManager.getInstance().installStickerPackage(appTitleByAppID, appID, fromFile);
                        // After installation is handed to StickerCenterManager, the views are left
                        // in their busy state rather than reset.
                        return;
                    }
                }
                // Reached when the download failed or the signature did not match, and the views
                // return to the downloadable state.
                AgifStubAppManager.this.setDownloadAvailableView(downloadButton, progressBar, stopDownloadButton, textViewProgress);
            }
            
            @Override
            public void onException(final Exception ex) {
                Log.i("AgifStub-AgifStubAppManager", "onException: ");
                // Only a toast is shown here. The views are not reset by this callback.
                AgifStubAppManager.this.showNetworkErrorToast();
            }
            
            @Override
            public void onPreDownload() {
                Log.i("AgifStub-AgifStubAppManager", "onPreDownload: ");
                AgifStubAppManager.this.setIndeterminateProgress(downloadButton, progressBar, stopDownloadButton);
                if (stopDownloadButton != null) {
                    stopDownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // The flag is set before the stop request, so any callbacks still
                            // arriving are ignored from this point on.
                            mIsCanceled = true;
                            if (stopDownloadButton != null) {
                                stopDownloadButton.setEnabled(false);
                            }
                            // If the handler reports that it could not stop the download, the
                            // views are reset right away. When it reports true, the views are left
                            // for later callbacks to update.
                            if (AgifStubAppManager.this.mStubAppTransitionHandler != null && !AgifStubAppManager.this.mStubAppTransitionHandler.stopStubAppDownload(appID)) {
                                AgifStubAppManager.this.setDownloadAvailableView(downloadButton, progressBar, stopDownloadButton, textViewProgress);
                            }
                        }
                    });
                }
            }
            
            @Override
            public void onPreDownloadFailed() {
                Log.i("AgifStub-AgifStubAppManager", "onPreDownloadFailed: ");
                AgifStubAppManager.this.showNetworkErrorToast();
                AgifStubAppManager.this.setDownloadAvailableView(downloadButton, progressBar, stopDownloadButton, textViewProgress);
            }
            
            @Override
            public void onProgress(final long progress) {
                if (this.mIsCanceled) {
                    return;
                }
                if (progressBar != null) {
                    // The long byte count is narrowed to int to match the bar's maximum, which was
                    // set from maxSize.
                    progressBar.setProgress((int)progress);
                }
                if (textViewProgress != null) {
                    // Shows downloaded and total megabytes. For example, a progress of 524288
                    // against a maxSize of 1048576 reads "0.50" of "1.00".
                    final String formatStringAsMB = AgifStubAppManager.this.getFormatStringAsMB((int)progress, this.maxSize);
                    textViewProgress.setText(formatStringAsMB);
                }
            }
            
            @Override
            public void onStartDownload(final StubAppInfo stubAppInfo) {
                if (this.mIsCanceled) {
                    return;
                }
                Log.i("AgifStub-AgifStubAppManager", "onStartDownload: ");
                // The content size is narrowed to int and reused as the bar maximum, so progress
                // values are on the same byte scale.
                this.maxSize = (int)stubAppInfo.getContentSize();
                if (downloadButton != null) {
                    downloadButton.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                    progressBar.setMax(this.maxSize);
                    progressBar.setProgress(0);
                }
                if (stopDownloadButton != null) {
                    stopDownloadButton.setVisibility(View.VISIBLE);
                    stopDownloadButton.setEnabled(true);
                }
                if (textViewProgress != null) {
                    final String formatStringAsMB = AgifStubAppManager.this.getFormatStringAsMB(0, this.maxSize);
                    textViewProgress.setText(formatStringAsMB);
                    textViewProgress.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onStop() {
                Log.i("AgifStub-AgifStubAppManager", "onStop: ");
                AgifStubAppManager.this.setDownloadAvailableView(downloadButton, progressBar, stopDownloadButton, textViewProgress);
            }
            
            @Override
            public void onTimeOut() {
                Log.i("AgifStub-AgifStubAppManager", "onTimeOut: ");
                // Like onException, a timeout only shows a toast and leaves the views as they are.
                AgifStubAppManager.this.showNetworkErrorToast();
            }
        });
    }
}
