package com.galvatec.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.galvatec.mobile.R;
import com.galvatec.photo.util.ImageItem;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Grid of the device's photos for picking: each cell shows the photo's thumbnail (decoded small in
 * the background) under a toggle, and the mark choosedbt when the photo is in the selected list.
 * A tap on the toggle reports the toggle, the position, its new state and the mark to the
 * OnItemClickListener, which decides what is selected.
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private static final int THUMBNAIL_SIZE = 200;
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "photo-thumbnails");
					thread.setDaemon(true);
					return thread;
				}
			});

	private Context mContext;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button choosetoggle;
		int position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.plugin_camera_select_imageview, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			viewHolder.choosetoggle = (Button) convertView.findViewById(R.id.choosedbt);
			viewHolder.toggleButton.setTag(viewHolder);
			viewHolder.toggleButton.setOnClickListener(clickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.position = position;
		ImageItem item = dataList.get(position);
		showThumbnail(viewHolder.imageView, item.getImagePath());
		boolean selected = selectedDataList != null && selectedDataList.contains(item);
		viewHolder.toggleButton.setChecked(selected);
		viewHolder.choosetoggle.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (mOnItemClickListener != null && viewHolder.position < getCount()) {
				mOnItemClickListener.onItemClick(viewHolder.toggleButton,
						viewHolder.position, viewHolder.toggleButton.isChecked(),
						viewHolder.choosetoggle);
			}
		}
	};

	// The path tag lets a late thumbnail find out whether its cell now shows another photo.
	private void showThumbnail(final ImageView imageView, final String path) {
		imageView.setTag(path);
		Bitmap bitmap = path == null ? null : thumbnails.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.plugin_camera_no_pictures);
		if (path == null) {
			return;
		}
		LOADER.execute(new Runnable() {
			public void run() {
				Bitmap decoded = null;
				try {
					decoded = decodeThumbnail(path);
				} catch (Throwable e) {
					// unreadable file or out of memory: the cell keeps its placeholder
				}
				final Bitmap thumbnail = decoded;
				handler.post(new Runnable() {
					public void run() {
						if (thumbnail == null) {
							return;
						}
						thumbnails.put(path, thumbnail);
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(thumbnail);
						}
					}
				});
			}
		});
	}

	private static Bitmap decodeThumbnail(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= THUMBNAIL_SIZE
				&& options.outHeight / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return decode(path, options);
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(ToggleButton view, int position,
				boolean isChecked, Button chooseBt);
	}
}
