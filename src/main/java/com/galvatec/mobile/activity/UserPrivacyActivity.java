package com.galvatec.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.galvatec.mobile.R;

/**
 * The privacy statement, opened from the user agreement: static text (layout userprivacy).
 * Back returns to the agreement.
 */
public class UserPrivacyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userprivacy);
	}
}
