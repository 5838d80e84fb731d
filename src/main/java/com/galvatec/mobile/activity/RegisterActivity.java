/*
 * Runs a two-step account registration screen. The first step checks the name, last name, email,
 * password, serial and birthday fields and asks the server to email an activation code. After an
 * "ok" reply, the form is swapped for a code field and a register button, which sends the full
 * registration. Both requests run on worker threads that report back through a shared Handler,
 * which updates the UI on the main thread. The isPostRequest flag lets only one request run at a
 * time, and regInfos holds the latest server reply, written by both the workers and the handler.
 */
package com.galvatec.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class RegisterActivity extends Activity {
	
	/**
	 * The first value carries the register reply and the third carries the get_code reply. The
	 * second reports a failure of either request: an empty or null reply, or any exception.
	 */
	private static final int MSG_REGISTER_INFO = 1;
	private static final int MSG_LOGIN_XML_ERROR = 2;
	private static final int MSG_ACTIVECODE_INFO = 3;
	private Intent intent;
	private SharedPreferences sharedPreferences;
	//request service instance
	private RequestService mRequestService = new RequestService();
	/**
	 * Holds the latest reply map. The workers assign it before posting, and the handler assigns it
	 * again from msg.obj.
	 */
	private HashMap<String,Object> regInfos = new HashMap<String,Object>();
	
	private Button birthDay,btn_active,btn_register;
	//string input
	private EditText userName,userEmail,password,confirmPass,SNNumber,activeCode,lastName;
	private ProgressBar progressBar;
	private TextView tv_des;
	//string input value
	private String userNameValue,userEmailValue,passwordValue,confirmPassValue,SNNumberValue,
	                birthdayValue,activeCodeValue,lastNameValue;
	//post request status
	private boolean isPostRequest  = false;
	
	//	handler
	private Handler mhandler = new Handler(){
		// The Handler is created while the Activity is built on the main thread, so its messages
		// are handled there and views can be changed directly.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_REGISTER_INFO:
				// The register reply is handled here. A code of "ok" closes the screen, and any
				// other non-empty code returns to the first form through switchUIB so the data can
				// be corrected. The server message is toasted in both cases.
				regInfos = (HashMap<String, Object>) msg.obj;
				isPostRequest = false;
				// A null or empty map is treated as the server being unreachable and shows the
				// connect_server toast.
				if(regInfos == null || regInfos.isEmpty()){
					Toast.makeText(RegisterActivity.this, R.string.connect_server,Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
				}else{
					if(regInfos.get("code") != null){
						String resultCode = regInfos.get("code").toString();
						// The reply must carry "message" whenever it carries "code", because
						// toString is called on it.
						String resultDes = regInfos.get("message").toString();
						if(resultCode != null && !"".equals(resultCode)){
							Toast.makeText(RegisterActivity.this,resultDes, Toast.LENGTH_LONG).show();
							if(resultCode.equals("ok")){
								finish();
					    	  }else{
							    switchUIB();
							  }
						}
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.GONE);
						}
					}
			   
				break;
				
			case MSG_ACTIVECODE_INFO:
				// The activation reply is handled here. "ok" is compared without case and switches
				// to the code-entry view, and the server message is toasted whatever the code.
				regInfos = (HashMap<String, Object>) msg.obj;
				if(regInfos != null && !regInfos.isEmpty()){
					if(regInfos.get("code") != null){
						String resultCode = regInfos.get("code").toString();
						  if(resultCode.equalsIgnoreCase("ok")){
							switchUIView();
						  }
						String resultDes = regInfos.get("message").toString();
						if(resultCode != null && !"".equals(resultCode)){
							Toast.makeText(RegisterActivity.this,resultDes, Toast.LENGTH_LONG).show();
						}
						}
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
					}
				 // The flag is reset and the button re-enabled on every outcome, so a non-ok reply
				 // still allows another get_code attempt.
				 isPostRequest = false;
			     //set enable false after click.so just must set true it can clickable again.
				 btn_active.setEnabled(true);
				 btn_active.refreshDrawableState();
				break;
				
			// This handles a failure of either request. Re-enabling btn_active matters only after
			// get_code, since only that path disables the button.
			case MSG_LOGIN_XML_ERROR:
				Toast.makeText(RegisterActivity.this,R.string.connect_server,Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				isPostRequest =false;
				btn_active.setEnabled(true);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		
		progressBar = (ProgressBar)findViewById(R.id.pgBar);
		progressBar.setVisibility(View.INVISIBLE);
		//postRequest status
		isPostRequest = false;
		tv_des = (TextView)findViewById(R.id.tv_des);
		userName = (EditText)findViewById(R.id.et_name);
		lastName = (EditText)findViewById(R.id.et_name_last);
		SNNumber = (EditText)findViewById(R.id.et_sn_number);
		password = (EditText)findViewById(R.id.et_passwd);
		userEmail = (EditText)findViewById(R.id.et_email);
		confirmPass = (EditText)findViewById(R.id.et_passwd_re);
		activeCode = (EditText)findViewById(R.id.et_active_code);
		birthDay = (Button)findViewById(R.id.et_birthday);
		btn_active = (Button)findViewById(R.id.btn_activecode);
		btn_register = (Button)findViewById(R.id.btn_register);
			
		//set view invisible first
		activeCode.setVisibility(View.GONE);
		// At first only the first-step form is visible. The code field, register button and
		// description stay hidden until get_code returns "ok".
		btn_register.setVisibility(View.GONE);
		tv_des.setVisibility(View.GONE);
		//select birthday
		birthDay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 selectBirthdayDialog();
			}
		});
		//input information judge.  get active code and send email
		btn_active.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//judge post request with only one get_code
				if(!isPostRequest){
					// Spaces are removed from every input, the password included, before any
					// check. The stripped values are also the ones sent later.
					userNameValue = userName.getText().toString().replace(" ", "");
					lastNameValue = lastName.getText().toString().replace(" ", "");
					passwordValue = password.getText().toString().replace(" ", "");
					userEmailValue = userEmail.getText().toString().replace(" ", "");
					confirmPassValue = confirmPass.getText().toString().replace(" ", "");
					birthdayValue = birthDay.getText().toString().replace(" ", "");
					SNNumberValue = SNNumber.getText().toString().replace(" ", "");
					
					// Every limit must pass. The email must be over 3 chars and match isEmail, the
					// passwords must be equal and at least 6 chars, and the first and last names
					// must be at least 2 chars. The serial needs at least 18 chars and the
					// birthday at least 2.
					if(userEmailValue.length() > 3 && isEmail(userEmailValue) && passwordValue.equals(confirmPassValue) && confirmPassValue != null && confirmPassValue.length() > 5 
							&& userNameValue.length() > 1 && passwordValue.length() > 5 && SNNumberValue.length() > 17 && lastNameValue.length() > 1 && birthdayValue.length() > 1){
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						  // post request send
			      		isPostRequest = true;
					    btn_active.setEnabled(false);
					    btn_active.refreshDrawableState();
					    // The flag is set and the button disabled before the thread starts, so a
					    // second tap cannot start a parallel request.
					    getActiveCode(userEmailValue);
					    
					}else if(!isEmail(userEmailValue)){
						Toast.makeText(RegisterActivity.this, R.string.check_email, Toast.LENGTH_SHORT).show();	
					}else if(!passwordValue.equals(confirmPassValue)){
						Toast.makeText(RegisterActivity.this, R.string.check_password, Toast.LENGTH_SHORT).show();
					}else if(passwordValue.length() < 6){
						Toast.makeText(RegisterActivity.this, R.string.check_password_short, Toast.LENGTH_SHORT).show();
	    		    }else if(SNNumberValue.length() < 18){
						Toast.makeText(RegisterActivity.this, R.string.check_sn, Toast.LENGTH_SHORT).show();
	    		    }else if(userEmailValue.length() < 5){
					    Toast.makeText(RegisterActivity.this, R.string.check_email, Toast.LENGTH_SHORT).show();
			        }else if(userNameValue.length() >= 1 && lastNameValue.length() >= 1){
			        	if(birthdayValue.length() < 3){
			        		Toast.makeText(RegisterActivity.this, R.string.check_birthday, Toast.LENGTH_SHORT).show();
			        	}else{
					    	Toast.makeText(RegisterActivity.this, R.string.check_input_infomation, Toast.LENGTH_SHORT).show();
			        	}
			        }else{
			    	    Toast.makeText(RegisterActivity.this, R.string.check_name, Toast.LENGTH_SHORT).show();
	    		     }
	    		 }
	    	   }});
		
		//postRequest url with userAuth
		btn_register.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//true when request over
					 if(!isPostRequest){
						 activeCodeValue = activeCode.getText().toString().replace(" ", "");
						 // The code must be exactly 6 chars after spaces are removed.
						 if(activeCodeValue != null && activeCodeValue.length() == 6){
							   //request postRequest account server--
								progressBar.setVisibility(View.VISIBLE);
								progressBar.setMax(3000);
								// post request send
					      		isPostRequest = true;						
								// The request uses the values captured at the last get_code tap,
								// not the current text of the now hidden first-form fields.
								postRegister();
						 }else{
							 Toast.makeText(RegisterActivity.this, R.string.check_active_code, Toast.LENGTH_SHORT).show();
						 }
					 }
					
				}
		});
		
	}
	/**
	 * judge email
	 * @param email 
	 * @return true or false
	 */
	 public static boolean isEmail(String email){
	        // Null or empty input returns false before the regex runs.
	        if (null==email || "".equals(email)) return false;
	        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); //pattern
	        Matcher m = p.matcher(email);
	        return m.matches();
	  }
	 /**
	  * DIY alertDialog for selecting birthday.
	  */
	private void selectBirthdayDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The view is inflated without a parent and set as the window content after show().
		final View v  = inflater.inflate(R.layout.select_birthday_dialog, null);
		Button btn_ok = (Button)v.findViewById(R.id.dialog_btn_cancel);
		Button btn_cancel = (Button)v.findViewById(R.id.dialog_btn_sure);
		final EditText yearEdit = (EditText)v.findViewById(R.id.et_birthYear);
		final EditText monthEdit = (EditText)v.findViewById(R.id.et_birthMonth);
		final EditText dayEdit = (EditText)v.findViewById(R.id.et_birthDay);
	    final AlertDialog dialog = builder.create();
	    // The window calls below come after show(). Clearing FLAG_ALT_FOCUSABLE_IM lets the
	    // EditTexts in the dialog open the soft keyboard.
	    dialog.show();
	    //no dimming, and let the soft keyboard work in the dialog
	    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
	    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    dialog.getWindow().setContentView(v);  
	    btn_ok.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    	   // Month and day must be non-empty, with month 1–12 and day 1–31, and the day is not
	    	   // checked against the month. A single-digit month or day gets a leading zero.
	    	   String yearValue = yearEdit.getText().toString();
			   String monthValue = monthEdit.getText().toString();
			   String dayValue = dayEdit.getText().toString();
			   if(dayValue.length() > 0 && monthValue.length() > 0){
					if(Integer.valueOf(monthValue) <= 12 && Integer.valueOf(monthValue) >= 1 && Integer.valueOf(dayValue) <= 31 && Integer.valueOf(dayValue) >= 1){
						if(Integer.valueOf(monthValue) < 10 && monthValue.length() == 1){
							monthValue = "0"+monthValue;
					    }
						if(Integer.valueOf(dayValue) < 10 && dayValue.length() == 1){
							dayValue = "0"+dayValue;
					    }
						// The toast joins the parts with no separators, so the example shows
						// "19900307".
						Toast.makeText(RegisterActivity.this, "Input birthday is"+yearValue+monthValue+dayValue, Toast.LENGTH_SHORT).show();
					    // The year is kept only when it is 2 to 4 chars long, otherwise the text
					    // is "MM-DD". For example, year "1990", month "3" and day "7" give
					    // "1990-03-07", while an empty year gives "03-07".
					    if(yearValue != null && yearValue.length() < 5 && yearValue.length() > 1){
					         birthDay.setText(yearValue+"-"+monthValue+"-"+dayValue);
					    }else{
					    	birthDay.setText(monthValue+"-"+dayValue);
					    }
					 dialog.dismiss();
				   }else{
					  Toast.makeText(RegisterActivity.this, R.string.check_birthday, Toast.LENGTH_SHORT).show();
				  }
			  }else{
				 Toast.makeText(RegisterActivity.this, R.string.check_birthday, Toast.LENGTH_SHORT).show();
			   }
		   }});	   
	    btn_cancel.setOnClickListener(new OnClickListener() {
	       @Override
		   public void onClick(View view) {
			   dialog.dismiss();
	       }});
	   }
	
	//switch view infomation.
	private void switchUIView(){
		//invisble first infomations.
		userName.setVisibility(View.GONE);
		// Hides every first-step field and the get-code button, then shows the description, code
		// field and register button.
		lastName.setVisibility(View.GONE);
		birthDay.setVisibility(View.GONE);
		SNNumber.setVisibility(View.GONE);
		password.setVisibility(View.GONE);
		userEmail.setVisibility(View.GONE);
		confirmPass.setVisibility(View.GONE);
		btn_active.setVisibility(View.GONE);
		//visiable the next views.
		tv_des.setVisibility(View.VISIBLE);
		activeCode.setVisibility(View.VISIBLE);
		btn_register.setVisibility(View.VISIBLE);
	}
   /**
    * Restores the first-step form after a non-ok register reply, with the text still in its
    * fields, and hides the code-entry views.
    */
   private void switchUIB(){
	    //visible the infomations first view
		userName.setVisibility(View.VISIBLE);
		lastName.setVisibility(View.VISIBLE);
		birthDay.setVisibility(View.VISIBLE);
		SNNumber.setVisibility(View.VISIBLE);
		password.setVisibility(View.VISIBLE);
		userEmail.setVisibility(View.VISIBLE);
		confirmPass.setVisibility(View.VISIBLE);
		btn_active.setVisibility(View.VISIBLE);
		//invisable the views
		tv_des.setVisibility(View.GONE);
		activeCode.setVisibility(View.GONE);
		btn_register.setVisibility(View.GONE);
	}
	
    /*request get the email active_code.
    * */
   private void getActiveCode(final String email){
	    // The request runs off the main thread. A non-empty map is posted as MSG_ACTIVECODE_INFO,
	    // while an empty or null reply, or any exception, is posted as MSG_LOGIN_XML_ERROR.
	    new Thread(){
		@Override
		public void run() {
			try {
					// The email is URL-encoded as UTF-8 and passed in the query string, together
					// with debug=true.
					regInfos = mRequestService.postUserAuthInfo("http://www.photoframe.example:8081/ks782/api/v2/user/get_code?email="+URLEncoder.encode(email, "UTF-8")+"&debug=true");
					if(regInfos != null && regInfos.size() > 0){
						   Message message = new Message();
						   message.what = MSG_ACTIVECODE_INFO;
						   message.obj = regInfos;
                           mhandler.sendMessage(message);
					}else{
						mhandler.sendEmptyMessage(MSG_LOGIN_XML_ERROR);
					 }
			  } catch (Exception e) {
				// send post exception.
				Message message = new Message();
				   message.what = MSG_LOGIN_XML_ERROR;
				   message.obj = regInfos;
                   mhandler.sendMessage(message);
			 }
		 }
		}.start();
	}
   /**
    * Follows the same thread and message pattern as getActiveCode, but posts MSG_REGISTER_INFO on
    * success.
    */
   private void postRegister(){
	    new Thread(){
		@Override
		public void run() {
			try {
					// Email, password, first name, activation code, serial and birthday are each
					// URL-encoded as UTF-8 into the query string, with client=photoframe.
					regInfos = mRequestService.postUserAuthInfo("http://www.photoframe.example:8081/ks782/api/v2/user/register?email="+URLEncoder.encode(userEmailValue, "UTF-8")+"&password="+URLEncoder.encode(passwordValue, "UTF-8")+"&name="+URLEncoder.encode(userNameValue, "UTF-8")+"&activationCode="+URLEncoder.encode(activeCodeValue, "UTF-8")+"&sn="+URLEncoder.encode(SNNumberValue, "UTF-8")+"&birthday="+URLEncoder.encode(birthdayValue, "UTF-8")+"&client=photoframe");
					if(regInfos != null && regInfos.size() > 0){
						   Message message = new Message();
						   message.what = MSG_REGISTER_INFO;
						   message.obj = regInfos;
                           mhandler.sendMessage(message);
					}else{
						mhandler.sendEmptyMessage(MSG_LOGIN_XML_ERROR);
					 }
			  } catch (Exception e) {
				// send post exception.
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
           // Touches that no child view consumes reach this method. While a view has focus, the
           // keyboard is hidden and the result of hideSoftInputFromWindow is returned in place of
           // the default handling.
           if(getCurrentFocus()!=null){
                   //做隐藏软键盘的操作
                   InputMethodManager mInputMethodManager;
                   mInputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                   return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
           }
           return super.onTouchEvent(event);
    }
	}
