package com.galvatec.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/**
 * Grid of albums (or frames), each cell showing a name and an icon loaded asynchronously from its
 * URL. img_text and imgs_url are parallel arrays; a cell whose URL gives no image keeps the
 * placeholder.
 */
public class AlbumGridAdapter extends BaseAdapter {
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	public String[] imgs_url;
	public String[] img_text;
	private Context mContext;
	private View mGridView;

	public class ViewHolder {
		TextView title;
		ImageView icon;
	}

	public AlbumGridAdapter(Context c, String[] name, String[] url, GridView gridView) {
		mContext = c;
		img_text = name;
		imgs_url = url;
		mGridView = gridView;
	}

	public int getCount() {
		return img_text.length;
	}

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
					R.layout.grid_item, parent, false);
			holder = new ViewHolder();
			holder.icon = BaseViewHolder.get(convertView, R.id.iv_item);
			holder.title = BaseViewHolder.get(convertView, R.id.tv_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String icon_url = imgs_url[position];
		// The URL tag lets the async callback find this view; a recycled cell is retagged.
		holder.icon.setTag(icon_url);
		Bitmap bitmap = asyncImageLoader.loadDrawable(icon_url,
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

		if (bitmap != null) {
			holder.icon.setImageBitmap(bitmap);
		} else {
			holder.icon.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.plugin_camera_no_pictures));
		}
		holder.title.setText(img_text[position]);
		return convertView;
	}

}
