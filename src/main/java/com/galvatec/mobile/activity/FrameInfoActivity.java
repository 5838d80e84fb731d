/*
 * Shows a signed-in user's picture frames in a grid and, once one is picked, both the photos sent
 * to that frame and the photos its user left in a guest album, each grid with swipe-to-refresh.
 * Each server call runs on a new worker thread that posts a Message with a result code to
 * mHandler, which on the UI thread fills parallel String arrays and rebuilds the grid adapters and
 * view visibility. The access token from the userInfo preferences goes on every request, and the
 * USERTYPE preference decides whether the OWNER frame is dropped and the received-photo views are
 * shown. Long presses open dialogs to rename or remove frames or delete photos, and the upload
 * button posts the photos held in Bimp.tempSelectBitmap to the selected frame as one multipart
 * request. The flags isPressed, isLongPressed, isDeleteGuest and isEnterUploadPro stop duplicate
 * requests and tell the result cases which view to reload.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.galvatec.mobile.adapter.PhotoGridLinkedAdapter;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;

/**
* @Description: get some information from user account, for example
* createFrameID,groupFrameID,frameType,frameSN,
* 
**/
@SuppressLint("NewApi")
public class FrameInfoActivity extends BaseActivity implements OnClickListener {

	//the network msg handler
	private static final int MSG_NAMED_FRAME_INFO = 1;
	/**
	 * Result codes carried in Message.what from the worker threads to mHandler; the list queries
	 * use an INFO code for a non-empty result, NULL_INFO for an empty or null one and XML_ERROR
	 * when the parser throws.
	 */
	private static final int MSG_FRAME_INFO = 3;
	private static final int MSG_FRAME_NULL_INFO = 4;
	private static final int MSG_FRAME_XML_ERROR = 5;
	private static final int MSG_REMOVEFRAME_INFO = 8;
	private static final int MSG_UPLOAD_OVER = 9;
	private static final int MSG_SELECT_ONE_FILE_UPLOAD = 10;
	private static final int MSG_ADDFRAME_INFO = 11;
	private static final int MSG_ADDFRAME_XML_ERROR = 12;
	private static final int MSG_PHOTO_INFO = 13;
	private static final int MSG_PHOTO_NULL_INFO = 14;
	private static final int MSG_PHOTO_XML_ERROR = 15;
	private static final int MSG_DELETE_INFO = 16;
	private static final int MSG_DELETE_XML_ERROR = 17;
	private static final int MSG_GUEST_PHOTO_INFO = 21;
	private static final int MSG_GUEST_PHOTO_NULL_INFO = 22;
	private static final int MSG_GUEST_PHOTO_XML_ERROR = 23;
	private static final int MSG_ALBUM_INFO = 26;
	private static final int MSG_ALBUM_NULL_INFO = 27;
	private static final int MSG_ALBUM_XML_ERROR = 28;
	//intent
	private Intent intent;
	    
    
    /**
     * Frame grid built by initView from frameName and frameSN; its visibility is swapped with
     * sentgridview when a frame is opened and again when the user goes back.
     */
    private AlbumGridView gridview;
	/**
	 * Parallel arrays filled only by the MSG_FRAME_INFO case: index i of each describes the same
	 * frame, and grid positions index them directly, so all five keep equal length.
	 */
	public String[] frameId;
	public String[] frameName;
	public String[] frameSN;
	public String[] frameType; 
	public String[] frameUserID; 

	public static Bitmap bimap;
	private GridView noScrollgridview;
	/**
	 * Static, so one list is shared by every instance of this activity and outlives each of them.
	 */
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();

	private FrameGridAdapter mFrameAdapter;
	private PhotoGridAdapter mGuestAdapter;
	private GridAdapter adapter;
	private Context mContext;

	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private Button addNewFrame;
	private Button uploadPhoButton;
	private Button backFrame;
	private Button showTapInfo;
	private Button showLongTapInfo;
	private Button showselectName;
    private Button showselectName2;
    private Button showGuestInfo;
    private Button showReceiveInfo;
    private Boolean isNullFrame;
	//the ActivatedFrame ID, created by me or received from others
 	private String select_frameid;
	private String select_frametype;
	//select alias, type,id
	private String select_framename;
	/**
	 * User id of the opened frame; the guest album result keeps only photos whose user id equals
	 * it, ignoring case.
	 */
	private String select_frame_userID;
	
	private View parentView;
	
	private PhotoGridLinkedAdapter mAlbumAdapter;
    /**
     * Created hidden in onCreate; the upload onProgress callback configures and shows it and the
     * result callbacks close it.
     */
    private CommonProgressDialog pd;//this is show proccess of upload photo
      
    /**
     * Set before a frame-photo or add-frame request and cleared by their result cases, so taps
     * arriving in between do not start a second request.
     */
    private boolean isPressed = false;
    private RequestService mRequestService = new RequestService();
    /**
     * Result map of the last rename, remove or photo delete request; the worker thread writes it
     * and passes the same map to mHandler in message.obj.
     */
    private HashMap<String, Object> deleteInfos;
    private HashMap<String, Object> operateFrameInfos = new HashMap<String, Object>();
    private List<String> slideshowFiles;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate from the userInfo preferences; a missing key gives an empty string,
     * which is still sent with every request.
     */
    private String token;
    private ProgressBar progressBar;
    /**
     * True from the start of an upload until it succeeds, fails or is cancelled; while it is set,
     * onClick refuses a second upload and shows a wait toast.
     */
    private Boolean isEnterUploadPro;
    private AlbumGridView sentgridview;
	private AlbumGridView receivegridview;
    /**
     * False only when USERTYPE is CLOUD_FRMAE; decides whether the OWNER frame is left out of the
     * list and whether the received-photo views are shown.
     */
    private Boolean isGuestUser;
	 //get photo info 
    private String[] pho = {};    //empty photo list for the sent photo grid
	public String[] photoName;
	public String[] photoUrl;
	public String[] photofullUrl;
	public String[] photoId;
	private String[] guestName;
	private String[] guestfullUrl;
	private String[] guestUrl;
	private String[] guestId;
	private String[] guestUserID;
	/**
	 * Set by a long press and cleared by the dialog buttons, so the short click that can follow a
	 * long press does not also open the frame or photo.
	 */
	private Boolean isLongPressed;
	/**
	 * Tells MSG_DELETE_INFO which list to reload after a delete: the guest album when true, the
	 * opened frame's sent photos when false.
	 */
	private Boolean isDeleteGuest;
	private String positionID;
	
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshLayout2;
    private SwipeRefreshLayout swipeRefreshLayout3;
    /**
     * Cached in the GuestAlbumID preference once the album lookup finds it; while empty,
     * getGuestPhotoInfo reports no photos without making a request.
     */
    private String guestAlbumId = "";
    private ArrayList<SlideShowBean> albumUrls = null;
    private ArrayList<FrameInfoBean> frameUrls = null;
    private ArrayList<SlideShowBean> photoUrls = null;
    /**
     * Kept in a field so the progress dialog's Back button can cancel the running upload.
     */
    private AsyncHttpClient client; 
    
	/**
	 * Builds the screen, drops any earlier photo selection in Bimp, wires the three
	 * swipe-to-refresh layouts to their queries and starts the first frame list request; the guest
	 * album lookup runs only when no id is cached.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Must run before any setContentView call, because window features cannot be requested
        // once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);    
        PublicWay.activityList.add(this);
        isLongPressed = false;
        isNullFrame = false;
        isDeleteGuest = false;
        Res.init(this);   
		setContentView(R.layout.framelistnewbinfo);
		mContext = this;
		// The inflated parentView replaces the layout set just above as content, so every
		// findViewById call below resolves against it.
		parentView = getLayoutInflater().inflate(R.layout.framelistnewbinfo, null);   
		setContentView(parentView);
		
		 // initialize the list of slideshow pictures
		slideshowFiles = new ArrayList<String>();
		progressBar = (ProgressBar) this.findViewById(R.id.waitPhotoBar);
		progressBar.setVisibility(View.INVISIBLE);
		uploadPhoButton = (Button) this.findViewById(R.id.bt_upload);
		// INVISIBLE followed by GONE leaves the view GONE, taking no layout space; the same pair
		// recurs throughout this class.
		uploadPhoButton.setVisibility(View.INVISIBLE);
		uploadPhoButton.setVisibility(View.GONE); 		
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		token = sharedPreferences.getString("TOKEN", "");
		pd = new CommonProgressDialog(this);
	    pd.hide();
	    progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);
	    // Photos picked in an earlier visit are dropped, and Bimp.max is reset so
	    // GridAdapter.loading counts up from zero again.
	    Bimp.tempSelectBitmap.clear();//after updata, temp select befor all clear
	    Bimp.max = 0;
	    isEnterUploadPro = false;
	    
	    //complete pull refresh, add refresh when click the framID
 	    swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipRefresh); 
 	    swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_light,
		android.R.color.holo_blue_light, android.R.color.holo_blue_light);
 	    // Pulling the frame list reloads it; every MSG_FRAME_* result case stops this spinner.
 	    swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener(){

 			@Override
 			public void onRefresh() {
 				getFrameInfo();
 			}    	
 	    });
 	   swipeRefreshLayout2 = (SwipeRefreshLayout) this.findViewById(R.id.swipRefresh2); 
 	   swipeRefreshLayout2.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_light,
		android.R.color.holo_blue_light, android.R.color.holo_blue_light);
 	   // Pulling the sent-photos grid reloads the opened frame's photos; select_frameid is read at
 	   // pull time, so it uses whichever frame was tapped last.
 	   swipeRefreshLayout2.setOnRefreshListener(new OnRefreshListener(){
 			@Override
 			public void onRefresh() {
 				getLinkedPhotoInfo(token,select_frameid); 			
 				}
 	    	}); 	   
 	   
 	   swipeRefreshLayout3 = (SwipeRefreshLayout) this.findViewById(R.id.swipRefresh3); 
 	   swipeRefreshLayout3.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_light,
		android.R.color.holo_blue_light, android.R.color.holo_blue_light);
 	    // Pulling the guest grid reloads the guest album, which the result case filters by the
 	    // opened frame's user id.
 	    swipeRefreshLayout3.setOnRefreshListener(new OnRefreshListener(){
 			@Override
 			public void onRefresh() {
 				getGuestPhotoInfo(token,guestAlbumId); 
 				}
 	    	});
 	    
		showTapInfo = (Button) this.findViewById(R.id.btn_showTapInfo);
		showTapInfo.setVisibility(View.INVISIBLE);
		showTapInfo.setVisibility(View.GONE); 		
		showLongTapInfo = (Button) this.findViewById(R.id.btn_showLongTapInfo);
		showLongTapInfo.setVisibility(View.INVISIBLE);
		showLongTapInfo.setVisibility(View.GONE); 		

		showGuestInfo = (Button) this.findViewById(R.id.btn_showGuestInfo);
		showGuestInfo.setVisibility(View.INVISIBLE);
		showGuestInfo.setVisibility(View.GONE); 		

		//receive guest photo icon click shows the guest info
        showReceiveInfo = (Button)this.findViewById(R.id.bt_receiveicon);
	    // Tapping the receive icon makes the guest info button visible whatever guestId holds.
	    showReceiveInfo.setOnClickListener(new OnClickListener() {

	    	public void onClick(View v) 
	    		{
	    		switch (v.getId()) 
	    			{
	    			case R.id.bt_receiveicon:
		    			if(guestId != null && guestId.length > 0)
			    			{
			    			showGuestInfo.setVisibility(View.VISIBLE);
			    			}
		    			else 
		    				{
		    	 			showGuestInfo.setVisibility(View.VISIBLE); 		
		    				}
	    				break;
	    			default:
	    				break;
	    			}
	    		}
	    	});
	    
	    // CLOUD_FRMAE marks a cloud user; any other value, including a missing key, makes a guest
	    // user whose receive icon is disabled.
	    if(sharedPreferences.getString("USERTYPE", "").equals("CLOUD_FRMAE"))//judge the user type,cloud frame user or local user
    		{
    		isGuestUser = false;
    		}
    	else 
	    	{
	    	 isGuestUser = true;
	    	//disable the select receive frame icon
	    	 showReceiveInfo.setEnabled(false);
	    	 showGuestInfo.setVisibility(View.INVISIBLE);
	    	 showGuestInfo.setVisibility(View.GONE); 		

	    	} 		
			//get all frameinfo when enter this page
			getFrameInfo();
			// Gives sentgridview an adapter over the empty pho arrays before any frame is opened;
			// gridview is still null here, since the frame result cannot arrive before onCreate
			// returns, so only the adapter part runs.
			noneViewLinkedPhoto();
			//get the guest album id
			guestAlbumId = sharedPreferences.getString("GuestAlbumID", "");	
			// The album list is fetched only when no guest album id was cached by an earlier
			// visit.
			if(guestAlbumId.length()<=0)
	    	  	{  	
	    		  getAlbumInfo();
	    	  	}
	    }
	
	//get all albums of the user to find the guest album
	private void getAlbumInfo() { 
		 // Fetches the user's albums on a worker thread and reports a non-empty list as
		 // MSG_ALBUM_INFO, an empty or null one as MSG_ALBUM_NULL_INFO and any exception as
		 // MSG_ALBUM_XML_ERROR; the handler then looks for the album named Guest.
		 new Thread(){
		public void run(){
				FileParserUtils parser = new FileParserUtils();
				List<SlideShowBean> slideshows = null;
				try {
					slideshows = parser.getSlideShowAll("http://www.frame-cloud.example:8081"+ "/ks782/api/v2/album/list?access_token="+ token+"&debug=true");
					if (slideshows!= null && slideshows.size() > 0) {				
						Message message = new Message();
						message.what = MSG_ALBUM_INFO;
						message.obj = slideshows;
						mHandler.sendMessage(message);
					} else {					
						Message message = new Message();
						message.what = MSG_ALBUM_NULL_INFO;
						message.obj = slideshows;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {				
					Message message = new Message();
					message.what = MSG_ALBUM_XML_ERROR;
					message.obj = slideshows;
					mHandler.sendMessage(message);
				}
		  	}
		}.start();
		}
	   
	//get all photos under one frame, the photo id and url
	private void getLinkedPhotoInfo(String token,String frameID) { 
		 final String frameID0 = frameID;
		 final String token0 = token;
		 // Lists one frame's photos on a worker thread; a non-empty result arrives as
		 // MSG_PHOTO_INFO, an empty or null one as MSG_PHOTO_NULL_INFO and an exception as
		 // MSG_PHOTO_XML_ERROR.
		 new Thread(){
		public void run(){
				FileParserUtils parser = new FileParserUtils();
				List<SlideShowBean> slideshows = null;
				try {
					slideshows = parser.getSlideShowAll("http://www.frame-cloud.example:8081"+ "/ks782/api/v2/frame/photos?"+"frame_id="+frameID0+"&access_token="+ token0);
					if (slideshows!= null && slideshows.size() > 0) {				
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
	 * Creates the bottom popup for picking photos and binds noScrollgridview to a new GridAdapter
	 * over Bimp.tempSelectBitmap; initView calls it each time the frame list arrives, so both are
	 * rebuilt on every refresh.
	 */
	@SuppressLint("NewApi")
	
	public void Init() {
		pop = new PopupWindow(FrameInfoActivity.this);	 
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The popup gets a background drawable so that, together with setOutsideTouchable, a touch
		// outside it dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the surrounding area, Photo or Cancel each dismiss the popup; Photo also opens
		// the ImageFile picker with a slide transition.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FrameInfoActivity.this,ImageFile.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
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
		// A tap at the index equal to the selection size opens the picker to add more; any other
		// tap opens GalleryActivity with that index as ID and the string 1 as position.
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {			
				if (position ==Bimp.tempSelectBitmap.size()) {
					Intent intent = new Intent(FrameInfoActivity.this,ImageFile.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FrameInfoActivity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Resets sentgridview to an empty adapter built from pho; once the frame grid exists it also
	 * hides the frame list and shows the no-photo text. Runs from onCreate and after a photo query
	 * error.
	 */
	private void noneViewLinkedPhoto() {
		if( gridview != null)
			{	
			gridview.setVisibility(View.INVISIBLE);
			gridview.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.INVISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
			swipeRefreshLayout2.setVisibility(View.VISIBLE);
			showselectName.setText("No photo sent to this frame");
			showselectName.setVisibility(View.VISIBLE);
			}
		sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
		mAlbumAdapter = new PhotoGridLinkedAdapter(FrameInfoActivity.this, pho, pho,sentgridview);
 		mAlbumAdapter.notifyDataSetChanged();
		sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
		sentgridview.setOnItemLongClickListener(new LinkedGridViewItemLongClick());
		sentgridview.setAdapter(mAlbumAdapter);
       	sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
       	}
	
		/**
		 * Rebuilds the guest grid from guestName and guestUrl, which MSG_GUEST_PHOTO_INFO fills
		 * beforehand; the grid ends visible on either branch, and a pending isDeleteGuest is
		 * cleared.
		 */
		private void initGuestPhoto() {
		      receivegridview = (AlbumGridView) findViewById(R.id.receivegridview);
		      mGuestAdapter = new PhotoGridAdapter(FrameInfoActivity.this, guestName, guestUrl,receivegridview);
		      mGuestAdapter.notifyDataSetChanged();
		      receivegridview.setOnItemClickListener(new GuestGridViewItemClick());
		      receivegridview.setOnItemLongClickListener(new GuestGridViewItemLongClick());
		      receivegridview.setAdapter(mGuestAdapter);
		      receivegridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		      if(isDeleteGuest)
	    	  	{
		    	  receivegridview.setVisibility(View.VISIBLE);
	    	  	isDeleteGuest = false;
	    	  	}
	    	  else 
	    	  	{
		    	  receivegridview.setVisibility(View.VISIBLE);
	    	  	}
			
			}
	
		/**
		 * Returns from a frame's photos to the frame list: hides the name labels, sent grid,
		 * selection grid and upload button and shows the frame grid; for cloud users it also hides
		 * the guest grid and shows the receive icon. Used by the back button and the Back key.
		 */
		private void backShowLinkedFrame()
		{
		backFrame.setVisibility(View.INVISIBLE);
		backFrame.setVisibility(View.GONE);
		showselectName.setVisibility(View.INVISIBLE);
		showselectName.setVisibility(View.GONE);
		showselectName2.setVisibility(View.INVISIBLE);
		showselectName2.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
		swipeRefreshLayout2.setVisibility(View.INVISIBLE);
		swipeRefreshLayout2.setVisibility(View.GONE);
		gridview.setVisibility(View.VISIBLE);
		swipeRefreshLayout3.setVisibility(View.VISIBLE);
		sentgridview.setVisibility(View.INVISIBLE);	
		sentgridview.setVisibility(View.GONE);	
			if (!isGuestUser)
			   	{
				if(receivegridview != null)
					{
					receivegridview.setVisibility(View.INVISIBLE); 		
					receivegridview.setVisibility(View.GONE); 		
					}
				showReceiveInfo.setVisibility(View.VISIBLE);
			   	}
			if(noScrollgridview != null)
				{
				noScrollgridview.setVisibility(View.INVISIBLE);
	 			noScrollgridview.setVisibility(View.GONE);
				}	
			uploadPhoButton.setVisibility(View.INVISIBLE);	
			uploadPhoButton.setVisibility(View.GONE);
		}
		/**
		 * Switches to a frame's photo view, hiding the frame list and the guest refresh layout and
		 * rebuilding sentgridview from photoName and photoUrl; both photo result cases call it
		 * after setting those arrays.
		 */
		private void initViewLinkedPhoto() {
			gridview.setVisibility(View.INVISIBLE);
			gridview.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.INVISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
			swipeRefreshLayout2.setVisibility(View.VISIBLE);
			showselectName.setVisibility(View.VISIBLE);
			if(!isGuestUser)
				{
				showselectName2.setVisibility(View.VISIBLE);
				}
			swipeRefreshLayout3.setVisibility(View.INVISIBLE);
			swipeRefreshLayout3.setVisibility(View.GONE);
			sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
			mAlbumAdapter = new PhotoGridLinkedAdapter(FrameInfoActivity.this, photoName, photoUrl,sentgridview);
	 		mAlbumAdapter.notifyDataSetChanged();
			sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
			sentgridview.setOnItemLongClickListener(new LinkedGridViewItemLongClick());
			sentgridview.setAdapter(mAlbumAdapter);
	       	sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	       	sentgridview.setVisibility(View.VISIBLE);
		}

			//confirm deleting the long pressed photo
			private void reMovePhotoDialog(final String photoid) {
				
				// Delete confirmation for one photo: dialog_btn_sure only closes the dialog, while
				// dialog_btn_cancel shows the progress bar and starts the delete; both clear
				// isLongPressed so grid clicks work again.
				AlertDialog.Builder builder = new AlertDialog.Builder(FrameInfoActivity.this);
				View v = LayoutInflater.from(FrameInfoActivity.this).inflate(R.layout.removephoto_dialog, null);
				Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
				Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
				final Dialog dialog = builder.create();
				// The custom view is put into the window after show(), because an AlertDialog
				// installs its own content when first shown and would replace it.
				dialog.show();
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.getWindow().setContentView(v);			
				btn_sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//this close dialog not necessary to change the main view
						isLongPressed = false;
						dialog.dismiss();
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) { 
						//cancel long press
						isLongPressed = false;
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						//delete the selected photo
						deletePhotoInAlbum(photoid);
						dialog.dismiss();
					}
				});
			}
		
	
	//use photo id delete selected photo
	private void deletePhotoInAlbum(final String selectPhotoId) {
		// Deletes one photo by id on a worker thread and always posts MSG_DELETE_INFO with the
		// service's result map, which the handler checks for null and emptiness.
		new Thread() { 
		public void run() {
			deleteInfos = mRequestService.postUserAuthInfo("http://www.frame-cloud.example:8081"+"/ks782/api/v2/photo/delete?photo_id="+ selectPhotoId+ "&access_token=" + token);
			Message msg = new Message();
			msg.what = MSG_DELETE_INFO;
			msg.obj = deleteInfos;
			mHandler.sendMessage(msg);
		}
	}.start();
	}

	
	/**
	 * Builds the frame grid from freshly filled frame arrays and wires the upload, back and add
	 * buttons; MSG_FRAME_INFO calls it only after the copy loop, since the adapter reads frameName
	 * and frameSN.
	 */
	private void initView() {
		Init();
	    gridview = (AlbumGridView) findViewById(R.id.frame_gridview);
	    mFrameAdapter = new FrameGridAdapter(FrameInfoActivity.this,frameName,frameSN,gridview);
 		mFrameAdapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(new GridViewItemClick());
		gridview.setOnItemLongClickListener(new GridViewItemLongClick());
		gridview.setAdapter(mFrameAdapter);
	      	
	 	uploadPhoButton = (Button)this.findViewById(R.id.bt_upload);
	 	uploadPhoButton.setOnClickListener(this);
	 	uploadPhoButton.setVisibility(View.INVISIBLE);	
	 	uploadPhoButton.setVisibility(View.GONE);
	 	backFrame = (Button)this.findViewById(R.id.bt_frame_back);
	 	backFrame.setOnClickListener(this);
	 	backFrame.setVisibility(View.INVISIBLE);
	 	backFrame.setVisibility(View.GONE);
	 	addNewFrame = (Button)this.findViewById(R.id.bt_frame_new);
	 	addNewFrame.setOnClickListener(this);
	 	showselectName = (Button)this.findViewById(R.id.bt_sendname);
	 	showselectName2 = (Button)this.findViewById(R.id.bt_received_name);
	 	showselectName.setVisibility(View.INVISIBLE);
	 	showselectName.setVisibility(View.GONE);
	 	showselectName2.setVisibility(View.INVISIBLE);
	 	showselectName2.setVisibility(View.GONE);
	 	swipeRefreshLayout.setVisibility(View.VISIBLE);
	 	swipeRefreshLayout2.setVisibility(View.INVISIBLE);
	 	swipeRefreshLayout2.setVisibility(View.GONE);		
	 	// An empty frame list hides the grid and shows the tap hint. Example: a cloud user whose
	 	// only frame is OWNER gets arrays of size 1 - 1 = 0.
	 	if(frameSN.length < 1)
		 	{
		 	gridview.setVisibility(View.INVISIBLE);
		 	gridview.setVisibility(View.GONE);
			showLongTapInfo.setVisibility(View.INVISIBLE);
			showLongTapInfo.setVisibility(View.GONE); 	
			showTapInfo.setVisibility(View.VISIBLE);
		 	}
		else 
			{
			showTapInfo.setVisibility(View.INVISIBLE);
			showTapInfo.setVisibility(View.GONE); 	
			showLongTapInfo.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.VISIBLE);
			}

	    // sentgridview was created in onCreate through noneViewLinkedPhoto, so it is non-null
	    // here.
	    sentgridview.setVisibility(View.INVISIBLE);	
	    sentgridview.setVisibility(View.GONE);	
		}
	
	///get frame list of user
	private void getFrameInfo() { 
		// Fetches the frame list on a worker thread; a non-empty list goes to MSG_FRAME_INFO, an
		// empty or null one to MSG_FRAME_NULL_INFO and any exception to MSG_FRAME_XML_ERROR.
		new Thread() { 
			public void run() { 
					FileParserUtils parser = new FileParserUtils();
					List<FrameInfoBean> frameInfos = null;
					try {
						frameInfos = parser.getFrameInfo("http://www.frame-cloud.example:8081"+ "/ks782/api/v2/frame/list?access_token="+ token+"&debug=true");
						if (frameInfos!= null && frameInfos.size() > 0) {				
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
	 * Handles every worker result on the UI thread; it is where the frame, photo and guest arrays
	 * are replaced and the views switched, so adapters are rebuilt right after the arrays change.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			// Rename result: ok in any letter case reloads the frame list, another code shows a
			// failure toast, and a null or empty map only hides the progress bar.
			case MSG_NAMED_FRAME_INFO:			
				deleteInfos = (HashMap<String, Object>) msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
			    if (deleteInfos != null && !deleteInfos.isEmpty()) {
			    	if(deleteInfos.get("code") != null){
			    		String code = deleteInfos.get("code").toString();	
			    		if(code.equalsIgnoreCase("ok")){	
			    			progressBar.setVisibility(View.VISIBLE);
			    			progressBar.setMax(3000);
			    			getFrameInfo();
			    			}
			    		else {	
			    			Toast.makeText(FrameInfoActivity.this,"Name faild", Toast.LENGTH_LONG).show();
			    			} 			    		
			    		}
			    	}
			    break;
			// Fills the five frame arrays from the bean list and then rebuilds the grid through
			// initView; a null or empty list shows the tap hint instead.
			case MSG_FRAME_INFO:
				// 判断数据
				frameUrls = (ArrayList<FrameInfoBean>) msg.obj;
				if (frameUrls != null && !frameUrls.isEmpty()) {	
				if(!isGuestUser)//cloud user can creat and delete, local user only has its own frame
				{
				// For a cloud user the arrays leave out one slot for the OWNER frame and the loop
				// copies every other entry into consecutive slots. Example: four frames with OWNER
				// second give arrays of three, filled from entries 0, 2 and 3.
				frameId = new String[frameUrls.size()-1];//can not show the owner frame name in the gridview
				frameName = new String[frameUrls.size()-1];
				frameSN = new String[frameUrls.size()-1];
				frameType = new String[frameUrls.size()-1];
				frameUserID = new String[frameUrls.size()-1];
				int j=0;
				for (int i = 0; i < frameUrls.size(); i++) 
					{
					if(frameUrls.get(i).getType().equalsIgnoreCase("OWNER"))//skip the owner frame
					{
					System.out.println("owner dont show here");
					}
				else 
					{
					frameId[j] = frameUrls.get(i).getID();
				    frameName[j] = frameUrls.get(i).getName();
				    frameSN[j] = frameUrls.get(i).getSN();
				    frameType[j] = frameUrls.get(i).getType();
				    frameUserID[j] = frameUrls.get(i).getUserID();
				    j++;
				    }
					}
				}
				else 
					{
					// Guest users see every frame, OWNER included, each at its original index.
					frameId = new String[frameUrls.size()];//be added to group
					frameName = new String[frameUrls.size()];					
					frameSN = new String[frameUrls.size()];
					frameType = new String[frameUrls.size()];
					frameUserID = new String[frameUrls.size()];
					for (int i = 0; i < frameUrls.size(); i++) 
						{
						frameUserID[i] = frameUrls.get(i).getUserID();
						frameId[i] = frameUrls.get(i).getID();
					    frameName[i] = frameUrls.get(i).getName();
					    frameSN[i] = frameUrls.get(i).getSN();
					    frameType[i] = frameUrls.get(i).getType();
					    }
					}
				initView();
 				progressBar.setVisibility(View.INVISIBLE);
 				progressBar.setVisibility(View.GONE);
 				}			
 				else {
 					// 提示无数据
 					showLongTapInfo.setVisibility(View.INVISIBLE);
 					showLongTapInfo.setVisibility(View.GONE); 	
 					showTapInfo.setVisibility(View.VISIBLE);
 					}	
 				// Stops the pull spinner in both the filled and the empty branch.
 				swipeRefreshLayout.setRefreshing(false);
				break;
			// An empty list keeps the previous frame arrays and grid as they were and only swaps
			// the long-tap hint for the tap hint.
			case MSG_FRAME_NULL_INFO:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				showLongTapInfo.setVisibility(View.INVISIBLE);
				showLongTapInfo.setVisibility(View.GONE); 	
				showTapInfo.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setRefreshing(false);
				break;
			case MSG_FRAME_XML_ERROR:
				// 解析出错
				showLongTapInfo.setVisibility(View.INVISIBLE);
				showLongTapInfo.setVisibility(View.GONE);									
				showTapInfo.setVisibility(View.VISIBLE);	
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(FrameInfoActivity.this, "Please check your network!", Toast.LENGTH_LONG).show();
				swipeRefreshLayout.setRefreshing(false);
				break;
			// Remove result: only an exact lowercase ok reloads the frame list, unlike the rename
			// case which ignores case; an empty code string does nothing.
			case MSG_REMOVEFRAME_INFO:
				deleteInfos = (HashMap<String, Object>) msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
			    if (deleteInfos != null && !deleteInfos.isEmpty()) {
				   if(deleteInfos.get("code") != null)
					{
					   String code = deleteInfos.get("code").toString();	
					   if(code != null && !"".equals(code)){
							if(code.equals("ok"))
							{
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setMax(3000);
							getFrameInfo();
							}
							else {	
								Toast.makeText(FrameInfoActivity.this,"Remove faild", Toast.LENGTH_LONG).show();
							} 
							}
					}
			    }
				break;
			// Add-frame result: the server's message text is shown for any non-empty code and the
			// list reloads only on ok in any letter case; a null or empty map means no usable
			// reply. isPressed is cleared in every branch so the add dialog can post again.
			case MSG_ADDFRAME_INFO:
				operateFrameInfos = (HashMap<String, Object>) msg.obj;
			    if (operateFrameInfos != null && !operateFrameInfos.isEmpty()) {			
			    	if(operateFrameInfos.get("code") != null)
						{
						String code = operateFrameInfos.get("code").toString();
						String message = operateFrameInfos.get("message").toString();
						//show the error message which returned from account
	   					if(code != null && !"".equals(code)){
	   						Toast.makeText(FrameInfoActivity.this,message, Toast.LENGTH_LONG).show();
	   						progressBar.setVisibility(View.INVISIBLE);
	   			 			progressBar.setVisibility(View.GONE);
	   						if(code.equalsIgnoreCase("ok")){								
	   							getFrameInfo();
	   							}						
	   						}
						}
			    	}
			    else 
				    {
			    	Toast.makeText(FrameInfoActivity.this, "Can not connect server,try again!",Toast.LENGTH_SHORT).show();
			    	progressBar.setVisibility(View.INVISIBLE);
				 	progressBar.setVisibility(View.GONE);
				    }
			    //allow the next add request
				isPressed = false;
				break;
			// The request or parse threw: only the progress bar and the duplicate-request flag are
			// reset, without a toast.
			case MSG_ADDFRAME_XML_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				isPressed = false;
				break;
			// Sent-photo result: copies id, name, thumbnail and full url into four parallel
			// arrays, rebuilds sentgridview, and for cloud users hides the receive controls and
			// brings back the guest grid once it has been built.
			case MSG_PHOTO_INFO:
				photoUrls = (ArrayList<SlideShowBean>) msg.obj;
				if (photoUrls != null && !photoUrls.isEmpty()) {	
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

 				swipeRefreshLayout2.setRefreshing(false);
 				progressBar.setVisibility(View.INVISIBLE);
 				progressBar.setVisibility(View.GONE);
 				// initViewLinkedPhoto reads photoName and photoUrl, so it must follow the copy
 				// loop.
 				initViewLinkedPhoto();
 				//show the frame name
 				if(!isGuestUser)
 					{
 					showReceiveInfo.setVisibility(View.INVISIBLE);
 		 			showReceiveInfo.setVisibility(View.GONE);
 		 			showGuestInfo.setVisibility(View.INVISIBLE);
 		 			showGuestInfo.setVisibility(View.GONE);
 					showselectName2.setVisibility(View.VISIBLE);
 		 			showselectName2.refreshDrawableState();
 					if(noScrollgridview != null)
						{
 						noScrollgridview.setVisibility(View.INVISIBLE);
 			 			noScrollgridview.setVisibility(View.GONE);
						}
 					if(receivegridview != null)
						{
 						swipeRefreshLayout3.setVisibility(View.VISIBLE);
 						receivegridview.setVisibility(View.VISIBLE);
						}					
 					}
 				isPressed = false;
				break;	
			// An empty frame gets zero-length arrays rather than keeping the previous frame's
			// photos, so the sent grid and its click handlers see a count of zero.
			case MSG_PHOTO_NULL_INFO:
				Toast.makeText(FrameInfoActivity.this, "You have no photos in this album!", Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				photoId = new String[0];
				photoName = new String[0];
				photoUrl = new String[0];
				photofullUrl = new String[0];
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				initViewLinkedPhoto();
				//show the frame name
 				if(!isGuestUser)
 				{
 					showReceiveInfo.setVisibility(View.INVISIBLE);
 		 			showReceiveInfo.setVisibility(View.GONE);
 		 			showGuestInfo.setVisibility(View.INVISIBLE);
 		 			showGuestInfo.setVisibility(View.GONE);
 					showselectName2.setVisibility(View.VISIBLE);
 		 			showselectName2.refreshDrawableState();
 					if(receivegridview != null)
						{
 						swipeRefreshLayout3.setVisibility(View.VISIBLE);
 						receivegridview.setVisibility(View.VISIBLE);
						}
 					if(noScrollgridview != null)
						{
 						noScrollgridview.setVisibility(View.INVISIBLE);
 			 			noScrollgridview.setVisibility(View.GONE);
						}
 				}
 				isPressed = false;
				break;
			// Query error: sentgridview is reset to the empty pho arrays, while photoId and the
			// other photo arrays keep their previous contents.
			case MSG_PHOTO_XML_ERROR:
				// 解析出错
				Toast.makeText(FrameInfoActivity.this, "Please check your network!", Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout2.setRefreshing(false);
				noneViewLinkedPhoto();
				isPressed = false;
				break;								
			// Delete result: on an exact ok the list the photo came from is reloaded, chosen by
			// isDeleteGuest, which is then cleared; any other code only shows a failure toast.
			case MSG_DELETE_INFO:
				deleteInfos = (HashMap<String, Object>) msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
			    if (deleteInfos != null && !deleteInfos.isEmpty()) {
				   if(deleteInfos.get("code") != null)
					{
					   String code = deleteInfos.get("code").toString();	
					   if(code != null && !"".equals(code)){
							if(code.equals("ok"))
							{
								Toast.makeText(FrameInfoActivity.this, "Delete photo successfully", Toast.LENGTH_LONG).show();
								progressBar.setVisibility(View.VISIBLE);
								progressBar.setMax(3000);
								if(isDeleteGuest)
								{
		  							getGuestPhotoInfo(token,guestAlbumId);
								}
								else 
									{
									getLinkedPhotoInfo(token,select_frameid);
									}
								isDeleteGuest = false;
							}
							else {	
								Toast.makeText(FrameInfoActivity.this,"Delete photo faild", Toast.LENGTH_LONG).show();
							} 
							}
					}
			    }
				break;
			case MSG_DELETE_XML_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(FrameInfoActivity.this, "Please check your network!", Toast.LENGTH_LONG).show();
				break;														
			// Guest album result: a first pass counts the photos whose user id equals
			// select_frame_userID, ignoring case, the arrays are sized to that count and a second
			// pass copies the matches in order. Example: seven photos, three from the opened
			// frame's user, give arrays of length three. With no frame opened the count stays zero
			// and the grid is rebuilt empty.
			case MSG_GUEST_PHOTO_INFO:
				photoUrls = (ArrayList<SlideShowBean>) msg.obj;
				int guestalbumnum = 0;
				if (photoUrls != null && !photoUrls.isEmpty()) {
					if(select_frame_userID != null)
						{
						for (int i = 0; i < photoUrls.size(); i++) 
							{
							if(select_frame_userID.equalsIgnoreCase(photoUrls.get(i).getUserID()))
							{
								guestalbumnum++;
							}
						}
						}						
					guestId = new String[guestalbumnum];
					guestName = new String[guestalbumnum];
					guestUrl = new String[guestalbumnum];
					guestfullUrl = new String[guestalbumnum];
					guestUserID = new String[guestalbumnum];
					if(guestalbumnum>0)
					{
					for (int i = 0,j = 0; i < photoUrls.size(); i++) 
						{
						if(select_frame_userID.equalsIgnoreCase(photoUrls.get(i).getUserID()))
						{
							guestId[j] = photoUrls.get(i).getID();
							guestName[j] = photoUrls.get(i).getName();
							guestUrl[j] = photoUrls.get(i).getImage();
							guestfullUrl[j] = photoUrls.get(i).getfullUrl();			
							guestUserID[j] = photoUrls.get(i).getUserID();		
							j++;
						}
						}
					}
				}
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
 				swipeRefreshLayout3.setRefreshing(false);
 				// initGuestPhoto reads guestName and guestUrl, so it runs after the arrays are
 				// replaced.
 				initGuestPhoto();
 				if(noScrollgridview != null)
 					{
 					noScrollgridview.setVisibility(View.INVISIBLE);
 		 			noScrollgridview.setVisibility(View.GONE);
 					}
 				if(receivegridview != null)
 					{
 					swipeRefreshLayout3.setVisibility(View.VISIBLE);
 					receivegridview.setVisibility(View.VISIBLE);
 					}
 				isPressed = false;	
				break;	
			// No guest photos or no guest album id: the guest grid is hidden while its refresh
			// layout stays visible so the user can pull again; the guest arrays keep their old
			// contents.
			case MSG_GUEST_PHOTO_NULL_INFO:
 				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout3.setRefreshing(false);
 				if(noScrollgridview != null)
 					{
 					noScrollgridview.setVisibility(View.INVISIBLE);
 		 			noScrollgridview.setVisibility(View.GONE);
 					}
 				if(receivegridview != null)
 					{
 					swipeRefreshLayout3.setVisibility(View.VISIBLE);
 					receivegridview.setVisibility(View.INVISIBLE);
 					receivegridview.setVisibility(View.GONE);
 					}
 				isPressed = false;
				break;
			
			// Every album named Guest, in any letter case, overwrites the cached id, so with
			// several such albums the last one in the list wins; commit stores it so later visits
			// skip the lookup.
			case MSG_ALBUM_INFO:
				// 判断数据
				albumUrls = (ArrayList<SlideShowBean>) msg.obj;
				if (albumUrls != null && !albumUrls.isEmpty()) {	
					for (int i = 0; i < albumUrls.size();i++)
						{
						if(albumUrls.get(i).getName().equalsIgnoreCase("Guest"))
						{
							String albumid = albumUrls.get(i).getID(); 
							sharedPreferences.edit().putString("GuestAlbumID", albumid).commit();
							guestAlbumId = albumUrls.get(i).getID(); 
						}
						}						           			
				}
				break;	
			// An empty or failed album lookup leaves guestAlbumId empty, and the lookup runs again
			// on the next onCreate.
			case MSG_ALBUM_NULL_INFO:
				break;
			case MSG_ALBUM_XML_ERROR:
				break;
			default:
				break; 
			}
		}

	};

	/**
	 * Handles the upload, add and back buttons that initView binds to this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_upload://select the photo and click upload button
			// An upload needs no upload in progress, at least one picked photo and an opened
			// frame. Example: three photos picked with a frame opened start the upload; a second
			// tap while it runs only shows the wait toast; photos picked with no frame opened show
			// the No photo selected toast.
			if(!isEnterUploadPro && Bimp.tempSelectBitmap.size() > 0 && select_frameid != null)//into upload process just once
				{
				isEnterUploadPro = true;
				getUploadPhotoUrl();
				}
			else if(isEnterUploadPro){
				Toast.makeText(getApplicationContext(), "Uploading,please wait...", Toast.LENGTH_LONG).show();
			}
			else
				{
				Toast.makeText(getApplicationContext(), "No photo selected", Toast.LENGTH_LONG).show();
				}
			
			break;
			
		case R.id.bt_frame_new://click add icon
			addNewFrame();
			break;
		case R.id.bt_frame_back:
			backShowLinkedFrame();
			break;	
		default:
			break;
		}
	}

	
	/**
	 * Posts every picked photo in one multipart request under keys file[0], file[1] and so on,
	 * together with the token, frame id and GROUP type. The callbacks run on the UI thread's
	 * looper, so they change views directly, and every outcome resets isEnterUploadPro.
	 */
	private void getUploadPhotoUrl()
	{
		//get select photo url
		 String [] uploadUrl;
		 uploadUrl = new String[Bimp.tempSelectBitmap.size()];
		 RequestParams params = new RequestParams();
		 File [] files = new File[Bimp.tempSelectBitmap.size()];
		 for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) 
			{			
			uploadUrl[i] = Bimp.tempSelectBitmap.get(i).getImagePath();
			// A file that cannot be found is only logged and its key left out, so the other photos
			// still upload.
			try {
				params.put("file["+i+"]",  new File(uploadUrl[i]));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}	
		 client = new AsyncHttpClient();
		 params.put("access_token", token);
		 params.put("frame_id", select_frameid);
		 params.put("frame_type", "GROUP");
		 // Connection and socket timeouts are set to 600000 ms, that is ten minutes, for uploads
		 // of several photos.
		 client.getHttpClient().getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
		 client.getHttpClient().getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 600000);
		 client.getHttpClient().getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 600000);
		 final String postAddUrl = "http://www.frame-cloud.example:8081"+"/ks782/api/v2/photo/upload";
		 client.post(postAddUrl, params, new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	            	// Only status 200 is acted on: it closes the dialog, clears the selection and
	            	// reloads the opened frame's photos so the new uploads appear.
	            	if(statusCode==HttpURLConnection.HTTP_OK)
		            	{
	            		pd.hide();
	            		pd.dismiss();
	            		Bimp.tempSelectBitmap.clear();
						Bimp.max = 0;
	            		isEnterUploadPro = false;
	            		Toast.makeText(getApplicationContext(), "Server processing over", Toast.LENGTH_LONG).show();
	            		//try to show the sent photos after delete the tempselect bit
	            		progressBar.setVisibility(View.VISIBLE);
	        			progressBar.setMax(3000);
	        			getLinkedPhotoInfo(token,select_frameid);
	        			// Cloud users get the received label for the opened frame; guest users
	        			// have it hidden and the receive icon shown but disabled.
	        			if(!isGuestUser)
	        			{
	        				if(select_framename == null)
	            				{
	            				showselectName2.setText("  Photos received from selected frame");
	            				}
	            				else 
	            					{
	            					showselectName2.setText("  Photos received from " + select_framename);
	            					}
	            				showselectName2.refreshDrawableState();
	        			}
	        			else 
		        			{
		        			showselectName2.setVisibility(View.INVISIBLE);
		        			showselectName2.setVisibility(View.GONE);
		        			showReceiveInfo.setEnabled(false);
		        			showReceiveInfo.setVisibility(View.VISIBLE);
		        			showGuestInfo.setVisibility(View.INVISIBLE);
		        			showGuestInfo.setVisibility(View.GONE);
		        			}
	        			// update() recounts the now empty selection, so the selection grid empties
	        			// and the upload button hides.
	        			adapter.update();
		            }
	            	
	            }
                @SuppressLint("NewApi")
				@Override
	            public void onProgress(int bytesWritten, int totalSize) {
	                super.onProgress(bytesWritten, totalSize);
	                // Percentage sent. Example: 512 of 2048 bytes gives 0.25 * 100 = 25; once it
	                // reaches 100 the message changes to Server processing while the reply is
	                // awaited.
	                int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
	                // 上传进度显示
	                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                pd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	                pd.setTitle("Upload photos");
	                if(count < 100)
		                {
		                pd.setMessage("Uploading Photos");
		                }
	                else 
		                {
		                pd.setMessage("Server processing");
		                }
	                pd.setIndeterminate(true);
	                pd.setCancelable(true);
	                pd.setIndeterminate(false);
	                pd.setButton(DialogInterface.BUTTON_NEGATIVE,"Back",new DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int which) 
						  {
						    //to dismiss the progress dialog and cancel the request; a cancelled request calls neither onSuccess nor onFailure
						    pd.dismiss();
							client.cancelRequests(mContext, true);
							client.cancelAllRequests(true);
							// Cleared here so the upload button works again after a cancel.
							isEnterUploadPro = false;
					  	  }
					});
	                pd.show();
	                pd.setProgress(count);
	            }
	            // A failed upload still clears the selection, so the photos must be picked again;
	            // the label, selection grid and upload flag are reset as after a success.
	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
	            	error.printStackTrace();
                    pd.dismiss();
					Bimp.tempSelectBitmap.clear();//after updata, temp select befor all clear
                    Bimp.max = 0;
                    if(select_framename == null)
						{
						showselectName2.setText("  Photos received from selected frame");
						}
						else 
							{
							showselectName2.setText("  Photos received from " + select_framename);
							}
						showselectName2.refreshDrawableState();
	        		adapter.update();
	        		isEnterUploadPro = false;
	            	Toast.makeText(getApplicationContext(), "upload over,maybe something wrong", Toast.LENGTH_LONG).show();
	            }
	            
	        });
	}

	/**
	 * Offers rename or remove for one frame id; isLongPressed is cleared as soon as the dialog is
	 * built, so grid clicks work again while it is open.
	 */
	private void longPressFrameDialog(final String select_frameid) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(FrameInfoActivity.this);
		//this layout need the Dialog Style
			View v = LayoutInflater.from(FrameInfoActivity.this).inflate(R.layout.longpress_frame_dialog, null);
			Button btn_name = (Button) v.findViewById(R.id.dialog_btn_name);
			Button btn_remove = (Button) v.findViewById(R.id.dialog_btn_remove);

			final Dialog dialog = builder.create();
			isLongPressed = false;
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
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
	 * Remove confirmation: dialog_btn_sure just closes it and dialog_btn_cancel starts removeFrame
	 * with the progress bar showing; the list reloads from MSG_REMOVEFRAME_INFO.
	 */
	private void reMoveFrameDialog(final String frameId) {//remove one's frame in its old frame, not in TO ME frame
		AlertDialog.Builder builder = new AlertDialog.Builder(FrameInfoActivity.this);
		//this layout need the Dialog Style
			View v = LayoutInflater.from(FrameInfoActivity.this).inflate(R.layout.removeframe_dialog, null);
			Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
			Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);

			final Dialog dialog = builder.create();
			dialog.show();
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.getWindow().setContentView(v);
			btn_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//this close dialog not necessary to change the main view
					dialog.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(3000);
					removeFrame(frameId);
					dialog.dismiss();
				}
			});
	}

	/**
	 * Asks for a new frame name and sends it through namedFrame; the dialog stays open while the
	 * input is rejected.
	 */
	private void reNameFrameDialog(final String frameId) {//name the frame gridview name 
		AlertDialog.Builder builder = new AlertDialog.Builder(FrameInfoActivity.this);
		//this layout need the Dialog Style
		View v = LayoutInflater.from(FrameInfoActivity.this).inflate(R.layout.renameframe_dialog, null);
		final EditText nameInput = (EditText) v.findViewById(R.id.dialog_content);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom view bring up the soft
		// keyboard, which an AlertDialog without its own input views otherwise blocks.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//this close dialog not necessary to change the main view
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Spaces become underscores before the check, so only the listed ASCII and
				// full-width punctuation rejects a name. Example: Living Room becomes Living_Room
				// and passes, while a name containing an apostrophe or a period fails m.find().
				String frameName = nameInput.getText().toString().replace(" ", "_"); // no space
				String limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";  
				Pattern pattern = Pattern.compile(limitEx);  
				Matcher m = pattern.matcher(frameName); 
				if(m.find())//contains special symbols?
					{
					Toast.makeText(FrameInfoActivity.this, "Special characters are not allowed.", Toast.LENGTH_SHORT).show();
					}
				else		
					{
					if(frameName.length()>0)
					{
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						namedFrame(frameId,frameName);//namedFrame relate to the NAMED_FRAME_INFO to treat back
	 				    dialog.dismiss();		
					}
					else 
						{
						Toast.makeText(FrameInfoActivity.this, "Please input the new frame name",Toast.LENGTH_SHORT).show();
						}
					}
			}
		});
	}
	/**
	 * Collects an account email, a frame serial and an alias, all three non-empty after spaces
	 * become underscores; isPressed lets only one add request run at a time, and the dialog closes
	 * even when one is already pending.
	 */
	private void addNewFrame(){//add others' receive frame to my frame list, creat a new group, set alias
		AlertDialog.Builder builder = new AlertDialog.Builder(FrameInfoActivity.this);
		//this layout need the Dialog Style
		View v = LayoutInflater.from(FrameInfoActivity.this).inflate(R.layout.add_new_frame_dialog, null);
		final EditText emailInput = (EditText) v.findViewById(R.id.dialog_email);
		final EditText serialInput = (EditText) v.findViewById(R.id.dialog_serial);
		final EditText aliasInput = (EditText) v.findViewById(R.id.dialog_alias);		
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//this close dialog not necessary to change the main view
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String accout = emailInput.getText().toString().replace(" ", "_"); // no space
				String serial = serialInput.getText().toString().replace(" ", "_"); // no space
				String alias = aliasInput.getText().toString().replace(" ", "_"); // no space
				
				if(accout.length()>0 && serial.length()>0 && alias.length() > 0)
				{
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(3000);
					if(!isPressed)
					{
						isPressed = true;
						postAddNewFrame(accout,serial,alias);
					}
					dialog.dismiss();
				}
				else 
					{
					Toast.makeText(FrameInfoActivity.this, "Please input the new frame info",Toast.LENGTH_SHORT).show();
					}

			}
				});
		}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}


	/**
	 * The three values are percent-encoded with Uri.encode before going into the query; a filled
	 * and an empty result are both posted as MSG_ADDFRAME_INFO, where the handler tells them
	 * apart, and an exception as MSG_ADDFRAME_XML_ERROR.
	 */
	private void postAddNewFrame(final String userMailValue,final String snValue,final String alaisValue){
		new Thread() {
			public void run() {

				try {
					operateFrameInfos = mRequestService.postUserAuthInfo("http://www.frame-cloud.example:8081"+
							"/ks782/api/v2/frame/group?"+
							"email="+Uri.encode(userMailValue)+
							"&sn="+Uri.encode(snValue)+
							"&alias="+Uri.encode(alaisValue)+
							"&access_token="+ token+"&debug=true"
							);
						if (operateFrameInfos != null && operateFrameInfos.size() >0) {						
							Message message = new Message();
							message.what = MSG_ADDFRAME_INFO;
							message.obj = operateFrameInfos;
							mHandler.sendMessage(message);
					} else {				
						  // the handler shows the error for an empty result on the UI thread
						  Message message = new Message();
						  message.what = MSG_ADDFRAME_INFO;
						  message.obj = operateFrameInfos;
						  mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					
					Message message = new Message();
					message.what = MSG_ADDFRAME_XML_ERROR;
					message.obj = operateFrameInfos;
					mHandler.sendMessage(message);
					}
		}
		}.start();
	
	}

	/**
	 * Opened by a long press on the frame grid: dialog_btn_sure opens the rename dialog and
	 * dialog_btn_cancel the remove confirmation for the same frame id, both after clearing
	 * isLongPressed.
	 */
	private void reMoveorRenameDialog(final String positionID) {//remove or rename user's own frame,not frame received from others 
		AlertDialog.Builder builder = new AlertDialog.Builder(FrameInfoActivity.this);
			//this layout need the Dialog Style
			View v = LayoutInflater.from(FrameInfoActivity.this).inflate(R.layout.remove_or_rename_frame_dialog, null);
			Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
			Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		
			final Dialog dialog = builder.create();
			dialog.show();
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.getWindow().setContentView(v);
			btn_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isLongPressed = false;
					reNameFrameDialog(positionID);
	 				dialog.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					isLongPressed = false;
					reMoveFrameDialog(positionID);
					dialog.dismiss();
				}
				});
		}


	/**
	 * true shows the selection grid and upload button and hides the guest grid and receive
	 * controls; false hides the selection grid, upload button and guest grid. The null checks
	 * allow calls before the views are looked up.
	 */
	private void switchGuestandAdd(boolean isshowAdd){
		if(isshowAdd)
			{
			if(receivegridview != null)
				{
				receivegridview.setVisibility(View.INVISIBLE);
				receivegridview.setVisibility(View.GONE);
				}
			if(showReceiveInfo != null)
				{
				showReceiveInfo.setVisibility(View.INVISIBLE);
				showReceiveInfo.setVisibility(View.GONE);
				}
			if(showGuestInfo != null)
				{
				showGuestInfo.setVisibility(View.INVISIBLE);
				showGuestInfo.setVisibility(View.GONE);
				}
			if(showGuestInfo != null)
				{
				showGuestInfo.setVisibility(View.INVISIBLE);
				showGuestInfo.setVisibility(View.GONE);
				}
			
			if(noScrollgridview != null)
				{
				noScrollgridview.setVisibility(View.VISIBLE);
				}
			if(uploadPhoButton != null)
				{
				uploadPhoButton.setVisibility(View.VISIBLE);
				}
			}
		else {
			if(noScrollgridview != null)
				{
				noScrollgridview.setVisibility(View.INVISIBLE);
				noScrollgridview.setVisibility(View.GONE);
				}
			if(uploadPhoButton != null)
				{
				uploadPhoButton.setVisibility(View.INVISIBLE);
				uploadPhoButton.setVisibility(View.GONE);
				}
			if(receivegridview != null)
				{
				receivegridview.setVisibility(View.INVISIBLE);
				receivegridview.setVisibility(View.GONE);	
				}
			}
		}

	/**
	 * Removes a GROUP frame on a worker thread; the result map is posted as MSG_REMOVEFRAME_INFO
	 * even when null, and the handler checks it.
	 */
	private void removeFrame(final String select_frameid) {
		new Thread() {
			public void run() {
				deleteInfos = mRequestService.postUserAuthInfo("http://www.frame-cloud.example:8081"
						+ "/ks782/api/v2/frame/remove?"
						+"access_token="+ token
						+"&frame_id="+select_frameid
						+"&frame_type=GROUP"
						);
				Message message = new Message();
				message.what = MSG_REMOVEFRAME_INFO;
				message.obj = deleteInfos;
				mHandler.sendMessage(message);
			}
		}
		.start();
	}
	
	/**
	 * Renames a frame, percent-encoding only the alias; the result lands in deleteInfos, the field
	 * the remove and delete requests also use, and is posted as MSG_NAMED_FRAME_INFO.
	 */
	private void namedFrame(final String id,final String newName) {
		new Thread() {
			public void run() {
				deleteInfos = mRequestService.postUserAuthInfo("http://www.frame-cloud.example:8081"
						+ "/ks782/api/v2/frame/rename?"
						+"access_token="+ token
						+"&frame_id="+id
						+"&alias="+Uri.encode(newName)
						+"&frame_type=GROUP"
						);
				Message message = new Message();
				message.what = MSG_NAMED_FRAME_INFO;
				message.obj = deleteInfos;
				mHandler.sendMessage(message);
			}
		}
		.start();
	}

	/**
	 * Opening a frame records its id, type, name and user id from the parallel arrays at the
	 * tapped position and, unless a request is pending, asks for its sent photos and for the guest
	 * album; a tap right after a long press is ignored.
	 */
	private class GridViewItemClick implements OnItemClickListener {
		
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			//creat user: select to show the frame list gridview item
			if(!isLongPressed)
			{
			select_frameid = frameId[position];
			select_frametype = frameType[position];
			select_framename = frameName[position];
			select_frame_userID = frameUserID[position];//get the guest container, not for local user
			
			v.setSelected(true);	
			if(select_frameid!=null && token != null )
			{
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(3000);
			// Both queries start under one isPressed, and whichever result case runs first clears
			// it.
			if(!isPressed)
				{
				isPressed = true; 
				getLinkedPhotoInfo(token,select_frameid);//get my frament photo
  				getGuestPhotoInfo(token,guestAlbumId); 		
				}		
			}
			// photoId still holds the previously loaded frame's photos here, since the new query
			// has not returned, so singular or plural wording follows that earlier count. Example:
			// with two photos loaded before, the label reads Photos sent to the frame's name.
			if(select_framename == null)
				{
				if(photoId != null && photoId.length > 1)
					{
					showselectName.setText("  Photos sent to selected frame");
					}
				else showselectName.setText("  Photo sent to selected frame");
				}
			else 
				{
				if(photoId != null && photoId.length > 1)
					{
					showselectName.setText("  Photos sent to " + select_framename);
					}
				else showselectName.setText("  Photo sent to " + select_framename);
				}
		
			if(select_framename == null)
				{
				if(photoId != null && photoId.length > 1)
					{
					showselectName2.setText("  Photos received from selected frame");
					}
				else showselectName2.setText("  Photo received from selected frame");
				}
			else 
				{
				if(photoId != null && photoId.length > 1)
					{
					showselectName2.setText("  Photos received from " + select_framename);
					}
				else showselectName2.setText("  Photo received from " + select_framename);//it is the sender's name
				}
		}
	}
	}
	
	
	/**
	 * Records the frame's id and type and opens the rename-or-remove dialog; returning true
	 * consumes the event so the framework does not also deliver a click.
	 */
	private class GridViewItemLongClick implements OnItemLongClickListener {
		
		public boolean onItemLongClick(AdapterView<?> parent, View view,int postion, long id) { 
			isLongPressed = true;//reset when the rename or remove dialog is closed
			select_frameid = frameId[postion];
			select_frametype = frameType[postion];
			reMoveorRenameDialog(select_frameid);
			
			return true;
		}
	}

	/**
	 * Opens the photo viewer on the guest full-size urls and ids at the tapped index, unless the
	 * tap follows a long press.
	 */
	private class GuestGridViewItemClick implements OnItemClickListener {
		public void	onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(!isLongPressed)
					{
					Intent intent = new Intent(FrameInfoActivity.this, PhotoShowingActivity.class); 
					intent.putExtra("photourl", guestfullUrl);
					intent.putExtra("photoid", guestId);
					intent.putExtra("position", position);
					startActivity(intent); 
					}
			}
	}

	private class LinkedGridViewItemClick implements OnItemClickListener {
		public void	onItemClick(AdapterView<?> parent, View view, int position,long id) {
			//browse sent photos, the last item adds a photo
				if(!isLongPressed)
					{
					// The position equal to the photo count is the item after the last photo and
					// opens the picker; other positions open the viewer on photofullUrl and
					// photoId.
					if(position == photoId.length)//add photo
						{
						Intent intent = new Intent(FrameInfoActivity.this,ImageFile.class);
						startActivity(intent);
						}
					else 
						{
					Intent intent = new Intent(FrameInfoActivity.this, PhotoShowingActivity.class); 
					intent.putExtra("photourl", photofullUrl);
					intent.putExtra("photoid", photoId);
					intent.putExtra("position", position);
					startActivity(intent);
						}
					}
		}	
	
	}

	/**
	 * Marks the delete as a guest one so MSG_DELETE_INFO reloads the guest album afterwards.
	 */
	private class GuestGridViewItemLongClick implements OnItemLongClickListener {	
			public boolean onItemLongClick(AdapterView<?> parent, View view, int postion, long id) {
				isLongPressed = true;
				isDeleteGuest = true;
				reMovePhotoDialog(guestId[postion]);
				return true;
			}
		}
		
		private class LinkedGridViewItemLongClick implements OnItemLongClickListener {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int postion, long id) {
				// The item at index photofullUrl.length, after the last photo, is not deletable; a
				// long press there is still consumed.
				if(postion !=photofullUrl.length)//not the last icon
					{
					isLongPressed = true;
					isDeleteGuest = false;
					reMovePhotoDialog(photoId[postion]);
					}
				return true;
			}
		}	
		

	/**
	 * Reads the EXIF orientation tag of the file at path and maps rotate-90, rotate-180 and
	 * rotate-270 to 90, 180 and 270; any other value, a missing tag or an IOException gives 0.
	 */
	public static int readPictureDegree(String path) 
	{
		int degree  = 0;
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
		    } catch (IOException e) 
		    		{
		            e.printStackTrace();
		    		}
		 	return degree;
	}
	
	/*
	 * rotate the image by 90, 180 or 270 degrees, other angles leave it unrotated
	 * @param img
	 * @param angle
	 * @return Bitmap
	 */
	public static Bitmap toturn(Bitmap img, int angle) 
	{
	        // The 270 case rotates by -90, which lands the image where +270 would. createBitmap
	        // applies the matrix to the whole image with filtering, so 90 and 270 swap the sides:
	        // a 640 by 480 image turned by 90 comes out 480 by 640.
	        Matrix matrix = new Matrix();
	        switch (angle) {
	            case 90:
	                matrix.postRotate(90);
	                break;
	            case 180:
	                matrix.postRotate(180);
	                break;
	            case 270:
	                matrix.postRotate(-90);
	                break;
	            default:
	                break;
	        }
			int width = img.getWidth();
			int height = img.getHeight();
			img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
			return img;
	}   

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
	}	
	
	
	/**
	 * Feeds the selection grid from Bimp.tempSelectBitmap, drawing each picked photo upright by
	 * its EXIF angle; update() starts loading(), whose worker thread posts to this adapter's
	 * handler, which refreshes the grid and shows the upload button only while photos are picked.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;
		/**
		 * -1 means no position is selected; only the two accessors below read or change it.
		 */
		private int selectedPosition = -1;
		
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
		 * One cell per picked photo in the shared selection.
		 */
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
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
			
			// Cells are recycled through the ViewHolder tag, so findViewById runs once per
			// inflated cell.
			if (convertView == null) {
				convertView = inflater.inflate( R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById( R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position ==Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// A non-zero EXIF angle shows a rotated copy made by toturn; angle 0 shows the
				// stored bitmap as it is.
				if (readPictureDegree(Bimp.tempSelectBitmap.get(position)
    					.getImagePath()) != 0)
    			{
    					holder.image.setImageBitmap(toturn(Bimp.tempSelectBitmap
    							.get(position).getBitmap(), readPictureDegree(Bimp.tempSelectBitmap
    									.get(position).getImagePath())));
    			}
    			else
    			{
    				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(
    						position).getBitmap());
    			}								
			}
			return convertView;
	}

		public class ViewHolder {
		public ImageView image;
	}

		/**
		 * Message 1 from loading() refreshes the outer adapter and toggles the upload button by
		 * whether any photo is picked.
		 */
		Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				if(Bimp.tempSelectBitmap.size() > 0)
		    	{
				uploadPhoButton.setVisibility(View.VISIBLE);
		    		}
		    	else 
			    	{
			    	uploadPhoButton.setVisibility(View.INVISIBLE);
					uploadPhoButton.setVisibility(View.GONE);

			    	}
 
				break;
			}
			super.handleMessage(msg);
			}
	};
		
	/**
	 * Steps Bimp.max up by one toward the selection size on a worker thread, posting a refresh per
	 * step plus a final one. Example: max 0 with three picked photos posts four messages, three in
	 * the loop and one after it; when max already equals the size only the final one is sent.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				while (Bimp.max != Bimp.tempSelectBitmap.size()) {
					if (Bimp.max < Bimp.tempSelectBitmap.size()) {
						Bimp.max += 1;
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}

}

	/**
	 * On return from the picker with photos chosen, the selection grid and its label are shown and
	 * the adapter reloaded; cloud users have the guest grid hidden, guest users the receive
	 * controls.
	 */
	@Override
	protected void onRestart() { 

	    if(Bimp.tempSelectBitmap.size() > 0)
	    	{
	    	if(!isGuestUser)
		    {
	    		if(receivegridview != null)
		    			{
	    				receivegridview.setVisibility(View.INVISIBLE);
	    				receivegridview.setVisibility(View.GONE);	
		    			}
		    	}
		    else 
		    	{
			    showReceiveInfo.setVisibility(View.INVISIBLE);
	   			showReceiveInfo.setVisibility(View.GONE);
		    	showGuestInfo.setVisibility(View.INVISIBLE);
		 		showGuestInfo.setVisibility(View.GONE);
		    	}
    		showselectName2.setVisibility(View.VISIBLE);
			showselectName2.setText("Select this photos to upload");
			showselectName2.refreshDrawableState();		
 			if(noScrollgridview != null)
				{
 				noScrollgridview.setVisibility(View.VISIBLE);
				}
		   	adapter.update();
			}
		super.onRestart();
		}

	/**
	 * Keeps the last two path segments and drops everything from the first ampersand. Example:
	 * /userid/photoname&size=1024 becomes userid/photoname&size=1024, then userid/photoname, and
	 * splitting on the slash returns photoname.
	 */
	private String getPhotoName(String path) {
		//the photo url is /userid/photoname&size=1024;therefore firstly get the userid, then get name
		String nameP = path.substring(path.lastIndexOf('/',path.lastIndexOf('/')-1)+1);
		String[] arrStr = nameP.split("\\&");
		String nameRe;
		String[] arrS = arrStr[0].split("\\/");
			nameRe = arrS[1];   
		return nameRe;
	}

	/**
	 * With a guest album id, fetches that album's photos on a worker thread and posts non-empty,
	 * empty and failed results as MSG_GUEST_PHOTO_INFO, MSG_GUEST_PHOTO_NULL_INFO and
	 * MSG_GUEST_PHOTO_XML_ERROR; without one it queues MSG_GUEST_PHOTO_NULL_INFO directly so the
	 * handler still stops the guest spinner.
	 */
	private void getGuestPhotoInfo(String token,String albumID) { 
		if(albumID != null && albumID.length()>0)
			{
			final String albumID0 = albumID;
			 final String token0 = token;
			 new Thread(){
			public void run(){
					FileParserUtils parser = new FileParserUtils();
					List<SlideShowBean> slideshows = null;
					try {
						slideshows = parser.getGuestPhotoAll("http://www.frame-cloud.example:8081"+ "/ks782/api/v2/album/detail?"+"album_id="+albumID0+"&access_token="+ token0);
						if (slideshows!= null && slideshows.size() > 0) {				
							Message message = new Message();
							message.what = MSG_GUEST_PHOTO_INFO;
							message.obj = slideshows;
							mHandler.sendMessage(message);
						} else {					
							Message message = new Message();
							message.what = MSG_GUEST_PHOTO_NULL_INFO;
							message.obj = slideshows;
							mHandler.sendMessage(message);
						}
					} catch (Exception e) {				
						Message message = new Message();
						message.what = MSG_GUEST_PHOTO_XML_ERROR;
						message.obj = slideshows;
						mHandler.sendMessage(message);
					}
			  	}
			}.start();
			}
		else 
			{
			Message message = new Message();
			message.what = MSG_GUEST_PHOTO_NULL_INFO;
			mHandler.sendMessage(message);
			}
		}

	/**
	 * Back leads from a frame's photo view to the frame list, or closes the activity when the
	 * frame list is showing; super is not called for it, so the framework's own back handling does
	 * not also run. Other keys start tracking on their first press so a later long press can be
	 * reported.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(sentgridview != null && sentgridview.getVisibility()==View.VISIBLE)
			{
				backShowLinkedFrame();

			}
			else {
				finish();
			}

				return false;
			}else if (event.getRepeatCount() == 0) {
				event.startTracking();
				return super.onKeyDown(keyCode, event);
			}
			return super.onKeyDown(keyCode, event);
		}
}
