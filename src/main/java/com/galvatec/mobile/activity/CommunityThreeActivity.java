/*
 * Shows a grid of community photos from a server, filtered by the choice in one of three
 * dropdowns. Each load shows the progress bar and starts a worker thread that parses the server
 * reply into SlideShowBean objects. The thread then posts one of three message codes to mHandler,
 * which runs on the main thread. On success the handler copies the beans into parallel arrays and
 * rebuilds the grid adapter; otherwise it shows a toast and an empty grid. Tapping a cell opens
 * PhotoShowingActivity with those arrays and the tapped position. Startup and pull-to-refresh both
 * load the editor's pick-up tag, and two static helpers read and undo EXIF rotation.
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
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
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
import com.galvatec.mobile.util.ReSpinner;
import com.galvatec.mobile.util.RequestService;
import com.galvatec.photo.util.Bimp;
import com.galvatec.photo.util.ImageItem;
import com.galvatec.photo.util.PublicWay;
import com.galvatec.photo.util.Res;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 社区相册：按分类标签浏览共享照片
 */
@SuppressLint("NewApi")
public class CommunityThreeActivity extends BaseActivity implements
		OnClickListener, OnItemSelectedListener {

	private Context mContext;
	private ProgressBar progressBar;
	private Intent intent;
	private View parentView;
	/**
	 * Message codes shared by the worker threads and mHandler: a non-empty result, an empty or
	 * null result, and any exception during fetch or parse.
	 */
	private static final int MSG_PHOTO_INFO = 13;
	private static final int MSG_PHOTO_NULL_INFO = 14;
	private static final int MSG_PHOTO_XML_ERROR = 15;
	private PhotoGridAdapter mAlbumAdapter;
	private AlbumGridView sentgridview;
	private CommonProgressDialog pd;
	private RequestService mRequestService = new RequestService();
	private SharedPreferences sharedPreferences; // 读取信息
	private String token;
	private boolean isPressed = false;
	private Boolean isEnterUploadPro;
	/**
	 * Counts onItemSelected callbacks; the first three are ignored so only later selections start
	 * loads, leaving the single startup load from onCreate.
	 */
	private int initialSelections = 0;
	/**
	 * Parallel arrays filled by mHandler from one result list, so index i in each describes the
	 * same photo; the grid and the click handler depend on that alignment.
	 */
	public String[] photoId;
	public String[] photoName;
	public String[] photoUrl;
	public String[] photofullUrl;
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	public static Bitmap bimap;
	/**
	 * The grid click opens the viewer only while this is false; onCreate, onResume and onRestart
	 * all reset it to false.
	 */
	private Boolean isLongPressed;
	private String positionID;

	private Button showselectName;
	private Button noteBt;
	private List<String> slideshowFiles;
	private ReSpinner sp1;
	private ReSpinner sp2;
	private ReSpinner sp3;
	private AsyncHttpClient client;
	private LinearLayout ll_popup;
	private SwipeRefreshLayout swipeRefreshLayout2;
	

	/**
	 * Builds the screen, reads the saved token and attaches the three spinners, then starts the
	 * first load. The token must be read before that load, since every request appends it as the
	 * access token.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity in the shared activity list kept by PublicWay.
		PublicWay.activityList.add(this);
		// 初始第一次长按标志
		isLongPressed = false;
		Res.init(this);
		setContentView(R.layout.communityinfothree);
		mContext = this;
		parentView = getLayoutInflater().inflate(R.layout.communityinfothree,
				null);
		setContentView(parentView);
		slideshowFiles = new ArrayList<String>();
		// 获取progressBar
		progressBar = (ProgressBar) findViewById(R.id.waitPhotoBar);
		// 默认情况下是不显示的
		progressBar.setVisibility(View.INVISIBLE);
		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		// With no saved value the token is an empty string and is still sent with every request.
		token = sharedPreferences.getString("TOKEN", "");
		// Resets the shared selection cache and counter held in Bimp before this screen uses them.
		Bimp.tempSelectBitmap.clear();// 清空选择图片的缓存
		Bimp.max = 0;
		isEnterUploadPro = false;
		swipeRefreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.swipRefresh2);
		swipeRefreshLayout2.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light);
		// Pull-to-refresh resets all spinner highlights and reloads the editor's pick-up tag,
		// whatever filter was last chosen; the spinner circle is stopped again in every branch of
		// mHandler.
		swipeRefreshLayout2.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshBtState();
				// Tag names are passed already percent-encoded, because the fetch methods append
				// them to the query string unchanged.
				getBasicCommunityPhotoInfo(token, "Editor's%20Pick-up");
			}
		});

		noteBt = (Button) findViewById(R.id.bt_note);
		noteBt.setOnClickListener(this);

		// The view ids and list sources are crossed: sp2 is comsp2 with the 11-entry list, sp3 is
		// comsp1 with the 20-entry list, and sp1 is comsp3 with the 3-entry list; onItemSelected
		// tells them apart by view id.
		sp2 = (ReSpinner) findViewById(R.id.comsp2);
		if (sp2 != null) {
			sp2.setOnItemSelectedListener(this);

		}
		sp3 = (ReSpinner) findViewById(R.id.comsp1);
		if (sp3 != null) {
			sp3.setOnItemSelectedListener(this);
		}
		sp1 = (ReSpinner) findViewById(R.id.comsp3);
		if (sp1 != null) {
			sp1.setOnItemSelectedListener(this);
		}

		ArrayAdapter<String> spinnerAadapter2 = new ArrayAdapter<String>(this,
				R.layout.custom_spiner_text_item, getDataSource2());
		spinnerAadapter2
				.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		sp2.setAdapter(spinnerAadapter2);

		ArrayAdapter<String> spinnerAadapter3 = new ArrayAdapter<String>(this,
				R.layout.custom_spiner_text_item, getDataSource3());
		spinnerAadapter3
				.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		sp3.setAdapter(spinnerAadapter3);

		ArrayAdapter<String> spinnerAadapter = new ArrayAdapter<String>(this,
				R.layout.custom_spiner_text_item, getDataSource1());
		spinnerAadapter
				.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		sp1.setAdapter(spinnerAadapter);
		// sp1 starts highlighted because the startup load below matches its first entry.
		sp1.setBackgroundResource(R.drawable.input_bg6);
		sp1.refreshDrawableState();

		getBasicCommunityPhotoInfo(token, "Editor's%20Pick-up");

	}

	/**
	 * Entries for sp1; their positions 0, 1 and 2 select the three branches at the end of
	 * onItemSelected, so the order here must stay in step with that code.
	 */
	public List<String> getDataSource1() {
		List<String> spinnerList = new ArrayList<String>();

		spinnerList.add("Editor's Pick-up");
		spinnerList.add("Recent Share");
		spinnerList.add("Favorites");
		return spinnerList;
	}

	/**
	 * Entries for sp3; position i maps to case i of the comsp1 switch in onItemSelected, so adding
	 * or reordering labels needs the same change there.
	 */
	public List<String> getDataSource3() {

		List<String> spinnerList = new ArrayList<String>();

		spinnerList.add("Animals");
		spinnerList.add("Cars");
		spinnerList.add("Christmas");
		spinnerList.add("Entertainment");
		spinnerList.add("Exercise");
		spinnerList.add("Fishing");
		spinnerList.add("Fitness");
		spinnerList.add("Flower");
		spinnerList.add("Glory");
		spinnerList.add("Grandparents");
		spinnerList.add("Home");
		spinnerList.add("Kids");
		spinnerList.add("My Birthday");
		spinnerList.add("Old Photos");
		spinnerList.add("Outdoor Life");
		spinnerList.add("Parents");
		spinnerList.add("Pets");
		spinnerList.add("Playtime");
		spinnerList.add("Tourism");
		spinnerList.add("Cooking");
		return spinnerList;

	}

	/**
	 * Entries for sp2; position i maps to case i of the comsp2 switch in onItemSelected, so the
	 * two must change together.
	 */
	public List<String> getDataSource2() {
		List<String> spinnerList = new ArrayList<String>();

		spinnerList.add("Baby");
		spinnerList.add("Kindergarten");
		spinnerList.add("Primary School");
		spinnerList.add("Middle School");
		spinnerList.add("High School");
		spinnerList.add("Graduating");
		spinnerList.add("Wedding");
		spinnerList.add("My Career");
		spinnerList.add("Senior");
		spinnerList.add("Family & Home");
		spinnerList.add("Relatives");
		return spinnerList;

	}

	/**
	 * Routes a spinner choice to a load: it clears all highlights, marks the chosen spinner, and
	 * turns the position into a server tag id or tag name.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		System.out.println("isFirstUse is >>>" + initialSelections);
		// Three spinners each report their first selection after their adapters are set, so
		// without this guard three more loads would start at launch.
		if (initialSelections < 3) {

			initialSelections++;
		} else {

			if (arg0.getId() == R.id.comsp2) {
				// 取出你选择的项目
				String str = sp2.getItemAtPosition(arg2).toString();

				refreshBtState();
				sp2.setBackgroundResource(R.drawable.input_bg6);
				sp2.refreshDrawableState();
				// Maps the list position to a tag id string; for example "Kindergarten" is
				// position 1 and sends tag_id "26". Positions without a case do nothing.
				switch (arg2) {
				case 0:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "25");
					break;
				case 1:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "26");
					break;
				case 2:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "11");
					break;
				case 3:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "17");
					break;
				case 4:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "40");
					break;
				case 5:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "41");
					break;
				case 6:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "24");
					break;
				case 7:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "39");
					break;
				case 8:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "10");
					break;
				case 9:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "13");
					break;
				case 10:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "12");
					break;

				default:
					break;
				}

			}
			// comsp1 is sp3, so positions here index the getDataSource3 list.
			if (arg0.getId() == R.id.comsp1) {
				// 取出你选择的项目
				String str = sp3.getItemAtPosition(arg2).toString();
				System.out.println("your select sp3 is >>>" + str);
				refreshBtState();
				sp3.setBackgroundResource(R.drawable.input_bg6);
				sp3.refreshDrawableState();
				// For example "Cooking" is the last entry, position 19, and sends tag_id "3".
				switch (arg2) {
				case 0:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "38");
					break;
				case 1:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "2");
					break;
				case 2:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "31");
					break;
				case 3:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "4");
					break;
				case 4:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "5");
					break;
				case 5:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "6");
					break;
				case 6:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "7");
					break;
				case 7:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "27");
					break;
				case 8:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "16");
					break;
				case 9:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "8");
					break;
				case 10:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "42");
					break;
				case 11:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "15");
					break;
				case 12:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "1");
					break;

				case 13:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "18");
					break;

				case 14:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "19");
					break;

				case 15:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "20");
					break;

				case 16:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "21");
					break;

				case 17:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "35");
					break;
				case 18:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "23");
					break;
				case 19:
					// 注意这里的参数id需要根据需求与服务器一一对应
					getCommunityPhotoInfo(token, "3");
					break;

				default:
					break;
				}

			}
			// comsp3 is sp1: positions 0 and 1 query by tag name, and position 2 uses the separate
			// favorites request, which takes only the token.
			if (arg0.getId() == R.id.comsp3) {
				// 取出你选择的项目
				String str = sp1.getItemAtPosition(arg2).toString();

				System.out.println("your select sp1 is >>>" + str);
				refreshBtState();
				sp1.setBackgroundResource(R.drawable.input_bg6);
				sp1.refreshDrawableState();
				if (arg2 == 1) {
					// 查询最近分享的相册
					getBasicCommunityPhotoInfo(token, "Recent%20Shares");
				}
				if (arg2 == 0) {
					// 查询官方的相册
					getBasicCommunityPhotoInfo(token, "Editor's%20Pick-up");
				}
				if (arg2 == 2) {
					// 查询我的喜爱
					getMyFavoritePhotoInfo(token);
				}
			}

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		System.out.println("onNothingSelected>>>");
	}

	/**
	 * Loads the user's favorites with the token alone and reports through the same three message
	 * codes as the other loads, so mHandler renders every source in one way.
	 */
	private void getMyFavoritePhotoInfo(String token) {

		progressBar.setVisibility(View.VISIBLE);
		// 设置progressBar的最大值
		progressBar.setMax(3000);
		final String token0 = token;
		// 创建子线程获取相册信息
		new Thread() {
			// The network call runs off the main thread; the result reaches the UI only through
			// mHandler. Requests are never cancelled, so with several in flight the grid shows
			// whichever reply is handled last.
			public void run() {

				FileParserUtils parser = new FileParserUtils();
				List<SlideShowBean> slideshows = null;
				try {
					System.out
							.println("enter getFavoriteInfo >>>>>>>>>>>>>>>>>>>>>>");
					// 需要服务器 提供图片的下载接口
					slideshows = parser
							.getCommunityFavoriteInfo("http://www.frameserver.example:8081/ks782/api/v2/community/favorite/my?access_token="
									+ token0);
					// A null or empty list is reported as "no photos" rather than as an error.
					if (slideshows != null && slideshows.size() > 0) {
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
					// Any exception, whether network or parse, becomes MSG_PHOTO_XML_ERROR, which
					// shows the check-network toast; slideshows is still null here.
					Message message = new Message();
					message.what = MSG_PHOTO_XML_ERROR;
					message.obj = slideshows;
					mHandler.sendMessage(message);
				}
			}
		}.start();

	}

	/**
	 * Queries the sort endpoint by tag name; the name must already be URL-encoded by the caller.
	 */
	private void getBasicCommunityPhotoInfo(String token, String tag_name) {

		progressBar.setVisibility(View.VISIBLE);
		// 设置progressBar的最大值
		progressBar.setMax(3000);
		final String tag_name0 = tag_name;
		final String token0 = token;
		// 创建子线程获取相册信息
		new Thread() {
			public void run() {

				FileParserUtils parser = new FileParserUtils();
				List<SlideShowBean> slideshows = null;
				try {
					// 需要服务器 提供图片的下载接口
					slideshows = parser
							.getCommunityInfo("http://www.frameserver.example:8081/ks782/api/v2/community/sort?tag_name="
									+ tag_name0 + "&access_token=" + token0);
					if (slideshows != null && slideshows.size() > 0) {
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
	 * Queries the sort endpoint by numeric tag id, using the ids chosen in onItemSelected; result
	 * handling matches getBasicCommunityPhotoInfo.
	 */
	private void getCommunityPhotoInfo(String token, String tag_id) {

		progressBar.setVisibility(View.VISIBLE);
		// 设置progressBar的最大值
		progressBar.setMax(3000);
		final String tag_id0 = tag_id;
		final String token0 = token;
		// 创建子线程获取相册信息
		new Thread() {
			public void run() {

				FileParserUtils parser = new FileParserUtils();
				List<SlideShowBean> slideshows = null;
				try {
					System.out
							.println("enter getCommunityInfo >>>>>>>>>>>>>>>>>>>>>>");
					// 需要服务器 提供图片的下载接口
					slideshows = parser
							.getCommunityInfo("http://www.frameserver.example:8081/ks782/api/v2/community/sort?tag_id="
									+ tag_id0 + "&access_token=" + token0);
					if (slideshows != null && slideshows.size() > 0) {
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
	 * Rebinds the grid to the empty array pho for both names and URLs, so it shows no cells. The
	 * photo arrays keep their previous contents but cannot be reached, since there is nothing to
	 * tap.
	 */
	private void noneViewLinkedPhoto() {
		// 全部相册
		sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
		mAlbumAdapter = new PhotoGridAdapter(this, pho, pho, sentgridview);
		mAlbumAdapter.notifyDataSetChanged();
		sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
		sentgridview.setAdapter(mAlbumAdapter);
		sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

	}

	/**
	 * Zero-length array used as an empty data source for the grid.
	 */
	private String[] pho = new String[] {};

	/**
	 * Builds a new adapter from photoName and photoUrl, so it must run only after mHandler has
	 * refilled those arrays for the current result.
	 */
	private void initViewLinkedPhoto() {
		// 全部相册
		sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
		mAlbumAdapter = new PhotoGridAdapter(this, photoName, photoUrl,
				sentgridview);
		mAlbumAdapter.notifyDataSetChanged();
		sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
		sentgridview.setAdapter(mAlbumAdapter);
		sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private ArrayList<FrameInfoBean> frameUrls = null;
	private ArrayList<SlideShowBean> photoUrls = null;
	/**
	 * Created while the activity is being built on the main thread, so it runs on the main looper
	 * and may touch views that the worker threads must not.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PHOTO_INFO:

				// The cast needs the parser to return an ArrayList; any other List type would
				// throw ClassCastException here on the main thread.
				photoUrls = (ArrayList<SlideShowBean>) msg.obj;
				if (photoUrls != null && !photoUrls.isEmpty()) {
					photoId = new String[photoUrls.size()];
					photoName = new String[photoUrls.size()];
					photoUrl = new String[photoUrls.size()];
					photofullUrl = new String[photoUrls.size()];
					// Splits each bean into the parallel arrays: the image value feeds the grid,
					// and the full URL and id go to the viewer on click.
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
				// 进入相册浏览
				initViewLinkedPhoto();

				break;
			// An empty or null result shows a toast, stops both progress indicators, and clears
			// the grid so the previous filter's photos are not left on screen.
			case MSG_PHOTO_NULL_INFO:
				Toast.makeText(CommunityThreeActivity.this,
						R.string.no_photo_in, Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout2.setRefreshing(false);
				noneViewLinkedPhoto();
				break;
			// Fetch or parse failures get the same cleanup as an empty result, with a network
			// toast instead.
			case MSG_PHOTO_XML_ERROR:
				Toast.makeText(CommunityThreeActivity.this,
						R.string.check_network, Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout2.setRefreshing(false);
				noneViewLinkedPhoto();
				break;
			default:
				break;
			}
		}
	};

 

	/**
	 * Opens the viewer with the complete URL and id arrays and the tapped index, so the viewer can
	 * move between photos without another request.
	 */
	private class LinkedGridViewItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Skipped while isLongPressed is true, so a long press is not followed by the click
			// that comes with it.
			if (!isLongPressed) {

				Intent intent = new Intent(CommunityThreeActivity.this,
						PhotoShowingActivity.class);
				// position indexes photofullUrl and photoId, which hold the same number of entries
				// as the adapter built from the same result.
				intent.putExtra("photourl", photofullUrl);
				intent.putExtra("photoid", photoId);
				intent.putExtra("position", position);
				intent.putExtra("from", 1);
				startActivity(intent);
				// 如果发生长按事件，项目自动执行点击事件，通过之前的长按判断处理该问题
			}

		}

	}

	/**
	 * Returns the id at the given index; it throws ArrayIndexOutOfBoundsException if the index is
	 * outside idList.
	 */
	private String checkTheIDfromPosition(String[] nameList, String[] idList,
			int posiotion) {
		return idList[posiotion];
	}

	/**
	 * Sets every spinner to the normal background; callers then set input_bg6 on the chosen one,
	 * so only one appears active.
	 */
	private void refreshBtState() {
		sp1.setBackgroundResource(R.drawable.input_bg5);
		sp1.refreshDrawableState();
		sp2.setBackgroundResource(R.drawable.input_bg5);
		sp2.refreshDrawableState();
		sp3.setBackgroundResource(R.drawable.input_bg5);
		sp3.refreshDrawableState();
	}

	/**
	 * Only the note button is handled; other ids fall through to the default branch and do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_note:
			noteInfoDialog();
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
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.community_note_dialog, null);
		// Dialog框中的按钮初始化
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would otherwise overwrite the custom view.
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The transparent background and cleared dim flag leave the custom layout's own drawing
		// and keep the screen behind undimmed.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setContentView(v);

		// The confirm button only closes the dialog; the listener captures the final dialog
		// reference.
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Shows the select_comm_tag_dialog layout in a dialog window set up like noteInfoDialog: shown
	 * first, undimmed, transparent background, then given the inflated view.
	 */
	private void selectTagDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.select_comm_tag_dialog, null);
		// Dialog框中的按钮初始化
		Button button = (Button) v.findViewById(R.id.dialog_btn1);
		Button button1 = (Button) v.findViewById(R.id.dialog_btn2);
		Button button2 = (Button) v.findViewById(R.id.dialog_btn3);
		Button button3 = (Button) v.findViewById(R.id.dialog_btn4);
		Button button4 = (Button) v.findViewById(R.id.dialog_btn5);
		Button button5 = (Button) v.findViewById(R.id.dialog_btn6);
		Button button6 = (Button) v.findViewById(R.id.dialog_btn7);
		Button button7 = (Button) v.findViewById(R.id.dialog_btn8);
		Button button8 = (Button) v.findViewById(R.id.dialog_btn9);
		Button button9 = (Button) v.findViewById(R.id.dialog_btn10);
		Button button10 = (Button) v.findViewById(R.id.dialog_btn11);
		Dialog dialog = builder.create();

		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);

	}

	/**
	 * Same window setup as selectTagDialog, using the select_comm_tag_dialogb layout and its
	 * twenty button ids.
	 */
	private void selectTagDialogB() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.select_comm_tag_dialogb, null);
		// Dialog框中的按钮初始化
		Button button = (Button) v.findViewById(R.id.dialog_btn12);
		Button button1 = (Button) v.findViewById(R.id.dialog_btn13);
		Button button2 = (Button) v.findViewById(R.id.dialog_btn14);
		Button button3 = (Button) v.findViewById(R.id.dialog_btn15);
		Button button4 = (Button) v.findViewById(R.id.dialog_btn16);
		Button button5 = (Button) v.findViewById(R.id.dialog_btn17);
		Button button6 = (Button) v.findViewById(R.id.dialog_btn18);
		Button button7 = (Button) v.findViewById(R.id.dialog_btn19);
		Button button8 = (Button) v.findViewById(R.id.dialog_btn20);
		Button button9 = (Button) v.findViewById(R.id.dialog_btn21);
		Button button10 = (Button) v.findViewById(R.id.dialog_btn22);
		Button button11 = (Button) v.findViewById(R.id.dialog_btn23);
		Button button12 = (Button) v.findViewById(R.id.dialog_btn24);
		Button button13 = (Button) v.findViewById(R.id.dialog_btn25);
		Button button14 = (Button) v.findViewById(R.id.dialog_btn26);
		Button button15 = (Button) v.findViewById(R.id.dialog_btn27);
		Button button16 = (Button) v.findViewById(R.id.dialog_btn28);
		Button button17 = (Button) v.findViewById(R.id.dialog_btn29);
		Button button18 = (Button) v.findViewById(R.id.dialog_btn30);
		Button button19 = (Button) v.findViewById(R.id.dialog_btn31);
		Dialog dialog = builder.create();

		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);

	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			// A file without an orientation tag falls back to ORIENTATION_NORMAL, and an
			// IOException leaves degree at 0, so unreadable files count as upright.
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped; mirrored and transposed orientations also
			// give 0.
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
	 * 旋转图片
	 * 
	 * @param img
	 * @param degree
	 * @return Bitmap
	 */
	public static Bitmap toturn(Bitmap img, int degree) {
		// Rotates clockwise by 90, 180 or 270 degrees; any other value leaves the matrix as
		// identity, so the pixels are copied without rotation.
		Matrix matrix = new Matrix();
		switch (degree) {
		case 90:
			matrix.postRotate(90);

			break;
		case 180:
			matrix.postRotate(180);

			break;
		case 270:
			// A rotation of -90 equals 270 clockwise, matching the 270 that readPictureDegree
			// returns.
			matrix.postRotate(-90);
			break;
		}
		int width = img.getWidth();
		int height = img.getHeight();
		// Takes the full source area, and filter=true smooths the pixels during rotation; width
		// and height swap in the result for 90 and 270.
		img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
		return img;
	}

	@Override
	protected void onResume() {
		// Cleared before the screen returns to the front, so grid taps work again after the viewer
		// closes.
		isLongPressed = false;
		super.onResume();

	}

	@Override
	protected void onRestart() {
		isLongPressed = false;
		super.onRestart();
	}

	/**
	 * Returns the part after the slash in the last two path segments, cut at the first '&'. For
	 * example "a/b/c/123.jpg&x" gives substring "c/123.jpg&x", then "c/123.jpg", then "123.jpg".
	 */
	private String getPhotoName(String portrail) {
		String filename = "";
		// If the string has only one '/', the inner lastIndexOf returns -1 and the whole string is
		// kept; that still yields the segment after that slash.
		filename = portrail.substring(portrail
				.lastIndexOf('/', portrail.lastIndexOf('/') - 1) + 1);
		String tmp[] = filename.split("\\&");
		// /1909565457.jpg
		String tmp1[] = tmp[0].split("\\/");
		// Needs at least one '/' before the first '&'; without one, the split returns one element
		// and index 1 throws ArrayIndexOutOfBoundsException.
		filename = tmp1[1];
		return filename;
	}

}
