/*
 * Fills a GridView of captioned images from two parallel arrays, a caption and an image URL per
 * position. Each cell caches its title and image views in a ViewHolder on the view tag, and the
 * image comes from AsyncImageLoader either at once or later through a callback that looks the view
 * up on the grid by its URL tag.
 */
package com.galvatec.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatec.mobile.R;
import com.galvatec.mobile.activity.BaseViewHolder;
import com.galvatec.mobile.asyncimageloader.AsyncImageLoader;

public class FrameGridAdapter extends BaseAdapter {
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private Bitmap bitmap;
	public String[] imgs_url;
	public String[] img_text;
	private Context mContext;
	private ImageView page;

	private static final int MSG_ALBUM_ICON = 6;
	private static final int MSG_ALBUM_NULL_ICON = 7;
	private static final int MSG_ALBUM_ICON_ERROR = 8;

	private View mGridView;

	public class ViewHolder {
		TextView title;
		ImageView icon;
	}

	public FrameGridAdapter(Context c, String[] name, String[] url, GridView gridView) {
		mContext = c;
		img_text = name;
		imgs_url = url;
		mGridView = gridView;
	}

	/**
	 * The count comes from the captions, so imgs_url needs at least as many entries.
	 */
	public int getCount() {
		return img_text.length;
	}

	/**
	 * Returns the position, not the caption or URL.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item_frame, parent, false);
			holder = new ViewHolder();
			holder.title = BaseViewHolder.get(convertView, R.id.tv_itemf);
			holder.icon = BaseViewHolder.get(convertView, R.id.iv_itemf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String icon_url = imgs_url[position];
		ImageView image = holder.icon;
		// The URL tag is what the callback's findViewWithTag matches, so a cell reused for another
		// URL no longer receives the old image.
		image.setTag(icon_url);
		Bitmap bitmap = asyncImageLoader.loadDrawable(imgs_url[position],
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) mGridView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}

				});

		// When the loader returns null nothing is set here and the image is left to the callback;
		// a reused cell shows its previous bitmap until then.
		if (bitmap != null) {
			holder.icon.setImageBitmap(bitmap);
		}
		holder.title.setText(img_text[position]);
		return convertView;
	}

}
