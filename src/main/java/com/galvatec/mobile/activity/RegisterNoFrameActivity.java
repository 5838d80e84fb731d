/*
 * Runs a two-step sign-up screen. Step one checks the name, e-mail, password, birthday and an
 * optional referrer entry locally, then asks the server on a worker thread to e-mail an activation
 * code. Step two shows the code field and sends the full registration. Both threads report back
 * through mhandler, which swaps the visible fields, shows the server's message and clears
 * isPostRequest. The register button only appears after a successful code request, so registration
 * reuses the values captured in step one.
 */
package com.galvatec.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.util.RequestService;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterNoFrameActivity extends Activity {

	private RequestService mRequestService = new RequestService();
	private HashMap<String, Object> regInfos = new HashMap<String, Object>();
	private Intent intent;
	private boolean isPostRequest = false;// is request right now?
	/**
	 * True when the launching intent's "hasRecomm" extra is anything other than "0", which keeps
	 * the referrer button on screen.
	 */
	private boolean isGuestorCommon = false;
	private ProgressBar progressBar;
	private SharedPreferences sharedPreferences;
	/**
	 * Message codes that the worker threads post to mhandler.
	 */
	private static final int MSG_REGISTER_INFO = 0x01;
	private static final int MSG_LOGIN_XML_ERROR = 0x02;
	private static final int MSG_ACTIVECODE_INFO = 0x03;
	/**
	 * Form values with every space removed. The worker threads read them after the click handlers
	 * fill them in.
	 */
	private String userNameValue, lastNameValue, passwordValue, userEmailValue,
			activeCodeValue, confirmPassValue, birthdayValue;
	/**
	 * Referrer e-mail, alias and serial. The referrer dialog sets them, and they are blanked to ""
	 * whenever no serial is present.
	 */
	private String ReEamilValue, ReNameValue, ReSNValue;
	private EditText userName, lastName, password, userEmail, confirmPass,
			activeCode;
	private Button SNNumber, btn_active, birthDay, btn_register;
	private TextView tv_des, tv_info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_noframe);
		Intent intent = getIntent();
		// The launching intent must carry a "hasRecomm" string. Only "0", in any case, hides the
		// referrer option.
		if (intent.getStringExtra("hasRecomm").equalsIgnoreCase("0"))
			isGuestorCommon = false;
		else
			isGuestorCommon = true;
		progressBar = (ProgressBar) findViewById(R.id.pgBar);
		this.progressBar.setVisibility(View.INVISIBLE);
		this.isPostRequest = false;
		tv_des = (TextView) findViewById(R.id.tv_des);
		tv_info = (TextView) findViewById(R.id.tx_showinfo);
		userName = (EditText) findViewById(R.id.et_name);
		lastName = (EditText) findViewById(R.id.et_name_last);
		SNNumber = (Button) findViewById(R.id.bt_sn_number);
		// Turning on GONE removes the referrer button from the layout, so it takes no space.
		if (!isGuestorCommon) {
			SNNumber.setVisibility(View.INVISIBLE);
			SNNumber.setVisibility(View.GONE);
		}
		password = (EditText) findViewById(R.id.et_passwd);
		userEmail = (EditText) findViewById(R.id.et_email);
		confirmPass = (EditText) findViewById(R.id.et_passwd_re);

		activeCode = (EditText) findViewById(R.id.et_active_code);
		birthDay = (Button) findViewById(R.id.et_birthday);
		btn_active = (Button) findViewById(R.id.btn_activecode);
		btn_register = (Button) findViewById(R.id.btn_register);
		// Starts in step one: the code field, register button and description stay hidden until
		// the server accepts a code request.
		activeCode.setVisibility(View.GONE);
		btn_register.setVisibility(View.GONE);
		tv_des.setVisibility(View.GONE);

		SNNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRecommendaterDialog();
			}
		});
		birthDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBirthdayDialog();
			}
		});
		btn_active.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request is outstanding; the handler clears the flag on
				// every reply path.
				if (!isPostRequest) {
					userNameValue = userName.getText().toString()
							.replace(" ", "");
					lastNameValue = lastName.getText().toString()
							.replace(" ", "");
					passwordValue = password.getText().toString()
							.replace(" ", "");
					userEmailValue = userEmail.getText().toString()
							.replace(" ", "");
					birthdayValue = birthDay.getText().toString()
							.replace(" ", "");
					if (!isGuestorCommon) {
						ReSNValue = "";
					}
					ReSNValue = SNNumber.getText().toString().replace(" ", "");
					// With no serial chosen, the referrer e-mail and alias are blanked so stale
					// dialog input is not sent.
					if (ReSNValue.length() < 1) {
						ReEamilValue = "";
						ReNameValue = "";
					}

					confirmPassValue = confirmPass.getText().toString()
							.replace(" ", "");
					// Every rule must hold: e-mail longer than 3 chars and matching isEmail,
					// password at least 6 chars and equal to its confirmation, both names and
					// birthday at least 2 chars. For example, "abc123" typed twice passes the
					// password rules.
					if (userEmailValue.length() > 3
							&& isEmail(userEmailValue)
							&& passwordValue.equals(confirmPassValue)
							&& confirmPassValue != null
							&& confirmPassValue.length() > 5
							&& userNameValue.length() > 1
							&& passwordValue.length() > 5
							&& lastNameValue.length() > 1
							&& birthdayValue.length() > 1) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						// Set before the thread starts so a second tap cannot send a duplicate
						// request.
						isPostRequest = true;
						btn_active.setEnabled(false);
						btn_active.refreshDrawableState();

						getActiveCode(userEmailValue);
					} else {
						// Only the first failing rule in this order is reported. A one-letter
						// first name such as "A" fails the check above but none of these (length 1
						// is not below 1), so it gets the generic message.
						if (!isEmail(userEmailValue))
							Toast.makeText(RegisterNoFrameActivity.this,
									R.string.check_email, Toast.LENGTH_SHORT)
									.show();
						else if (!passwordValue
								.equals(confirmPassValue)) {
							Toast.makeText(RegisterNoFrameActivity.this,
									R.string.check_password,
									Toast.LENGTH_SHORT).show();
						} else if (passwordValue.length() < 6) {
							Toast.makeText(RegisterNoFrameActivity.this,
									R.string.check_password_short,
									Toast.LENGTH_SHORT).show();
						} else if (userEmailValue.length() < 5) {
							Toast.makeText(RegisterNoFrameActivity.this,
									R.string.check_email, Toast.LENGTH_SHORT)
									.show();
						} else if (userNameValue.length() < 1
								|| lastNameValue.length() < 1) {
							Toast.makeText(RegisterNoFrameActivity.this,
									R.string.check_name, Toast.LENGTH_SHORT)
									.show();
						} else if (birthdayValue.length() < 3) {
							Toast.makeText(RegisterNoFrameActivity.this,
									R.string.check_birthday, Toast.LENGTH_SHORT)
									.show();
						} else
							Toast.makeText(RegisterNoFrameActivity.this,
									R.string.check_input_infomation,
									Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btn_register.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPostRequest) {
					userNameValue = userName.getText().toString()
							.replace(" ", "");
					lastNameValue = lastName.getText().toString()
							.replace(" ", "");
					passwordValue = password.getText().toString()
							.replace(" ", "");
					userEmailValue = userEmail.getText().toString()
							.replace(" ", "");
					confirmPassValue = confirmPass.getText().toString()
							.replace(" ", "");
					activeCodeValue = activeCode.getText().toString()
							.replace(" ", "");
					// Unlike the code-request handler, dashes are stripped from the serial here as
					// well.
					ReSNValue = SNNumber.getText().toString().replace(" ", "")
							.replace("-", "");
					// The activation code must be exactly 6 characters once spaces are removed.
					if (activeCodeValue == null
							|| activeCodeValue.length() != 6) {
						Toast.makeText(RegisterNoFrameActivity.this,
								R.string.check_active_code, Toast.LENGTH_SHORT).show();
					} else {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);

						isPostRequest = true;
						if (ReSNValue.length() < 1) {
							ReEamilValue = "";
							ReNameValue = "";
						}
						// birthdayValue is not re-read here; the value captured during the code
						// request is the one sent.
						postRegister();
					}

				}
			}
		});
	}

	public static boolean isEmail(String email) {
		boolean flag = false;
		if (email != null && !"".equals(email)) {
			Pattern p = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			Matcher m = p.matcher(email);
			flag = m.matches();
		}
		return flag;
	}

	/**
	 * Collects the referrer's account, serial and alias in a custom dialog and copies them into
	 * the Re fields and the button text.
	 */
	private void selectRecommendaterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.add_new_frame_dialog, null);
		final EditText emailInput = (EditText) v.findViewById(R.id.dialog_email);
		final EditText serialInput = (EditText) v.findViewById(R.id.dialog_serial);
		final EditText aliasInput = (EditText) v.findViewById(R.id.dialog_alias);
		final Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		final Button btn_cancel = (Button) v
				.findViewById(R.id.dialog_btn_cancel);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM after show() lets the edit fields in the custom content
		// view raise the soft keyboard.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		// The view with id dialog_btn_sure only closes the dialog without saving anything.
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The view with id dialog_btn_cancel validates the input and stores it.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Spaces become underscores here instead of being removed, so they count toward
				// the lengths checked below.
				String accout = emailInput.getText().toString()
						.replace(" ", "_");
				String serial = serialInput.getText().toString()
						.replace(" ", "_");
				String alias = aliasInput.getText().toString().replace(" ", "_");
				// The serial must be exactly 22 characters and the account and alias non-empty.
				// Otherwise the dialog stays open and a hint is shown.
				if (accout.length() > 0 && serial.length() == 22
						&& alias.length() > 0) {
					ReEamilValue = accout;
					ReSNValue = serial;
					ReNameValue = alias;
					SNNumber.setText(ReSNValue);
					dialog.dismiss();
				} else
					Toast.makeText(RegisterNoFrameActivity.this,
							R.string.check_commendater_info, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void selectBirthdayDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.select_birthday_dialog, null);
		// Here the dialog_btn_cancel view confirms and the dialog_btn_sure view dismisses.
		final Button btn_ok = (Button) v.findViewById(R.id.dialog_btn_cancel);
		final Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_sure);
		final EditText yearEdit = (EditText) v.findViewById(R.id.et_birthYear);
		final EditText monthEdit = (EditText) v
				.findViewById(R.id.et_birthMonth);
		final EditText dayEdit = (EditText) v.findViewById(R.id.et_birthDay);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow()
				.clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String yearString = yearEdit.getText().toString();
				String monthString = monthEdit.getText().toString();
				String dayString = dayEdit.getText().toString();

				// Day and month are required, while the year is optional.
				if (dayString.length() > 0 && monthString.length() > 0) {
					// Month must fall in 1–12 and day in 1–31.
					if (Integer.valueOf(monthString) <= 12
							&& Integer.valueOf(monthString) >= 1
							&& Integer.valueOf(dayString) <= 31
							&& Integer.valueOf(dayString) >= 1) {

						// A single digit is padded, so "3" becomes "03". An entry already typed as
						// "03" has length 2 and is left alone.
						if (Integer.valueOf(monthString) < 10
								&& monthString.length() == 1) {
							monthString = "0" + monthString;
						}
						if (Integer.valueOf(dayString) < 10
								&& dayString.length() == 1) {
							dayString = "0" + dayString;
						}
						Toast.makeText(
								RegisterNoFrameActivity.this,
								"Input birthday is" + yearString + monthString
										+ dayString, Toast.LENGTH_SHORT).show();
						// A year of 2 to 4 characters gives "1990-03-07"; any other year gives
						// "03-07". Both forms pass step one's birthday length check.
						if (yearString != null && yearString.length() < 5
								&& yearString.length() > 1)
							birthDay.setText(yearString + "-" + monthString
									+ "-" + dayString);
						else
							birthDay.setText(monthString + "-" + dayString);
						dialog.dismiss();
					} else {
						Toast.makeText(RegisterNoFrameActivity.this,
								R.string.check_birthday, Toast.LENGTH_SHORT)
								.show();
					}
				} else
					Toast.makeText(RegisterNoFrameActivity.this,
							R.string.check_birthday, Toast.LENGTH_SHORT)
							.show();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Moves to step two: hides the step-one inputs and shows the description, code field and
	 * register button.
	 */
	private void switchUIView() {
		userName.setVisibility(View.GONE);
		lastName.setVisibility(View.GONE);
		birthDay.setVisibility(View.GONE);
		SNNumber.setVisibility(View.GONE);
		tv_info.setVisibility(View.GONE);
		password.setVisibility(View.GONE);
		userEmail.setVisibility(View.GONE);
		confirmPass.setVisibility(View.GONE);
		btn_active.setVisibility(View.GONE);
		tv_des.setVisibility(View.VISIBLE);
		activeCode.setVisibility(View.VISIBLE);
		btn_register.setVisibility(View.VISIBLE);

	}

	/**
	 * Returns to step one, the reverse of switchUIView, so the user can edit the details and
	 * request a new code.
	 */
	private void switchUIB() {
		userName.setVisibility(View.VISIBLE);
		lastName.setVisibility(View.VISIBLE);
		birthDay.setVisibility(View.VISIBLE);
		SNNumber.setVisibility(View.VISIBLE);
		tv_info.setVisibility(View.VISIBLE);
		password.setVisibility(View.VISIBLE);
		userEmail.setVisibility(View.VISIBLE);
		confirmPass.setVisibility(View.VISIBLE);
		btn_active.setVisibility(View.VISIBLE);
		tv_des.setVisibility(View.GONE);
		activeCode.setVisibility(View.GONE);
		btn_register.setVisibility(View.GONE);
	}

	// Requests an activation code for the given e-mail address.
	private void getActiveCode(final String email) {
		// The network call runs off the UI thread, and results reach the screen only through
		// mhandler.
		new Thread() {
			public void run() {
				try {
					regInfos = mRequestService
							.postUserAuthInfo("http://frames.example:8081/ks782/api/v2/user/get_code?email="
									+ URLEncoder.encode(email, "UTF-8") + "&debug=true");
					// A null or empty reply map is treated the same as a failed connection.
					if (regInfos == null || regInfos.size() <= 0) {
						mhandler.sendEmptyMessage(MSG_LOGIN_XML_ERROR);
					} else {
						Message message = new Message();
						message.what = MSG_ACTIVECODE_INFO;
						message.obj = regInfos;
						mhandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = MSG_LOGIN_XML_ERROR;
					message.obj = regInfos;
					mhandler.sendMessage(message);
				}
			}
		}.start();
	}

	private void postRegister() {
		new Thread() {
			public void run() {
				try {
					// A serial of 22 or more characters sends the referral form with re_sn,
					// re_email and alias. Otherwise the alias is the literal "common" and no
					// referrer fields are sent.
					if (ReSNValue != null && ReSNValue.length() >= 22)
						regInfos = mRequestService
								.postUserAuthInfo("http://frames.example:8081/ks782/api/v2/user/guest?email="
										+ URLEncoder.encode(userEmailValue, "UTF-8") + "&password="
										+ URLEncoder.encode(passwordValue, "UTF-8") + "&name="
										+ URLEncoder.encode(userNameValue, "UTF-8") + "&activationCode="
										+ URLEncoder.encode(activeCodeValue, "UTF-8") + "&re_sn="
										+ URLEncoder.encode(ReSNValue, "UTF-8") + "&re_email="
										+ URLEncoder.encode(ReEamilValue, "UTF-8") + "&alias="
										+ URLEncoder.encode(ReNameValue, "UTF-8") + "&birthday="
										+ URLEncoder.encode(birthdayValue, "UTF-8") + "&client=galvatec");
					else
						regInfos = mRequestService
								.postUserAuthInfo("http://frames.example:8081/ks782/api/v2/user/guest?email="
										+ URLEncoder.encode(userEmailValue, "UTF-8") + "&password="
										+ URLEncoder.encode(passwordValue, "UTF-8") + "&name="
										+ URLEncoder.encode(userNameValue, "UTF-8") + "&activationCode="
										+ URLEncoder.encode(activeCodeValue, "UTF-8") + "&birthday="
										+ URLEncoder.encode(birthdayValue, "UTF-8")
										+ "&alias=common&client=galvatec");

					if (regInfos == null || regInfos.size() <= 0) {
						mhandler.sendEmptyMessage(MSG_LOGIN_XML_ERROR);
					} else {
						Message message = new Message();
						message.what = MSG_REGISTER_INFO;
						message.obj = regInfos;
						mhandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = MSG_LOGIN_XML_ERROR;
					message.obj = regInfos;
					mhandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACTIVECODE_INFO:
				// The reply map is expected to hold "code" and "message" keys.
				regInfos = (HashMap<String, Object>) msg.obj;
				if (regInfos != null && !regInfos.isEmpty()) {
					if (regInfos.get("code") != null) {
						String code = regInfos.get("code").toString();
						// "ok" in any case moves to step two. The server's message is shown
						// whenever a code is present, whether or not it succeeded.
						if (code.equalsIgnoreCase("ok")) {
							switchUIView();
						}
						String message = regInfos.get("message").toString();
						if (code != null && !"".equals(code)) {
							Toast.makeText(RegisterNoFrameActivity.this,
									message, Toast.LENGTH_LONG).show();
						}
					}
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					progressBar.setVisibility(ProgressBar.GONE);
				}
				// Re-enables the code button and clears the flag after every code reply, including
				// a failed one.
				btn_active.setEnabled(true);
				btn_active.refreshDrawableState();
				isPostRequest = false;
				break;
			case MSG_REGISTER_INFO:
				regInfos = (HashMap<String, Object>) msg.obj;
				isPostRequest = false;
				// An empty reply is reported as a connection problem, and the form stays on step
				// two.
				if (regInfos == null || regInfos.isEmpty()) {
					Toast.makeText(RegisterNoFrameActivity.this,
							R.string.connect_server, Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					progressBar.setVisibility(ProgressBar.GONE);
				} else {
					if (regInfos.get("code") != null) {
						String code = regInfos.get("code").toString();
						String message = regInfos.get("message")
								.toString();
						if (code != null && !"".equals(code)) {
							Toast.makeText(RegisterNoFrameActivity.this,
									message, Toast.LENGTH_LONG).show();
							// Matching is case-sensitive here, unlike the code reply. "ok" closes
							// the screen, and any other code sends the user back to step one.
							if (code.equals("ok")) {
								finish();
							} else {
								switchUIB();
							}
						}
						progressBar.setVisibility(ProgressBar.INVISIBLE);
						progressBar.setVisibility(ProgressBar.GONE);
					}
				}

				break;
			// The flag is cleared so either button can try again. The code button is re-enabled
			// because the code request disables it.
			case MSG_LOGIN_XML_ERROR:
				Toast.makeText(RegisterNoFrameActivity.this,
						R.string.connect_server, Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				progressBar.setVisibility(ProgressBar.GONE);
				isPostRequest = false;
				btn_active.setEnabled(true);
				break;
			}
		};
	};

	/**
	 * When a view has focus, a touch that reaches the activity hides the soft keyboard. The result
	 * of hideSoftInputFromWindow is returned instead of the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			handled = mInputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		} else
			handled = super.onTouchEvent(event);
		return handled;
	}
}
