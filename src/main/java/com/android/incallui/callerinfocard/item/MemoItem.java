/*
 * Memo entry with two modes chosen by PackageHelpers.supportActionMemo. In the first mode it reads
 * a file path column, looks that file up in a thumbnail provider and keeps a center-cropped bitmap
 * as the card image, and it drops the item when no thumbnail results. In the second mode it shows
 * the stripped text and the last-modified time from the memo cursor. setItem drives both modes and
 * is called once, from the base constructor.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.PackageHelpers;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MemoItem extends CallerInfoCardItem {
    private static final String TAG = "MemoItem";

    /**
     * Column holding the memo's file path, read by getActionMemoPath in the thumbnail mode.
     */
    public static final String FILEPATH_ACTIONMEMO = "sec_custom1";
    public static final String AUTHORITY = "memo";
    public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.android.memo/memo");
    public static final String STRIPPEDCONTENT = "strippedContent";
    public static final String LASTMODIFIEDAT = "lastModifiedAt";

    public MemoItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super(context, uri, cursor, cookie);
    }

    /**
     * Returns null when the column is absent, which setActionMemoThumbnail treats as no thumbnail.
     */
    private String getActionMemoPath(Cursor cursor, String columnName) {

        String fp = null;
        int idx = cursor.getColumnIndex(columnName);
        if (idx != -1) {
            fp = cursor.getString(idx);
        }

        return fp;

    }

    /**
     * A null or "0" path clears the thumbnail without a query. Otherwise the first matching
     * provider row supplies the update time and the file path for a second provider request, which
     * opens the image read-only. When no row matches or nothing decodes, the thumbnail keeps its
     * earlier value, which is null for a new item.
     */
    protected void setActionMemoThumbnail(Context context, String fp) {

        String searchKey = "filepath = ?";
        Uri SnoteProviderUri = Uri.parse("content://com.samsung.android.snoteprovider/thumbnail");

        if (fp != null && !"0".equals(fp)) {

            Cursor cursor = context.getContentResolver().query(SnoteProviderUri, null, searchKey,
                    new String[] { fp }, null);
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {

                    mUpdateTime = cursor.getLong(cursor.getColumnIndex("lastmodified"));

                    // The lookup URI is the provider path, the row's file path and a fixed suffix
                    // joined by newlines, and it is passed as is to openFileDescriptor.
                    String uriString = "content://com.samsung.android.snoteprovider/thumbnail\n"
                            + cursor.getString(cursor.getColumnIndex("filepath")) + "\nFromCallLog";

                    FileInputStream inputStream = null;
                    try {
                        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(
                                Uri.parse(uriString), "r");
                        if (parcelFileDescriptor != null) {
                            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                            Bitmap bm = BitmapFactory.decodeStream(inputStream);
                            if (bm != null) {
                            int bmWidth = bm.getWidth();
                            int bmHeight = bm.getHeight();

                            // crop a centered square from the thumbnail
                            int size = Math.min(bmWidth, bmHeight);
                            // A 300 by 200 bitmap gives size 200, a horizontal offset of 50 and a
                            // vertical offset of 0, which keeps the middle 200 by 200 square.
                            int resizeWidth = (bmWidth - size) / 2;
                            int resizeHeight = (bmHeight - size) / 2;

                            Bitmap bmResizedOriginal = Bitmap.createBitmap(bm, resizeWidth, resizeHeight, size, size);
                            mActionMemoThumbnail = new BitmapDrawable(bmResizedOriginal);

                            // createBitmap can return the source itself when the crop covers the
                            // whole bitmap, as with a square image; recycling it then would
                            // destroy the thumbnail just stored.
                            if (bmResizedOriginal != bm) {
                                bm.recycle();
                            }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // A missing file clears the thumbnail; the stream and the cursor are still
                        // closed by the finally blocks.
                        Log.e(TAG, "setActionMemoThumbnail: " + e, true);
                        mActionMemoThumbnail = null;
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                } finally {
                    cursor.close();
                }
            }

        } else {
            mActionMemoThumbnail = null;
        }

    }

    @Override
    protected void setItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        mIconRes = R.drawable.voicecall_info_ic_memo;

        // In this mode mDate is never set, so the entry carries only the fixed title, the
        // thumbnail and the provider's lastmodified time.
        if (PackageHelpers.supportActionMemo()) {
            mContent = context.getString(R.string.caller_info_card_memo_title);
            // Set ActionMemo Thumbnail - Start
            String fp = getActionMemoPath(cursor, FILEPATH_ACTIONMEMO);
            setActionMemoThumbnail(context, fp);

            // Check the action memo
            if (null == mActionMemoThumbnail) {
                Log.d(TAG, "setItem : ActionMemo NO THUMBNAIL... fp is " + fp, true);
                // An action memo without an image is hidden even though the cursor had a row.
                mDeleted = true;
            }
            // Set ActionMemo Thumbnail - End
        } else {
            int idx;

            // Without action memo support, the text and the time come straight from the memo row;
            // absent columns leave null content and the maximum default time.
            idx = cursor.getColumnIndex(STRIPPEDCONTENT);
            if (idx != -1) {
                mContent = cursor.getString(idx);
            }

            idx = cursor.getColumnIndex(LASTMODIFIEDAT);
            if (idx != -1) {
                mUpdateTime = cursor.getLong(idx);
                mDate = getUpdateTimeString(context, mUpdateTime);
            }
        }
    }
}
