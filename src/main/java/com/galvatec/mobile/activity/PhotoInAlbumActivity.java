/*
 * Records the album in the preferences "albumInfo", registers in PublicWay.activityList until
 * destroyed, and fetches the album's photo list on a worker thread at every onResume. The worker
 * sorts the result into one of three message codes. mHandler, on the main thread, then fills four
 * parallel arrays and sets the grid adapter, or shows the empty text, or shows a toast. A tap
 * sends the full-size URL array, the id array and the position to PhotoShowingActivity.
 */
package com.galvatec.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.adapter.PhotoGridAdapter;
import com.galvatec.mobile.model.SlideShowBean;
import com.galvatec.mobile.util.FileParserUtils;
import com.galvatec.mobile.util.Utils;
import com.galvatec.photo.util.PublicWay;

import java.util.List;

/**
 * The photos of one cloud album (extras "token", "id" = album id, "name"), as a grid of
 * thumbnails; a tap opens PhotoShowingActivity on that photo. The album is recorded in the
 * preferences "albumInfo" (TOKEN, albumID), from which the viewer finds its way back here after
 * deleting a photo. The list is reloaded each time the screen comes back.
 */
public class PhotoInAlbumActivity extends BaseActivity {

	/**
	 * Message codes: a non-empty list, an empty list, and a null result.
	 */
	private static final int MSG_PHOTO_INFO = 0;
	private static final int MSG_PHOTO_NULL_INFO = 1;
	private static final int MSG_PHOTO_XML_ERROR = 2;

	private ProgressBar progressBar;
	private AlbumGridView gridview;
	private TextView noPhoto;
	private String token;
	private String albumID;
	/**
	 * Parallel arrays indexed by grid position. They are null until the first successful load and
	 * are replaced whole on each one.
	 */
	public String[] photoId;
	public String[] photoName;
	public String[] photoUrl;
	public String[] photofullUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photolistinfo);
		// Added here and removed in onDestroy, so the list holds this screen only while it exists.
		PublicWay.activityList.add(this);

		SharedPreferences albumInfo = getSharedPreferences("albumInfo", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		token = intent.getStringExtra("token");
		albumID = intent.getStringExtra("id");
		// The viewer's way back (PhotoShowingActivity) names only token and id
		String name = intent.getStringExtra("name");
		// Without a "name" extra, the title falls back to the name stored by the previous visit.
		if (name == null) {
			name = albumInfo.getString("albumName", "");
		}
		// commit writes synchronously, so the values are stored before any later screen reads
		// them.
		albumInfo.edit().putString("TOKEN", token).putString("albumID", albumID)
				.putString("albumName", name).commit();

		TextView title = (TextView) findViewById(R.id.titleview);
		title.setText(name);
		progressBar = (ProgressBar) findViewById(R.id.waitPhotoBar);
		noPhoto = (TextView) findViewById(R.id.no_photo_show);
		noPhoto.setVisibility(View.GONE);
		gridview = (AlbumGridView) findViewById(R.id.gridview);
		// A transparent selector hides the default highlight on tapped cells.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoInAlbumActivity.this, PhotoShowingActivity.class);
				intent.putExtra("photourl", photofullUrl);
				intent.putExtra("photoid", photoId);
				// The position indexes both arrays passed above, since they share the grid's
				// order.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate and every return to this screen, so the list reloads each
		// time. The handler hides the bar whatever the outcome.
		progressBar.setVisibility(View.VISIBLE);
		getPhotoInfo();
	}

	@Override
	protected void onDestroy() {
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}

	private void getPhotoInfo() {
		new Thread() {
			@Override
			public void run() {
				List<SlideShowBean> photos = new FileParserUtils().getSlideShowAll(
						Utils.ALBUM_FILE_INFO + albumID + "&access_token=" + token);
				Message message = new Message();
				// Null and empty are told apart: null gives the network toast, and empty gives the
				// no-photo text.
				if (photos == null) {
					message.what = MSG_PHOTO_XML_ERROR;
				} else if (photos.isEmpty()) {
					message.what = MSG_PHOTO_NULL_INFO;
				} else {
					message.what = MSG_PHOTO_INFO;
				}
				message.obj = photos;
				mHandler.sendMessage(message);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The bar is hidden first, for all three outcomes.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case MSG_PHOTO_INFO:
				List<SlideShowBean> photos = (List<SlideShowBean>) msg.obj;
				// Each array has the list's size, and index i comes from photos.get(i), so all
				// four stay aligned.
				photoId = new String[photos.size()];
				photoName = new String[photos.size()];
				photoUrl = new String[photos.size()];
				photofullUrl = new String[photos.size()];
				for (int i = 0; i < photos.size(); i++) {
					photoId[i] = photos.get(i).getID();
					photoName[i] = photos.get(i).getName();
					photoUrl[i] = photos.get(i).getImage();
					photofullUrl[i] = photos.get(i).getfullUrl();
				}
				noPhoto.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				// The grid shows names and thumbnails, while taps use the full-size URLs and ids.
				gridview.setAdapter(new PhotoGridAdapter(PhotoInAlbumActivity.this,
						photoName, photoUrl, gridview));
				break;
			case MSG_PHOTO_NULL_INFO:
				gridview.setVisibility(View.GONE);
				noPhoto.setVisibility(View.VISIBLE);
				break;
			// On failure the grid and empty text are left as they were, so an earlier successful
			// load stays visible.
			case MSG_PHOTO_XML_ERROR:
				Toast.makeText(PhotoInAlbumActivity.this, R.string.check_network,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
