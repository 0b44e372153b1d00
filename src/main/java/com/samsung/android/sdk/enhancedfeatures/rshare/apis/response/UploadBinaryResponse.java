/*
 * Gathers the outcome of an upload-token request: per-file server results merged with file details
 * the caller computed, the storage quota, and the byte range the server reports for a resumed
 * upload. setFileList pairs the i-th server entry with the sub-bundle stored under key "i".
 * setContentRange turns a range string into offset, length and total. The nested File and Quota
 * hold the per-file and quota values; File marks files the server reports as already stored.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.ssf.file.io.IssueUploadTokenResponse;

import java.util.ArrayList;
import java.util.List;

public class UploadBinaryResponse
{
	/**
	 * Keys read from each per-file sub-bundle in setFileList; the caller must store values under
	 * these exact names.
	 */
	public static final String CONTENTTYPE     = "contenttype";
	public static final String HASH            = "hash";
	public static final String SIZE            = "size";
	public static final String FILENAME        = "filename";
	public static final String FILEPATH        = "filepath";

	// server result code: file already exists on the server
	private static final int    DEDUPLICATED    = 100001;

	private static final String TAG = "UploadBinaryResponse";

	private List<File>          mFileList       = new ArrayList<File>();
	/**
	 * Created up front so getQuota never returns null; setQuota only overwrites its fields.
	 */
	private Quota               mQuota          = new Quota();

	private String              mContentRange;
	private int                 mContentLength;
	private int                 mContentOffset;
	private int                 mContentTotalLength;

	private int                 mRcode;
	private String              mRmsg;
	private boolean             mImageResized;
	private String              mUrl;
	private String              mHash;

	public UploadBinaryResponse()
	{

	}

	public int getContentLength()
	{
		return mContentLength;
	}

	public int getContentOffset()
	{
		return mContentOffset;
	}

	public String getContentRange()
	{
		return mContentRange;
	}

	public int getContentTotalLength()
	{
		return mContentTotalLength;
	}

	public List<File> getFileList()
	{
		return mFileList;
	}

	public String getHash()
	{
		return mHash;
	}

	public Quota getQuota()
	{
		return mQuota;
	}

	public int getRcode()
	{
		return mRcode;
	}

	public String getRmsg()
	{
		return mRmsg;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public boolean isImageResized()
	{
		return mImageResized;
	}

	public void setContentRange(String contentRange)
	{
		mContentRange = contentRange;

		// Null or empty input stores the string but leaves offset, length and total unchanged.
		if (!TextUtils.isEmpty(mContentRange))
		{
			String[] arr = mContentRange.replaceAll("bytes ", "").split("/");

			// For "bytes 0-99/1000", removing "bytes " leaves arr ["0-99","1000"]; offset is end+1
			// = 100 and length is what remains, 1000-100 = 900.
			if(arr[0].contains("-"))
			{
				int totalLength = Integer.parseInt(arr[1]);

				int start = 0, end = 0;
				String[] bounds = arr[0].split("-");

				start = Integer.parseInt(bounds[0]);
				end = Integer.parseInt(bounds[1]);

				mContentOffset = end + 1;
				mContentLength = totalLength - mContentOffset;

				RLog.d("contentrange : " + mContentRange + " start : " + start + " end : " + end
					+ " contentOFfset : " + mContentOffset + " contentlenght : " + mContentLength, "dfdf");
			}
			else
			{
				// Without a dash, as in "100/1000", the first number is taken directly as the
				// offset and the second as the length, giving offset 100 and length 1000.
				mContentOffset = Integer.parseInt(arr[0]);
				mContentLength = Integer.parseInt(arr[1]);

				RLog.d("contentrange : " + mContentRange + " contentOFfset : " + mContentOffset + " contentlenght : " + mContentLength, "dfdf");

			}

			// The total is the number after the slash in both forms; a missing part or non-numeric
			// text throws NumberFormatException or ArrayIndexOutOfBoundsException.
			mContentTotalLength = Integer.parseInt(arr[1]);
		}
	}

	/**
	 * Walks the list by index because entry i is matched to the sub-bundle under
	 * String.valueOf(i), such as "0" or "1". A missing sub-bundle throws NullPointerException at
	 * its first read, and a missing size reads as 0. Each matched key is removed from the caller's
	 * bundle. Files are appended, so a second call adds to the earlier entries.
	 */
	public void setFileList(List<IssueUploadTokenResponse.File> fileList, Bundle bundle)
	{
		for (int i = 0; i < fileList.size(); i++)
		{
			IssueUploadTokenResponse.File tempFile = fileList.get(i);

			File file = new File();

			file.setRcode(tempFile.getRcode());
			file.setRmsg(tempFile.getRmsg());
			file.setUploadToken(tempFile.getUpload_token());
			file.setUrl(tempFile.getUrl());

			Bundle hashBundle = bundle.getBundle(String.valueOf(i));

			file.setContentType(hashBundle.getString(CONTENTTYPE));
			file.setHash(hashBundle.getString(HASH));
			file.setSize(hashBundle.getInt(SIZE));
			file.setName(hashBundle.getString(FILENAME));
			file.setPath(hashBundle.getString(FILEPATH));

			bundle.remove(String.valueOf(i));

			mFileList.add(file);
		}
	}

	public void setHash(String hash)
	{
		mHash = hash;
	}

	public void setImageResized(boolean imageResized)
	{
		mImageResized = imageResized;
	}

	/**
	 * A null quota leaves the previous values in place, or the defaults false and 0 if none were
	 * set.
	 */
	public void setQuota(IssueUploadTokenResponse.Quota quota)
	{
		if(quota != null)
		{
			mQuota.mTotal = quota.getTotal();
			mQuota.mFree = quota.getFree();
			mQuota.mQuotaCheck = quota.isQuota_check();
		}
	}

	public void setRcode(int rcode)
	{
		mRcode = rcode;
	}

	public void setRmsg(String rmsg)
	{
		mRmsg = rmsg;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}

	@Override
	public String toString()
	{
		return "UploadBinaryResponse{" + "mFileList=" + mFileList + ", mQuota=" + mQuota + ", mContentRange='" + mContentRange + '\'' + ", mRcode=" + mRcode
				+ ", mRmsg='" + mRmsg + '\'' + ", mImageResized=" + mImageResized + ", mUrl='" + mUrl + '\'' + ", mHash='" + mHash + '\'' +
				'}';
	}

	public static class File
	{
		private String      mContentType;
		private String      mHash;
		private boolean     mExistServer = false;

		private int         mRcode;
		private String      mRmsg;
		private String      mUploadToken;
		private String      mUrl;
		private int         mSize;
		private String      mName;
		private String      mPath;

		public File()
		{

		}

		public String getContentType()
		{
			return mContentType;
		}

		public String getHash()
		{
			return mHash;
		}

		public String getName()
		{
			return mName;
		}

		public String getPath()
		{
			return mPath;
		}

		public int getRcode()
		{
			return mRcode;
		}

		public String getRmsg()
		{
			return mRmsg;
		}

		public int getSize()
		{
			return mSize;
		}

		public String getUploadToken()
		{
			return mUploadToken;
		}

		public String getUrl()
		{
			return mUrl;
		}

		public boolean isExistServer()
		{
			return mExistServer;
		}

		public void setContentType(String contentType)
		{
			mContentType = contentType;
		}

		public void setHash(String hash)
		{
			mHash = hash;
		}

		public void setName(String name)
		{
			mName = name;
		}

		public void setPath(String path)
		{
			mPath = path;
		}

		/**
		 * The DEDUPLICATED code sets mExistServer to true, and nothing sets it back, so a later
		 * code of another value leaves it true.
		 */
		public void setRcode(int rcode)
		{
			if(rcode == DEDUPLICATED)
			{
				mExistServer = true;
			}

			mRcode = rcode;
		}

		public void setRmsg(String rmsg)
		{
			mRmsg = rmsg;
		}

		public void setSize(int size)
		{
			mSize = size;
		}

		public void setUploadToken(String uploadToken)
		{
			mUploadToken = uploadToken;
		}

		public void setUrl(String url)
		{
			mUrl = url;
		}

		@Override
		public String toString()
		{
			return "File{" + "mRcode=" + mRcode + ", mRmsg='" + mRmsg + '\'' + ", mUploadToken='" + mUploadToken + '\'' + ", mUrl='" + mUrl
					+ '\'' + ", mHash='" + mHash + '\'' + ", mSize=" + mSize + ", mName='" + mName + '\'' + ", mContentType='" + mContentType
					+ '\'' + ", mPath='" + mPath + '\'' + '}';
		}
	}

	/**
	 * Has no setters; the outer class's setQuota writes its fields directly.
	 */
	public static class Quota
	{
		private boolean mQuotaCheck;
		private long    mFree;
		private long    mTotal;

		public Quota()
		{

		}

	    public long getFree()
	    {
	        return mFree;
	    }

	    public long getTotal()
	    {
	        return mTotal;
	    }

	    public boolean isQuotaCheck()
	    {
	        return mQuotaCheck;
	    }

		@Override
		public String toString()
		{
			return "Quota{" + "mTotal=" + getTotal() + ", mFree=" + getFree() + ", mQuotaCheck=" + isQuotaCheck() + '}';
		}
	}
}
