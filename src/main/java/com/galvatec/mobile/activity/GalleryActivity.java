/*
 * Shows the static list Bimp.tempSelectBitmap as pages of a ViewPagerFixed, one PhotoView per
 * photo. The pager's adapter, the send button's count and deleteCurrent all read that same list,
 * so a deletion changes the list first and then refreshes the adapter, the current page and the
 * label. The field location follows the pager through onPageSelected, and it is the index that
 * deleteCurrent removes.
 */
package com.galvatec.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.galvatec.mobile.R;
import com.galvatec.photo.util.Bimp;
import com.galvatec.photo.util.ImageItem;
import com.galvatec.photo.util.PublicWay;
import com.galvatec.photo.zoom.PhotoView;
import com.galvatec.photo.zoom.ViewPagerFixed;

/**
 * Previews the selected photos (Bimp.tempSelectBitmap), zoomable, one page each, starting at the
 * extra ID. Delete removes the shown photo from the selection and lowers Bimp.max with it; back
 * and the send button return to the caller, which shows the selection again.
 */
public class GalleryActivity extends BaseActivity {
	/**
	 * Index into Bimp.tempSelectBitmap of the page on screen. It starts from the "ID" extra, which
	 * defaults to 0.
	 */
	private int location = 0;
	private ViewPagerFixed pager;
	private MyPageAdapter adapter;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_gallery);

		Button backButton = (Button) findViewById(R.id.gallery_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button delButton = (Button) findViewById(R.id.gallery_del);
		delButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteCurrent();
			}
		});
		sendButton = (Button) findViewById(R.id.send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		location = getIntent().getIntExtra("ID", 0);
		pager = (ViewPagerFixed) findViewById(R.id.gallery01);
		// Without this listener, deleteCurrent would remove the photo at the starting index
		// instead of the one being viewed.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				location = position;
			}
		});
		adapter = new MyPageAdapter();
		pager.setAdapter(adapter);
		pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
		pager.setCurrentItem(location);
		showCount();
	}

	private void deleteCurrent() {
		Bimp.tempSelectBitmap.remove(location);
		// Keeps Bimp.max no higher than the new size and not below 0. For example, with max 3 and
		// 3 photos, removing one leaves size 2 and max min(2, 2) = 2. With max 0, min gives -1 and
		// the outer max lifts it back to 0.
		Bimp.max = Math.max(0, Math.min(Bimp.max - 1, Bimp.tempSelectBitmap.size()));
		// With nothing left there is no page to show, so the screen closes before the adapter is
		// asked for one.
		if (Bimp.tempSelectBitmap.isEmpty()) {
			finish();
			return;
		}
		// Deleting the last page steps back one. With 3 photos and location 2, the size becomes 2
		// and location becomes 1.
		if (location >= Bimp.tempSelectBitmap.size()) {
			location = Bimp.tempSelectBitmap.size() - 1;
		}
		// Since getItemPosition returns POSITION_NONE, this rebuilds every live page, so pages
		// after the removed one show their new photos.
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(location);
		showCount();
	}

	private void showCount() {
		// The label is the finish string followed by "(selected/limit)". For example, 2 photos
		// with PublicWay.num 9 give "(2/9)".
		sendButton.setText(getString(R.string.finish) + "("
				+ Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
	}

	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE for every page makes the pager destroy and re-create pages on each
			// notifyDataSetChanged, instead of keeping views that now point at the wrong photo.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageItem item = Bimp.tempSelectBitmap.get(position);
			Bitmap bitmap = item.getBitmap();
			// A null bitmap skips the rotation, and the page shows only its black background.
			if (bitmap != null) {
				// turned upright as the callers' strips show it
				int degree = PhotoShowingActivity.readPictureDegree(item.getImagePath());
				if (degree != 0) {
					bitmap = PhotoShowingActivity.toturn(bitmap, degree);
				}
			}
			PhotoView img = new PhotoView(GalleryActivity.this);
			img.setBackgroundColor(Color.BLACK);
			img.setImageBitmap(bitmap);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The pager expects instantiateItem to attach the view itself. The returned view is
			// the key that isViewFromObject and destroyItem receive.
			container.addView(img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
