/*
 * Shows and edits the settings and alias of the user's owned frame through a remote HTTP API. On
 * start it reads an access token and a cached frame identity from the "userInfo" preferences. With
 * no cached id it first fetches the frame list and picks the OWNER entry, then fetches that
 * frame's settings. Every network call runs on a new background thread and posts one Message to
 * mhandler, which updates fields and views on the main thread. Settings travel as server tokens
 * but are shown as labels, translated through parallel arrays by selectValuefromAToB on load and
 * selectValuefromBToA on save.
 */
package com.galvatec.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.galvatec.mobile.model.FrameInfoBean;
import com.galvatec.mobile.util.FileParserUtils;
import com.galvatec.mobile.util.RequestService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All view and field updates happen on the main thread. Worker threads hand their results back
 * only through mhandler, apart from getFrameSettingInfo, which also assigns userInfos from its
 * worker.
 */
public class FrameSettingActivity extends Activity implements OnClickListener {
    /**
     * Message codes for mhandler. Each background request posts exactly one of them, and they only
     * need to be distinct from one another.
     */
    private static final int MSG_FRAMESETTING_INFO = 0x02;
    private static final int MSG_FRAME_INFO = 0x03;
    private static final int MSG_FRAME_NULL_INFO = 0x04;
    private static final int MSG_FRAME_XML_ERROR = 0x05;
    private static final int MSG_POST_FRAMESETTING_INFO = 0x07;
    private static final int MSG_POST_RENAMEFRAME_INFO = 0x08;
    /**
     * One instance is shared by every worker thread. postUserAuthInfo returns a reply map that the
     * handler reads by key.
     */
    private RequestService mRequestService = new RequestService();
    /**
     * Holds the most recent reply map. The settings load and both save replies all overwrite it,
     * so after a save it no longer holds the loaded settings; that baseline lives in the separate
     * setting fields.
     */
    private HashMap<String, Object> userInfos = new HashMap<String, Object>();
    /**
     * Read from preferences with an empty default and appended as access_token to every request
     * URL.
     */
    private String token;
    /**
     * An empty value means no owned frame is cached yet. onCreate uses this to choose between
     * fetching the frame list and fetching the settings directly.
     */
    public String frameId;
    public String frameName;
    public String frameSN;
    private Button transitionType;
    private Button slideInterval;
    private Button slideStart;
    private Button sleepIn;
    private EditText edSerial;
    private EditText edName;
    private Button saveButton;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    /**
     * The frame list from the last MSG_FRAME_INFO reply, kept after the owner entry has been
     * picked from it.
     */
    private ArrayList<FrameInfoBean> frameUrls = null;
    private String[] models;
    private TextView serialNumber;
    private TextView alailName;
    private Button randomOn;
    private Button weatherOn;
    private Button randomOff;
    private Button weatherOff;
    /**
     * Holds the current choice as "TRUE" or "FALSE". It is set by initSettingValue from the server
     * and by the on/off buttons, and is sent unchanged on save.
     */
    private String weatherOpen;
    private String randomPlay;
    /**
     * The values last loaded from the server. getUpdateValue compares the screen against them to
     * decide whether an update is needed, and setting_id names the record in the update URL. They
     * stay null until a settings reply that contains start_time arrives.
     */
    private String setting_id, start_time, sleep_time, slide_show_interval, transition_type, weather_panel, random_play;
    /**
     * Parallel arrays: the A array holds the token the server uses and the B array holds the label
     * at the same index. For example, index 3 pairs "60" with "1 Minute", so a server interval of
     * 60 is shown as the fourth label.
     */
    private String[] intervalA = {"5", "10", "30", "60", "180", "300", "600", "1800", "3600", "7200"};
    private String[] intervalB = {"5 Seconds", "10 Seconds", "30 Seconds", "1 Minute",
            "3 Minutes", "5 Minutes", "10 Minutes", "30 Minutes", "1 Hour", "2 Hours"};
    /**
     * Start delays in seconds, paired by index with their labels: "300" sits at index 2 with "5
     * Minutes".
     */
    private String[] startInA = {"60", "180", "300", "600", "1800"};
    private String[] startInB = {"1 Minute", "3 Minutes", "5 Minutes", "10 Minutes", "30 Minutes"};
    /**
     * Here server names and labels differ: "alpha" is shown as fade and "translate" as slide,
     * while scale and rotate are the same on both sides.
     */
    private String[] transitionA = {"alpha", "scale", "translate", "rotate"};
    private String[] transitionB = {"fade", "scale", "slide", "rotate"};
    /**
     * "0" pairs with "Never Sleep". Unlike the other label arrays, onCreate does not replace this
     * one from resources, so the literal labels in selectSleepInDialog are matched against these
     * entries.
     */
    private String[] sleepInA = {"3600", "7200", "10800", "21600", "43200", "0"};
    private String[] sleepInB = {"1 Hour", "2 Hours", "3 Hours", "6 Hours", "12 Hours", "Never Sleep"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after the content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.framesetting);
        Resources res = getResources();
        // The default labels are replaced with resource arrays. Saving matches each button's text
        // against these arrays, so each resource array must list its labels in the same order as
        // the matching A array, and the dialog strings must equal its entries.
        intervalB = res.getStringArray(R.array.interval);
        transitionB = res.getStringArray(R.array.transition);
        startInB = res.getStringArray(R.array.start_in);
        progressBar = (ProgressBar) findViewById(R.id.waitSBar2);
        // The bar ends up GONE, taking no space, until a request shows it.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("TOKEN", "");
        // Any owner id cached by an earlier run; the rename reply clears it to force a reload.
        frameId = sharedPreferences.getString("OWNERID", "");
        edSerial = (EditText) findViewById(R.id.et_serial);
        // Disabled, unfocusable and without a key listener, the serial field only displays the
        // serial number and cannot be typed into.
        edSerial.setEnabled(false);
        edSerial.setFocusable(false);
        edSerial.setKeyListener(null);
        edName = (EditText) findViewById(R.id.et_alail);
        // getFrameInfo runs before the buttons below are looked up. This works because its reply
        // is handled by mhandler on this main thread, which happens only after onCreate has
        // returned.
        if (frameId.length() < 1) {
            getFrameInfo();
        } else {
            frameName = sharedPreferences.getString("OWNERNAME", "");
            frameSN = sharedPreferences.getString("OWNERSN", "");
            edSerial.setText(frameSN);
            edName.setText(frameName);
            getFrameSettingInfo();
        }
        serialNumber = (TextView) findViewById(R.id.serialnumber);
        alailName = (TextView) findViewById(R.id.alailname);
        transitionType = (Button) findViewById(R.id.tv_spinner1);
        transitionType.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                selectTransitionDialog();
            }
        });
        slideInterval = (Button) findViewById(R.id.tv_spinner2);
        slideInterval.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectIntervalDialog();
            }
        });
        slideStart = (Button) findViewById(R.id.tv_spinner3);
        slideStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectStartInDialog();
            }
        });

        sleepIn = (Button) findViewById(R.id.tv_spinner4);
        sleepIn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectSleepInDialog();
            }
        });
        // The sleep button is hidden, but initSettingValue still writes its label and
        // getUpdateValue still reads it for the sleep_time it sends.
        sleepIn.setVisibility(View.GONE);
        randomOn = (Button) findViewById(R.id.random1);
        randomOn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The on and off buttons act as a pair: the chosen one gets the highlighted
                // background, the other gets the plain one, and the flag records the choice.
                randomPlay = "TRUE";
                randomOn.setBackgroundResource(R.drawable.input_btbg);
                randomOff.setBackgroundResource(R.drawable.input_bg3);
            }
        });
        randomOff = (Button) findViewById(R.id.random2);
        randomOff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                randomPlay = "FALSE";
                randomOff.setBackgroundResource(R.drawable.input_btbg);
                randomOn.setBackgroundResource(R.drawable.input_bg3);
            }
        });
        weatherOn = (Button) findViewById(R.id.weather1);
        weatherOn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                weatherOpen = "TRUE";
                weatherOn.setBackgroundResource(R.drawable.input_btbg);
                weatherOff.setBackgroundResource(R.drawable.input_bg3);
            }
        });
        weatherOff = (Button) findViewById(R.id.weather2);
        weatherOff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                weatherOpen = "FALSE";
                weatherOff.setBackgroundResource(R.drawable.input_btbg);
                weatherOn.setBackgroundResource(R.drawable.input_bg3);
            }
        });
        saveButton = (Button) findViewById(R.id.bt_userstat);
        // All request logic for saving is in getUpdateValue; this handler only forwards the tap.
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getUpdateValue();
            }
        });
    }

    /**
     * Decides which requests one tap on save sends: a rename, a settings update, both or neither.
     * Each request disables the save button, and the reply to either one enables it again.
     */
    private void getUpdateValue() {
        String nowAlias = edName.getText().toString();
        // The alias is compared without regard to case, so changing only the letter case, for
        // example "Kitchen" to "kitchen", sends no rename.
        if (!nowAlias.equalsIgnoreCase(frameName)) {
            saveButton.setEnabled(false);
            saveButton.refreshDrawableState();
            postUpdateNameOfFrame(nowAlias);
        }
        // Turns the button labels back into server tokens. An unmatched label falls back to index
        // 0; for example, an empty transition label yields "alpha".
        String nowtransitionType = selectValuefromBToA(transitionA, transitionB, transitionType.getText().toString());
        String nowslideInterval = selectValuefromBToA(intervalA, intervalB, slideInterval.getText().toString());
        String nowslideStart = selectValuefromBToA(startInA, startInB, slideStart.getText().toString());
        String nowsleepIn = selectValuefromBToA(sleepInA, sleepInB, sleepIn.getText().toString());
        // Nothing is posted when all five compared values equal the loaded ones, which is the
        // empty branch. The comparison calls equalsIgnoreCase on the current values, so "true" and
        // "TRUE" count as equal.
        if (nowtransitionType.equalsIgnoreCase(transition_type) && nowslideInterval.equalsIgnoreCase(slide_show_interval)
                && nowslideStart.equalsIgnoreCase(start_time) && weatherOpen.equalsIgnoreCase(weather_panel)
                && randomPlay.equalsIgnoreCase(random_play)) {
        } else {
            saveButton.setEnabled(false);
            saveButton.refreshDrawableState();
            postUpdateSettingOfFrame(nowtransitionType, nowslideInterval, nowslideStart,
                    nowsleepIn, weatherOpen, randomPlay);
        }
    }

    /**
     * Sends the whole settings record in one query string keyed by setting_id. The values are
     * tokens from the A arrays or "TRUE"/"FALSE", which is why they are appended without URL
     * encoding.
     */
    private void postUpdateSettingOfFrame(final String newTransitionType, final String newSlideInterval, final String newStartTime, final String newSleepTime,
                                          final String newWeatherPanel, final String newRandomPlay) {
        // Shows the bar; mhandler hides it again when the reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(3000);
        final String posturl = "http://www.frame-cloud.example:8081/ks782"
                + "/api/v2/setting/update?"
                + "setting_id=" + setting_id
                + "&transition_type=" + newTransitionType
                + "&slide_show_interval=" + newSlideInterval
                + "&start_time=" + newStartTime
                + "&sleep_time=" + newSleepTime
                + "&weather_panel=" + newWeatherPanel
                + "&randomPlay=" + newRandomPlay
                + "&access_token=" + token;
        new Thread() {
            @Override
            public void run() {
                // its own reply: a rename and a settings update can run at the same time
                HashMap<String, Object> reply = mRequestService.postUserAuthInfo(posturl);
                Message message = new Message();
                message.what = MSG_POST_FRAMESETTING_INFO;
                message.obj = reply;
                mhandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Sends a rename for the cached frameId, marked with frame_type OWNER. The reply comes back as
     * MSG_POST_RENAMEFRAME_INFO.
     */
    private void postUpdateNameOfFrame(final String newName) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(3000);
        // the alias is user input, so it is encoded before going into the query string
        String alias;
        try {
            // For example, "Living Room" becomes "Living+Room". Java always supports UTF-8, so the
            // fallback to the raw name is not expected to run.
            alias = URLEncoder.encode(newName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            alias = newName;
        }
        final String posturl = "http://www.frame-cloud.example:8081/ks782"
                + "/api/v2/frame/rename?"
                + "access_token=" + token
                + "&frame_id=" + frameId
                + "&alias=" + alias
                + "&frame_type=OWNER";
        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> reply = mRequestService.postUserAuthInfo(posturl);
                Message message = new Message();
                message.what = MSG_POST_RENAMEFRAME_INFO;
                message.obj = reply;
                mhandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Copies the loaded server values onto the screen and into weatherOpen and randomPlay. It
     * needs weather_panel and random_play to be non-null, so it is only called after the settings
     * reply has set them. Any value other than "FALSE", in any case, counts as on; for example,
     * "true" or "1" highlights the on button.
     */
    private void initSettingValue() {
        if (weather_panel.equalsIgnoreCase("FALSE")) {
            weatherOpen = "FALSE";
            weatherOff.setBackgroundResource(R.drawable.input_btbg);
            weatherOn.setBackgroundResource(R.drawable.input_bg3);
        } else {
            weatherOpen = "TRUE";
            weatherOn.setBackgroundResource(R.drawable.input_btbg);
            weatherOff.setBackgroundResource(R.drawable.input_bg3);
        }
        if (random_play.equalsIgnoreCase("FALSE")) {
            randomPlay = "FALSE";
            randomOff.setBackgroundResource(R.drawable.input_btbg);
            randomOn.setBackgroundResource(R.drawable.input_bg3);
        } else {
            randomPlay = "TRUE";
            randomOn.setBackgroundResource(R.drawable.input_btbg);
            randomOff.setBackgroundResource(R.drawable.input_bg3);
        }
        // Each server token becomes the label at the same index, so that saving without changes
        // maps back to the same tokens.
        transitionType.setText(selectValuefromAToB(transitionA, transitionB, transition_type));
        slideInterval.setText(selectValuefromAToB(intervalA, intervalB, slide_show_interval));
        slideStart.setText(selectValuefromAToB(startInA, startInB, start_time));
        sleepIn.setText(selectValuefromAToB(sleepInA, sleepInB, sleep_time));
    }

    /**
     * Scans the whole array without stopping, so the last match wins. With no match, or with a
     * null value, item stays 0 and the first label is returned; for example, a sleep_time of "900"
     * is shown as "1 Hour". The B array must be at least as long as the A array.
     */
    private String selectValuefromAToB(String[] originArrayA, String[] originArrayB, String value) {
        String results;
        // Debug output goes to standard output; the lookup does not depend on it.
        System.out.println("selectValuefromAToB:" + value);
        int item = 0;
        for (int i = 0; i < originArrayA.length; i++) {
            if (originArrayA[i].equalsIgnoreCase(value)) {
                item = i;
            }
        }
        results = originArrayB[item];
        System.out.println("selectValueB is:" + results);
        return results;
    }

    /**
     * The reverse of selectValuefromAToB. For example, "10 Minutes" is found at index 6 and
     * returns "600". An unknown label returns the first token.
     */
    private String selectValuefromBToA(String[] originArrayA, String[] originArrayB, String value) {
        int item = 0;
        for (int i = 0; i < originArrayB.length; i++) {
            if (originArrayB[i].equalsIgnoreCase(value)) {
                item = i;
            }
        }
        return originArrayA[item];
    }

    /**
     * Loads the user's frame list and reports one of three outcomes: a non-empty list as
     * MSG_FRAME_INFO, a null or empty list as MSG_FRAME_NULL_INFO, and any exception from fetching
     * or parsing as MSG_FRAME_XML_ERROR.
     */
    private void getFrameInfo() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(3000);
        new Thread() {
            // This is a field of the thread rather than a local so that the catch block can still
            // read it. It stays null if getFrameInfo throws.
            List<FrameInfoBean> frameInfos = null;

            @Override
            public void run() {
                FileParserUtils fileParser = new FileParserUtils();
                try {
                    frameInfos = fileParser.getFrameInfo("http://www.frame-cloud.example:8081/ks782"
                            + "/api/v2/frame/list?access_token=" + token + "&debug=true");
                    // The null check comes first, so size() is never called on a null list.
                    if (frameInfos != null && frameInfos.size() > 0) {
                        Message message = new Message();
                        message.what = MSG_FRAME_INFO;
                        message.obj = frameInfos;
                        mhandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = MSG_FRAME_NULL_INFO;
                        message.obj = frameInfos;
                        mhandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = MSG_FRAME_XML_ERROR;
                    message.obj = frameInfos;
                    mhandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Lets the user pick one of four transitions. The chosen label must later match an entry of
     * the transition resource array for the save lookup to succeed.
     */
    @SuppressWarnings("deprecation")
    private void selectTransitionDialog() {
        Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.select_transition_dialog, null);
        Button btn_a = (Button) v.findViewById(R.id.dialog_btn1);
        Button btn_b = (Button) v.findViewById(R.id.dialog_btn2);
        Button btn_c = (Button) v.findViewById(R.id.dialog_btn3);
        Button btn_d = (Button) v.findViewById(R.id.dialog_btn4);
        // AlertDialog builds its own content when it is first shown, so the custom layout is
        // installed on the window after show(). The window is made undimmed and transparent around
        // it.
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(v);
        // Each button writes its label to the transition button and closes the dialog; nothing is
        // sent until save.
        btn_a.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                transitionType.setText(R.string.fade);
                dialog.dismiss();
            }
        });
        btn_b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                transitionType.setText(R.string.scale);
                dialog.dismiss();
            }
        });
        btn_c.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                transitionType.setText(R.string.slide);
                dialog.dismiss();
            }
        });
        btn_d.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                transitionType.setText(R.string.rotate);
                dialog.dismiss();
            }
        });
    }

    /**
     * Ten choices in the same order as intervalA, from five seconds up to two hours. The label
     * written here is what selectValuefromBToA looks up on save.
     */
    private void selectIntervalDialog() {
        Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.select_interval_dialog, null);
        Button btn_a = (Button) v.findViewById(R.id.dialog_btn1);
        Button btn_b = (Button) v.findViewById(R.id.dialog_btn2);
        Button btn_c = (Button) v.findViewById(R.id.dialog_btn3);
        Button btn_d = (Button) v.findViewById(R.id.dialog_btn4);
        Button btn_e = (Button) v.findViewById(R.id.dialog_btn5);
        Button btn_f = (Button) v.findViewById(R.id.dialog_btn6);
        Button btn_g = (Button) v.findViewById(R.id.dialog_btn7);
        Button btn_h = (Button) v.findViewById(R.id.dialog_btn8);
        Button btn_i = (Button) v.findViewById(R.id.dialog_btn9);
        Button btn_j = (Button) v.findViewById(R.id.dialog_btn10);
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(v);
        btn_a.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This text must equal intervalB[0] for the save to send "5".
                slideInterval.setText(R.string.five_seconds);
                dialog.dismiss();
            }
        });
        btn_b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideInterval.setText(R.string.ten_seconds);
                dialog.dismiss();
            }
        });
        btn_c.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideInterval.setText(R.string.thirty_seconds);
                dialog.dismiss();
            }
        });
        btn_d.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideInterval.setText(R.string.one_minute);
                dialog.dismiss();
            }
        });
        btn_e.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideInterval.setText(R.string.three_minute);
                dialog.dismiss();
            }
        });
        btn_f.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideInterval.setText(R.string.five_minute);
                dialog.dismiss();
            }
        });
        btn_g.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideInterval.setText(R.string.ten_minute);
                dialog.dismiss();
            }
        });
        btn_h.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideInterval.setText(R.string.thirty_minute);
                dialog.dismiss();
            }
        });
        btn_i.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideInterval.setText(R.string.one_hours);
                dialog.dismiss();
            }
        });
        btn_j.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideInterval.setText(R.string.two_hours);
                dialog.dismiss();
            }
        });
    }

    /**
     * Mixes string resources and literal labels. On save, every label is matched against sleepInB,
     * which keeps its built-in English entries.
     */
    private void selectSleepInDialog() {
        Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.select_sleepin_dialog, null);
        Button btn_a = (Button) v.findViewById(R.id.dialog_btn1);
        Button btn_b = (Button) v.findViewById(R.id.dialog_btn2);
        Button btn_c = (Button) v.findViewById(R.id.dialog_btn3);
        Button btn_d = (Button) v.findViewById(R.id.dialog_btn4);
        Button btn_e = (Button) v.findViewById(R.id.dialog_btn5);
        Button btn_f = (Button) v.findViewById(R.id.dialog_btn6);
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(v);
        btn_a.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sleepIn.setText(R.string.one_hours);
                dialog.dismiss();
            }
        });
        btn_b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sleepIn.setText(R.string.two_hours);
                dialog.dismiss();
            }
        });
        btn_c.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This literal equals sleepInB[2], so it maps back to "10800".
                sleepIn.setText("3 Hours");
                dialog.dismiss();
            }
        });
        btn_d.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sleepIn.setText("6 Hours");
                dialog.dismiss();
            }
        });
        btn_e.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sleepIn.setText("12 Hours");
                dialog.dismiss();
            }
        });
        btn_f.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // "Never Sleep" maps back to "0" in sleepInA.
                sleepIn.setText("Never Sleep");
                dialog.dismiss();
            }
        });
    }

    /**
     * Five start delays in the same order as startInA. The labels come from string resources that
     * must match the start_in resource array.
     */
    private void selectStartInDialog() {
        Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.select_startin_dialog, null);
        Button btn_a = (Button) v.findViewById(R.id.dialog_btn1);
        Button btn_b = (Button) v.findViewById(R.id.dialog_btn2);
        Button btn_c = (Button) v.findViewById(R.id.dialog_btn3);
        Button btn_d = (Button) v.findViewById(R.id.dialog_btn4);
        Button btn_e = (Button) v.findViewById(R.id.dialog_btn5);
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(v);

        btn_a.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This text must match startInB[0] for the save to send "60".
                slideStart.setText(R.string.one_minute);
                dialog.dismiss();
            }
        });
        btn_b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideStart.setText(R.string.three_minute);
                dialog.dismiss();
            }
        });
        btn_c.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideStart.setText(R.string.five_minute);
                dialog.dismiss();
            }
        });
        btn_d.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideStart.setText(R.string.ten_minute);
                dialog.dismiss();
            }
        });
        btn_e.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                slideStart.setText(R.string.thirty_minute);
                dialog.dismiss();
            }
        });

    }

    /**
     * Fetches the settings of frameId. The worker assigns the shared userInfos before posting, and
     * the handler assigns it again from msg.obj, so the main thread reads the reply that was
     * actually posted.
     */
    private void getFrameSettingInfo() {
        final String geturl = "http://www.frame-cloud.example:8081/ks782"
                + "/api/v2/setting/detail?"
                + "frame_id=" + frameId
                + "&access_token=" + token;
        new Thread() {
            @Override
            public void run() {
                userInfos = mRequestService.postUserAuthInfo(geturl);
                Message message = new Message();
                message.what = MSG_FRAMESETTING_INFO;
                message.obj = userInfos;
                mhandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so the handler is bound to the
     * main looper and every case below runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FRAME_INFO:
                    // The worker only sends this code with a non-empty list, so the null and empty
                    // check here matters only as a guard.
                    frameUrls = (ArrayList<FrameInfoBean>) msg.obj;
                    if (frameUrls != null && !frameUrls.isEmpty()) {
                        // Every entry is checked. Each OWNER entry overwrites the three fields and
                        // starts its own settings fetch, so with two OWNER entries the last one
                        // ends up cached and two fetches run.
                        for (int i = 0; i < frameUrls.size(); i++) {
                            if (frameUrls.get(i).getType().equalsIgnoreCase("OWNER")) {
                                frameId = frameUrls.get(i).getID();
                                frameName = frameUrls.get(i).getName();
                                frameSN = frameUrls.get(i).getSN();
                                // Caching the owner means the next onCreate skips the list request
                                // and goes straight to the settings.
                                sharedPreferences.edit().putString("OWNERID", frameId).commit();
                                sharedPreferences.edit().putString("OWNERNAME", frameName).commit();
                                sharedPreferences.edit().putString("OWNERSN", frameSN).commit();
                                edSerial.setText(frameSN);
                                edName.setText(frameName);
                                getFrameSettingInfo();
                            }
                        }
                        // The bar is hidden here even if no OWNER entry was found; in that case
                        // the settings are never requested.
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                    break;

                // An empty list or a fetch error only hides the bar; the user sees no message.
                case MSG_FRAME_NULL_INFO:
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case MSG_FRAME_XML_ERROR:
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case MSG_FRAMESETTING_INFO:
                    userInfos = (HashMap<String, Object>) msg.obj;
                    // The presence of start_time is taken as the sign of a full settings reply;
                    // the other keys are then read with toString. A reply without start_time still
                    // hides the bar but leaves the screen unchanged.
                    if (userInfos != null && !userInfos.isEmpty()) {
                        if (userInfos.get("start_time") != null) {
                            setting_id = userInfos.get("setting_id").toString();
                            start_time = userInfos.get("start_time").toString();
                            sleep_time = userInfos.get("sleep_time").toString();
                            slide_show_interval = userInfos.get("slide_show_interval").toString();
                            transition_type = userInfos.get("transition_type").toString();
                            weather_panel = userInfos.get("weather_panel").toString();
                            random_play = userInfos.get("random_play").toString();
                            initSettingValue();
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case MSG_POST_FRAMESETTING_INFO:
                    // The button is enabled again before the reply is checked, so a failed save
                    // can be retried straight away.
                    saveButton.setEnabled(true);
                    saveButton.refreshDrawableState();
                    userInfos = (HashMap<String, Object>) msg.obj;
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // A reply with no "code" key only hides the bar and shows nothing.
                    if (userInfos != null && !userInfos.isEmpty() && userInfos.get("code") != null) {
                        // The code is compared without regard to case. On success the activity
                        // closes, which also drops any rename reply still pending.
                        if (userInfos.get("code").toString().equalsIgnoreCase("ok")) {
                            Toast.makeText(FrameSettingActivity.this, R.string.frame_save_ok, Toast.LENGTH_LONG).show();
                            FrameSettingActivity.this.finish();
                        } else {
                            Toast.makeText(FrameSettingActivity.this, R.string.frame_save_faild, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Handles the rename reply the same way as the settings reply, but shows its own
                // messages.
                case MSG_POST_RENAMEFRAME_INFO:
                    saveButton.setEnabled(true);
                    saveButton.refreshDrawableState();
                    userInfos = (HashMap<String, Object>) msg.obj;
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    if (userInfos != null && !userInfos.isEmpty() && userInfos.get("code") != null) {
                        // On success the cached owner id is cleared, so the next onCreate takes
                        // the frame-list path and loads the new name from the server.
                        if (userInfos.get("code").toString().equalsIgnoreCase("ok")) {
                            Toast.makeText(FrameSettingActivity.this, R.string.frame_save_alias, Toast.LENGTH_LONG).show();
                            sharedPreferences.edit().putString("OWNERID", "").commit();//需要转到信息界面加载新frame信息
                            FrameSettingActivity.this.finish();
                        } else {
                            Toast.makeText(FrameSettingActivity.this, R.string.albuminfo_name_faild, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * The activity only receives touches that no view consumed, so tapping empty space hides the
     * soft keyboard of the focused field.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Required by the OnClickListener interface. Every listener this class sets is its own
     * anonymous instance.
     */
    @Override
    public void onClick(View v) {
    }

}
