package com.galvatec.photo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's photos from MediaStore.Images.Media and groups them by folder (bucket).
 * Each ImageItem's imagePath is the DATA column. The list is read once and kept; refresh reads it
 * again from scratch. Newest rows come first.
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	private ContentResolver cr;
	private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		hasBuildImagesBucketList = true;
		Cursor cur = null;
		try {
			cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					null, null, null);
			int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int bucketNameColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			// rows come oldest first: read them backwards
			if (cur.moveToLast()) {
				do {
					String path = cur.getString(dataColumn);
					if (path == null || path.length() == 0) {
						continue;
					}
					String bucketId = cur.getString(bucketIdColumn);
					String bucketName = cur.getString(bucketNameColumn);
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						bucket.imageList = new ArrayList<ImageItem>();
						bucketList.put(bucketId, bucket);
					}
					ImageItem imageItem = new ImageItem();
					imageItem.setImagePath(path);
					bucket.imageList.add(imageItem);
					bucket.count++;
				} while (cur.moveToPrevious());
			}
		} catch (RuntimeException e) {
			// no permission to read the photos, or no media provider
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
}
