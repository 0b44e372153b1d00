/*
 * Callback contract for a cloud upload. Every callback takes a long token as its first argument,
 * which lets one listener tell several uploads apart. It reports preparation with the file size,
 * received token URLs, progress, each uploaded file, errors and a final list of upload results.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadTokenUrl;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;

import java.util.List;

public interface UploadSamsungCloudListener {
  void onPreparingUpload(long token, long fileSize);

  void onReceivedUploadTokenUrl(long token, List<UploadTokenUrl> list);

  void onProgress(long token, ProgressResponse progressResponse);

  void onFileUploaded(long token, UploadContentsResponse contentsResponse);

  void onError(long token, EnhancedShareErrorResponse error);

  void onSuccess(long token, List<UploadContentsResponse> list);
}
