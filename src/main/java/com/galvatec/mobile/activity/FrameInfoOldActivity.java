/*
 * Shows the frames linked to the stored login token, the photos held by whichever frame is tapped,
 * and a grid of locally picked photos waiting to be sent to that frame. Network calls run on plain
 * worker threads through FileParserUtils or RequestService; each thread posts a Message whose what
 * code and obj payload mHandler turns into parallel string arrays and fresh grid adapters on the
 * main thread. Tapping a frame sets select_frameid, which the photo reload, pull-to-refresh,
 * delete refresh and upload all read. Pending uploads live in the static Bimp.tempSelectBitmap
 * list, which other screens fill and which this screen clears. The flags isLongPressed, isPressed
 * and isEnterUploadPro keep overlapping taps from starting a second action.
 */
package com.galvatec.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galvatec.mobile.R;
import com.galvatec.mobile.adapter.FrameGridAdapter;
import com.galvatec.mobile.adapter.PhotoGridAdapter;
import com.galvatec.mobile.model.FrameInfoBean;
import com.galvatec.mobile.model.SlideShowBean;
import com.galvatec.mobile.util.CommonProgressDialog;
import com.galvatec.mobile.util.FileParserUtils;
import com.galvatec.mobile.util.RequestService;
import com.galvatec.photo.util.Bimp;
import com.galvatec.photo.util.ImageItem;
import com.galvatec.photo.util.PublicWay;
import com.galvatec.photo.util.Res;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint("NewApi")
public class FrameInfoOldActivity extends BaseActivity implements OnClickListener {
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	private Button showselectName;//显示正在传送的图片
	private Context mContext;
	private View parentView;
	private GridAdapter adapter;
	private GridView noScrollgridview; // 发送
	private AlbumGridView gridview;//相框池展示
	private AlbumGridView sentgridview; //相册内容展示
	private FrameGridAdapter mFrameAdapter;
	private PhotoGridAdapter mAlbumAdapter;
	private Button uploadPhoButton;  //上传图片
	private Button addNewFrame;
	private ProgressBar progressBar;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SwipeRefreshLayout swipeRefreshLayout2;	
	private List<String> slideshowFiles;
	private SharedPreferences sharedPreferences;
	private HashMap<String, Object> deleteInfos;
	private String token;
	private String positionID;//选中相框的ID
	/**
	 * Parallel arrays rebuilt by MSG_FRAME_INFO; index i in each one describes the same non-OWNER
	 * frame, and i is also that frame's cell position in the frame grid, which is how the click
	 * listeners map a position to an ID.
	 */
	public  String[] frameId;//与frameSN一一对应
	public  String[] frameName;
	public  String[] frameSN;
	public  String[] frameType;
	/**
	 * Parallel arrays rebuilt by MSG_PHOTO_INFO, indexed by cell position in the photo grid;
	 * MSG_PHOTO_NULL_INFO and MSG_PHOTO_XML_ERROR leave them holding the previous frame's photos.
	 */
	public  String[] photoId;
	public  String[] photoName;
	public  String[] photoUrl;
	public  String[] photofullUrl;
	public static Bitmap bimap;
	/**
	 * Values of msg.what passed from the worker threads to mHandler; each worker request ends by
	 * sending one of them, and mHandler switches on the code.
	 */
	private static final int MSG_NAMED_FRAME_INFO = 1;
	private  static final int MSG_FRAME_INFO = 3;
	private static final int MSG_FRAME_NULL_INFO = 4;
	private static final int MSG_FRAME_XML_ERROR = 5;
	private static final int MSG_REMOVEFRAME_INFO = 8;
	private static final int MSG_UPLOAD_OVER = 9;
	private static final int MSG_SELECT_ONE_FILE_UPLOAD = 10;
	private static final int MSG_ADDFRAME_INFO = 11;
	private static final int MSG_ADDFRAME_XML_ERROR = 12;
	private static final int MSG_PHOTO_INFO=13;
	private static final int MSG_PHOTO_NULL_INFO=14;
	private static final int MSG_PHOTO_XML_ERROR = 15;
	private static final int MSG_DELETE_INFO=16;
	private static final int MSG_DELETE_XML_ERROR = 17;
	private RequestService mRequestService = new RequestService();
	private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private CommonProgressDialog pd;
	/**
	 * Set just before postAddNewFrame runs and cleared by the MSG_ADDFRAME_INFO or
	 * MSG_ADDFRAME_XML_ERROR case, so a second add-frame request cannot start while one is
	 * pending.
	 */
	private boolean isPressed = false;
	private AsyncHttpClient client;
	/**
	 * Response map of the add-frame call; the worker thread writes it and the main thread reads it
	 * again from msg.obj.
	 */
	private HashMap<String, Object> operateFrameInfos = new HashMap<String, Object>();
	/**
	 * Zero-length array given to PhotoGridAdapter as both names and URLs to draw an empty photo
	 * grid.
	 */
	private String [] pho = new String[0];
	private String select_framename,select_frametype,select_frameid;
	/**
	 * True from a long press until one of its dialog buttons is tapped or onResume runs; while it
	 * is true, short taps on the frame and photo grids are ignored.
	 */
	private Boolean isLongPressed;
	private Boolean isNullFrame;
	private Intent intent;
	private ArrayList<FrameInfoBean> frameUrls = null;
	private ArrayList<SlideShowBean> photoUrls = null;
	/**
	 * True while an upload is in flight; onClick refuses a new upload while it is set, and
	 * success, failure, the Back button and MSG_UPLOAD_OVER set it to false again.
	 */
	private Boolean isEnterUploadPro;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there; workers
	 * hand over results through it so that views are only touched on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			// Rename result: a map with code "ok" in any letter case reloads the frame list, and
			// any other code shows a toast. A null or empty map, or one without code, only hides
			// the progress bar.
			case MSG_NAMED_FRAME_INFO:
				deleteInfos = (HashMap<String, Object>)msg.obj;
				System.out.println("name info  is "+String.valueOf(deleteInfos));
				// Setting INVISIBLE and then GONE leaves the bar GONE, which also releases its
				// layout space; the same pair recurs in every case below.
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				progressBar.setVisibility(ProgressBar.GONE);
				if (null != deleteInfos && !deleteInfos.isEmpty()) {
					if (null != deleteInfos.get("code")) {
						String code = deleteInfos.get("code").toString();
				        System.out.println("code is "+code);
						if (code.equalsIgnoreCase("ok")) {
							progressBar.setVisibility(ProgressBar.VISIBLE);
						    progressBar.setMax(3000);
						    getFrameInfo();
						} else {
							Toast.makeText(FrameInfoOldActivity.this,"Name faild",Toast.LENGTH_LONG).show();
						}
					}
				}
				break;				
			case MSG_FRAME_INFO://获取相框后，更新UI			
			    frameUrls = (ArrayList<FrameInfoBean>) msg.obj;
			    System.out.println("receive message MSG_FRAME_INFO");
				if (null != frameUrls && !frameUrls.isEmpty()) {
					// Rows typed OWNER are counted first, so the arrays can be sized to hold only
					// the rows that will be shown.
					int owners = 0;// a guest's list has no owner row
					for (int i = 0; i <frameUrls.size(); i++) {
						if (frameUrls.get(i).getType().equalsIgnoreCase("OWNER")) {
							owners++;
						}
					}
					// Example: 4 rows, one of them OWNER, gives arrays of length 3; j then fills
					// 0..2 in server order, skipping the owner row.
					frameId = new String[frameUrls.size()-owners];// 相框ID
					frameName = new String[frameUrls.size()-owners];// 相框名字
					frameSN = new String[frameUrls.size()-owners];// 相框SN
					frameType  = new String[frameUrls.size()-owners];// 相框Type
					int j = 0;
					for (int i = 0; i <frameUrls.size(); i++) {
						if (frameUrls.get(i).getType().equalsIgnoreCase("OWNER")) {
							System.out.println("owner dont show here");
						} else {
							frameId[j] = frameUrls.get(i).getID();
							frameName[j] = frameUrls.get(i).getName();
							frameSN[j] = frameUrls.get(i).getSN();
							frameType[j] = frameUrls.get(i).getType();
							j++;
						}
					}
					// initView rebuilds the popup, the upload grid and the frame grid from the new
					// arrays on every successful reload.
					initView();
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					progressBar.setVisibility(ProgressBar.GONE);
				} 
				// Stops the pull-to-refresh spinner whether or not any rows arrived; if every row
				// is OWNER the arrays have length 0 and the frame grid shows nothing.
				swipeRefreshLayout.setRefreshing(false);
				break;
			case MSG_FRAME_NULL_INFO:
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				progressBar.setVisibility(ProgressBar.GONE);
				Toast.makeText(FrameInfoOldActivity.this, "You have no linked frame!", Toast.LENGTH_LONG).show();
				swipeRefreshLayout.setRefreshing(false);
				break;
			case MSG_FRAME_XML_ERROR:
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				progressBar.setVisibility(ProgressBar.GONE);	
				Toast.makeText(FrameInfoOldActivity.this, "Please check your network!", Toast.LENGTH_LONG).show();
				swipeRefreshLayout.setRefreshing(false);
				break;
			// Remove result, handled like rename, except that the "ok" match here is
			// case-sensitive.
			case MSG_REMOVEFRAME_INFO:
				 deleteInfos = (HashMap<String, Object>)msg.obj;
				 System.out.println("deleteInfos  is "+String.valueOf(deleteInfos));
				 progressBar.setVisibility(ProgressBar.INVISIBLE);
				 progressBar.setVisibility(ProgressBar.GONE);
				 if (null != deleteInfos && !deleteInfos.isEmpty()) {
					if (null != deleteInfos.get("code")) {
						String code = deleteInfos.get("code").toString();
						System.out.println("code is "+code);
						if (null != code && !"".equals(code)) {
							
							if (code.equals("ok")) {
								progressBar.setVisibility(ProgressBar.VISIBLE);
							    progressBar.setMax(3000);
							    getFrameInfo();
							} else {
								Toast.makeText(FrameInfoOldActivity.this,"Remove faild",Toast.LENGTH_LONG).show();
							}
						}
                     }
				} 
				break;
			// Add-frame result: the server's message is shown whatever the code, and only code
			// "ok" in any case reloads the frames. A null or empty map falls to the else branch
			// with a connection toast.
			case MSG_ADDFRAME_INFO:
				operateFrameInfos = (HashMap<String, Object>) msg.obj;
				if (null != operateFrameInfos && !operateFrameInfos.isEmpty()) {
					if (null != operateFrameInfos.get("code")) {
						String code = operateFrameInfos.get("code").toString();
						 String message = operateFrameInfos.get("message").toString();
					        System.out.println("code is "+code);
					        System.out.println("message is "+message);
						if (null != code && !"".equals(code)) {
						    Toast.makeText(FrameInfoOldActivity.this,message,Toast.LENGTH_LONG).show();
						    progressBar.setVisibility(ProgressBar.INVISIBLE);
							progressBar.setVisibility(ProgressBar.GONE);
							if (code.equalsIgnoreCase("ok")){
								getFrameInfo();								
							}
						}
                      }
                } else {
                	Toast.makeText(FrameInfoOldActivity.this,"Can not connect server,try again!",Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					progressBar.setVisibility(ProgressBar.GONE);
				}
				// Cleared on every path of this case so the add dialog can send again.
				isPressed = false;
			    break;
			case MSG_ADDFRAME_XML_ERROR:
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				progressBar.setVisibility(ProgressBar.GONE);
				isPressed = false;
				break;
			// Sent from getUploadPhotoUrlold's success path: empties the pending list, rebuilds
			// the grids and resets the button label.
			case MSG_UPLOAD_OVER:		
				Bimp.tempSelectBitmap.clear();
				System.out.println("MSG_UPLOAD_OVER :"+Bimp.tempSelectBitmap.size());
				isEnterUploadPro = false;
				initView();
				uploadPhoButton.setText("Send Photos");
				break;	
			// Delete result: on "ok" the photos of the currently selected frame are fetched again;
			// the grid itself changes only when that reload answers.
			case MSG_DELETE_INFO:				
				deleteInfos = (HashMap<String, Object>) msg.obj;
				System.out.println("receive message MSG_DELETE_INFO");	
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				progressBar.setVisibility(ProgressBar.GONE);
				if (null != deleteInfos && !deleteInfos.isEmpty()) {
					if (null != deleteInfos.get("code")) {
						String code = deleteInfos.get("code").toString();
						System.out.println("code is "+code);
						if (null != code && !"".equals(code)) {
							
							if (code.equals("ok")) {
								Toast.makeText(FrameInfoOldActivity.this,"Delete photo successfully",Toast.LENGTH_LONG).show();
								progressBar.setVisibility(ProgressBar.VISIBLE);
							    progressBar.setMax(3000);
								getLinkedPhotoInfo(token,select_frameid);
							}else {
								Toast.makeText(FrameInfoOldActivity.this,"Delete photo faild",Toast.LENGTH_LONG).show();
							}
						}
                     }
				} 			
				break;
			case MSG_DELETE_XML_ERROR:
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				progressBar.setVisibility(ProgressBar.GONE);
				Toast.makeText(FrameInfoOldActivity.this,"Please check your network!",Toast.LENGTH_LONG).show();
				break;
			// The worker sends this case only for a non-empty list, so the arrays are rebuilt from
			// each SlideShowBean and the photo grid is rebound to them.
			case MSG_PHOTO_INFO:   //获取相框内的图片
				 photoUrls = (ArrayList<SlideShowBean>) msg.obj;				 
				  System.out.println("MSG_PHOTO_INFO in linked frame is >>"+String.valueOf(photoUrls));
				if (null!=photoUrls&&!photoUrls.isEmpty()) {
					photoId = new String[photoUrls.size()];
					photoName = new String[photoUrls.size()];
					photoUrl = new String[photoUrls.size()];
					photofullUrl = new String[photoUrls.size()];
					
					for (int i = 0; i < photoUrls.size(); i++) {
						photoId[i] = photoUrls.get(i).getID();
						photoName[i] = photoUrls.get(i).getName();
						photoUrl[i] = photoUrls.get(i).getImage();
						photofullUrl[i] = photoUrls.get(i).getfullUrl();
					}
				} 
				swipeRefreshLayout.setRefreshing(false);
				progressBar.setVisibility(ProgressBar.INVISIBLE);
				progressBar.setVisibility(ProgressBar.GONE);
				initViewLinkedPhoto();
				break;	
			   // Draws an empty grid but keeps the photo arrays as they were.
			   case MSG_PHOTO_NULL_INFO:
				 Toast.makeText(FrameInfoOldActivity.this,"You have no photos in this album!",Toast.LENGTH_LONG).show();  
				 progressBar.setVisibility(ProgressBar.INVISIBLE);
				 progressBar.setVisibility(ProgressBar.GONE);				 
				 swipeRefreshLayout.setRefreshing(false);
				 noneViewLinkedPhoto();
				 break;
			   case MSG_PHOTO_XML_ERROR:
				 Toast.makeText(FrameInfoOldActivity.this,"Please check your network!",Toast.LENGTH_LONG).show();   
				 progressBar.setVisibility(ProgressBar.INVISIBLE);
				 progressBar.setVisibility(ProgressBar.GONE);				 
				 swipeRefreshLayout.setRefreshing(false);
				 noneViewLinkedPhoto();
				break;
			}
			
		}	
	};		
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PublicWay.activityList.add(this);
		isLongPressed = false;
		isNullFrame = false;
		Res.init(this);		
		// parentView is inflated a second time and set as the content, so every findViewById below
		// resolves against parentView's views.
		setContentView(R.layout.framelistinfo);
		mContext = this;
		parentView = getLayoutInflater().inflate(R.layout.framelistinfo, null);
		setContentView(parentView);
		slideshowFiles = new ArrayList<String>();	
		progressBar = (ProgressBar) this.findViewById(R.id.waitPhotoBar);
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		// The token comes from the "userInfo" preferences under "TOKEN"; when no value is stored
		// it is the empty string, and requests still go out with it.
		sharedPreferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		token = sharedPreferences.getString("TOKEN", "");			
		// Created once and kept hidden; the upload progress callbacks configure it and show it.
		pd= new CommonProgressDialog(this);
		pd.hide();
		progressBar.setVisibility(ProgressBar.VISIBLE);
	    progressBar.setMax(3000);	 	
	    // Starting with an empty pending list and Bimp.max at 0 keeps GridAdapter.loading's
	    // counter in step with the list size.
	    Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		isEnterUploadPro = false;
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipRefresh);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_light,
				   							   android.R.color.holo_blue_light, android.R.color.holo_blue_light);
		// Pulling the frame grid reloads the frame list; pulling the photo grid reloads the photos
		// of select_frameid.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {				
			@Override
			public void onRefresh() {
				getFrameInfo();
			}
        });
		
		swipeRefreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.swipRefresh2);
		swipeRefreshLayout2.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_light,
				   							   android.R.color.holo_blue_light, android.R.color.holo_blue_light);
		swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {				
			@Override
			public void onRefresh() {				 
				// Before any frame is tapped select_frameid is null, and string concatenation puts
				// the text "null" into the frame_id query.
				getLinkedPhotoInfo(token,select_frameid);
			}
       });
		// onResume runs right after onCreate and calls getFrameInfo too, so a fresh start issues
		// two frame-list requests.
		getFrameInfo();
	}
	/**
	 * Fetches one frame's photos on a new thread. A non-empty list is sent as MSG_PHOTO_INFO and
	 * an empty one as MSG_PHOTO_NULL_INFO; any exception during the fetch becomes
	 * MSG_PHOTO_XML_ERROR.
	 */
	private void getLinkedPhotoInfo(final String token, final String frameID) {

	        new Thread() {
		    public void run() {

			FileParserUtils parser = new FileParserUtils();
			List<SlideShowBean> slideshows = null;
			try {
				System.out.println("enter getLinkedPhotoInfo >>>>>>>>>>>>>>>>>>>>>>");
				slideshows = parser.getSlideShowAll("http://www.photoframe.example:8081/ks782/api/v2/frame/photos?frame_id="+frameID+"&access_token="+token);
				// The logged copy of the URL masks the token with asterisks; the real request
				// carries it in plain text.
				System.out.println("request linked  photoInfos http://www.photoframe.example:8081/ks782/api/v2/frame/photos?frame_id="+frameID+"&access_token=***");
				System.out.println("photos list size is"+slideshows.size());
				
				
				if (null != slideshows && slideshows.size() > 0) {	
					Message message = new Message();
					message.what = MSG_PHOTO_INFO;
					message.obj = slideshows;
					mHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = MSG_PHOTO_NULL_INFO;
					message.obj = slideshows;
					mHandler.sendMessage(message);
				}
			} catch (Exception e) {
				Message message = new Message();
			    message.what = MSG_PHOTO_XML_ERROR;
				message.obj = slideshows;
				mHandler.sendMessage(message);
			}
		    }
	    }.start();
	}
	
    /**
     * 添加相册的popwindow   Frame
     */
	public void Init() {
    	// Builds a popup with a photo-picker button and a cancel button, then binds the upload
    	// grid to a new GridAdapter. It runs on each initView, so every frame reload replaces
    	// both.
    	pop = new PopupWindow(FrameInfoOldActivity.this);	
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,null);	
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);	
		pop.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());		
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);	
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping outside the button area inside the popup's own root layout closes it, just as
		// cancel does.
		parent.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});	

		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// Opens the ImageFile picker with a slide animation and closes the popup; the
				// picked photos reach this screen through Bimp.tempSelectBitmap.
				Intent intent = new Intent(FrameInfoOldActivity.this,ImageFile.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();

			}
		});
		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		// The cell at index size is the add tile and opens the picker; any other cell opens
		// GalleryActivity with the string "1" under "position" and the cell index under "ID".
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == Bimp.tempSelectBitmap.size()) {					
					Intent intent = new Intent(FrameInfoOldActivity.this,
							ImageFile.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FrameInfoOldActivity.this,
							GalleryActivity.class);					
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

	}
	
    /**
     * Rebinds the photo grid to the empty pho array, which clears what is shown while keeping the
     * click and long-click listeners attached.
     */
    private void noneViewLinkedPhoto() {
    	sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
        mAlbumAdapter = new PhotoGridAdapter(this,pho,pho,sentgridview);
		mAlbumAdapter.notifyDataSetChanged();
		sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
		sentgridview.setOnItemLongClickListener(new LinkedGridViewItemLongClick());
		sentgridview.setAdapter(mAlbumAdapter);
		sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Builds a new PhotoGridAdapter from photoName and photoUrl on each reload rather than
	 * updating the old adapter in place.
	 */
	private void initViewLinkedPhoto() {
		sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
        mAlbumAdapter = new PhotoGridAdapter(this,photoName,photoUrl,sentgridview);
		mAlbumAdapter.notifyDataSetChanged();
		sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
		sentgridview.setOnItemLongClickListener(new LinkedGridViewItemLongClick());
		sentgridview.setAdapter(mAlbumAdapter);
		sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
	}
	
	/**
	 * Confirms a photo delete. The dialog_btn_sure button only closes the dialog;
	 * dialog_btn_cancel is the button that sends the delete. Both clear isLongPressed.
	 */
	private void reMovePhotoDialog(final String photoid){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);                   			
		View v = LayoutInflater.from(this).inflate(R.layout.removephoto_dialog, null);		
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button)v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		// setContentView is called after show() because AlertDialog installs its own layout when
		// it is first shown, which would replace content set earlier.
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setContentView(v);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isLongPressed = false;
				dialog.dismiss();				
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener(){			
			@Override
			public void onClick(View view) {
				isLongPressed = false;
				progressBar.setVisibility(ProgressBar.VISIBLE);
				progressBar.setMax(3000);
				deletePhotoInAlbum(photoid);
				dialog.dismiss();				
			}
		});
    }
	/**
	 * Posts the delete on a worker thread and always answers with MSG_DELETE_INFO, even for a null
	 * map, which the handler then ignores. It writes the deleteInfos field that rename and remove
	 * also use.
	 */
	private void deletePhotoInAlbum(final String selectPhotoId) {
    	new Thread() {
			public void run() {										
				deleteInfos = mRequestService.postUserAuthInfo("http://www.photoframe.example:8081/ks782/api/v2/photo/delete?" + "photo_id=" + selectPhotoId + "&access_token="+token);
				System.out.println("deletePhotoInAlbum:"+"http://www.photoframe.example:8081/ks782/api/v2/photo/delete?" + "photo_id=" + selectPhotoId + "&access_token=***");
				Message message = new Message();
				message.what = MSG_DELETE_INFO;
				message.obj = deleteInfos;
				mHandler.sendMessage(message);
			}
		}.start();	
	
	}

	/**
	 * 显示相册
	 */
	private void initView() {	
		// Init must run first, because it builds the upload grid's adapter that onRestart and the
		// upload callbacks refresh.
		Init();
		gridview = (AlbumGridView) findViewById(R.id.frame_gridview);
		// Frame cells show frameName and frameSN; the click listeners index frameId and frameType
		// with the same positions.
		mFrameAdapter = new FrameGridAdapter(this,frameName,frameSN,gridview);
		mFrameAdapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(new GridViewItemClick());
		gridview.setOnItemLongClickListener(new GridViewItemLongClick());
		gridview.setAdapter(mFrameAdapter);
		uploadPhoButton = (Button) findViewById(R.id.bt_upload);
        uploadPhoButton.setOnClickListener(this);
        addNewFrame = (Button) findViewById(R.id.bt_frame_new);
        addNewFrame.setOnClickListener(this);
        showselectName = (Button) findViewById(R.id.bt_sendname);
	}
	
	/**
	 * Binds the upload button and bt_album_new to this activity's onClick; onClick has no case for
	 * bt_album_new, so a tap on it does nothing here.
	 */
	private void initView2() {		
        uploadPhoButton = (Button) findViewById(R.id.bt_upload);
        uploadPhoButton.setOnClickListener(this);
        addNewFrame = (Button) findViewById(R.id.bt_album_new);
        addNewFrame.setOnClickListener(this);
	}
 

	/**
	 * 用登录token从服务器获取相框列表
	 */
	private void getFrameInfo(){
		// Requests the frame list with the stored token and debug=true on a worker thread. A
		// non-empty list becomes MSG_FRAME_INFO, a null or empty one MSG_FRAME_NULL_INFO, and any
		// exception MSG_FRAME_XML_ERROR.
		new Thread() {
			public void run() {
				FileParserUtils parser = new FileParserUtils();
				List<FrameInfoBean> frameInfos = null;
				try {
					frameInfos = parser.getFrameInfo("http://www.photoframe.example:8081/ks782/api/v2/frame/list?"
									+ "access_token=" + token+ "&debug=true");
					
					System.out.println("request  frameInfos http://www.photoframe.example:8081/ks782/api/v2/frame/list?"
							+ "access_token=***" + "&debug=true");
					if (null != frameInfos && frameInfos.size() > 0) {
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
	/**
	 * Returns idList at the given position and ignores nameList; a position outside idList throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String checkTheIDfromPosition(String[] nameList,String[] idList,int posiotion) {		
		return idList[posiotion];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_upload:
			// An upload starts only when none is running, at least one photo is pending and a
			// frame has been tapped. Any other case, including photos picked but no frame tapped,
			// shows "No photo selected".
			if(!isEnterUploadPro && Bimp.tempSelectBitmap.size()>0 && select_frameid!=null){	
				isEnterUploadPro = true;
				getUploadPhotoUrl();
			} else if(isEnterUploadPro) {
				Toast.makeText(this.getApplicationContext(),"Uploading,please wait...",Toast.LENGTH_LONG).show();            
			}else{
				 Toast.makeText(this.getApplicationContext(),"No photo selected",Toast.LENGTH_LONG).show();
			}	
			break;
		case R.id.bt_frame_new:
			addNewFrame();
			break;
		}
	}
               /**
                * 上传文件到服务器
                */
		private void getUploadPhotoUrl() {				
				// Sends every pending photo to the selected frame in one multipart POST and drives
				// pd from the progress callbacks. The AsyncHttpClient callbacks here touch views
				// directly.
				System.out.println("enter getUploadPhotoUrl ");
				String [] uploadUrl = new String[Bimp.tempSelectBitmap.size()];
				RequestParams params = new RequestParams();
				File[] files = new File[Bimp.tempSelectBitmap.size()];
				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
					uploadUrl[i] = Bimp.tempSelectBitmap.get(i).getImagePath();
					try {
						// Each picked file goes in its own part named file[0], file[1], and so on;
						// a file that no longer exists is skipped after its stack trace is
						// printed, which leaves a gap in the numbering.
						params.put("file[" + i + "]", new File(uploadUrl[i]));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} 				   
				client = new AsyncHttpClient();
			    params.put("access_token",token);
				params.put("frame_id",select_frameid);
				// The frame type is always sent as GROUP here, unlike getUploadPhotoUrlold, which
				// sends the selected frame's type.
				params.put("frame_type", "GROUP");
				// 600000 ms is ten minutes for both the connect and the read timeout, so large
				// batches are not cut off early.
				client.getHttpClient().getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
				client.getHttpClient().getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 600000);
				client.getHttpClient().getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 600000);
				String postAddUrl = "http://www.photoframe.example:8081/ks782/api/v2/photo/upload";
				System.out.println("client.post :::::::::::"+"http://www.photoframe.example:8081/ks782/api/v2/photo/upload");
				client.post(postAddUrl,params, new AsyncHttpResponseHandler() {					
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						// Only status 200 is handled. It clears the selection and resets Bimp.max,
						// reloads the frame's photos, redraws the upload grid and broadcasts the
						// upload-over action to other listeners.
						if (statusCode == HttpURLConnection.HTTP_OK) {						  
							pd.hide();
							pd.dismiss();
							Bimp.tempSelectBitmap.clear();
							Bimp.max = 0;
							isEnterUploadPro = false;
							Toast.makeText(getApplicationContext(),"Server processing over",Toast.LENGTH_LONG).show();	
							progressBar.setVisibility(ProgressBar.VISIBLE);
							progressBar.setMax(3000);
							getLinkedPhotoInfo(token,select_frameid);
							adapter.update();
							Intent upateDataIntent = new Intent("android.galvatec.action.update.photouploadover");
							sendBroadcast(upateDataIntent);
						}
					}						
					@SuppressLint("NewApi") 
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						// Percent sent: for example, 512 of 2048 bytes gives 25; when the count
						// reaches 100 the text switches to "Server processing" while the server
						// works.
						int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.setTitle("Upload photos");
						if(count <100){
					       pd.setMessage("Uploading Photos");
						}else{
						   pd.setMessage("Server processing");
						}
						// The later setIndeterminate(false) wins, so the bar shows count as a
						// determinate value.
						pd.setIndeterminate(true);// 设置进度条是否为不明确 true为不明确 false为明确
						pd.setCancelable(true);
						pd.setIndeterminate(false);
						// The Back button cancels this context's requests and all others, then
						// clears the upload flag. The whole dialog setup runs again on every
						// progress callback.
						pd.setButton(DialogInterface.BUTTON_NEGATIVE,"Back",
									new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										pd.dismiss();
										client.cancelRequests(FrameInfoOldActivity.this, true);
										client.cancelAllRequests(true);
										isEnterUploadPro = false;
									}
								});
						pd.show();
						pd.setProgress(count);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						// A failed upload also empties the pending list, so the photos must be
						// picked again before retrying.
						error.printStackTrace();
						pd.dismiss();
						Bimp.tempSelectBitmap.clear();
						Bimp.max = 0;
						adapter.update();
						isEnterUploadPro = false;
						Toast.makeText(getApplicationContext(),"upload over,maybe something wrong",Toast.LENGTH_LONG).show();	
					}										
				});
			}	
		private void getUploadPhotoUrlold() {	
			    // Earlier upload path: it adds debug=true and uses the selected frame's type, and
			    // on success it clears the pending list and then hands the UI reset to mHandler
			    // through MSG_UPLOAD_OVER.
			    Toast.makeText(getApplicationContext(),"Uploading,please wait...",Toast.LENGTH_LONG).show();
				client = new AsyncHttpClient();
				RequestParams params = new RequestParams();						
				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
					try {
						System.out.println("uploadFiles  is :"+":"+Bimp.tempSelectBitmap.get(i).getImagePath());
						params.put("file[" + i + "]", new File(Bimp.tempSelectBitmap.get(i).getImagePath()));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}  
				params.put("debug", "true");
				params.put("access_token",token);
				// With no frame tapped it falls back to the first listed frame and keeps that
				// choice in select_frameid and select_frametype for later actions.
				if(select_frameid==null) select_frameid = frameId[0];				
				if(select_frametype==null) select_frametype = frameType[0];
				params.put("frame_id",select_frameid);
				params.put("frame_type", select_frametype);
				client.getHttpClient().getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
				client.getHttpClient().getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 600000);
				client.getHttpClient().getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 600000);
				System.out.println("client.post :::::::::::"+"http://www.photoframe.example:8081/ks782/api/v2/photo/upload&debug=true");
				String postAddUrl = "http://www.photoframe.example:8081/ks782/api/v2/photo/upload";
				client.post(postAddUrl,params, new AsyncHttpResponseHandler() {					
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						if (statusCode == HttpURLConnection.HTTP_OK) {						  
							pd.hide();
							pd.dismiss();
							Bimp.tempSelectBitmap.clear();
							Bimp.max = 0;

							Message message = new Message();
							message.what = MSG_UPLOAD_OVER;
							mHandler.sendMessage(message);
							String s = new String(responseBody);
							System.out.println("upload OK:"+s);
							Toast.makeText(getApplicationContext(),"Server processing over",Toast.LENGTH_LONG).show();	
							Intent upateDataIntent = new Intent("android.galvatec.action.update.photouploadover");
							sendBroadcast(upateDataIntent);

						}
					}						
					@SuppressLint("NewApi") 
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.setTitle("Upload files");
						if(count <100){
					       pd.setMessage("Uploading");
						}else{
						   pd.setMessage("Server processing");
						}
						pd.setIndeterminate(true);// 设置进度条是否为不明确 true为不明确 false为明确
						pd.setCancelable(true);
						pd.setIndeterminate(false);
						pd.setButton(DialogInterface.BUTTON_NEGATIVE,"Back",
									new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										pd.dismiss();
										client.cancelRequests(FrameInfoOldActivity.this, true);
										client.cancelAllRequests(true);
									}
								});
						pd.show();
						pd.setProgress(count);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						error.printStackTrace();
						pd.dismiss();
						System.out.println("upload response :"+statusCode);
						Toast.makeText(getApplicationContext(),"upload over,maybe something wrong",Toast.LENGTH_LONG).show();
					}										
				});					
		}
		
		/**
		 * Offers rename or remove for one frame. isLongPressed is cleared as soon as the dialog
		 * opens, and each button dismisses this dialog after opening the next one.
		 */
		private void longPressFrameDialog(final String select_frameid) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);                   			
			View v = LayoutInflater.from(this).inflate(R.layout.longpress_frame_dialog, null);		
			Button btn_name = (Button) v.findViewById(R.id.dialog_btn_name);
			Button btn_remove = (Button)v.findViewById(R.id.dialog_btn_remove);
			final Dialog dialog = builder.create();
			isLongPressed = false;
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
			dialog.getWindow().setContentView(v);
			btn_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reNameFrameDialog(select_frameid);
					dialog.dismiss();
				}
			});
			
			btn_remove.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View view) {
					reMoveFrameDialog(select_frameid);
					dialog.dismiss();
				}	
			});
	   }
	

	
    /**
     * Confirms a frame removal. dialog_btn_sure only closes the dialog; dialog_btn_cancel shows
     * the progress bar and calls removeFrame. Both clear isLongPressed.
     */
    private void reMoveFrameDialog(final String frameId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);                   			
		View v = LayoutInflater.from(this).inflate(R.layout.removeframe_dialog, null);		
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button)v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		
		dialog.show();
		
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setContentView(v);

		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isLongPressed = false;
				dialog.dismiss();				
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				isLongPressed = false;
				progressBar.setVisibility(ProgressBar.VISIBLE);
                progressBar.setMax(3000);
				removeFrame(frameId);
				dialog.dismiss();				
			}
		});
	}


	/**
	 * Asks for a new frame name; the name is sent only when the input is non-empty, otherwise the
	 * dialog stays open with a prompt.
	 */
	private void reNameFrameDialog(final String frameId) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);                   			
			View v = LayoutInflater.from(this).inflate(R.layout.renameframe_dialog, null);
			final EditText content = (EditText) v.findViewById(R.id.dialog_content);
			Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
			Button btn_cancel = (Button)v.findViewById(R.id.dialog_btn_cancel);
			final Dialog dialog = builder.create();
			dialog.show();

			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own layout has no text field;
			// clearing it lets the EditText in the custom view bring up the soft keyboard.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().setContentView(v);
			btn_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			btn_cancel.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View view) {
					// Spaces become underscores before the name goes into the query string, for
					// example "Living Room" becomes "Living_Room".
					String frameName = content.getText().toString().replace(" ","_");
					if(frameName.length()>0){
						 progressBar.setVisibility(ProgressBar.VISIBLE);
		                 progressBar.setMax(3000); 
				         namedFrame(frameId,frameName);
				         dialog.dismiss();
					}else{
						Toast.makeText(FrameInfoOldActivity.this, "Please input the new frame name", Toast.LENGTH_SHORT).show();						
					}					
				}
			});
	}
	/**
	 * Collects account, serial and alias for a new frame. Account and serial are required and
	 * alias may be empty; spaces in each are replaced with underscores.
	 */
	private void addNewFrame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);                   			
		View v = LayoutInflater.from(this).inflate(R.layout.add_new_frame_dialog, null);
		final EditText emailInput = (EditText) v.findViewById(R.id.dialog_email);
		final EditText serialInput = (EditText) v.findViewById(R.id.dialog_serial);
		final EditText aliasInput = (EditText) v.findViewById(R.id.dialog_alias);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button)v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setContentView(v); 
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				String accout = emailInput.getText().toString().replace(" ","_");
				String serial = serialInput.getText().toString().replace(" ","_");
				String alias = aliasInput.getText().toString().replace(" ","_");
				if(accout.length()>0&&serial.length()>0){
					 progressBar.setVisibility(ProgressBar.VISIBLE);
	                 progressBar.setMax(3000);
	                 // If a previous add request is still pending, this tap sends nothing, but the
	                 // dialog still closes.
	                 if (!isPressed) {
							isPressed = true;
							postAddNewFrame(accout, serial , alias);
						}				 
			         dialog.dismiss();
				}else{
					Toast.makeText(FrameInfoOldActivity.this, "Please input the new frame info", Toast.LENGTH_SHORT).show();						
				}					
			}
		});   
	 }

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Sends the add-frame request on a worker thread. Both branches send MSG_ADDFRAME_INFO,
	 * leaving the handler to tell a null or empty map apart; only an exception sends
	 * MSG_ADDFRAME_XML_ERROR.
	 */
	private void postAddNewFrame(final String userMailValue,final String snValue, final String alaisValue) {
		new Thread() {
			public void run() {
				try {				
					operateFrameInfos = mRequestService.postUserAuthInfo("http://www.photoframe.example:8081/ks782/api/v2/frame/group?" + "email=" + userMailValue + "&sn=" + snValue + "&alias=" + alaisValue + "&access_token=" + token + "&debug=true");
			        System.out.println("add frame:"+"http://www.photoframe.example:8081/ks782/api/v2/frame/group?" + "email=" + userMailValue + "&sn=" + snValue + "&alias=" + alaisValue + "&access_token=***" + "&debug=true");		        
					if (null != operateFrameInfos&& operateFrameInfos.size()>0) {
						Message message = new Message();
						message.what = MSG_ADDFRAME_INFO;
						message.obj = operateFrameInfos;
						mHandler.sendMessage(message);
					} else {
						// 空结果交给主线程提示并恢复界面
						Message message = new Message();
						message.what = MSG_ADDFRAME_INFO;
						message.obj = operateFrameInfos;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = MSG_ADDFRAME_XML_ERROR;
					message.obj=operateFrameInfos;
					mHandler.sendMessage(message);
				}
			}
		}.start();	
    	
	}
	
	   /**
	    * Removes a frame as type GROUP on a worker thread and always reports the result, including
	    * a null map, as MSG_REMOVEFRAME_INFO.
	    */
	   private void removeFrame(final String select_frameid) {
		new Thread() {
			public void run() {										
				deleteInfos = mRequestService.postUserAuthInfo("http://www.photoframe.example:8081/ks782/api/v2/frame/remove?" + "access_token=" + token + "&frame_id=" + select_frameid + "&frame_type=GROUP");
				System.out.println("name frame url is:"+"http://www.photoframe.example:8081/ks782/api/v2/frame/rename?" + "access_token=***" + "&frame_id=" + select_frameid + "&frame_type=GROUP");
				Message message = new Message();
				message.what = MSG_REMOVEFRAME_INFO;
				message.obj = deleteInfos;
				mHandler.sendMessage(message);
			}
		}.start();	
	}
	
	/**
	 * Renames a frame on a worker thread, passing the new name as alias; the result goes back as
	 * MSG_NAMED_FRAME_INFO through the shared deleteInfos field.
	 */
	private void namedFrame(final String id,final String newName) {
		new Thread() {
			public void run() {										
				deleteInfos = mRequestService.postUserAuthInfo("http://www.photoframe.example:8081/ks782/api/v2/frame/rename?" + "access_token=" + token + "&frame_id=" + id 
						    + "&alias=" + newName +"&frame_type=GROUP");
				System.out.println("name frame url is:"+"http://www.photoframe.example:8081/ks782/api/v2/frame/rename?" + "access_token=***" + "&frame_id=" + id + "&frame_type=GROUP&alias="+newName);
				Message message = new Message();
				message.what = MSG_NAMED_FRAME_INFO;
				message.obj = deleteInfos;
				mHandler.sendMessage(message);
			}
		}.start();	
	}
  
	/**
	 * Maps the EXIF orientation tag to clockwise degrees 0, 90, 180 or 270. Mirrored or missing
	 * orientations give 0, and an unreadable file also gives 0 after its stack trace is printed.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * Returns a rotated copy of img. The 270 case uses postRotate(-90), which gives the same
	 * result as 270 clockwise. Any other degree leaves the matrix as identity, so the image keeps
	 * its orientation.
	 */
	public static Bitmap toturn(Bitmap img, int degree) {
		Matrix matrix = new Matrix();
	    switch(degree)
	    {
	    case 90:{
	    	matrix.postRotate(90); /* 翻转90度 */
	    }
	      break;
	    case 180:
	    {
	    	matrix.postRotate(180); /* 翻转180度 */
	    }
	      break;
	    case 270: {
	    	matrix.postRotate(-90); 
	    }
	      break;
	      default:
	    	  break;
  } 
		int width = img.getWidth();
		int height = img.getHeight();
		// Filtering is on so that rotated thumbnails are smoothed rather than pixelated.
		img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
		return img;
	}
	
	@Override
	protected void onResume() {
		// Every return to the screen reloads the frame list and clears the photo grid, even though
		// select_frameid keeps its value.
		isLongPressed = false;
		progressBar.setVisibility(ProgressBar.VISIBLE);
		progressBar.setMax(3000);
		getFrameInfo();
		 noneViewLinkedPhoto();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// adapter exists only after initView has run Init, which happens on the first
		// MSG_FRAME_INFO.
		if (null != adapter) {// made with the frame list, so none while the list is empty
			adapter.update();
		}
		super.onRestart();
	}	
	/**
	 * Takes the last two path segments, cuts at the first '&' and keeps the segment after the
	 * slash. For example, "a/b/c.jpg&x" gives index 1, then "b/c.jpg&x", then "b/c.jpg", then
	 * "c.jpg".
	 */
	private String getPhotoName(String path){
		int index = path.lastIndexOf('/',(path.lastIndexOf('/')-1));
		String name = path.substring(index+1).split("\\&")[0].split("\\/")[1];
		return name;
	}
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private LayoutInflater inflater;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		
		/**
		 * Example: 3 pending photos give 4 cells, the last being the add tile; 9 photos give 9
		 * cells and no add tile.
		 */
		public int getCount() {
			if (Bimp.tempSelectBitmap.size() == 9) {
				return 9;
			}
			return (Bimp.tempSelectBitmap.size()+1);
		}
	
		public Object getItem(int arg0) {
			return null;
		}

		
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell just past the last photo is the add tile; it is hidden when it would be the
			// tenth cell.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {	
				 // Rotates each thumbnail by its file's EXIF angle so it appears upright; an angle
				 // of 0 uses the stored bitmap as it is.
				 if (readPictureDegree(Bimp.tempSelectBitmap.get(position).imagePath)!= 0){
					 holder.image.setImageBitmap(toturn(Bimp.tempSelectBitmap.get(position).getBitmap(),readPictureDegree(Bimp.tempSelectBitmap.get(position).imagePath))); 
				 }
				 else{
					holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				 }
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Refresh messages from loading's worker thread land here on the main thread; the call
		 * redraws the activity's adapter field rather than necessarily this instance.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Advances Bimp.max by one per pass toward the list size, sending a refresh each time, and
		 * stops after a final refresh once they are equal. Example: max 0 with 2 photos gives
		 * three refreshes. The loop ends only on equality, so every place that clears the list
		 * also resets Bimp.max to 0.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							if (Bimp.max < Bimp.tempSelectBitmap.size()) {
								Bimp.max += 1;
							}
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	private class GridViewItemClick implements OnItemClickListener {
		/**
		 * Records the tapped frame and starts loading its photos. The label's singular or plural
		 * wording uses photoId as it stood before this load, because the load answers later.
		 */
		public void onItemClick(AdapterView parent, View v, int position,long id) {
			if (!isLongPressed) {
			    select_frameid = frameId[position];
			    select_frametype =frameType[position];
			    select_framename = frameName[position];
			    v.setSelected(true);
			    if(select_frameid!=null&&token!=null){	
		    	    progressBar.setVisibility(ProgressBar.VISIBLE);
				    progressBar.setMax(3000);
				    getLinkedPhotoInfo(token,select_frameid);
		    	}
				if(select_framename==null){
					if(photoId!=null&&photoId.length>1){
						showselectName.setText("  Photos sent to selected frame");
					}else{
						showselectName.setText("  Photo sent to selected frame");
					}
				}else{
					if(photoId!=null&&photoId.length>1){
						showselectName.setText("  Photos sent to "+select_framename);
					}else{
						showselectName.setText("  Photo sent to "+select_framename);
					}
				}
			}
		}
	}
	private class GridViewItemLongClick implements OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			isLongPressed = true;
			select_frameid = frameId[position];
		    select_frametype =frameType[position];
		    reMoveFrameDialog(select_frameid);
			return true;
		}
	}
	private class LinkedGridViewItemLongClick implements OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			isLongPressed = true;
			reMovePhotoDialog(photoId[position]);
			return true;
		}
	}
	private class LinkedGridViewItemClick implements OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    if (!isLongPressed) {
			   Intent intent = new Intent(FrameInfoOldActivity.this,PhotoShowingActivity.class);
			   intent.putExtra("photourl", photofullUrl);
			   intent.putExtra("photoid", photoId);
			   intent.putExtra("position", position);
			   startActivity(intent);
		  }
		}
	}	
	
}
