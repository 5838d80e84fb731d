/*
 * Shows a grid of image cells from a URL array followed by one trailing add-picture tile. getView
 * picks the tile when the position equals the array length or the array is null, and otherwise
 * loads the URL's bitmap through AsyncImageLoader, showing a placeholder until the callback, which
 * finds the cell on the grid by its URL tag, sets the real image. Cells are reused through a
 * ViewHolder kept in the view tag.
 */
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

import com.galvatec.mobile.R;
import com.galvatec.mobile.activity.BaseViewHolder;
import com.galvatec.mobile.asyncimageloader.AsyncImageLoader;

public class PhotoGridLinkedAdapter extends BaseAdapter {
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
		ImageView icon;
	}

	public PhotoGridLinkedAdapter(Context c, String[] name, String[] url, GridView gridView) {
		mContext = c;
		img_text = name;
		imgs_url = url;
		mGridView = gridView;
	}

	// One extra cell at the end for the "add picture" tile
	public int getCount() {
		// With three URLs there are four cells, positions 0 to 2 for images and 3 for the tile; a
		// null array gives just the tile at position 0.
		return imgs_url != null ? imgs_url.length + 1 : 1;
	}

	/**
	 * Returns the position; the tile has no data of its own.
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
					R.layout.grid_item_photo, parent, false);
			holder = new ViewHolder();
			holder.icon = BaseViewHolder.get(convertView, R.id.iv_item_only);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The null check comes first so imgs_url.length is never read on a null array.
		if (imgs_url == null || position == imgs_url.length) {
			holder.icon.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.icon_addpic_unfocused));
		} else {
			String icon_url = imgs_url[position];
			ImageView image = holder.icon;
			// Tagging with the URL lets the callback's findViewWithTag reach this cell only while
			// it still shows that URL.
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

			// A bitmap returned at once is shown; otherwise the no-pictures placeholder stays
			// until the callback sets the loaded image.
			if (bitmap != null) {
				holder.icon.setImageBitmap(bitmap);
			} else {
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.plugin_camera_no_pictures));
			}
		}
		return convertView;
	}

}
