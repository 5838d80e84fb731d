/*
 * Main menu screen. On creation it asks for storage permission, reads the saved token and user
 * type from the "userInfo" preferences, and starts background threads that fetch the latest
 * notification and, for a new user, the frame list. Each worker thread posts its result as a
 * Message to mHandler, which runs on the main thread and updates the shared notification fields,
 * the notification button and the stored owner frame. Clicking the notification button swaps the
 * menu buttons for an image panel through hideButton. The back key or a tap on that image restores
 * them through showButton, and the remaining buttons only launch other screens.
 */
package com.galvatec.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.app.AppLocation;
import com.galvatec.mobile.asyncimageloader.AsyncImageLoader;
import com.galvatec.mobile.model.FrameInfoBean;
import com.galvatec.mobile.util.FileParserUtils;
import com.galvatec.mobile.util.PermissionHelper;
import com.galvatec.mobile.util.PermissionInterface;
import com.galvatec.mobile.util.RequestService;
import com.galvatec.photo.util.PublicWay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PermissionInterface so that PermissionHelper can ask this activity for the request
 * code and permission list, and can report success or failure back to it.
 */
public class MainUiActivity extends Activity implements PermissionInterface {

    private PermissionHelper mPermissionHelper;


    private Button aboutButton;
    /**
     * True while the notification image panel is showing; onKeyDown reads it to decide whether
     * back closes the panel or opens the exit dialog.
     */
    private boolean isShowNoti = false;
    private Button community;
    private Button frameSetting;
    private Button notification;
    private Button historyButton;

    private ImageButton local_bt;
    private ImageView showNotification;
    private ImageButton cloud_album;
    private ImageButton linked_frame;

    private Intent intent;

    /**
     * Message codes sent by the worker threads to mHandler; each kind of result needs its own
     * distinct value.
     */
    private static final int MSG_NOTIF_INFO = 1;
    private static final int MSG_UPDATE_NOTIF_INFO = 2;

    /**
     * Frame-list outcomes: 3 for a non-empty list, 4 for a null or empty list, and 5 when fetching
     * or parsing throws.
     */
    private static final int MSG_FRAME_INFO = 3;
    private static final int MSG_FRAME_NULL_INFO = 4;
    private static final int MSG_FRAME_XML_ERROR = 5;
    private RequestService mRequestService;
    /**
     * Last response map from a notification request; worker threads assign it directly and the
     * handler assigns it again from msg.obj.
     */
    private HashMap<String, Object> notifInfos;

    private SharedPreferences sharedPreferences;
    private String token;
    /**
     * notifContent is used as an image address, notifId is sent back when marking a notification
     * read, and notifStatus drives which icon showButton draws.
     */
    private String notifContent, notifStatus, notifId;

    private Button userInfoButton;
    private AppLocation myapp;

    private boolean isFrameUser = false;
    private ArrayList<FrameInfoBean> frameUrls = null;
    public String frameId, frameSN, frameName;
    private AsyncImageLoader asyncImageLoader;
    private String isNewUser;

    /**
     * Creates the image loader, request service and an empty map up front so that the handler and
     * the click listeners never see them unset.
     */
    public MainUiActivity() {
        asyncImageLoader = new AsyncImageLoader();
        mRequestService = new RequestService();
        notifInfos = new HashMap<>();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread, so handleMessage may touch views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIF_INFO:
                    notifInfos = (HashMap<String, Object>) msg.obj;
                    if (null != notifInfos && !notifInfos.isEmpty()) {
                        // Nothing changes unless the response has a status. Content and id are
                        // read in both branches, and a "NEW" status (in any case) also switches
                        // the button to the new-notification icon.
                        if (notifInfos.get("notif_status") != null) {
                            notifStatus = notifInfos.get("notif_status").toString();
                            if (notifStatus.equalsIgnoreCase("NEW")) {
                                notification.setBackgroundResource(R.drawable.notif_new);
                                notification.refreshDrawableState();
                                notifContent = notifInfos.get("notif_content").toString();
                                notifId = notifInfos.get("notif_id").toString();
                            } else {
                                notifContent = notifInfos.get("notif_content").toString();
                                notifId = notifInfos.get("notif_id").toString();
                            }
                        }
                    }
                    break;
                case MSG_UPDATE_NOTIF_INFO:
                    notifInfos = (HashMap<String, Object>) msg.obj;
                    if (null != notifInfos && !notifInfos.isEmpty()) {
                        // A "code" of "ok" (any case) marks the notification read locally, so the
                        // next showButton draws the normal icon. Any other code shows a toast, and
                        // a missing code leaves the status unchanged.
                        if (notifInfos.get("code") != null) {
                            if (notifInfos.get("code").toString().equalsIgnoreCase("ok")) {
                                notifStatus = "READED";
                            } else {
                                Toast.makeText(MainUiActivity.this, R.string.update_noti_faild, Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                    break;
                case MSG_FRAME_INFO:
                    frameUrls = (ArrayList<FrameInfoBean>) msg.obj;

                    if (frameUrls != null && !frameUrls.isEmpty()) {
                        // Every entry of type OWNER overwrites the fields and preferences, so the
                        // last one wins; for [GUEST A, OWNER B, OWNER C], C is stored.
                        for (int i = 0; i < frameUrls.size(); i++) {
                            if (frameUrls.get(i).getType().equalsIgnoreCase("OWNER")) {
                                frameId = frameUrls.get(i).getID();
                                frameName = frameUrls.get(i).getName();
                                frameSN = frameUrls.get(i).getSN();
                                // Three separate edits, each written to disk by commit before the
                                // next starts.
                                sharedPreferences.edit().putString("OWNERID", frameId).commit();
                                sharedPreferences.edit().putString("OWNERNAME", frameName).commit();
                                sharedPreferences.edit().putString("OWNERSN", frameSN).commit();
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content, otherwise
        // Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.mainui);

        //权限相关
        mPermissionHelper = new PermissionHelper(this, this);
        // Setup below continues without waiting for the answer; a denial later finishes the screen
        // through requestPermissionsFail.
        mPermissionHelper.requestPermissions();


        myapp = (AppLocation) getApplication();

        Intent i = getIntent();
        isNewUser = i.getStringExtra("NewUser");
        // Starts as read so that the click handler and showButton have a status even if the
        // notification fetch never reports.
        notifStatus = "READED";

        sharedPreferences = getSharedPreferences("userInfo",
                Activity.MODE_PRIVATE);
        // An empty string is used when no token is saved, and it is sent to the server as is.
        token = sharedPreferences.getString("TOKEN", "");
        // The frame list is fetched only when the "NewUser" extra equals "Yes" in any case; a
        // missing extra skips it.
        if ("Yes".equalsIgnoreCase(isNewUser)) {
            getFrameInfo();
        }
        // Safe to start before the views are looked up: replies are queued on the main thread,
        // which is busy in onCreate, so handleMessage runs only after notification is assigned.
        getNotificateInfo();

        notification = (Button) findViewById(R.id.bt_notification);
        notification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideButton();

                // Clicking always hides the menu first, then picks which image fills the panel
                // from the current notification status.
                if (notifStatus == null) {
                    showNotification.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notif_info));
                } else {

                    if (notifStatus.equalsIgnoreCase("READED")) {
                        // Content longer than five characters is treated as an image address and
                        // loaded asynchronously; shorter or null content falls back to the
                        // built-in notification image.
                        if (notifContent != null && notifContent.length() > 5) {
                            asyncImageLoader.loadDrawable(notifContent, new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                    showNotification.setImageBitmap(imageDrawable);
                                }
                            });
                        } else {
                            showNotification.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notif_info));
                        }
                    } else {
                        // An unread notification is shown and then reported as read. The local
                        // status flips only when the "ok" reply reaches the handler, so pressing
                        // back before that still draws the new icon.
                        asyncImageLoader.loadDrawable(notifContent, new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                showNotification.setImageBitmap(imageDrawable);
                            }
                        });
                        //update
                        updateNotificationStatus();
                    }
                    showNotification.refreshDrawableState();
                }

            }

        });

        community = (Button) findViewById(R.id.bt_community);
        community.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainUiActivity.this, CommunityThreeActivity.class);
                startActivity(intent);
            }
        });

        frameSetting = (Button) findViewById(R.id.bt_albumsetting);
        frameSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent = new Intent(MainUiActivity.this, FrameSettingActivity.class);
                startActivity(intent);
            }
        });
        aboutButton = (Button) findViewById(R.id.bt_about);
        aboutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainUiActivity.this, AboutInfoActivity.class);
                startActivity(intent);

            }
        });

        historyButton = (Button) findViewById(R.id.bt_noti_history);
        // Hidden with the menu and shown only while the notification panel is up; hideButton and
        // showButton toggle it.
        historyButton.setVisibility(View.GONE);
        historyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainUiActivity.this, HistoryInfoActivity.class);
                startActivity(intent);

            }
        });

        local_bt = (ImageButton) findViewById(R.id.mainui_bt1);
        cloud_album = (ImageButton) findViewById(R.id.mainui_bt2);
        linked_frame = (ImageButton) findViewById(R.id.mainui_bt3);

        userInfoButton = (Button) findViewById(R.id.bt_userInfo);
        userInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainUiActivity.this, SettingInfoActivity.class);
                startActivity(intent);
            }
        });
        local_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each photo entry stores a different value on the application object before
                // launching (1 local, 3 cloud, 2 frame) for the next screen to read.
                myapp.setEnter(1);
                Intent intent = new Intent();
                intent.setClass(MainUiActivity.this, LocalPhoto2Activity.class);
                startActivity(intent);
            }
        });
        cloud_album.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myapp.setEnter(3);
                Intent intent = new Intent();
                intent.setClass(MainUiActivity.this, AlbumInfoTwoActivity.class);
                startActivity(intent);
            }
        });
        linked_frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myapp.setEnter(2);
                Intent intent = new Intent();
                intent.setClass(MainUiActivity.this, FrameInfoActivity.class);
                startActivity(intent);
            }
        });

        showNotification = (ImageView) findViewById(R.id.img_show_notification);
        showNotification.setVisibility(View.GONE);
        showNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showButton();
            }
        });

        // "CLOUD_FRMAE" leaves every button enabled, "GUEST" disables frame settings, and any
        // other value, including the empty default, also disables the linked-frame button.
        if (sharedPreferences.getString("USERTYPE", "").equals("CLOUD_FRMAE")) {
            isFrameUser = true;
        } else if (sharedPreferences.getString("USERTYPE", "").equals("GUEST")) {
            isFrameUser = false;
            frameSetting.setEnabled(false);
        } else {
            isFrameUser = false;
            frameSetting.setEnabled(false);
            linked_frame.setEnabled(false);
        }
    }

    private void getFrameInfo() {
        // Runs the blocking frame request off the main thread and reports one of three message
        // codes to the handler.
        new Thread() {
            public void run() {
                String serverUrl = "http://photoframe.example:8081/ks782/api/v2/frame/list?access_token=" + token;
                FileParserUtils parser = new FileParserUtils();
                List<FrameInfoBean> frameInfos = null;
                try {

                    frameInfos = parser.getFrameInfo(serverUrl);
                    // A null list and an empty list both go out as MSG_FRAME_NULL_INFO; only a
                    // list with at least one entry reaches the branch that stores the owner frame.
                    if (frameInfos != null && frameInfos.size() > 0) {
                        Message message = new Message();
                        message.what = MSG_FRAME_INFO;
                        message.obj = frameInfos;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = MSG_FRAME_NULL_INFO;
                        message.obj = frameInfos;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = MSG_FRAME_XML_ERROR;
                    message.obj = frameInfos;
                    mHandler.sendMessage(message);
                }

            }
        }.start();
    }

    private void updateNotificationStatus() {
        new Thread() {
            public void run() {
                // notifId and token are joined into the query string without encoding, and notifId
                // is whatever the last notification fetch stored.
                String serverUrl = "http://photoframe.example:8081/ks782/api/v2/notification/update_status?notification_id="
                        + notifId + "&access_token=" + token;
                // The reply is kept in the shared field and also passed as msg.obj, so the handler
                // works on the same map.
                notifInfos = mRequestService.postUserAuthInfo(serverUrl);
                Message message = new Message();
                message.what = MSG_UPDATE_NOTIF_INFO;
                message.obj = notifInfos;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    private void getNotificateInfo() {
        new Thread() {
            public void run() {
                String serverUrl = "http://photoframe.example:8081/ks782/api/v2/notification/detail?access_token=" + token;
                notifInfos = mRequestService.postUserAuthInfo(serverUrl);
                Message message = new Message();
                message.what = MSG_NOTIF_INFO;
                message.obj = notifInfos;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Switches to the notification view, hiding the menu buttons, showing the image and history
     * button, and setting isShowNoti so the back key returns here.
     */
    private void hideButton() {
        notification.setVisibility(View.GONE);
        community.setVisibility(View.GONE);
        frameSetting.setVisibility(View.GONE);
        userInfoButton.setVisibility(View.GONE);
        aboutButton.setVisibility(View.GONE);
        showNotification.setVisibility(View.VISIBLE);
        historyButton.setVisibility(View.VISIBLE);
        isShowNoti = true;
    }

    /**
     * Reverses hideButton and redraws the notification icon from notifStatus, so a status updated
     * while the panel was open shows on return.
     */
    private void showButton() {
        isShowNoti = false;
        if (notifStatus.equalsIgnoreCase("READED")) {
            notification.setBackgroundResource(R.drawable.notif_normal);
        } else {
            notification.setBackgroundResource(R.drawable.notif_new);

        }
        notification.refreshDrawableState();


        notification.setVisibility(View.VISIBLE);
        community.setVisibility(View.VISIBLE);
        frameSetting.setVisibility(View.VISIBLE);
        userInfoButton.setVisibility(View.VISIBLE);
        aboutButton.setVisibility(View.VISIBLE);
        showNotification.setVisibility(View.GONE);
        historyButton.setVisibility(View.GONE);
    }

    /**
     * Builds the exit confirmation from a custom layout; its two buttons decide between staying
     * and closing every tracked activity.
     */
    private void exitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                MainUiActivity.this);
        View v = LayoutInflater.from(MainUiActivity.this).inflate(
                R.layout.exit_dialog, null);
        Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
        Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
        final Dialog dialog = builder.create();
        // show() comes before setContentView so the dialog's own layout is installed first and
        // then replaced by the inflated view.
        dialog.show();
        // No dimming and a transparent window background, so only the custom layout is visible
        // over the menu.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setContentView(v);
        // This button only dismisses the dialog and leaves the app running.
        btn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes each non-null activity in PublicWay.activityList, then this one, and
                // dismisses the dialog last.
                for (int i = 0; i < PublicWay.activityList.size(); i++) {
                    if (null != PublicWay.activityList.get(i)) {
                        PublicWay.activityList.get(i).finish();
                    }
                }
                finish();
                dialog.dismiss();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open notification panel; only from the plain menu does it open the
        // exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowNoti) {
                showButton();
            } else {
                exitDialog();

            }

            // Returning false without calling super stops the default back handling, so the
            // activity does not finish by itself.
            return false;
        } else if (event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 如果点击的时候，之前打开了软件盘，则将软件盘关闭
        if (MainUiActivity.this.getCurrentFocus() != null) {
            // Any touch while a view has focus hides the soft keyboard, and the result of that
            // call is returned instead of passing the event to super.
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(
                    MainUiActivity.this.getCurrentFocus().getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper returns true when it handled the result itself; anything else goes to the
        // default handling.
        if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public int getPermissionsRequestCode() {
        // Request code handed to PermissionHelper for the permission request, which returns with
        // it in onRequestPermissionsResult.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // Only external storage write access is requested.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }


    /**
     * Nothing extra on success, because onCreate already set up the screen without waiting for the
     * grant.
     */
    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {
        // Without storage permission this screen closes.
        finish();
    }

}
