/*
 * Collects an email, serial number and alias, sends them with the stored access token to the
 * frame-group API on a worker thread, and reports the reply on screen. A click validates the input
 * and calls postAdd, whose thread posts the parsed result map or an error code to mhandler. The
 * handler updates the progress bar, shows the server message, clears the form on success and
 * releases the isPressed guard. regInfos is shared: the worker thread writes it, and the handler
 * overwrites it from the message.
 */
package com.galvatec.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.util.RequestService;

import java.net.URLEncoder;
import java.util.HashMap;

public class AddFrameActivity extends Activity {
	private Button btn_add, btn_cancel, bt_back1, bt_back2;
	private CheckBox rem_pw;
	private SharedPreferences sharedPreferences;
	private EditText userMail;
	private EditText snNumber;
	private EditText alailName;
	private String userMailValue;
	private String snValue;
	private String alaisValue;
	private String token;
	private ProgressBar progressBar;
	private RequestService mRequestService = new RequestService();
	private HashMap<String, Object> regInfos = new HashMap<String, Object>();

	
	private static final int MSG_ADDFRAME_INFO = 1;
	
	private static final int MSG_ADDFRAME_XML_ERROR = 2;
	
	/**
	 * Blocks repeat submissions while a request is in flight; it is reset when validation fails
	 * and in every handler branch.
	 */
	private boolean isPressed = false;
	
	private Intent intent;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addframe);
		btn_add = (Button) findViewById(R.id.btn_login);
		btn_cancel = (Button) findViewById(R.id.btn_register);
		bt_back1 = (Button) findViewById(R.id.bt_back1);
		bt_back2 = (Button) findViewById(R.id.bt_back2);		
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userMail = (EditText) findViewById(R.id.et_zh);
		snNumber = (EditText) findViewById(R.id.et_sn);
		alailName = (EditText) findViewById(R.id.et_name);
		progressBar = (ProgressBar) findViewById(R.id.pgBar);
		progressBar.setVisibility(View.INVISIBLE);
		// Read once at creation; if no token is stored, the empty default is still sent with the
		// request.
		token = sharedPreferences.getString("TOKEN", "");

		btn_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!isPressed) {
					isPressed = true;
					// Every space is removed, not just trimmed, so " ab c " becomes "abc", and a
					// field of only spaces counts as empty.
					userMailValue = userMail.getText().toString().replace(" ", "");
					alaisValue = alailName.getText().toString().replace(" ", "");
					snValue = snNumber.getText().toString().replace(" ", "");
					if (!userMailValue.isEmpty() && !snValue.isEmpty() && !alaisValue.isEmpty()) {

						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						postAdd();
					} else {
						isPressed = false;
						Toast.makeText(AddFrameActivity.this, "Please input your email and password!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		bt_back1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bt_back2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		

	}

	
	/**
	 * Clears all three inputs after a successful add so another frame can be entered.
	 */
	private void initview(){
		userMail.setText("");
		snNumber.setText("");
		alailName.setText("");
	}
	private void postAdd() {
		new Thread() {
			@Override
			public void run() {
				try{
					// Each value is URL-encoded, so an "@" in the email becomes "%40" instead of
					// breaking the query string; any exception here goes to the catch below.
					regInfos = mRequestService.postUserAuthInfo("http://www.photoframe.example:8081/ks782/api/v2/frame/group?email=" + URLEncoder.encode(userMailValue, "UTF-8") + "&sn=" + URLEncoder.encode(snValue, "UTF-8") + "&alias=" + URLEncoder.encode(alaisValue, "UTF-8") + "&access_token=" + URLEncoder.encode(token, "UTF-8") + "&debug=true");
					// The logged copy masks the token.
					System.out.println("add frame:http://www.photoframe.example:8081/ks782/api/v2/frame/group?email=" + userMailValue+ "&sn=" + snValue+ "&alias=" + alaisValue+ "&access_token=***" + "&debug=true");
					if (regInfos != null && regInfos.size() > 0) {
						Message message= new Message();
						message.what = MSG_ADDFRAME_INFO;
						message.obj = regInfos;
						mhandler.sendMessage(message);
					}
					else{
						// The handler shows the error for an empty result on the UI thread
						Message message = new Message();
						message.what = MSG_ADDFRAME_INFO;
						message.obj = regInfos;
						mhandler.sendMessage(message);
					}
				}catch(Exception e){
					Message message = new Message();
					message.what = MSG_ADDFRAME_XML_ERROR;
					message.obj = regInfos;
					mhandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Created as a field while the activity is built on the UI thread, so handleMessage runs there
	 * and may touch views even for messages sent from the worker thread.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ADDFRAME_INFO:
					regInfos = (HashMap<String, Object>) msg.obj;
					if (regInfos != null && !regInfos.isEmpty()) {
						if (regInfos.get("code") != null) {
							String code = regInfos.get("code").toString();
							String message = regInfos.get("message").toString();
							System.out.println("code is " + code);
							System.out.println("message is " + message);

							if (code != null && !"".equals(code)) {
								Toast.makeText(AddFrameActivity.this, message, Toast.LENGTH_LONG).show();
								progressBar.setVisibility(View.INVISIBLE);
								progressBar.setVisibility(View.GONE);
								// Only a code equal to "ok" in any case, for example "OK", clears
								// the form; other codes just show the server message.
								if(code.equalsIgnoreCase("ok")){
									initview();
								}
								
							}
						}
					}else{
						Toast.makeText(AddFrameActivity.this, "Can not connect server,try again!", Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.GONE);
					}
					isPressed = false;

					break;
				case MSG_ADDFRAME_XML_ERROR:
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
					isPressed = false;
					break;
			}
		}
	};

	/**
	 * When a touch reaches the activity and a view has focus, it hides the soft keyboard and
	 * returns whether hiding succeeded instead of running the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

}
