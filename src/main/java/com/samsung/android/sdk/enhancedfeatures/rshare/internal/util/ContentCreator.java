/*
 * Turns an upload request's list of content Uris into ContentData records carrying a path, display
 * name, MIME type, size and source Uri. createContents sorts each Uri by scheme or authority. File
 * Uris, contact Uris and unrecognised providers are resolved one at a time, while media-store and
 * gallery Uris are gathered and resolved with one batched IN query per group. All results land in
 * a shared Uri-keyed map. A second pass walks the request in its original order, applies tag, type
 * and file name from each ContentInfo, and drops Uris that yielded nothing. Each resolver gives
 * null instead of a record when the MIME type is null or the size is zero, as checkInvalidType
 * decides.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.BasicUploadRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds only static helpers and constants, so there is no instance state shared between calls.
 */
public class ContentCreator {
    private static final String TAG = "ContentCreator";

    /**
     * Storage Access Framework provider authorities, compared exactly in getAbsolutePath to pick
     * how a document id becomes a filesystem path.
     */
    private static final String DOCUMENT_EXTERNAL_AUTHORITY = "com.android.externalstorage.documents";
    private static final String DOCUMENT_MEDIA_AUTHORITY = "com.android.providers.media.documents";
    private static final String DOCUMENT_DOWNLOAD_AUTHORITY = "com.android.providers.downloads.documents";

    /**
     * Checked once per createContents call; gallery Uris are collected only when this permission
     * is granted, otherwise they are logged and skipped.
     */
    private static final String CMH_DB_PERMISSION = "com.samsung.cmh.data.READ";

    /**
     * The "0@" variants are multi-user forms of the same authorities; createMediaContentFromCursor
     * strips the prefix before building the path Uri it stores.
     */
    private static final String MEDIA_AUTHORITY = "media";
    private static final String MEDIA_AUTHORITY_MULTI_USER = "0@media";
    private static final String CONTACT_AUTHORITY = "com.android.contacts";
    private static final String GALLERY_AUTHORITY = "com.sec.android.gallery3d.provider";
    private static final String GALLERY_AUTHORITY_MULTI_USER = "0@com.sec.android.gallery3d.provider";
    /**
     * Column whose value 1 marks a gallery row as having a local cached copy.
     */
    private static final String GALLERY_CLOUD_IS_CACHED = "cloud_is_cached";
    private static final String PREFIX_FILE_URI = "file://";

    /**
     * Returns records in request order; returns null if any exception other than SecurityException
     * escapes, and rethrows SecurityException to the caller.
     */
    public static ArrayList<ContentData> createContents(Context context, BasicUploadRequest request) {
        ArrayList<ContentData> contentSet = new ArrayList<>();
        HashMap<Uri, ContentData> resultMap = new HashMap<>();
        ArrayList<Uri> mediaUris = new ArrayList<>();
        ArrayList<Uri> cloudUris = new ArrayList<>();
        long totalSize = 0;
        int unsupportedContentCount = 0;
        // Evaluated before the loop so the gallery branch can route or reject each Uri without
        // rechecking.
        int privilegedPermission = ActivityCompat.checkSelfPermission(context, CMH_DB_PERMISSION);
        boolean isPrivileged = privilegedPermission == PackageManager.PERMISSION_GRANTED;

        try {
            List<ContentInfo> contentsToAdd = request.getContentsToAdd();

            Uri uri;
            // First pass: resolves or queues each Uri by type. Media and gallery Uris are only
            // queued here so each group can be fetched in a single query afterwards.
            for (ContentInfo contentInfo : contentsToAdd) {
                uri = contentInfo.contentUri;
                RLog.d("uri = " + uri + ", getHost = " + uri.getHost() + ", uri.getScheme() = " + uri.getScheme(), TAG);
                String authority = uri.getEncodedAuthority();
                RLog.d("setUpAndStartContact : authority = [ " + (authority == null ? "FILE" : authority) + " ]", TAG);
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    resultMap.put(uri, createFileContent(context, uri));
                } else if (MEDIA_AUTHORITY.equalsIgnoreCase(authority)
                        || MEDIA_AUTHORITY_MULTI_USER.equalsIgnoreCase(authority)) {
                    mediaUris.add(uri);
                } else if (GALLERY_AUTHORITY.equalsIgnoreCase(authority)
                        || GALLERY_AUTHORITY_MULTI_USER.equalsIgnoreCase(authority)) {
                    if (isPrivileged) {
                        cloudUris.add(uri);
                    } else {
                        RLog.e("Please add CMH DB permissions to Manifest to share SCloud data", TAG);
                    }
                } else if (CONTACT_AUTHORITY.equalsIgnoreCase(authority)) {
                    // createContactContent takes a list, so the single contact Uri is wrapped in a
                    // one-element list.
                    ArrayList<Uri> uris = new ArrayList<>(1);
                    uris.add(uri);
                    resultMap.put(uri, createContactContent(context, uris));
                } else {
                    resultMap.put(uri, createOtherContent(context, uri));
                }
            }

            // The batch helpers are called only with non-empty lists, which their selection
            // builders rely on to avoid producing an empty IN clause.
            if (!mediaUris.isEmpty()) {
                createMediaContents(context, mediaUris, resultMap);
            }
            if (!cloudUris.isEmpty()) {
                createGalleryCloudContents(context, cloudUris, resultMap);
            }

            String authority;
            ContentData contentData;

            // Second pass: looks each Uri up again in the map, so output order follows the
            // request, not the order the batch queries returned rows.
            for (ContentInfo contentInfo : contentsToAdd) {
                uri = contentInfo.contentUri;
                contentData = resultMap.get(uri);
                authority = uri.getEncodedAuthority();

                // A null entry means the resolver rejected the Uri or the batch query returned no
                // row for it; both are counted as unsupported.
                if (contentData != null) {
                    contentData.setContentTag(contentInfo.contentTag);
                    // Size is summed before renaming, and only for accepted records.
                    totalSize += contentData.getSize();
                    contentData.setContentType(contentInfo.updateType);
                    // A caller-supplied name wins. If it has no extension, the extension of the
                    // resolved name is appended, e.g. fileName "report" with resolved name
                    // "scan.pdf" gives "report.pdf".
                    if (contentInfo.fileName != null) {
                        if (!checkExtensionExist(contentInfo.fileName)) {
                            contentData.setName(addExtension(contentInfo.fileName, contentData.getName()));
                        } else {
                            contentData.setName(contentInfo.fileName);
                        }
                    } else if (!checkExtensionExist(contentData.getName()) && checkExtensionExist(contentData.getPath())) {
                        contentData.setName(addExtension(contentData.getName(), contentData.getPath()));
                    }
                    contentSet.add(contentData);
                } else {
                    unsupportedContentCount++;
                    RLog.e("setUpAndStartContact : contentData is NULL, authority = [ "
                            + authority + " ]", TAG);
                }
            }

            // Makes names unique. The map records how many times each original name has been seen.
            // Three items named "a.jpg" become "a.jpg", "a_1.jpg" and "a_2.jpg", because the
            // counter goes 0, 1, 2 and the suffix is inserted before the last dot.
            HashMap<String, Integer> tempMap = new HashMap<>();
            for (ContentData toAdd : contentSet) {
                Set<String> key = tempMap.keySet();
                if (!key.isEmpty() && key.contains(toAdd.getName())) {
                    int value = tempMap.get(toAdd.getName()) + 1;
                    tempMap.put(toAdd.getName(), value);
                    // The lookahead splits only at the last dot that is followed by non-dot
                    // characters, so "x.tar.gz" splits into "x.tar" and "gz", and a name without a
                    // dot keeps one part and gets no extension back.
                    String[] temp = toAdd.getName().split("\\.(?=[^\\.]+$)");
                    toAdd.setName(temp[0] + "_" + tempMap.get(toAdd.getName())
                            + (temp.length > 1 ? "." + temp[1] : ""));
                } else {
                    tempMap.put(toAdd.getName(), 0);
                }
            }

            RLog.i(String.format(Locale.US,
                    "total of %d contents are marked for upload, with cumulative size of %d",
                    contentSet.size(), totalSize), TAG);
            if (unsupportedContentCount > 0) {
                RLog.i("ignoring total of " + unsupportedContentCount + " not supported content types", TAG);
            }
        } catch (Exception e) {
            RLog.e(e.getMessage(), e, TAG);
            if (e instanceof SecurityException) {
                throw e;
            }
            contentSet = null;
        }

        return contentSet;
    }

    /**
     * Appends everything from the last dot of path, dot included. Path must contain a dot;
     * otherwise lastIndexOf returns -1 and substring throws.
     */
    private static String addExtension(String name, String path) {
        return name + path.substring(path.lastIndexOf("."));
    }

    /**
     * True only when a dot exists after the first character and the name does not end with it:
     * "a.jpg" gives true, while ".hidden", "name." and "noext" give false.
     */
    private static boolean checkExtensionExist(String fileName) {
        return !fileName.endsWith(".") && fileName.lastIndexOf(".") > 0;
    }

    /**
     * Fills resultMap with one record per MediaStore row whose _id matches the last path segment
     * of a queued Uri. Uris that find no row get no map entry.
     */
    private static void createMediaContents(Context context, ArrayList<Uri> mediaUris,
                                            HashMap<Uri, ContentData> resultMap) {

        // Keys by id, so two Uris with the same last segment collapse to the later one.
        HashMap<String, Uri> idUriMap = new HashMap<>();
        for (Uri uri : mediaUris) {
            idUriMap.put(uri.getLastPathSegment(), uri);
        }

        ContentResolver contentResolver = context.getContentResolver();
        final String[] projection = {"_id", "_data", "mime_type", "_display_name", "_size"};

        // Create a comma separated list of placeholders for the _ID values that we want fetch
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        selection.append("_id");
        selection.append(" IN (");
        // For ids "12" and "15" this builds "_id IN (?,?)" with arguments ["12","15"]; a null
        // segment is written as a literal NULL with no argument.
        for (String id : idUriMap.keySet()) {
            if (id == null) {
                selection.append("NULL");
            } else {
                selection.append("?");
                selectionArgs.add(id);
            }
            selection.append(",");
        }

        // Remove the last , from the list
        selection.deleteCharAt(selection.length() - 1);
        selection.append(")");

        // All ids are fetched from the external Files table, whichever media collection the
        // original Uri named.
        try (Cursor cursor = contentResolver
                .query(MediaStore.Files.getContentUri("external"), projection, selection.toString(),
                        selectionArgs.toArray(new String[0]), null)) {
            if (null != cursor) {
                if (cursor.getCount() == 0) {
                    return;
                }
                while (cursor.moveToNext()) {
                    String media_path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // Each row is mapped back to its caller Uri through the _id string, so the
                    // stored key is the Uri the request supplied.
                    Uri uri = idUriMap.get(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));

                    ContentData contentData = createMediaContentFromCursor(context, cursor, uri, media_path);
                    resultMap.put(uri, contentData);
                }
            }
        } catch (SQLException e) {
            RLog.e("SQLException: " + e, TAG);
        }
    }

    /**
     * Same batched id lookup as createMediaContents, but against the CMH files table, with the
     * cached-path column standing in for _data.
     */
    private static void createGalleryCloudContents(Context context, ArrayList<Uri> cloudUris,
                                                   HashMap<Uri, ContentData> resultMap) {

        HashMap<String, Uri> idUriMap = new HashMap<>();
        for (Uri uri : cloudUris) {
            idUriMap.put(uri.getLastPathSegment(), uri);
        }

        ContentResolver contentResolver = context.getContentResolver();
        final String[] projection = {"_id", "cloud_cached_path", "mime_type", "_display_name",
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, GALLERY_CLOUD_IS_CACHED};

        // Create a comma separated list of placeholders for the _ID values that we want fetch
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        selection.append("_id");
        selection.append(" IN (");
        for (String id : idUriMap.keySet()) {
            if (id == null) {
                selection.append("NULL");
            } else {
                selection.append("?");
                selectionArgs.add(id);
            }
            selection.append(",");
        }

        // Remove the last , from the list
        selection.deleteCharAt(selection.length() - 1);
        selection.append(")");

        RLog.d("Selection  for cloud images : " + selection.toString(), TAG);

        try (Cursor cursor = contentResolver
                .query(CMHProviderInterface.FILES_TABLE_URI, projection, selection.toString(),
                        selectionArgs.toArray(new String[0]), null)) {
            if (null == cursor) {
                return;
            }
            if (cursor.getCount() == 0) {
                return;
            }

            while (cursor.moveToNext()) {
                String fileId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                String media_path = cursor.getString(cursor.getColumnIndex("cloud_cached_path"));
                int isCached = cursor.getInt(cursor.getColumnIndex(GALLERY_CLOUD_IS_CACHED));
                boolean isFileCached = (isCached == 1);
                Uri uri = idUriMap.get(fileId);
                File file;
                // A row counts as cached only if the flag is 1, a path is present and that file
                // exists on disk.
                if (isFileCached && (null != media_path)) {
                    file = new File(media_path);
                    if (!file.exists()) {
                        isFileCached = false;
                    }
                }
                if (!isFileCached) {
                    // For rows that are not cached, the stream is opened and closed at once with
                    // nothing read from it. The record is still built from the row's path, even
                    // when that file is absent.
                    try (InputStream fetchStream = contentResolver.openInputStream(uri)) {
                        RLog.d("call openInputStream for cloud gallery", TAG);
                    } catch (IOException e) {
                        RLog.e("IOException: " + e, TAG);
                    }
                }
                resultMap.put(uri,
                        createMediaContentFromCursor(context, cursor, uri, media_path));
            }

        } catch (SQLException e) {
            RLog.e("SQLException: " + e, TAG);
        }
    }

    /**
     * Builds a record from the current cursor row. With no file path, the provider's display name
     * and size are used and the path becomes the de-tagged Uri string. With a path, name and
     * length come from the file itself.
     */
    private static ContentData createMediaContentFromCursor(Context context, Cursor cursor,
                                                            Uri uri, String media_path) {
        final ContentData contentData;
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
        // the content Uri may carry the multi-user tag,
        // so remove "0@" to get the media path URI to send
        ContentData mediaContentDataObj;
        String uriString = String.valueOf(uri);
        String authority = uri.getEncodedAuthority();
        Uri mediaPathUri;
        if (MEDIA_AUTHORITY_MULTI_USER.equalsIgnoreCase(authority)) {
            mediaPathUri = Uri.parse(uriString.replace("//" + MEDIA_AUTHORITY_MULTI_USER, "//" + MEDIA_AUTHORITY));
        } else if (GALLERY_AUTHORITY_MULTI_USER.equalsIgnoreCase(authority)) {
            mediaPathUri = Uri.parse(uriString.replace("//0@com", "//com"));
        } else {
            mediaPathUri = uri;
        }

        // Gallery rows that have no cached path land here and take their name and size from the
        // DISPLAY_NAME and SIZE columns.
        if (null == media_path) {
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            long length = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
            contentData = new ContentData(mediaPathUri.toString(), name, mimeType, length, uri.toString());
        } else {
            // When the row has no MIME type, it is derived from the file path.
            if (TextUtils.isEmpty(mimeType)) {
                RLog.v("createMediaContent : path = " + media_path, TAG);
                mimeType = RUtil.getMimeType(context, media_path);
            }
            RLog.v("createMediaContent : mimeType = " + mimeType, TAG);

            // An empty but non-null path is rejected outright instead of being treated as a
            // missing path.
            if (TextUtils.isEmpty(media_path)) {
                RLog.e("MediaStore has empty file for " + uri.toString(), TAG);
                contentData = null;
            } else {
                File mediaObject;
                mediaObject = new File(media_path);
                // File.toURI yields a "file:" Uri string for the path, which becomes the record's
                // path.
                String path = mediaObject.toURI().toString();
                if (TextUtils.isEmpty(path)) {
                    contentData = null;
                } else {
                    // File.length returns 0 for a missing file, so a stale _data path is rejected
                    // by checkInvalidType.
                    long length = mediaObject.length();
                    String name = mediaObject.getName();
                    // Here the record's source is the de-tagged Uri, whereas the null-path branch
                    // above stores the caller's original Uri as the last argument.
                    if (checkInvalidType(mimeType, length)) {
                        mediaContentDataObj = new ContentData(path, name, mimeType, length, mediaPathUri.toString());
                        contentData = mediaContentDataObj;
                        RLog.d("createMediaContent : path = " + path + ", name = " + name
                                + ", type = " + mimeType + ", length = " + length + ", " +
                                " uri.toString() = " + uri.toString(), TAG);
                    } else {
                        contentData = null;
                    }
                }
            }
        }
        return contentData;
    }


    /**
     * Writes the contacts to a vCard file through VcardManager and describes that file; returns
     * null if no file is produced or the checks fail.
     */
    public static ContentData createContactContent(Context context, ArrayList<Uri> uri) {
        RLog.i("run createContactContent", TAG);
        RLog.d("createContactContent : uri = [ " + uri + " ]", TAG);
        VcardManager vcardManager = new VcardManager(context);
        File file = vcardManager.createVcard(uri);
        ContentData contentData = null;
        if (file != null) {
            // The path is given a "file:" prefix so RUtil.getMimeType receives a file Uri string.
            String path = "file:" + file.getPath();
            RLog.d("createContactContent : path = [ " + path + " ]", TAG);
            long length = file.length();
            String name = file.getName();
            String mimeType = RUtil.getMimeType(context, path);
            RLog.d("createContactContent : mimeType = " + mimeType, TAG);
            if (checkInvalidType(mimeType, length)) {
                contentData = new ContentData(path, name, mimeType, length, uri.toString());
            }
        }
        return contentData;
    }

    /**
     * Returns null when the Uri cannot be turned into a File, or when the type or size check
     * fails.
     */
    public static ContentData createFileContent(Context context, Uri uri) {
        RLog.i("run createFileContent", TAG);
        String uriString = uri.toString();
        File mediaObject;
        try {
            // URI.create throws IllegalArgumentException on bad syntax, and File(URI) throws it
            // for a Uri that is not an absolute file Uri; both lead to null.
            mediaObject = new File(URI.create(uriString));
        } catch (IllegalArgumentException e) {
            RLog.e(Log.getStackTraceString(e), TAG);
            return null;
        }
        long length = mediaObject.length();
        String name = mediaObject.getName();
        String mimeType = RUtil.getMimeType(context, uriString);
        RLog.d("createFileContent : mimeType =  " + mimeType, TAG);
        // The record uses the Uri string itself as the path.
        if (checkInvalidType(mimeType, length)) {
            return new ContentData(uriString, name, mimeType, length, uri.toString());
        }
        return null;
    }

    /**
     * Handles any provider not routed elsewhere. It reads the OpenableColumns name and size from
     * the first row, falling back to a stream-based size and to the resolver's type when needed.
     */
    public static ContentData createOtherContent(Context context, Uri uri) {
        RLog.d("createOtherContent : uri = [ " + uri + " ]", TAG);

        ContentData contentData;
        Cursor cursor;
        ContentResolver cr = context.getContentResolver();

        try {
            // A null projection requests all columns, because which of the optional columns exist
            // depends on the provider.
            cursor = cr.query(uri, null, null, null, null);
        } catch (IllegalArgumentException e) {
            RLog.e("uri = [ " + uri + " ], IllegalArgumentException exception!!!", TAG);
            RLog.e(Log.getStackTraceString(e), TAG);
            return null;
        }
        if (cursor != null) {
            String path;
            String name;
            long length;
            String mimeType;
            try {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                int mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);

                // The path is resolved before the row check, so the lookup runs even when the
                // cursor turns out to be unusable.
                path = getAbsolutePath(context, uri);
                // A missing row or a missing name or size column gives null; the finally block
                // still closes the cursor on this early return.
                if (!cursor.moveToFirst() || nameIndex == -1 || sizeIndex == -1) {
                    RLog.e("createOtherContent : no row or column for uri = [ " + uri + " ]", TAG);
                    return null;
                }
                name = cursor.getString(nameIndex);
                length = cursor.getLong(sizeIndex);
                // Some providers report size 0; the size is then read from a stream on the Uri so
                // the record is not rejected by checkInvalidType.
                if (length == 0) {
                    length = getSizeFromUri(context, uri);
                }
                // Falls back to the resolver's declared type when the cursor has no MIME column.
                if (mimeTypeIndex == -1) {
                    mimeType = cr.getType(uri);
                } else {
                    mimeType = cursor.getString(mimeTypeIndex);
                }
                RLog.v("createOtherContent name : " + name + ", size : " + length + ", mimetype = " + mimeType, TAG);
            } finally {
                cursor.close();
            }

            if (checkInvalidType(mimeType, length)) {
                contentData = new ContentData(path, name, mimeType, length, uri.toString());
                RLog.d("createOtherContent : " + "uri.toString() = " + uri.toString() + ", name = " + name +
                        ", type = " + mimeType + ", length = " + length + ",path = " + path, TAG);
            } else {
                contentData = null;
            }
        } else {
            RLog.e("cursor from google content null", TAG);
            contentData = null;
        }
        return contentData;
    }

    /**
     * Get a file path from a Uri. This will get the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    private static String getAbsolutePath(Context context, Uri uri) {
        // The document branch needs KitKat or later. For any other Uri, only the file scheme gets
        // special handling, and everything else falls through to the Uri string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (DOCUMENT_EXTERNAL_AUTHORITY.equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:DCIM/a.jpg" splits into a volume name and a
                // relative path; only the primary volume is mapped, giving the external storage
                // root plus "/DCIM/a.jpg".
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (DOCUMENT_DOWNLOAD_AUTHORITY.equals(uri.getAuthority())) {
                // Download document ids are expected to be numeric row ids. A non-numeric id
                // cannot be appended, so the original Uri string is returned instead.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    RLog.e("getAbsolutePath non-numeric download id", TAG);
                    return uri.toString();
                }

                return getDataColumn(context, contentUri, null, null);
            } else if (DOCUMENT_MEDIA_AUTHORITY.equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "image:42" selects the image collection and queries it for _id 42.
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    RLog.e("getAbsolutePath can not found uri format", TAG);
                    return null;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // Reached for non-primary external volumes and for any Uri not matched above.
        return uri.toString();
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        final String column = "_data";
        final String[] projection = {column};

        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                String path = cursor.getString(columnIndex);
                if (path == null) {
                    return uri.toString();
                }
                // Only the last path segment is encoded; for "/sdcard/DCIM/a b.jpg" this yields
                // "/sdcard/DCIM/a%20b.jpg". A space in the directory part is left as is, which
                // makes the URI constructor fail.
                int lastSlash = path.lastIndexOf('/') + 1;
                URI tempUri = null;

                try {
                    tempUri = new URI(path.substring(0, lastSlash) + Uri.encode(path.substring(lastSlash)));
                } catch (URISyntaxException e) {
                    RLog.e(Log.getStackTraceString(e), TAG);
                }
                if (tempUri == null) {
                    return uri.toString();
                }

                if (tempUri.toString().startsWith(PREFIX_FILE_URI)) {
                    return tempUri.toString();
                } else {
                    path = PREFIX_FILE_URI + tempUri.toString();
                }
                return path;
            }
        } catch (SQLException e) {
            RLog.e("getDataColumn SQLException : " + Log.getStackTraceString(e), TAG);
            return null;
        }
        return uri.toString();
    }

    /**
     * Returns the stream's available() count as the size, or 0 when the stream is null or opening
     * or closing it fails.
     */
    private static long getSizeFromUri(Context context, Uri uri) {
        long size = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            size = in.available();
        } catch (IOException e) {
            RLog.e("IOException : " + e, TAG);
        }
        return size;
    }

    /**
     * Returns true when the content is acceptable: a non-null MIME type and a non-zero length.
     * Negative lengths are not rejected here.
     */
    public static boolean checkInvalidType(String mimeType, long length) {
        if (mimeType == null || length == 0) {
            RLog.e("there's not supported content, skipped", TAG);
            return false;
        }
        return true;
    }
}
