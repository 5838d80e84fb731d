package com.galvatec.mobile.activity;

import android.app.Activity;

/**
 * The common base of the screens that show photos. It sets no content view and requests no
 * window feature: each subclass requests FEATURE_NO_TITLE itself after super.onCreate.
 */
public class BaseActivity extends Activity {
}
