/*
 * Runs a login screen that fills in saved credentials from the private "userInfo" preferences,
 * sends them to a server on a worker thread, and on a token reply stores the session and opens the
 * main screen. Login and the first register button require the stored protocol flag to equal
 * "yes"; otherwise they open the protocol screen, and onResume rereads that flag when the user
 * returns. The worker thread passes the reply map to mhandler, which treats "code"/"message" as a
 * server error and "access_token", "uid" and "user_type" as success. Images shared into the
 * launching intent are turned into file paths and forwarded to the photo screen. Two chained
 * dialogs choose which registration screen to open.
 */
package com.galvatec.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.app.AppLocation;
import com.galvatec.mobile.util.RequestService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends Activity {
	private EditText userName, password;
	private Button btn_login, btn_register, btn_register2, btn_about;
	private RequestService mRequestService = new RequestService();
	/**
	 * Holds the latest server reply: the login thread writes it, and mhandler reassigns it from
	 * the message it receives.
	 */
	private HashMap<String, Object> regInfos = new HashMap<String, Object>();
	private CheckBox rem_pw;
	/**
	 * Shared by the click handlers, and each one reassigns it before starting a screen.
	 */
	private Intent intent;
	private ProgressBar progressBar;
	private AppLocation myapp;
	/**
	 * Message codes for mhandler. MSG_LOGIN_XML_ERROR is sent when the request throws, and its
	 * case falls through into the MSG_REGISTER_INFO handling.
	 */
	private static final int MSG_REGISTER_INFO = 1;
	private static final int MSG_LOGIN_XML_ERROR = 2;
	private SharedPreferences sharedPreferences;
	/**
	 * The user name and password are captured at click time and read later by postLogin and by
	 * mhandler when saving; isRead caches the protocol flag.
	 */
	private String userNameValue, passwordValue, isRead;
	/**
	 * File paths of shared images, cleared and rebuilt on each handleImage call.
	 */
	private ArrayList<String> shareListPath = new ArrayList<String>();
	private String SNPrefix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		myapp = (AppLocation) getApplication();
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register2 = (Button) findViewById(R.id.btn_register2);
		btn_about = (Button) findViewById(R.id.btn_about);
		// Private store for the name, password, token, uid, remember flag, user type and owner
		// fields used across logins.
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userName = (EditText) findViewById(R.id.et_zh);
		password = (EditText) findViewById(R.id.et_mima);
		progressBar = (ProgressBar) findViewById(R.id.pgBarLogin);
		progressBar.setVisibility(View.INVISIBLE);
		rem_pw = (CheckBox) findViewById(R.id.cb_mima);
		rem_pw.setChecked(sharedPreferences.getBoolean("ISCHECK", false));
		// Runs before the fields are filled, so a share intent starts the photo screen while this
		// activity keeps setting itself up.
		handleImage();
		userName.setText(sharedPreferences.getString("USER_NAME", ""));
		// Is non-empty only when an earlier successful login had the remember box checked, because
		// mhandler stores "" otherwise.
		password.setText(sharedPreferences.getString("PASSWORD", ""));
		isRead = sharedPreferences.getString("IS_READ_PROTOCAL", "");
		btn_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(LoginActivity.this, AboutInfoActivity.class);
				startActivity(intent);
			}
		});
		btn_login.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isRead defaults to "" when never stored, so a first-time user is sent to the
				// protocol screen instead of logging in.
				if (isRead.equalsIgnoreCase("yes")) {
					// Spaces are removed anywhere in the text, so " a b " is sent as "ab".
					userNameValue = userName.getText().toString().replace(" ", "");
					passwordValue = password.getText().toString().replace(" ", "");
					if (userNameValue == null || passwordValue == null) {
						Toast.makeText(LoginActivity.this, R.string.check_input_infomation, Toast.LENGTH_SHORT).show();
					} else {
						progressBar.setVisibility(View.VISIBLE);
						// 6000 / 2 gives a maximum of 3000; nothing here advances the bar.
						progressBar.setMax(6000 / 2);
						postLogin();
					}
				} else {
					intent = new Intent(LoginActivity.this, UserProtocalActivity.class);
					startActivity(intent);
				}
			}
		});
		btn_register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRead.equalsIgnoreCase("yes")) {
					selectHasFrameDialog();
				} else {
					intent = new Intent(LoginActivity.this, UserProtocalActivity.class);
					startActivity(intent);
				}
			}
		});
		// Unlike btn_register, this button opens the chooser without checking isRead.
		btn_register2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectHasFrameDialog();
			}
		});
		// ISCHECK is committed on every toggle, so the box state persists even if no login
		// follows; the password itself is saved only after a successful login.
		rem_pw.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (rem_pw.isChecked()) {
					sharedPreferences.edit().putBoolean("ISCHECK", true).commit();
				} else {
					sharedPreferences.edit().putBoolean("ISCHECK", false).commit();
				}
			}
		});
	}

	/**
	 * Runs on the main thread and receives the reply map in msg.obj from postLogin.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// regInfos is unchanged when the request throws, so this message carries the earlier
			// map; on a first attempt that is the empty initial map, which the check below reports
			// as connect_server.
			case MSG_LOGIN_XML_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				// 继续执行下面的结果处理
			case MSG_REGISTER_INFO:
				regInfos = (HashMap<String, Object>) msg.obj;
				if (regInfos == null || regInfos.isEmpty()) {
					Toast.makeText(LoginActivity.this, R.string.connect_server, Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
					break;
				}
				// A non-null "code" marks a server-side error: its "message" is shown and the user
				// stays on this screen.
				if (regInfos.get("code") != null) {
					String code = regInfos.get("code").toString();
					String message = regInfos.get("message").toString();
					if (code != null && !"".equals(code)) {
						Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
					}
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
				} else {
					// If the map has neither "code" nor "access_token", neither branch runs and
					// the bar stays visible.
					if (regInfos.containsKey("access_token")) {
						String token = regInfos.get("access_token").toString();
						String uid = regInfos.get("uid").toString();
						String user_type = regInfos.get("user_type").toString();
						if (token != null && uid != null) {
							Toast.makeText(LoginActivity.this, R.string.login_ok, Toast.LENGTH_SHORT).show();
						}
						String isNewUser;
						// Comparing with the stored UID decides NewUser. The same uid gives "No";
						// a different uid, or none stored, gives "Yes" and clears the owner and
						// album fields kept from the previous account.
						if (sharedPreferences.getString("UID", "").equalsIgnoreCase(uid)) {
							isNewUser = "No";
						} else {
							isNewUser = "Yes";
							sharedPreferences.edit().putString("OWNERID", "").commit();
							sharedPreferences.edit().putString("OWNERNAME", "").commit();
							sharedPreferences.edit().putString("OWNERSN", "").commit();
							sharedPreferences.edit().putString("GuestAlbumID", "").commit();
							sharedPreferences.edit().putString("USERTYPE", user_type).commit();
						}
						// Each put is committed on its own. USER_NAME is saved whatever the
						// checkbox state, and PASSWORD is saved only when rem_pw is checked, else
						// "".
						sharedPreferences.edit().putString("TOKEN", token).commit();
						sharedPreferences.edit().putString("UID", uid).commit();
						sharedPreferences.edit().putString("USER_NAME", userNameValue).commit();
						sharedPreferences.edit().putString("PASSWORD", rem_pw.isChecked() ? passwordValue : "").commit();
						sharedPreferences.edit().putString("USERTYPE", user_type).commit();
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.GONE);
						// This local intent shadows the field. Finishing afterwards means Back
						// from the main screen does not return to login.
						Intent intent = new Intent(LoginActivity.this, MainUiActivity.class);
						intent.putExtra("NewUser", isNewUser);
						startActivity(intent);
						LoginActivity.this.finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/* 重新读取是否已同意用户协议 */
	@Override
	protected void onResume() {
		// Picks up a "yes" stored by the protocol screen, so the next click proceeds without
		// restarting this activity.
		isRead = sharedPreferences.getString("IS_READ_PROTOCAL", "");
		super.onResume();
	}

	/* 第三方分享图片给键 */
	private void handleImage() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// Only image MIME types sent with ACTION_SEND or ACTION_SEND_MULTIPLE are handled; any
		// other launch opens nothing and leaves shareListPath empty.
		if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
			Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			// A single share without a stream URI is ignored.
			if (uri != null) {
				shareListPath.clear();
				String path = getRealPathFromURI(this, uri);
				shareListPath.add(path);
				intent = new Intent(LoginActivity.this, LocalPhoto2Activity.class);
				intent.putExtra("sharePhoto", shareListPath);
				startActivity(intent);
				myapp.setEnter(1);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null && type.startsWith("image/")) {
			shareListPath.clear();
			// URIs are converted in order, so the forwarded paths keep the sender's order.
			ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			for (int i = 0; i < imageUris.size(); i++) {
				shareListPath.add(getRealPathFromURI(this, imageUris.get(i)));
			}
			intent = new Intent(LoginActivity.this, LocalPhoto2Activity.class);
			intent.putExtra("sharePhoto", shareListPath);
			startActivity(intent);
			myapp.setEnter(1);
		}
	}

	/* 供handleImage()调用 */
	public String getRealPathFromURI(Activity act, Uri contentUri) {
		// Asks the media provider for its file-path column for this URI.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
		String path;
		// Falls back to the URI's own path when there is no cursor, no such column or no first
		// row.
		if (cursor == null) {
			path = contentUri.getPath();
		} else {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : contentUri.getPath();
		}
		return path;
	}

	/**
	 * The second step of the guest choice: continue opens the no-frame registration with hasRecomm
	 * "1", and cancel only closes the dialog.
	 */
	private void ifContinueDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 用我们自定义的布局填充AlertDialog
		View v = LayoutInflater.from(LoginActivity.this).inflate(R.layout.select_ifcontinue_dialog, null);
		// 取View中的按钮，以供后面添加监听器。
		Button btn_continue = (Button) v.findViewById(R.id.dialog_btn1);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn2);
		// 重要，调用show后，才能getWindow。再来setContentView。
		final Dialog dialog = builder.create();
		dialog.show();
		// 使得点击对话框外部不消失对话框
		dialog.setCanceledOnTouchOutside(false);
		// 去掉对话框背后的变暗效果
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The inflated view replaces the builder's content, and the listeners below are attached
		// to buttons found in that view.
		dialog.getWindow().setContentView(v);

		// 添加选择按钮注册一个监听器
		btn_continue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				intent = new Intent(LoginActivity.this, RegisterNoFrameActivity.class);
				intent.putExtra("hasRecomm", "1");
				startActivity(intent);
				// The dialog is dismissed after the next screen is started, so it is gone when the
				// user comes back.
				dialog.dismiss();
			}
		});
		// 添加选择按钮注册一个监听器
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The registration chooser: common opens the no-frame registration with hasRecomm "0", guest
	 * chains to ifContinueDialog, owner opens RegisterActivity, about opens the info screen and
	 * leaves the dialog up, and cancel closes it.
	 */
	private void selectHasFrameDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 用我们自定义的布局填充AlertDialog
		View v = LayoutInflater.from(LoginActivity.this).inflate(R.layout.select_ifhasframe_dialog, null);
		// 取View中的按钮，以供后面添加监听器。
		Button btn_common = (Button) v.findViewById(R.id.dialog_btn1);
		Button btn_guest = (Button) v.findViewById(R.id.dialog_btn2);
		Button btn_owner = (Button) v.findViewById(R.id.dialog_btn3);
		Button btn_dialogAbout = (Button) v.findViewById(R.id.dialog_btn4);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn5);
		final Dialog dialog = builder.create();
		dialog.show();
		// 使得点击对话框外部不消失对话框
		dialog.setCanceledOnTouchOutside(false);
		// 去掉对话框背后的变暗效果
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setContentView(v);

		// 添加选择按钮注册一个监听器
		btn_common.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				intent = new Intent(LoginActivity.this, RegisterNoFrameActivity.class);
				intent.putExtra("hasRecomm", "0");
				startActivity(intent);
				dialog.dismiss();
			}
		});
		// 添加选择按钮注册一个监听器
		btn_guest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The follow-up dialog is shown before this one closes, so the screen under them
				// never appears between the two.
				ifContinueDialog();
				dialog.dismiss();
			}
		});
		// 添加选择按钮注册一个监听器
		btn_owner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		// 添加选择按钮注册一个监听器
		btn_dialogAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// There is no dismiss here, so the chooser is still open after returning from the
				// info screen.
				intent = new Intent(LoginActivity.this, AboutInfoActivity.class);
				startActivity(intent);
			}
		});
		// 添加选择按钮注册一个监听器
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/* 向服务器提交登录请求 */
	private void postLogin() {
		// Each login click starts a new thread for the request; its result reaches mhandler as a
		// message.
		new Thread() {
			public void run() {
				try {
					// Both credentials are URL-encoded as UTF-8 query parameters, so "a+b@x"
					// becomes "a%2Bb%40x". The call returns the reply as a map.
					regInfos = mRequestService
							.postUserAuthInfo("http://api.photoframe.example:8081/ks782/api/v2/user/login?" + "email="
									+ URLEncoder.encode(userNameValue, "UTF-8") + "&" + "password="
									+ URLEncoder.encode(passwordValue, "UTF-8") + "&client=photoframe");
					// A null or empty reply ends the thread here and posts no message to mhandler.
					if (regInfos == null || regInfos.size() <= 0) {
						Toast.makeText(LoginActivity.this, R.string.connect_server, Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.GONE);
						return;
					}
					Message message = new Message();
					message.what = MSG_REGISTER_INFO;
					message.obj = regInfos;
					mhandler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what = MSG_LOGIN_XML_ERROR;
					message.obj = regInfos;
					mhandler.sendMessage(message);
				}
			}
		}.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果有软键盘则隐藏软键盘。
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// When a view has focus, the touch is used only to hide the keyboard, and the hide
			// call's result is returned as consumed or not; with no focus, default handling
			// applies.
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

}
