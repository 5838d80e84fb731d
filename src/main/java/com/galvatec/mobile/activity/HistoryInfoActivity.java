/*
 * Reads the saved token, then a worker thread requests the notification and posts the result to
 * mHandler. mHandler runs on the main thread, so it may touch the ImageView. A null result shows a
 * check-network toast and then the default image. A map's "notif_content" decides between loading
 * that URL and the default image.
 */
package com.galvatec.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.asyncimageloader.AsyncImageLoader;
import com.galvatec.mobile.util.RequestService;
import com.galvatec.mobile.util.Utils;

import java.util.HashMap;

/**
 * The notification history: the image of the notification that notification/detail returns
 * (its content is the image URL), or the default notif_info image when there is none.
 */
public class HistoryInfoActivity extends Activity {

	private static final int MSG_NOTIF_INFO = 1;

	private RequestService mRequestService = new RequestService();
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private ImageView history;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		history = (ImageView) findViewById(R.id.history);
		// Empty string when no token was saved; the request is still sent with it.
		token = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("TOKEN", "");
		getNotificationInfo();
	}

	private void getNotificationInfo() {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_NOTIF_INFO;
				// The network call runs off the main thread. Its map, or null, travels in obj.
				message.obj = mRequestService.postUserAuthInfo(Utils.GET_NOTIFICATION_INFO + token);
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> infos = (HashMap<String, Object>) msg.obj;
			if (infos == null) {
				Toast.makeText(HistoryInfoActivity.this, R.string.check_network,
						Toast.LENGTH_LONG).show();
			}
			// A null map falls through to here with content null, so the default image is shown
			// after the toast.
			Object content = infos == null ? null : infos.get("notif_content");
			// Content of 5 characters or fewer is treated as no image and gets the default.
			if (content != null && content.toString().length() > 5) {
				// A bitmap returned at once is shown below; otherwise the callback sets the image
				// once it has loaded.
				Bitmap cached = asyncImageLoader.loadDrawable(content.toString(),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								history.setImageBitmap(imageBitmap);
							}
						});
				if (cached != null) {
					history.setImageBitmap(cached);
				}
			} else {
				history.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.notif_info));
			}
		}
	};
}
