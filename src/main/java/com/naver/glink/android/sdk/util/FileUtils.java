/*
 * Resolves file information from a Uri or a File: the path and size for content and file Uris, and
 * the extension and MIME type of a File. Content Uris are queried through the ContentResolver for
 * a single column, and the cursor is closed in every case. Other schemes give null or 0.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

  private static final String TAG = "FileUtils";

  public static String getPath(Context context, Uri uri) {
    // Stays null for schemes other than content and file, for an empty cursor and after any query
    // error.
    String path = null;

    if ("content".equalsIgnoreCase(uri.getScheme())) {
      String[] projection = new String[]{"_data"};
      Cursor cursor = null;
      try {
        cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
          int pathIndex = cursor.getColumnIndexOrThrow("_data");

          if (cursor.moveToFirst()) {
            path = cursor.getString(pathIndex);
          }
        }
      } catch (Exception e) {
        Log.d(TAG, "exception: ", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
      path = uri.getPath();
    }

    return path;
  }

  public static long getFileSize(Context ctx, Uri uri) {
    // Stays 0 when the size can't be read, including on query errors, which are ignored.
    long fileSize = 0;

    if ("content".equalsIgnoreCase(uri.getScheme())) {
      String[] projection = new String[] { "_size" };
      Cursor cursor = null;

      try {
        cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
          int pathIndex = cursor.getColumnIndexOrThrow("_size");

          if (cursor.moveToFirst()) {
            fileSize = cursor.getLong(pathIndex);
          }
        }
      } catch (Exception e) {
        // ignore
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
      // File.length() returns 0 for a missing file.
      fileSize = new File(uri.getPath()).length();
    }
    return fileSize;
  }

  public static String getExtension(File file) {
    String ext = "";
    if (file == null) {
      return ext;
    }

    String name = file.getName();

    if (TextUtils.isEmpty(name)) {
      return ext;
    }
    // For example, "photo.tar.gz" gives "gz"; ".profile" gives "" because its only dot is at index
    // 0, and "name." also gives "".
    int i = name.lastIndexOf(".");
    if ((i > 0) && !name.endsWith(".")) {
      ext = name.substring(i + 1);
    }

    return ext;
  }

  public static String getMimeType(File file) {
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file));
    if (TextUtils.isEmpty(mimeType)) {
      // Unknown or missing extensions fall back to the generic binary type.
      mimeType = "application/octet-stream";
    }
    return mimeType;
  }
}
