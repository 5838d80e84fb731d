/*
 * Shows a grid of community photos for the album picked with a row of buttons, and opens a tapped
 * photo in a separate viewer. Each album button resets every album button's background, highlights
 * itself and starts a background thread that fetches and parses the album list over HTTP, either
 * by tag name or by numeric tag id. The thread reports back through mHandler with one of three
 * message codes. The handler runs on the main thread, copies the beans into four parallel arrays
 * and rebuilds the grid adapter from them. Pull-to-refresh repeats the last request, and two
 * static helpers read an image's EXIF rotation and rotate a bitmap by it.
 */
package com.galvatec.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.galvatec.mobile.R;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Community album View Activity
 */
@SuppressLint("NewApi")
public class CommunityActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private View parentView;
	private AsyncHttpClient client;
	private CommonProgressDialog pd;
	private ProgressBar progressBar;
	private Boolean isEnterUploadPro;
	 
	/**
	 * Access token read from the userInfo preferences in onCreate, or an empty string when none
	 * was stored; it is appended to every request URL.
	 */
	private String token;
	/**
	 * Tag id of the last id-based request. Pull-to-refresh uses it whenever tagName is null, so a
	 * refresh before any button is pressed asks for id 1.
	 */
	private String positionID = "1";
	/**
	 * Tag name of the last name-based request, or null after an id-based one; a non-null value is
	 * what sends pull-to-refresh to the name query.
	 */
	private String tagName;
	private SwipeRefreshLayout swipeRefreshLayout2;
	/**
	 * Message codes posted from the fetch threads to mHandler: photos found, no photos, and fetch
	 * or parse failed.
	 */
	private static final int MSG_PHOTO_INFO = 13;
	private static final int MSG_PHOTO_NULL_INFO = 14;
	private static final int MSG_PHOTO_XML_ERROR = 15;
	private RequestService mRequestService = new RequestService();
	/**
	 * Item taps open the viewer only while this is false; it is reset to false on create, restart
	 * and resume.
	 */
	private Boolean isLongPressed;
	private Intent intent;
	private List<String> slideshowFiles;

	private SharedPreferences sharedPreferences;
	private boolean isPressed = false;
	/**
	 * Shared zero-length array that all four photo arrays point to when an album comes back empty,
	 * so the adapter gets empty arrays rather than null.
	 */
	private String[] pho = new String[] {};

	private AlbumGridView sentgridview;
	private PhotoGridAdapter mAlbumAdapter;
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	public static Bitmap bimap;
	private ArrayList<FrameInfoBean> frameUrls = null;
	private ArrayList<SlideShowBean> photoUrls = null;
	/**
	 * Parallel arrays filled by mHandler from photoUrls; index i of each describes the same photo,
	 * so one grid position indexes all four.
	 */
	public String[] photoId;
	public String[] photoName;
	public String[] photoUrl;
	public String[] photofullUrl;
	private Button noteBt,basic1,basic2,basic3;
	private LinearLayout ll_popup;
	private Button lifetime1,lifetime2,lifetime3,lifetime4,lifetime5,lifetime6,lifetime7,lifetime8,lifetime9,lifetime10,lifetime11;
	private Button life1,life2,life3,life4,life5,life6,life7,life8,life9,life10,life11,life12,life13,life14,life15,life16,life17,life18,life19,life20;
	private Button showselectName;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PublicWay.activityList.add(this);
		isLongPressed = false;
		Res.init(this);
		setContentView(R.layout.communityinfo);
		mContext = this;

		// UI  component
		parentView = getLayoutInflater().inflate(R.layout.communityinfo, null);
		setContentView(parentView);

		slideshowFiles = new ArrayList<String>();

		// waiting dialog progress bar
		progressBar = (ProgressBar) findViewById(R.id.waitPhotoBar);
		// Hidden until a fetch starts; each fetch shows it, and every handler branch hides it
		// again.
		progressBar.setVisibility(View.INVISIBLE);

		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		token = sharedPreferences.getString("TOKEN", "");

		// Clear cache
		Bimp.tempSelectBitmap.clear();
		// Together with the clear above, this resets the shared Bimp selection state each time
		// this screen is created.
		Bimp.max = 0;
		
		isEnterUploadPro = false;

		// swipe refresh
		swipeRefreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.swipRefresh2);
		swipeRefreshLayout2.setColorSchemeResources( android.R.color.holo_blue_light,
				android.R.color.holo_blue_light, android.R.color.holo_blue_light,
				android.R.color.holo_blue_light);
		// No fetch is made in onCreate itself, so the grid stays empty until an album button is
		// pressed or the list is pulled down.
		swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {

				if (tagName != null) {
					getBasicCommunityPhotoInfo(token, tagName);
				} else {
					getCommunityPhotoInfo(token, positionID);
				}
			}
		});

		// 类型________________________
		noteBt = (Button) findViewById(R.id.bt_note);
		noteBt.setOnClickListener(this);
		
		basic1 = (Button) findViewById(R.id.bt_basic1);
		basic1.setOnClickListener(this);
		basic2 = (Button) findViewById(R.id.bt_basic2);
		basic2.setOnClickListener(this);
		basic3 = (Button) findViewById(R.id.bt_basic3);
		basic3.setOnClickListener(this);
		
		
		lifetime1 = (Button) findViewById(R.id.bt_lifetime1);
		lifetime1.setOnClickListener(this);
		lifetime2 = (Button) findViewById(R.id.bt_lifetime2);
		lifetime2.setOnClickListener(this);
		lifetime3 = (Button) findViewById(R.id.bt_lifetime3);
		lifetime3.setOnClickListener(this);
		lifetime4 = (Button) findViewById(R.id.bt_lifetime4);
		lifetime4.setOnClickListener(this);
		lifetime5 = (Button) findViewById(R.id.bt_lifetime5);
		lifetime5.setOnClickListener(this);
		lifetime6 = (Button) findViewById(R.id.bt_lifetime6);
		lifetime6.setOnClickListener(this);
		lifetime7 = (Button) findViewById(R.id.bt_lifetime7);
		lifetime7.setOnClickListener(this);
		
		lifetime8 = (Button) findViewById(R.id.bt_lifetime8);
		lifetime8.setOnClickListener(this);
		lifetime9 = (Button) findViewById(R.id.bt_lifetime9);
		lifetime9.setOnClickListener(this);
		lifetime10 = (Button) findViewById(R.id.bt_lifetime10);
		lifetime10.setOnClickListener(this);
		lifetime11 = (Button) findViewById(R.id.bt_lifetime11);
		lifetime11.setOnClickListener(this);
		
		life1 = (Button) findViewById(R.id.bt_life1);
		life1.setOnClickListener(this);
		life2 = (Button) findViewById(R.id.bt_life2);
		life2.setOnClickListener(this);
		life3 = (Button) findViewById(R.id.bt_life3);
		life3.setOnClickListener(this);
		life4 = (Button) findViewById(R.id.bt_life4);
		life4.setOnClickListener(this);
		life5 = (Button) findViewById(R.id.bt_life5);
		life5.setOnClickListener(this);
		life6 = (Button) findViewById(R.id.bt_life6);
		life6.setOnClickListener(this);
		life7 = (Button) findViewById(R.id.bt_life7);
		life7.setOnClickListener(this);
		life8 = (Button) findViewById(R.id.bt_life8);
		life8.setOnClickListener(this);
		life9 = (Button) findViewById(R.id.bt_life9);
		life9.setOnClickListener(this);
		life10 = (Button) findViewById(R.id.bt_life10);
		life10.setOnClickListener(this);
		life11 = (Button) findViewById(R.id.bt_life11);
		life11.setOnClickListener(this);
		life12 = (Button) findViewById(R.id.bt_life12);
		life12.setOnClickListener(this);
		life13 = (Button) findViewById(R.id.bt_life13);
		life13.setOnClickListener(this);
		life14 = (Button) findViewById(R.id.bt_life14);
		life14.setOnClickListener(this);
		life15 = (Button) findViewById(R.id.bt_life15);
		life15.setOnClickListener(this);
		life16 = (Button) findViewById(R.id.bt_life16);
		life16.setOnClickListener(this);
		life17 = (Button) findViewById(R.id.bt_life17);
		life17.setOnClickListener(this);
		life18 = (Button) findViewById(R.id.bt_life18);
		life18.setOnClickListener(this);
		life19 = (Button) findViewById(R.id.bt_life19);
		life19.setOnClickListener(this);
		life20 = (Button) findViewById(R.id.bt_life20);
		life20.setOnClickListener(this);
	}

	
	//Basic pictures  tag_name
	private void getBasicCommunityPhotoInfo(String token, String tag_name) {
		// Shows the spinner and records tag_name so that a later refresh repeats this request;
		// positionID is left as it was.
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);
		final String tagNameValue = tag_name;
		tagName = tag_name;
		final String tokenValue = token;
		// The fetch and parse run off the main thread, and results reach the views only through
		// mHandler messages.
		new Thread() {
			public void run() {
				FileParserUtils parser = new FileParserUtils();
				List<SlideShowBean> slideshows = null;
				try {
					// parse data
					slideshows = parser.getCommunityInfo("http://www.photoframe.example:8081/ks782/api/v2/community/sort?tag_name="+tagNameValue+"&access_token="+tokenValue);
					// A null or empty list is reported as "no photos", separately from an
					// exception, which is reported as a network error.
					if (slideshows!=null&&slideshows.size()>0) {
						Message message = new Message();
						message.what = MSG_PHOTO_INFO;
						message.obj = slideshows;
						mHandler.sendMessage(message);
					}else {
						Message message = new Message();
						message.what = MSG_PHOTO_NULL_INFO;
						message.obj = slideshows;
						mHandler.sendMessage(message);
					}

				} catch (Exception e) {
					// Any exception from the fetch or parse ends here; the handler does not read
					// obj for this code.
					Message message = new Message();
					message.what = MSG_PHOTO_XML_ERROR;
					message.obj = slideshows;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}
	
	//Life album photos tag_id
	private void getCommunityPhotoInfo(String token, String tag_id) {

		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);
		final String tagIdValue = tag_id;
		// Stores the id and clears tagName, so pull-to-refresh now repeats this id request instead
		// of an earlier name request.
		positionID = tag_id;
		tagName = null;
		final String tokenValue = token;
		new Thread() {
			public void run() {
				FileParserUtils parser = new FileParserUtils();
				List<SlideShowBean> slideshows = null;
				try {
					// parse data
					slideshows = parser.getCommunityInfo("http://www.photoframe.example:8081/ks782/api/v2/community/sort?tag_id="+tagIdValue+"&access_token="+tokenValue);
					if (slideshows!=null&&slideshows.size()>0) {
						Message message = new Message();
						message.what = MSG_PHOTO_INFO;
						message.obj = slideshows;
						mHandler.sendMessage(message);
					}else {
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
	 * Created on the main thread, so handleMessage runs there and may touch views. After a fetch,
	 * this is the only place the photo arrays are written.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_PHOTO_INFO:
					photoUrls = (ArrayList<SlideShowBean>) msg.obj;
					if (photoUrls != null && !photoUrls.isEmpty()) {
						// Rebuilds all four arrays at the size of the new list. For example, 12
						// beans give four arrays of length 12, so entries from a larger earlier
						// album do not linger.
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
					// Replaces the grid adapter with one built from the new names and thumbnail
					// URLs.
					initViewLinkedPhoto();
					break;
					
				case MSG_PHOTO_NULL_INFO:
					Toast.makeText(CommunityActivity.this,"You have no photos in this album!", Toast.LENGTH_LONG).show();
					// All four arrays now share the one empty array, so the rebuilt grid shows
					// nothing and no stale item can be tapped.
					photoId = photoName = photoUrl = photofullUrl = pho;
					initViewLinkedPhoto();
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
					swipeRefreshLayout2.setRefreshing(false); // 停止刷新
					break;
					
				// On failure the arrays and grid from the last successful load are kept; only the
				// spinners are stopped.
				case MSG_PHOTO_XML_ERROR:
					Toast.makeText(CommunityActivity.this,"Please check your network!", Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
					swipeRefreshLayout2.setRefreshing(false); // 停止刷新
					break;	
					
				default:
					break;
			}
			
		};
	};

	/**
	 * linked photo view
	 */
	private void initViewLinkedPhoto() {
		// Builds a new adapter on each call rather than updating the old one. The adapter receives
		// only names and thumbnail URLs, while ids and full URLs are read from the fields when an
		// item is clicked.
		sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
		mAlbumAdapter = new PhotoGridAdapter(this, photoName, photoUrl, sentgridview);
		mAlbumAdapter.notifyDataSetChanged();
		sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
		sentgridview.setAdapter(mAlbumAdapter);
		// A transparent selector removes the default press highlight on grid cells.
		sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	  //The id conversion
	private String checkTheIDfromPosition(String[] nameList, String[] idList,int posiotion) {
		// Returns the id at the given index without consulting nameList; an index outside idList
		// throws ArrayIndexOutOfBoundsException.
		return idList[posiotion];
	}

	/**
	 * Linked photos listener adapter
	 */
	private class LinkedGridViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Sends the whole full-URL and id arrays plus the tapped index. The index is valid for
			// both arrays because the grid was built from arrays in the same order, and the extra
			// "from" is set to 1.
			if (!isLongPressed) {
				Intent intent = new Intent(CommunityActivity.this, PhotoShowingActivity.class);
				intent.putExtra("photourl", photofullUrl);
				intent.putExtra("photoid", photoId);
				intent.putExtra("position", position);
				intent.putExtra("from", 1);
				startActivity(intent);
			}

		}
	}
	
	/**
	 * Puts every album button, but not the note button, back to the normal background, so that
	 * once the caller highlights one, exactly one button looks pressed.
	 */
	private void refreshBtState(){
		basic1.setBackgroundResource(R.drawable.commu_bg);
		basic2.setBackgroundResource(R.drawable.commu_bg);
		basic3.setBackgroundResource(R.drawable.commu_bg);
		
		lifetime1.setBackgroundResource(R.drawable.commu_bg);
		lifetime2.setBackgroundResource(R.drawable.commu_bg);
		lifetime3.setBackgroundResource(R.drawable.commu_bg);
		lifetime4.setBackgroundResource(R.drawable.commu_bg);
		lifetime5.setBackgroundResource(R.drawable.commu_bg);
		lifetime6.setBackgroundResource(R.drawable.commu_bg);
		lifetime7.setBackgroundResource(R.drawable.commu_bg);
		lifetime8.setBackgroundResource(R.drawable.commu_bg);
		lifetime9.setBackgroundResource(R.drawable.commu_bg);
		lifetime10.setBackgroundResource(R.drawable.commu_bg);
		lifetime11.setBackgroundResource(R.drawable.commu_bg);
		
		life1.setBackgroundResource(R.drawable.commu_bg);
		life2.setBackgroundResource(R.drawable.commu_bg);
		life3.setBackgroundResource(R.drawable.commu_bg);
		life4.setBackgroundResource(R.drawable.commu_bg);
		life5.setBackgroundResource(R.drawable.commu_bg);
		life6.setBackgroundResource(R.drawable.commu_bg);
		life7.setBackgroundResource(R.drawable.commu_bg);
		life8.setBackgroundResource(R.drawable.commu_bg);
		life9.setBackgroundResource(R.drawable.commu_bg);
		life10.setBackgroundResource(R.drawable.commu_bg);
		life11.setBackgroundResource(R.drawable.commu_bg);
		life12.setBackgroundResource(R.drawable.commu_bg);
		life13.setBackgroundResource(R.drawable.commu_bg);
		life14.setBackgroundResource(R.drawable.commu_bg);
		life15.setBackgroundResource(R.drawable.commu_bg);
		life16.setBackgroundResource(R.drawable.commu_bg);
		life17.setBackgroundResource(R.drawable.commu_bg);
		life18.setBackgroundResource(R.drawable.commu_bg);
		life19.setBackgroundResource(R.drawable.commu_bg);
		life20.setBackgroundResource(R.drawable.commu_bg);
	}
	
	@Override
	public void onClick(View v) {
		// Each album button resets all backgrounds, highlights itself and fetches one album. The
		// first three fetch by percent-encoded tag name and the rest by a fixed numeric tag id;
		// the note button only opens the dialog.
		switch (v.getId()) {
		case R.id.bt_note:
			noteInfoDialog();
			break;
			
		case R.id.bt_basic1:
			refreshBtState();
			basic1.setBackgroundResource(R.drawable.commu_press_bg);
			// %20 stands for a space because the name goes into the URL unencoded.
			getBasicCommunityPhotoInfo(token, "Recent%20Shares");
			break;
		case R.id.bt_basic2:
			refreshBtState();
			basic2.setBackgroundResource(R.drawable.commu_press_bg);
			getBasicCommunityPhotoInfo(token, "Editor's%20Pick-up");
			break;
		case R.id.bt_basic3:
			refreshBtState();
			basic3.setBackgroundResource(R.drawable.commu_press_bg);
			getBasicCommunityPhotoInfo(token, "Favorites");
			break;
			
		case R.id.bt_lifetime1:
			refreshBtState();
			lifetime1.setBackgroundResource(R.drawable.commu_press_bg);
			// From here on, each button maps to one fixed tag id string; the id order does not
			// follow the button order, so check the mapping when adding a button.
			getCommunityPhotoInfo(token, "25");
			break;
		case R.id.bt_lifetime2:
			refreshBtState();
			lifetime2.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "26");
			break;
		case R.id.bt_lifetime3:
			refreshBtState();
			lifetime3.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "11");
			break;
		case R.id.bt_lifetime4:
			refreshBtState();
			lifetime4.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "17");
			break;
		case R.id.bt_lifetime5:
			refreshBtState();
			lifetime5.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "40");
			break;
		case R.id.bt_lifetime6:
			refreshBtState();
			lifetime6.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "41");
			break;
		case R.id.bt_lifetime7:
			refreshBtState();
			lifetime7.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "24");
			break;
		case R.id.bt_lifetime8:
			refreshBtState();
			lifetime8.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "39");
			break;
		case R.id.bt_lifetime9:
			refreshBtState();
			lifetime9.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "10");
			break;
		case R.id.bt_lifetime10:
			refreshBtState();
			lifetime10.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "13");
			break;
		case R.id.bt_lifetime11:
			refreshBtState();
			lifetime11.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "12");
			break;
			
		case R.id.bt_life1:
			refreshBtState();
			life1.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "38");
			break;
		case R.id.bt_life2:
			refreshBtState();
			life2.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "2");
			break;
		case R.id.bt_life3:
			refreshBtState();
			life3.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "31");
			break;
		case R.id.bt_life4:
			refreshBtState();
			life4.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "3");
			break;
		case R.id.bt_life5:
			refreshBtState();
			life5.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "4");
			break;
		case R.id.bt_life6:
			refreshBtState();
			life6.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "5");
			break;
		case R.id.bt_life7:
			refreshBtState();
			life7.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "6");
			break;
		case R.id.bt_life8:
			refreshBtState();
			life8.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "7");
			break;
		case R.id.bt_life9:
			refreshBtState();
			life9.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "27");
			break;
		case R.id.bt_life10:
			refreshBtState();
			life10.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "16");
			break;
		case R.id.bt_life11:
			refreshBtState();
			life11.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "8");
			break;
		case R.id.bt_life12:
			refreshBtState();
			life12.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "42");
			break;
		case R.id.bt_life13:
			refreshBtState();
			life13.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "15");
			break;
		case R.id.bt_life14:
			refreshBtState();
			life14.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "1");
			break;
		case R.id.bt_life15:
			refreshBtState();
			life15.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "18");
			break;
		case R.id.bt_life16:
			refreshBtState();
			life16.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "19");
			break;
		case R.id.bt_life17:
			refreshBtState();
			life17.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "20");
			break;
		case R.id.bt_life18:
			refreshBtState();
			life18.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "21");
			break;
		case R.id.bt_life19:
			refreshBtState();
			life19.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "35");
			break;
		case R.id.bt_life20:
			refreshBtState();
			life20.setBackgroundResource(R.drawable.commu_press_bg);
			getCommunityPhotoInfo(token, "23");
			break;

		default:
			break;
		}

	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	private void noteInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CommunityActivity.this);
		final View v =LayoutInflater.from(this).inflate(R.layout.community_note_dialog, null);
		final Button btn_sure=(Button) v.findViewById(R.id.dialog_btn_sure);
		final Dialog dialog= builder.create();
		dialog.show();
		// The window is styled and given the custom view only after show(), because the
		// AlertDialog installs its own content when it is first shown and would otherwise replace
		// this view.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setContentView(v);
		btn_sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The OK button is the only dismiss path set here; back and outside taps
						// follow the dialog's defaults.
						dialog.dismiss();
					}
				});
	}



	

	/*
	 * Calculating rotation angle
	 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to a clockwise angle: rotate 90, 180 and 270 give those
		// degrees. Any other value, including mirrored orientations and a missing tag (which reads
		// as ORIENTATION_NORMAL), gives 0.
		int degree = 0;	
		try {

			ExifInterface exifInterface = new ExifInterface(path);
			
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;

			}
		} catch (IOException e) {
			// An unreadable file logs the stack trace and returns 0, so callers treat the image as
			// upright.
			e.printStackTrace();
		}

		return degree;

	}
	
	/**
	 * Only 90, 180 and 270 rotate; any other degree leaves the matrix as identity, so the result
	 * keeps the same orientation and size.
	 */
	public static Bitmap toturn(Bitmap img, int degree) {
		Matrix matrix = new Matrix();

		switch (degree) {
		case 90:
			matrix.postRotate(90); // 旋转90度
			break;

		case 180:
			matrix.postRotate(180); // 旋转180度
			break;

		case 270:
			// Rotating by -90 is the same as rotating by 270, since positive Matrix angles turn
			// clockwise on screen.
			matrix.postRotate(-90); // 旋转270度
			break;
		default:
			break;
		}

		int width = img.getWidth();
		int height = img.getHeight();

		// Uses the full source bounds, and with filter set to true the rotated pixels are
		// smoothed. For 90 or 270, width and height come out swapped, so 400x300 becomes 300x400.
		Bitmap bitmap = Bitmap.createBitmap(img, 0, 0, width, height, matrix,
				true);
		return bitmap;
	}

	@Override
	protected void onResume() {
		// Cleared before the activity shows again, so item taps work after returning from another
		// screen.
		isLongPressed = false;
		super.onResume();
	}

	@Override
	protected void onRestart() {
		isLongPressed = false;
		super.onRestart();
	}
	
	/**
	 * Takes the last two path segments, drops everything from the first '&', and returns the part
	 * after the remaining slash. For example, "a/b/c/d.jpg&x=1" gives end2 at the slash before
	 * "c", url "c/d.jpg&x=1", strArr[0] "c/d.jpg" and the result "d.jpg". A string with no '/'
	 * before its first '&' throws at strPath[1].
	 */
	private String getPhotoName(String path) {
		int end1 = path.lastIndexOf('/');
		int end2 = path.lastIndexOf('/', end1 - 1);
		String url = path.substring(end2 + 1);
		String[] strArr = url.split("&");
		String[] strPath = strArr[0].split("/");
		String fileName = strPath[1];

		return fileName;

	}


}
