/*
 * Shows the user agreement screen. Accepting stores "IS_READ_PROTOCAL" = "yes" in the private
 * "userInfo" preferences and closes the screen, and the privacy button opens UserPrivacyActivity
 * on top of it.
 */
package com.galvatec.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.galvatec.mobile.R;

public class UserProtocalActivity extends Activity {
	private Button btn_accept;
	private Button btn_privacy;
	private SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userprotocal);
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		btn_accept = (Button) findViewById(R.id.protocal_accept);
		btn_privacy = (Button) findViewById(R.id.protocal_privacy);
		
		btn_accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is saved before finish returns control
				// to the previous screen.
				sharedPreferences.edit().putString("IS_READ_PROTOCAL", "yes").commit();
				UserProtocalActivity.this.finish();
				
			}
		});
		
		btn_privacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserProtocalActivity.this, UserPrivacyActivity.class);
				startActivity(intent);
			}
		});
	}
	

}
