/*
 * Reads the saved token, then one worker thread makes two requests in turn, user details and
 * usage. Each result is sent to mHandler with its own code. The handler runs on the main thread
 * and fills either the four account fields or the four usage fields. value() turns a missing key
 * into empty text. A null result shows a toast only for the user request, so two failures show one
 * toast.
 */
package com.galvatec.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.util.RequestService;
import com.galvatec.mobile.util.Utils;

import java.util.HashMap;

/**
 * The user's account: nick name, registration time, total and used cloud space (user/detail),
 * and the usage figures of usage/detail: period, download, upload and payment.
 */
public class SettingInfoActivity extends Activity {

	private static final int MSG_USER_INFO = 1;
	private static final int MSG_USAGE_INFO = 2;

	private RequestService mRequestService = new RequestService();
	private String token;
	private TextView nickName, registrationTime, totalSpace, usedSpace;
	private TextView period, download, upload, payment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settinginfo);
		// Empty string when no token was saved; both requests still go out with it.
		token = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("TOKEN", "");

		nickName = (TextView) findViewById(R.id.user_info_nick);
		registrationTime = (TextView) findViewById(R.id.user_info_time);
		totalSpace = (TextView) findViewById(R.id.user_info_totleSpace);
		usedSpace = (TextView) findViewById(R.id.user_info_usedSpace);
		// usage_1, 3, 5 and 7 are the labels of these values
		period = (TextView) findViewById(R.id.usage_2);
		download = (TextView) findViewById(R.id.usage_4);
		upload = (TextView) findViewById(R.id.usage_6);
		payment = (TextView) findViewById(R.id.usage_8);
		getUserInfo();
	}

	private void getUserInfo() {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_USER_INFO;
				message.obj = mRequestService.postUserAuthInfo(Utils.USER_DEVICE_INFO + token);
				// Sent before the second request starts, so the account fields can appear while
				// usage is still loading.
				mHandler.sendMessage(message);

				// A new Message is needed: one already passed to sendMessage is queued and owned
				// by the handler and must not be reused.
				message = new Message();
				message.what = MSG_USAGE_INFO;
				message.obj = mRequestService.postUserAuthInfo(Utils.USER_USAGE_INFO + token);
				mHandler.sendMessage(message);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> infos = (HashMap<String, Object>) msg.obj;
			// A null result leaves the fields with the text from the layout.
			if (infos == null) {
				if (msg.what == MSG_USER_INFO) {
					Toast.makeText(SettingInfoActivity.this, R.string.check_network,
							Toast.LENGTH_LONG).show();
				}
				return;
			}
			switch (msg.what) {
			case MSG_USER_INFO:
				nickName.setText(value(infos, "nick_name"));
				registrationTime.setText(value(infos, "registration_time"));
				totalSpace.setText(value(infos, "total_space"));
				usedSpace.setText(value(infos, "used_space"));
				break;
			case MSG_USAGE_INFO:
				period.setText(value(infos, "period"));
				download.setText(value(infos, "total_download"));
				upload.setText(value(infos, "total_upload"));
				payment.setText(value(infos, "total_payment"));
				break;
			}
		}
	};

	/**
	 * Missing keys become "". Other values use toString, so a number 1024 shows as "1024".
	 */
	private static String value(HashMap<String, Object> infos, String key) {
		Object value = infos.get(key);
		return value == null ? "" : value.toString();
	}
}
