/*
 * Feeds a GridView of album cards from four parallel string arrays indexed by position: a name, an
 * icon URL, a creation timestamp and a photo count. getView inflates a cell once and caches its
 * four child views in a ViewHolder stored as the cell's tag, then fills in the texts and asks
 * AsyncImageLoader for the icon. A bitmap returned at once is shown directly; otherwise a
 * placeholder is shown, and the loader's callback later finds the cell on the grid by its URL tag
 * and sets the bitmap there.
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
import android.widget.TextView;

import com.galvatec.mobile.R;
import com.galvatec.mobile.activity.BaseViewHolder;
import com.galvatec.mobile.asyncimageloader.AsyncImageLoader;
import com.galvatec.photo.util.XCRoundImageView;

public class AlbumTwoGridAdapter extends BaseAdapter {
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private Bitmap bitmap;
	/**
	 * Parallel arrays: entry i of each describes the same album, and each must be at least as long
	 * as img_text, which sets the count.
	 */
	public String[] imgs_url;
	public String[] img_text;
	public String[] img_date;
	public String[] img_count;
	private Context mContext;
	private ImageView page;

	private static final int MSG_ALBUM_ICON = 6;
	private static final int MSG_ALBUM_NULL_ICON = 7;
	private static final int MSG_ALBUM_ICON_ERROR = 8;

	private View mGridView;

	public class ViewHolder {
		TextView title;
		XCRoundImageView icon;
		TextView total;
		TextView create;
	}

	/**
	 * Keeps the arrays and the grid by reference; the grid is needed so the load callback can
	 * search it for the view tagged with a URL.
	 */
	public AlbumTwoGridAdapter(Context c, String[] name, String[] url, String[] date,
							   String[] count, GridView gridView) {
		mContext = c;
		img_text = name;
		imgs_url = url;
		img_date = date;
		img_count = count;
		mGridView = gridView;
	}

	public int getCount() {
		return img_text.length;
	}

	/**
	 * Returns the position itself, not the album data.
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
					R.layout.grid_item_two, parent, false);
			holder = new ViewHolder();
			holder.title = BaseViewHolder.get(convertView, R.id.tv_item);
			holder.icon = BaseViewHolder.get(convertView, R.id.iv_item);
			holder.total = BaseViewHolder.get(convertView, R.id.tv_item_total);
			holder.create = BaseViewHolder.get(convertView, R.id.tv_item_create);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(img_text[position]);
		holder.total.setText("Total: ".concat(img_count[position]).concat(" Photos"));
		// Keeps the first ten characters of the date string, so each date needs at least ten
		// characters or substring throws StringIndexOutOfBoundsException.
		holder.create.setText("Created: ".concat(img_date[position].substring(0, 10)));
		String icon_url = imgs_url[position];

		XCRoundImageView image = holder.icon;
		// Tagging the image view with its URL lets the callback below locate it later; a recycled
		// cell retagged with another URL is no longer found for the old one, so a late bitmap does
		// not land in the wrong cell.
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

		// Only a bitmap returned synchronously is set here; on null the placeholder stays until
		// the callback replaces it.
		if (bitmap != null) {
			holder.icon.setImageBitmap(bitmap);
		} else {
			System.out.println("Loading default icon :imgs_position：" + " = "
					+ position);
			holder.icon.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.plugin_camera_no_pictures));
		}

		return convertView;
	}

}
