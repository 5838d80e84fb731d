/*
 * Builds dataList from every bucket AlbumHelper returns and shows it through AlbumGridViewAdapter.
 * The toggle callback edits the static Bimp.tempSelectBitmap in place. A copy of that list taken
 * in onCreate is the point that cancel restores. After any removal, keepMaxInStep lowers Bimp.max.
 * Photos load in onCreate and load again when the read permission is granted.
 */
package com.galvatec.mobile.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.galvatec.mobile.R;
import com.galvatec.mobile.adapter.AlbumGridViewAdapter;
import com.galvatec.photo.util.AlbumHelper;
import com.galvatec.photo.util.Bimp;
import com.galvatec.photo.util.ImageBucket;
import com.galvatec.photo.util.ImageItem;
import com.galvatec.photo.util.PublicWay;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker: a grid of every photo on the device (through AlbumHelper) in which the user
 * ticks up to PublicWay.num photos into Bimp.tempSelectBitmap. OK keeps the choice and cancel (or
 * Back) puts back the selection the picker was opened with; both finish() back to the caller,
 * which shows the selection again in onRestart/onResume.
 */
public class ImageFile extends BaseActivity {
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_READ_PHOTOS = 0x2101;

	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	/**
	 * Shared by reference with the adapter. loadPhotos refills this same list, so the adapter
	 * keeps seeing it.
	 */
	private ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	private ArrayList<ImageItem> selectedOnEntry;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_image_file);
		// A new list, so later edits to the static selection do not change this snapshot. It holds
		// the same ImageItem objects.
		selectedOnEntry = new ArrayList<ImageItem>(Bimp.tempSelectBitmap);

		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.fileGridView);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap);
		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
			public void onItemClick(ToggleButton toggleButton, int position,
					boolean isChecked, Button chooseBt) {
				ImageItem item = dataList.get(position);
				// Limit case: checking a photo that is not yet selected when the selection is
				// already full undoes the tap. For example, with PublicWay.num 9 and 9 chosen, a
				// tenth tap is unchecked again and the count stays "(9/9)".
				if (isChecked && !Bimp.tempSelectBitmap.contains(item)
						&& Bimp.tempSelectBitmap.size() >= PublicWay.num) {
					toggleButton.setChecked(false);
					chooseBt.setVisibility(View.GONE);
					return;
				}
				if (isChecked) {
					// The contains check keeps a photo from being added twice.
					if (!Bimp.tempSelectBitmap.contains(item)) {
						Bimp.tempSelectBitmap.add(item);
					}
					chooseBt.setVisibility(View.VISIBLE);
				} else {
					Bimp.tempSelectBitmap.remove(item);
					// A removal can leave Bimp.max above the new size, so it is lowered at once.
					keepMaxInStep();
					chooseBt.setVisibility(View.GONE);
				}
				showCount();
			}
		});
		gridView.setAdapter(gridImageAdapter);

		// Runtime permissions exist only from M. From TIRAMISU on, photo access needs
		// READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
					? Manifest.permission.READ_MEDIA_IMAGES
					: Manifest.permission.READ_EXTERNAL_STORAGE;
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { permission }, REQUEST_READ_PHOTOS);
			}
		}
		// Runs even while the request is pending. A grant reloads through
		// onRequestPermissionsResult.
		loadPhotos();
	}

	private void loadPhotos() {
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		List<ImageBucket> contentList = helper.getImagesBucketList(true);
		// Cleared before refilling, so the second load after a grant does not duplicate photos.
		dataList.clear();
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
		gridImageAdapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		okButton.setText(getString(R.string.finish) + "("
				+ Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
	}

	// The callers' strips load until Bimp.max == size(): max must never stay above the size.
	private void keepMaxInStep() {
		if (Bimp.max > Bimp.tempSelectBitmap.size()) {
			Bimp.max = Bimp.tempSelectBitmap.size();
		}
	}

	private void cancel() {
		// Restores the contents in place rather than replacing the list, because the adapter holds
		// this same list object.
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(selectedOnEntry);
		// The restored selection can be smaller than Bimp.max, for example when photos were added
		// and max rose with them.
		keepMaxInStep();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through cancel, so it also discards the changes made here.
		cancel();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only a grant of this request reloads. A denial or another request code goes to the
		// default handling.
		if (requestCode == REQUEST_READ_PHOTOS && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPhotos();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
