package com.galvatec.mobile.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvatec.mobile.R;

import java.text.NumberFormat;

/**
 * The upload progress dialog. It is used as a ProgressDialog, but draws its own layout
 * (common_progress_dialog): the title, the message, a horizontal bar with "progress/max" and the
 * percentage, and the button the caller sets (e.g. "Back", which cancels the upload). What the
 * caller sets before the dialog is first shown is kept and shown then.
 */
public class CommonProgressDialog extends ProgressDialog {
	private TextView mTitleView;
	private TextView mMessageView;
	private TextView mNumberView;
	private TextView mPercentView;
	private ProgressBar mProgress;
	private Button mButton;

	private CharSequence mTitle;
	private CharSequence mMessage;
	private CharSequence mButtonText;
	private int mWhichButton;
	private DialogInterface.OnClickListener mButtonListener;
	private int mMax = 100;
	private int mValue;
	private boolean mIndeterminate;

	public CommonProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ProgressDialog's own views are not built: this layout replaces them
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_progress_dialog);
		mTitleView = (TextView) findViewById(R.id.dialog_title);
		mMessageView = (TextView) findViewById(R.id.progress_message);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mNumberView = (TextView) findViewById(R.id.progress_number);
		mPercentView = (TextView) findViewById(R.id.progress_percent);
		mButton = (Button) findViewById(R.id.dialog_btn_sure);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mButtonListener != null) {
					mButtonListener.onClick(CommonProgressDialog.this, mWhichButton);
				} else {
					dismiss();
				}
			}
		});
		refresh();
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		refresh();
	}

	@Override
	public void setMessage(CharSequence message) {
		mMessage = message;
		refresh();
	}

	@Override
	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
		mWhichButton = whichButton;
		mButtonText = text;
		mButtonListener = listener;
		refresh();
	}

	@Override
	public void setProgress(int value) {
		mValue = value;
		refresh();
	}

	@Override
	public void setMax(int max) {
		mMax = max;
		refresh();
	}

	@Override
	public void setIndeterminate(boolean indeterminate) {
		mIndeterminate = indeterminate;
		refresh();
	}

	/** Shows the current values, once the views exist. */
	private void refresh() {
		if (mProgress == null) {
			return;
		}
		mTitleView.setText(mTitle);
		mTitleView.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
		mMessageView.setText(mMessage);
		mMessageView.setVisibility(mMessage == null ? View.GONE : View.VISIBLE);
		mButton.setText(mButtonText);
		mButton.setVisibility(mButtonText == null ? View.GONE : View.VISIBLE);
		mProgress.setIndeterminate(mIndeterminate);
		mProgress.setMax(mMax);
		mProgress.setProgress(mValue);
		if (mIndeterminate || mMax <= 0) {
			mNumberView.setText("");
			mPercentView.setText("");
		} else {
			mNumberView.setText(mValue + "/" + mMax);
			mPercentView.setText(NumberFormat.getPercentInstance().format((double) mValue / mMax));
		}
	}
}
