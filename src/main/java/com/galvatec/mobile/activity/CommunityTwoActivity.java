/*
 * Shows a grid of community photos for one chosen category and opens a tapped photo in
 * PhotoShowingActivity. A category button, a pick in one of the two tag dialogs, or a
 * pull-to-refresh first calls refreshBtState. The chosen button is then turned yellow and one of
 * three fetch methods is started. Each fetch runs a FileParserUtils request on a new thread and
 * posts one of three message codes to mHandler. On the main thread, mHandler either refills the
 * four parallel photo arrays and rebuilds the grid, or shows a toast and an empty grid. The grid's
 * click listener reads those same arrays, so they must be filled before any item can be opened.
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
 * Adds itself to PublicWay.activityList when created, and routes every category button through the
 * single onClick switch below.
 */
@SuppressLint("NewApi")
public class CommunityTwoActivity extends BaseActivity implements
		View.OnClickListener {
	// slideshow uriList
	private List<String> slideshowFiles;
	/**
	 * Looked up again each time the grid is rebuilt, not cached from onCreate.
	 */
	private AlbumGridView sentgridview;

	/**
	 * photoName, photoUrl, photoId and photofullUrl are parallel arrays, so index i in each comes
	 * from the same SlideShowBean. They are replaced only when a fetch returns at least one photo.
	 */
	public String[] photoName;
	public String[] photoUrl;
	public String[] photoId;
	public String[] photofullUrl;
	/**
	 * A fresh PhotoGridAdapter is created for every result rather than updating this one in place.
	 */
	private PhotoGridAdapter mAlbumAdapter;
	private RequestService mRequestService = new RequestService();
	private boolean isPressed = false;
	private Boolean isEnterUploadPro;
	private LinearLayout ll_popup;
	public static Bitmap bimap;
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	private SharedPreferences sharedPreferences;
	/**
	 * Read once in onCreate from the "userInfo" preferences key "TOKEN", with an empty string as
	 * the default. It is appended to every request as access_token.
	 */
	private String token;
	private SwipeRefreshLayout swipeRefreshLayout2;
	private View parentView;
	private Context mContext;
	private String positionID;

	private CommonProgressDialog pd;
	private AsyncHttpClient client;
	private Intent intent;
	/**
	 * Grid taps open the viewer only while this is false; onCreate, onResume and onRestart all set
	 * it back to false.
	 */
	private Boolean isLongPressed;
	// progressbar
	private ProgressBar progressBar;

	/**
	 * There are three outcomes a worker thread can post: a non-empty photo list, an empty or null
	 * result, and any exception thrown during the request.
	 */
	private final static int MSG_PHOTO_INFO = 0x000D;
	private final static int MSG_PHOTO_NULL_INFO = 0x000E;
	private final static int MSG_PHOTO_XML_ERROR = 0x000F;

	/**
	 * An empty array passed as both the names and the URLs when the grid must show no photos.
	 */
	private String[] pho = {};

	private ArrayList<FrameInfoBean> frameUrls = null;
	private ArrayList<SlideShowBean> photoUrls = null;
	/**
	 * Built with the no-argument Handler constructor while the activity is being constructed on
	 * the main thread, so handleMessage runs there and may touch views that the worker threads
	 * must not.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_PHOTO_INFO:
				// The worker threads place the List<SlideShowBean> returned by FileParserUtils
				// into msg.obj.
				photoUrls = (ArrayList<SlideShowBean>) msg.obj;

				if (photoUrls != null && !photoUrls.isEmpty()) {
					// The arrays are reallocated at the new size, so a shorter result leaves no
					// stale entries. For example, after 12 photos a 5-photo result gives arrays of
					// length 5.
					photoId = new String[photoUrls.size()];
					photoName = new String[photoUrls.size()];
					photoUrl = new String[photoUrls.size()];
					photofullUrl = new String[photoUrls.size()];
					for (int i = 0; i < photoUrls.size(); i++) {
						photoId[i] = photoUrls.get(i).getID();
						photoName[i] = photoUrls.get(i).getName();
						photoUrl[i] = photoUrls.get(i).getImage();
						photofullUrl[i] = photoUrls.get(i).getfullUrl();

						System.out.println("photoInfos：!!!!!!!!!! id = "
								+ photoId[i] + "Name = " + photoName[i]
								+ "\nUrl = " + photoUrl[i] + "\nfullUrl = "
								+ photofullUrl[i]);
					}
				}
				// Stops the pull-to-refresh spinner as well, since a refresh goes through this
				// same handler. The progress bar ends up GONE.
				swipeRefreshLayout2.setRefreshing(false);
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);

				// Must run after the arrays are filled, because the adapter is built directly from
				// photoName and photoUrl.
				initViewLinkedPhoto();

				break;
			// The request succeeded but returned no photos. The photo arrays keep their old
			// contents, but the empty grid has no cells to tap.
			case MSG_PHOTO_NULL_INFO:

				Toast.makeText(CommunityTwoActivity.this,
						"You have no photos in this album!", Toast.LENGTH_LONG)
						.show();
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout2.setRefreshing(false);
				// show an empty grid
				noneViewLinkedPhoto();

				break;
			// Any exception from the request or parsing ends up here.
			case MSG_PHOTO_XML_ERROR:

				Toast.makeText(CommunityTwoActivity.this,
						"Please check your network!", Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout2.setRefreshing(false);
				// show an empty grid
				noneViewLinkedPhoto();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Only noteBt, basic1–3, lifetime1–3 and life1–3 are bound in onCreate, and refreshBtState
	 * relies on those nine category buttons being non-null.
	 */
	private Button noteBt, basic1, basic2, basic3, lifetime1, lifetime2,
			lifetime3, life1, life2, life3, lifetime4, lifetime5, lifetime6,
			lifetime7, lifetime8, lifetime9, lifetime10, lifetime11, life4,
			life5, life6, life7, life8, life9, life10, life11, life12, life13,
			life14, life15, life16, life17, life18, life19, life20,
			showselectName;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		PublicWay.activityList.add(this);
		isLongPressed = false;
		Res.init(this);
		// The second setContentView below replaces this one, so findViewById resolves against the
		// views inflated into parentView.
		setContentView(R.layout.communityinfotwo);
		mContext = this;
		parentView = getLayoutInflater().inflate(R.layout.communityinfotwo,
				null);
		setContentView(parentView);
		slideshowFiles = new ArrayList<>();
		// progressbar
		progressBar = (ProgressBar) findViewById(R.id.waitPhotoBar);
		progressBar.setVisibility(View.INVISIBLE);
		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		token = sharedPreferences.getString("TOKEN", "");
		// Clears the shared Bimp selection state and resets Bimp.max to 0 each time this screen is
		// created.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;

		isEnterUploadPro = false;
		swipeRefreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.swipRefresh2);
		swipeRefreshLayout2.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_blue_light, android.R.color.holo_blue_light,
				android.R.color.holo_blue_light);
		// A refresh always resets the highlight to basic2 and reloads that tag, whichever category
		// was showing before.
		swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshBtState();
				basic2.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				// The tag name is already URL-encoded (%20 for a space) because the fetch method
				// concatenates it straight into the query string.
				getBasicCommunityPhotoInfo(token, "Editor's%20Pick-up");
			}
		});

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
		life1 = (Button) findViewById(R.id.bt_life1);
		life1.setOnClickListener(this);
		life2 = (Button) findViewById(R.id.bt_life2);
		life2.setOnClickListener(this);
		life3 = (Button) findViewById(R.id.bt_life3);
		life3.setOnClickListener(this);

		// The screen starts in the same state as a tap on basic2.
		refreshBtState();
		basic2.setTextColor(mContext.getResources().getColor(R.color.yellow));
		getBasicCommunityPhotoInfo(token, "Editor's%20Pick-up");

	}

	/**
	 * Loads the user's favorites; no tag is sent, only the access token. It uses the same message
	 * protocol as the tag-based fetches.
	 */
	private void getMyFavoritePhotoInfo(final String token) {
		// progressbar
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);

		// Every call starts its own thread with no cancellation, so quick taps can overlap, and
		// whichever message is handled last decides what the grid shows.
		new Thread() {

			@Override
			public void run() {

				FileParserUtils parserUtil = new FileParserUtils();
				List<SlideShowBean> slideshowInfos = null;

				try {
					System.out.println("enter getFavoriteInfo >>>>>>>>>>>>>>>>>>>>>>");
					slideshowInfos = parserUtil.getCommunityFavoriteInfo("http://www.frameshare.example:8081/ks782/api/v2/community/favorite/my"
							+ "?access_token=" + token);
					
					System.out.println("request Community  photoInfos "
							+ "http://www.frameshare.example:8081/ks782/api/v2/community/favorite/my");

					System.out.println("photos list size is"
							+ slideshowInfos.size());

					// Picks between the non-empty and empty message codes; mHandler rebuilds the
					// photo arrays only for MSG_PHOTO_INFO.
					if (slideshowInfos != null && slideshowInfos.size() > 0) {
						Message msg = new Message();
						msg.what = MSG_PHOTO_INFO;
						msg.obj = slideshowInfos;

						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MSG_PHOTO_NULL_INFO;
						msg.obj = slideshowInfos;

						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MSG_PHOTO_XML_ERROR;
					msg.obj = slideshowInfos;
					mHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Fetches by tag name instead of tag id. The caller must pass an already URL-encoded name,
	 * because it is concatenated into the URL unchanged.
	 */
	private void getBasicCommunityPhotoInfo(final String token, final String tag_name) {
		// progressbar
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);

		new Thread() {

			@Override
			public void run() {

				FileParserUtils parserUtil = new FileParserUtils();
				List<SlideShowBean> slideshowInfos = null;

				try {
					System.out.println("enter getCommunityInfo >>>>>>>>>>>>>>>>>>>>>>");
					slideshowInfos = parserUtil.getCommunityInfo("http://www.frameshare.example:8081/ks782/api/v2/community/sort" + "?tag_name="+ tag_name + "&access_token=" + token);
					System.out.println("request Community  photoInfos "
							+ "http://www.frameshare.example:8081/ks782/api/v2/community/sort" +"?tag_id="+ tag_name);

					System.out.println("photos list size is"
							+ slideshowInfos.size());

					// Same dispatch as the favorites fetch: a non-empty list gets MSG_PHOTO_INFO,
					// anything else gets MSG_PHOTO_NULL_INFO.
					if (slideshowInfos != null && slideshowInfos.size() > 0) {
						Message msg = new Message();
						msg.what = MSG_PHOTO_INFO;
						msg.obj = slideshowInfos;

						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MSG_PHOTO_NULL_INFO;
						msg.obj = slideshowInfos;

						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MSG_PHOTO_XML_ERROR;
					msg.obj = slideshowInfos;
					mHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Fetches by a numeric tag id passed as a string. Callers hard-code the ids, and each button
	 * and its matching dialog entry pass the same value.
	 */
	private void getCommunityPhotoInfo(final String token, final String tag_id) {
		// progressbar
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);

		new Thread() {

			@Override
			public void run() {

				FileParserUtils parserUtil = new FileParserUtils();
				List<SlideShowBean> slideshowInfos = null;

				try {
					System.out.println("enter getCommunityInfo >>>>>>>>>>>>>>>>>>>>>>");
					slideshowInfos = parserUtil.getCommunityInfo("http://www.frameshare.example:8081/ks782/api/v2/community/sort" + "?tag_id="+ tag_id + "&access_token=" + token);
					System.out.println("request Community  photoInfos "
							+ "http://www.frameshare.example:8081/ks782/api/v2/community/sort" +"?tag_id="+ tag_id);

					System.out.println("photos list size is"
							+ slideshowInfos.size());

					if (slideshowInfos != null && slideshowInfos.size() > 0) {
						Message msg = new Message();
						msg.what = MSG_PHOTO_INFO;
						msg.obj = slideshowInfos;

						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MSG_PHOTO_NULL_INFO;
						msg.obj = slideshowInfos;

						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MSG_PHOTO_XML_ERROR;
					msg.obj = slideshowInfos;
					mHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Shows an empty grid after a failed or empty fetch. The click listener is still attached, but
	 * there are no cells to tap.
	 */
	private void noneViewLinkedPhoto() {

		sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
		// The shared empty array pho stands in for both the names and the thumbnail URLs.
		mAlbumAdapter = new PhotoGridAdapter(this, pho, pho, sentgridview);
		mAlbumAdapter.notifyDataSetChanged();
		sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
		sentgridview.setAdapter(mAlbumAdapter);
		// A transparent selector removes the default highlight drawn on a pressed cell.
		sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Builds the grid from photoName and photoUrl only. photoId and photofullUrl stay on the
	 * activity for the click listener.
	 */
	private void initViewLinkedPhoto() {

		sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
		mAlbumAdapter = new PhotoGridAdapter(this, photoName, photoUrl,
				sentgridview);
		mAlbumAdapter.notifyDataSetChanged();
		sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
		sentgridview.setAdapter(mAlbumAdapter);
		sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Maps the tapped cell to the photo arrays by position. This works because the adapter was
	 * built from those arrays in the same order.
	 */
	private class LinkedGridViewItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!isLongPressed) {
				Intent it1 = new Intent(CommunityTwoActivity.this,
						PhotoShowingActivity.class);
				// Passes the whole arrays, not one URL, together with the tapped index and an
				// extra "from" set to 1.
				it1.putExtra("photourl", photofullUrl);
				it1.putExtra("photoid", photoId);
				it1.putExtra("position", position);
				it1.putExtra("from", 1);
				startActivity(it1);
			}
		}
	}

	/**
	 * Returns the id at position and ignores names. A position outside photoids throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String checkTheIDfromPosition(String[] names, String[] photoids,
			int position) {
		return photoids[position];

	}

	/**
	 * Sets all nine bound category buttons back to black and restores the "More..." label on
	 * lifetime3 and life3, which dialog picks overwrite. Every selection path calls this first so
	 * only one button stays yellow.
	 */
	private void refreshBtState() {

		basic1.setTextColor(mContext.getResources().getColor(R.color.black));
		basic2.setTextColor(mContext.getResources().getColor(R.color.black));
		basic3.setTextColor(mContext.getResources().getColor(R.color.black));
		lifetime1
				.setTextColor(mContext.getResources().getColor(R.color.black));
		lifetime2
				.setTextColor(mContext.getResources().getColor(R.color.black));
		lifetime3
				.setTextColor(mContext.getResources().getColor(R.color.black));
		lifetime3.setText("More...");
		life1.setTextColor(mContext.getResources().getColor(R.color.black));
		life2.setTextColor(mContext.getResources().getColor(R.color.black));
		life3.setTextColor(mContext.getResources().getColor(R.color.black));
		life3.setText("More...");

	}

	@Override
	public void onClick(View v) {

		// Most cases reset the colors, highlight the tapped button and start a fetch. bt_note
		// shows a notice, while bt_lifetime3 and bt_life3 open the tag pickers instead of
		// fetching.
		switch (v.getId()) {
		case R.id.bt_note:
			noteInfoDialog();
			break;
		case R.id.bt_basic1:
			refreshBtState();
			basic1.setTextColor(mContext.getResources().getColor(
					R.color.yellow));
			getBasicCommunityPhotoInfo(token, "Recent%20Shares");
			break;
		case R.id.bt_basic2:
			refreshBtState();
			basic2.setTextColor(mContext.getResources().getColor(
					R.color.yellow));
			getBasicCommunityPhotoInfo(token, "Editor's%20Pick-up");
			break;
		case R.id.bt_basic3:
			refreshBtState();
			basic3.setTextColor(mContext.getResources().getColor(
					R.color.yellow));
			getMyFavoritePhotoInfo(token);
			break;
		case R.id.bt_lifetime1:
			refreshBtState();
			lifetime1.setTextColor(mContext.getResources().getColor(
					R.color.yellow));
			// Uses the same id as the first entry in selectTagDialog, so both paths load the same
			// tag and highlight the same button.
			getCommunityPhotoInfo(token, "25");
			break;
		case R.id.bt_lifetime2:
			refreshBtState();
			lifetime2.setTextColor(mContext.getResources().getColor(
					R.color.yellow));
			getCommunityPhotoInfo(token, "26");
			break;
		case R.id.bt_lifetime3:
			selectTagDialog();
			break;
		case R.id.bt_life1:
			refreshBtState();
			life1.setTextColor(mContext.getResources()
					.getColor(R.color.yellow));
			// Matches the first entry of selectTagDialogB, tag "38".
			getCommunityPhotoInfo(token, "38");
			break;
		case R.id.bt_life2:
			refreshBtState();
			life2.setTextColor(mContext.getResources()
					.getColor(R.color.yellow));
			getCommunityPhotoInfo(token, "2");
			break;
		case R.id.bt_life3:
			selectTagDialogB();
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows a notice dialog whose only button dismisses it.
	 */
	private void noteInfoDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(CommunityTwoActivity.this);
		View v = LayoutInflater.from(CommunityTwoActivity.this).inflate(
				R.layout.community_note_dialog, null);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);

		Dialog dialog = builder.create();
		dialog.show();
		// The window's background, dim flag and content view are changed only after show().
		// Setting the content view then replaces the layout AlertDialog installs when first shown.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Clearing the dim flag keeps the activity behind the dialog at full brightness.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setContentView(v);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows an eleven-option tag picker. The first two options repeat lifetime1 (tag "25") and
	 * lifetime2 (tag "26") and highlight those buttons. The other nine highlight lifetime3 and
	 * copy their own label onto it, so it names the active tag until the next refreshBtState.
	 */
	private void selectTagDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(CommunityTwoActivity.this);
		LayoutInflater inflater = LayoutInflater.from(CommunityTwoActivity.this);
		View v = inflater.inflate(R.layout.select_comm_tag_dialog, null);
		Button btn_t1 = (Button) v.findViewById(R.id.dialog_btn1);
		Button btn_t2 = (Button) v.findViewById(R.id.dialog_btn2);
		Button btn_t3 = (Button) v.findViewById(R.id.dialog_btn3);
		Button btn_t4 = (Button) v.findViewById(R.id.dialog_btn4);
		Button btn_t5 = (Button) v.findViewById(R.id.dialog_btn5);
		Button btn_t6 = (Button) v.findViewById(R.id.dialog_btn6);
		Button btn_t7 = (Button) v.findViewById(R.id.dialog_btn7);
		Button btn_t8 = (Button) v.findViewById(R.id.dialog_btn8);
		Button btn_t9 =(Button) v.findViewById(R.id.dialog_btn9);  
		Button btn_t10 =(Button) v.findViewById(R.id.dialog_btn10);  
		Button btn_t11 =(Button) v.findViewById(R.id.dialog_btn11); 
		Dialog dialog = builder.create();
		dialog.show();
		
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);

		// Every listener in this dialog follows the same order: reset, highlight, start the fetch,
		// dismiss.
		btn_t1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime1.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				getCommunityPhotoInfo(token, "25");
				dialog.dismiss();
			}
		});
		btn_t2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime2.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				getCommunityPhotoInfo(token, "26");
				dialog.dismiss();
			}
		});
		btn_t3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				// Has to come after refreshBtState, which would otherwise reset the label to
				// "More...".
				lifetime3.setText(btn_t3.getText().toString());
				getCommunityPhotoInfo(token, "11");
				dialog.dismiss();
			}
		});
		btn_t4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				lifetime3.setText(btn_t4.getText().toString());
				getCommunityPhotoInfo(token, "17");
				dialog.dismiss();
			}
		});
		btn_t5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				lifetime3.setText(btn_t5.getText().toString());
				getCommunityPhotoInfo(token, "40");
				dialog.dismiss();
			}
		});
		btn_t6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				lifetime3.setText(btn_t6.getText().toString());
				getCommunityPhotoInfo(token, "41");
				dialog.dismiss();
			}
		});
		btn_t7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				lifetime3.setText(btn_t7.getText().toString());
				getCommunityPhotoInfo(token, "24");
				dialog.dismiss();
			}
		});
		btn_t8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				lifetime3.setText(btn_t8.getText().toString());
				getCommunityPhotoInfo(token, "39");
				dialog.dismiss();
			}
		});
		btn_t9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				lifetime3.setText(btn_t9.getText().toString());
				getCommunityPhotoInfo(token, "10");
				dialog.dismiss();
			}
		});
		btn_t10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				lifetime3.setText(btn_t10.getText().toString());
				getCommunityPhotoInfo(token, "13");
				dialog.dismiss();
			}
		});
		btn_t11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				lifetime3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				lifetime3.setText(btn_t11.getText().toString());
				getCommunityPhotoInfo(token, "12");
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Shows a twenty-option tag picker for the life row. Options 12 and 13 repeat life1 (tag "38")
	 * and life2 (tag "2"). The other eighteen highlight life3 and give it the chosen label.
	 */
	private void selectTagDialogB() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(CommunityTwoActivity.this);
		LayoutInflater inflater = LayoutInflater.from(CommunityTwoActivity.this);
		View v = inflater.inflate(R.layout.select_comm_tag_dialogb, null);
		Button btn_t12 = (Button) v.findViewById(R.id.dialog_btn12);
		Button btn_t13 = (Button) v.findViewById(R.id.dialog_btn13);
		Button btn_t14 = (Button) v.findViewById(R.id.dialog_btn14);
		Button btn_t15 = (Button) v.findViewById(R.id.dialog_btn15);
		Button btn_t16 = (Button) v.findViewById(R.id.dialog_btn16);
		Button btn_t17 = (Button) v.findViewById(R.id.dialog_btn17);
		Button btn_t18 = (Button) v.findViewById(R.id.dialog_btn18);
		Button btn_t19 = (Button) v.findViewById(R.id.dialog_btn19);
		Button btn_t20 = (Button) v.findViewById(R.id.dialog_btn20);
		Button btn_t21 =(Button) v.findViewById(R.id.dialog_btn21);  
		Button btn_t22 =(Button) v.findViewById(R.id.dialog_btn22); 
		Button btn_t23 =(Button) v.findViewById(R.id.dialog_btn23); 
		Button btn_t24 =(Button) v.findViewById(R.id.dialog_btn24); 
		Button btn_t25 =(Button) v.findViewById(R.id.dialog_btn25); 
		Button btn_t26 =(Button) v.findViewById(R.id.dialog_btn26); 
		Button btn_t27 =(Button) v.findViewById(R.id.dialog_btn27);
		Button btn_t28 =(Button) v.findViewById(R.id.dialog_btn28);
		Button btn_t29 =(Button) v.findViewById(R.id.dialog_btn29);
		Button btn_t30 =(Button) v.findViewById(R.id.dialog_btn30);
		Button btn_t31 =(Button) v.findViewById(R.id.dialog_btn31);
		
		Dialog dialog = builder.create();
		dialog.show();
		
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);

		// Same pattern as selectTagDialog. Each option starts a fetch for its own fixed tag id and
		// then dismisses the dialog.
		btn_t12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life1.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				getCommunityPhotoInfo(token, "38");
				dialog.dismiss();
			}
		});
		btn_t13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life2.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				getCommunityPhotoInfo(token, "2");
				dialog.dismiss();
			}
		});
		btn_t14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				// Set after refreshBtState so the chosen tag's label replaces "More..." instead of
				// being reset by it.
				life3.setText(btn_t14.getText().toString());
				getCommunityPhotoInfo(token, "31");
				dialog.dismiss();
			}
		});
		btn_t15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t15.getText().toString());
				getCommunityPhotoInfo(token, "4");
				dialog.dismiss();
			}
		});
		btn_t16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t16.getText().toString());
				getCommunityPhotoInfo(token, "5");
				dialog.dismiss();
			}
		});
		btn_t17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t17.getText().toString());
				getCommunityPhotoInfo(token, "6");
				dialog.dismiss();
			}
		});
		btn_t18.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t18.getText().toString());
				getCommunityPhotoInfo(token, "7");
				dialog.dismiss();
			}
		});
		btn_t19.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t19.getText().toString());
				getCommunityPhotoInfo(token, "27");
				dialog.dismiss();
			}
		});
		btn_t20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t20.getText().toString());
				getCommunityPhotoInfo(token, "16");
				dialog.dismiss();
			}
		});
		btn_t21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t21.getText().toString());
				getCommunityPhotoInfo(token, "8");
				dialog.dismiss();
			}
		});
		btn_t22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t22.getText().toString());
				getCommunityPhotoInfo(token, "42");
				dialog.dismiss();
			}
		});
		btn_t23.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t23.getText().toString());
				getCommunityPhotoInfo(token, "15");
				dialog.dismiss();
			}
		});
		btn_t24.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t24.getText().toString());
				getCommunityPhotoInfo(token, "1");
				dialog.dismiss();
			}
		});
		btn_t25.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t25.getText().toString());
				getCommunityPhotoInfo(token, "18");
				dialog.dismiss();
			}
		});
		btn_t26.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t26.getText().toString());
				getCommunityPhotoInfo(token, "19");
				dialog.dismiss();
			}
		});
		btn_t27.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t27.getText().toString());
				getCommunityPhotoInfo(token, "20");
				dialog.dismiss();
			}
		});
		btn_t28.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t28.getText().toString());
				getCommunityPhotoInfo(token, "21");
				dialog.dismiss();
			}
		});
		btn_t29.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t29.getText().toString());
				getCommunityPhotoInfo(token, "35");
				dialog.dismiss();
			}
		});
		btn_t30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t30.getText().toString());
				getCommunityPhotoInfo(token, "23");
				dialog.dismiss();
			}
		});
		btn_t31.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshBtState();
				life3.setTextColor(mContext.getResources().getColor(
						R.color.yellow));
				life3.setText(btn_t31.getText().toString());
				getCommunityPhotoInfo(token, "3");
				dialog.dismiss();
			}
		});
	}

	/**
	 * Turns the EXIF orientation of the file at path into clockwise degrees: 90, 180 or 270. A
	 * missing tag reads as ORIENTATION_NORMAL. Any other value, including mirrored orientations,
	 * gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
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
	 * @param degrees
	 * @return Bitmap
	 */
	public static Bitmap toturn(Bitmap img, int degrees) {
		// For any degree value other than 90, 180 or 270, the matrix stays the identity and the
		// image is copied without rotation.
		Matrix matrix = new Matrix();
		switch (degrees) {
		case 90:
			matrix.postRotate(90);
			break;
		case 180:
			matrix.postRotate(180);
			break;
		case 270:
			// A rotation of -90 is the same as 270 clockwise.
			matrix.postRotate(-90);
			break;
		}
		int width = img.getWidth();
		int height = img.getHeight();
		// A copy is made through the matrix with filtering on. For 90 and 270, width and height
		// swap; for example, a 400x300 image turned 90 degrees comes back 300x400.
		img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
		return img;
	}

	@Override
	protected void onResume() {
		isLongPressed = false;
		super.onResume();
	}

	@Override
	protected void onRestart() {
		isLongPressed = false;
		super.onRestart();
	}

	/****get Photo's name*/
	private String getPhotoName(String rawURI)
	{
		// start after the second-to-last '/'
		int end = rawURI.lastIndexOf('/', rawURI.lastIndexOf('/') - 1);
		
		// Worked example: for "a/b/c.jpg&x", end is 1 and cleanURI is "b/c.jpg&x". Splitting on
		// '&' leaves "b/c.jpg", and splitting that on '/' returns "c.jpg".
		String cleanURI = rawURI.substring(end+1);

		String[] photoName = cleanURI.split("\\&");

		// The part before the first '&' needs at least one '/'. Without it the split yields a
		// single element and index 1 throws ArrayIndexOutOfBoundsException.
		return photoName[0].split("\\/")[1];
		
	}
	
}
