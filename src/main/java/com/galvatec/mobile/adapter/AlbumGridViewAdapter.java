/*
 * Reads the photo list and the selection list by reference and never changes either. getView draws
 * each cell from their current contents, so the owner's notifyDataSetChanged is enough after
 * editing them. Every toggle carries its cell's ViewHolder as its tag. The one shared
 * clickListener reads that holder's position, reset on every getView, so a recycled cell reports
 * the photo it currently shows. Selection decisions are left to the listener.
 */
package com.galvatec.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.galvatec.mobile.R;
import com.galvatec.photo.util.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of the device's photos for picking: each cell shows the photo's thumbnail (loaded by the
 * image loader) under a toggle, and the mark choosedbt when the photo is in the selected list.
 * A tap on the toggle reports the toggle, the position, its new state and the mark to the
 * OnItemClickListener, which decides what is selected.
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * The placeholder covers loading, an empty URI and failure. RGB_565 uses 2 bytes per pixel
	 * instead of the 4 of ARGB_8888, halving memory for the cached thumbnails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.plugin_camera_no_pictures)
			.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
			.showImageOnFail(R.drawable.plugin_camera_no_pictures)
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public int getCount() {
		return dataList.size();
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
		/**
		 * Rewritten in each getView, so it always names the photo the cell currently shows.
		 */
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
			// The toggle and the cell share one holder, so the click listener can reach the holder
			// from the toggle alone.
			viewHolder.toggleButton.setTag(viewHolder);
			// Set once when the cell is inflated; the listener is shared and recycled cells keep
			// it.
			viewHolder.toggleButton.setOnClickListener(clickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.position = position;
		ImageItem item = dataList.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.getImagePath(),
				viewHolder.imageView, options);
		boolean selected = selectedDataList.contains(item);
		// Sets the state from the list, overriding whatever a recycled cell's toggle held.
		// setChecked does not fire the OnClickListener, so no callback results.
		viewHolder.toggleButton.setChecked(selected);
		viewHolder.choosetoggle.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// By the time of the click, the ToggleButton has already flipped, so isChecked() is
			// the new state. A listener must be set before any tap.
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			mOnItemClickListener.onItemClick(viewHolder.toggleButton,
					viewHolder.position, viewHolder.toggleButton.isChecked(),
					viewHolder.choosetoggle);
		}
	};

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	/**
	 * The listener receives the toggle and the mark so it can revert or update them directly, as
	 * ImageFile does when the limit is reached.
	 */
	public interface OnItemClickListener {
		public void onItemClick(ToggleButton view, int position,
				boolean isChecked, Button chooseBt);
	}
}
