package com.galvatec.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri that a file chooser returns into the path of a readable file, for the uploads
 * that open it as a File: file Uris, the media column "_data" of content Uris,
 * and, when the provider gives no readable path, a copy of the content in the app's cache.
 */
public class FileChooseUtil {
	private static FileChooseUtil instance;
	private Context context;

	private FileChooseUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FileChooseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new FileChooseUtil(context);
		}
		return instance;
	}

	/**
	 * @return the absolute path of the chosen file, or null when it cannot be read
	 */
	public String getChooseFileResultPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			path = getColumn(uri, MediaStore.MediaColumns.DATA);
		}
		if (path == null || !new File(path).canRead()) {
			path = copyToCache(uri);
		}
		return path;
	}

	/** One column of the Uri's first row, or null when the provider has none. */
	private String getColumn(Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** Copies the content into the cache folder "choose" under its display name. */
	private String copyToCache(Uri uri) {
		String name = getColumn(uri, OpenableColumns.DISPLAY_NAME);
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		if (name == null || name.length() == 0) {
			name = "file_" + System.currentTimeMillis();
		}
		File dir = new File(context.getCacheDir(), "choose");
		dir.mkdirs();
		File file = new File(dir, name.replace('/', '_'));
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
