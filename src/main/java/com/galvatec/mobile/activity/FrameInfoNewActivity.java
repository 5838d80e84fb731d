/*
 * Lists the user's cloud photo frames in a grid and lets the user open one to browse, upload to or
 * delete its linked photos, add, rename or remove frames, and view photos from a separate guest
 * album. Every network read runs on a new background thread that posts one of the MSG_ codes to
 * mHandler, and mHandler, on the UI thread, copies the results into parallel String arrays,
 * rebuilds the grid adapters and switches view visibility. The token from SharedPreferences is
 * added to each request, and select_frameid, set by tapping a frame, chooses the target for both
 * the upload and the linked-photo refresh. initView first runs when the frame list arrives, and it
 * must run before backShowLinkedFrame or initViewLinkedPhoto, because those use the views it looks
 * up. Pending uploads live in the shared Bimp.tempSelectBitmap list, which GridAdapter shows and
 * getUploadPhotoUrl sends as one multipart post.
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

/**
 * Button clicks for upload, add-frame and back are routed through this class's onClick by view id,
 * while grid items use the private listener classes further down.
 */
@SuppressLint("NewApi")
public class FrameInfoNewActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Codes that worker threads put in Message.what for mHandler; each request method posts a
	 * success, an empty or an error code, and mHandler's switch decides what the screen shows for
	 * each.
	 */
	private static final int MSG_NAMED_FRAME_INFO = 1;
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

	/**
	 * Posted by getAlbumInfo; only the success case does anything, storing the id of the album
	 * named Guest.
	 */
	private static final int MSG_ALBUM_INFO = 26;
	private static final int MSG_ALBUM_NULL_INFO = 27;
	private static final int MSG_ALBUM_XML_ERROR = 28;

	/**
	 * Posted by getGuestPhotoInfo for the guest album's photos, which fill the receivegridview.
	 */
	private static final int MSG_GUEST_PHOTO_INFO = 21;
	private static final int MSG_GUEST_PHOTO_NULL_INFO = 22;
	private static final int MSG_GUEST_PHOTO_XML_ERROR = 23;

	/**
	 * The "userInfo" preferences hold TOKEN, USERTYPE and the cached GuestAlbumID read and written
	 * in this class.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Read once in onCreate, empty when nothing is stored, and appended to the query or post
	 * params of every request.
	 */
	private String token;
	/**
	 * gridview shows frames, receivegridview shows the guest album, and sentgridview shows the
	 * photos linked to the selected frame; only one of the frame and linked-photo grids is visible
	 * at a time.
	 */
	private AlbumGridView gridview;
	private AlbumGridView receivegridview;
	private AlbumGridView sentgridview;
	private FrameGridAdapter mFrameAdapter;
	private PhotoGridAdapter mAlbumAdapter;
	private PhotoGridAdapter mGuestAdapter;
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>(); // 所有的图片
	public static Bitmap bimap;
	/**
	 * Thumbnail grid of the photos chosen for upload, backed by GridAdapter and shown only in
	 * linked-photo mode.
	 */
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private View parentView;
	/**
	 * A new popup is built by Init each time initView runs.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;

	/**
	 * Label whose text names the selected frame, chosen in GridViewItemClick.
	 */
	private Button showselectName;
	/**
	 * Set when an add-frame request starts and cleared by the MSG_ADDFRAME_INFO or
	 * MSG_ADDFRAME_XML_ERROR case, so a second submit before the answer sends nothing.
	 */
	private boolean isPressed = false;
	/**
	 * Parsed add-frame response; mHandler reads its "code" and "message" keys.
	 */
	private HashMap<String, Object> operateFrameInfos = new HashMap<String, Object>();
	/**
	 * Shared result map for photo delete, frame remove and frame rename, written on a worker
	 * thread and then passed to mHandler in the message.
	 */
	private HashMap<String, Object> deleteInfos;
	/**
	 * Parallel arrays: index i of frameId, frameName, frameType and frameSN describe the same
	 * frame, and a frame grid position is used directly as that index.
	 */
	public String[] frameId;
	public String[] frameName;
	public String[] frameType;
	public String[] frameSN;
	/**
	 * Rebuilt from each non-empty MSG_PHOTO_INFO list; photoUrl feeds the grid thumbnails and
	 * photofullUrl with photoId goes to PhotoShowingActivity.
	 */
	public String[] photoId;
	public String[] photoName;
	public String[] photoUrl;
	public String[] photofullUrl;
	/**
	 * Same layout as the photo arrays, but for the guest album's photos.
	 */
	private String[] guestId;
	private String[] guestName;
	private String[] guestUrl;
	private String[] guestfullUrl;

	/**
	 * Empty names and URLs used to bind sentgridview when there are no linked photos to show.
	 */
	private String[] pho = {};
	/**
	 * Set by a tap or long press on a frame and null until then; select_frameid is what the upload
	 * and the linked-photo refresh target.
	 */
	private String select_framename;
	private String select_frameid;
	private String select_frametype;
	private Button uploadPhoButton;
	private Context mContext;

	private Button addNewFrame;
	private Button backFrame;
	private Button showTapInfo;
	private Button showLongTapInfo;
	private Button showGuestInfo;
	private Button showReceiveInfo;

	private ProgressBar progressBar;
	private Intent intent;
	private CommonProgressDialog pd;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SwipeRefreshLayout swipeRefreshLayout2;
	private SwipeRefreshLayout swipeRefreshLayout3;
	private AsyncHttpClient client;
	/**
	 * True from the moment an upload is started until it succeeds, fails or is cancelled from the
	 * progress dialog; onClick refuses a second upload while set.
	 */
	private Boolean isEnterUploadPro;
	/**
	 * Set by any grid long press so that a following item click is ignored, and cleared by the
	 * buttons of the dialog the long press opened.
	 */
	private Boolean isLongPressed;
	private Boolean isNullFrame;
	/**
	 * False only when USERTYPE equals "CLOUD_FRMAE"; it decides whether OWNER entries are dropped
	 * from the frame list.
	 */
	private Boolean isGuestUser;
	/**
	 * Records whether the last delete came from the guest grid, so MSG_DELETE_INFO reloads the
	 * right list and initGuestPhoto keeps the guest grid open.
	 */
	private Boolean isDeleteGuest;
	private String positionID;
	private List<String> slideshowFiles;
	private RequestService mRequestService = new RequestService();
	/**
	 * Last parsed lists from the album, frame and photo requests; photoUrls is shared by the
	 * linked-photo and guest-photo cases.
	 */
	private ArrayList<SlideShowBean> albumUrls = null;
	private ArrayList<FrameInfoBean> frameUrls = null;
	/**
	 * Empty means the guest album is unknown; filled from preferences in onCreate or by a Guest
	 * entry in MSG_ALBUM_INFO.
	 */
	private String guestAlbumId = "";
	private ArrayList<SlideShowBean> photoUrls = null;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remeber to add the Acitvity in activityList
		PublicWay.activityList.add(this);

		isLongPressed = false;
		isNullFrame = false;
		isDeleteGuest = false;
		Res.init(this);
		// The layout is set here and then inflated again into parentView and set a second time, so
		// every findViewById below resolves in parentView's tree.
		setContentView(R.layout.framelistnewbinfo);
		mContext = this;
		parentView = getLayoutInflater()
				.inflate(R.layout.framelistnewbinfo, null);
		setContentView(parentView);

		slideshowFiles = new ArrayList<String>();
		progressBar = (ProgressBar) findViewById(R.id.waitPhotoBar);
		progressBar.setVisibility(View.INVISIBLE);
		uploadPhoButton = (Button) findViewById(R.id.bt_upload);
		// Setting INVISIBLE and then GONE, a pattern repeated throughout, leaves the view GONE, so
		// it takes no space in the layout.
		uploadPhoButton.setVisibility(View.INVISIBLE);
		uploadPhoButton.setVisibility(View.GONE);
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		token = sharedPreferences.getString("TOKEN", "");

		/** 初始化 **/
		pd = new CommonProgressDialog(this);
		// Upload progress dialog, created hidden and shown only from the upload's onProgress
		// callback.
		pd.hide();

		// Shown while the first frame list loads; the handler hides it when any frame result
		// arrives.
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);

		// Drops any earlier photo selection and resets Bimp.max to zero so GridAdapter.loading
		// counts up from the start.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		isEnterUploadPro = false;

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipRefresh);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light);
		// Each pull-to-refresh reloads only its own list: frames here, the selected frame's photos
		// next, the guest album last.
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getFrameInfo();
			}
		});
		swipeRefreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.swipRefresh2);
		swipeRefreshLayout2.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light);
		swipeRefreshLayout2.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getLinkedPhotoInfo(token, select_frameid);
			}
		});

		swipeRefreshLayout3 = (SwipeRefreshLayout) findViewById(R.id.swipRefresh3);
		swipeRefreshLayout3.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_light);
		swipeRefreshLayout3.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getGuestPhotoInfo(token, guestAlbumId);
			}
		});

		showTapInfo = (Button) findViewById(R.id.btn_showTapInfo);
		showTapInfo.setVisibility(View.INVISIBLE);
		showTapInfo.setVisibility(View.GONE);

		showLongTapInfo = (Button) findViewById(R.id.btn_showLongTapInfo);
		showLongTapInfo.setVisibility(View.INVISIBLE);
		showLongTapInfo.setVisibility(View.GONE);

		showGuestInfo = (Button) findViewById(R.id.btn_showGuestInfo);
		showGuestInfo.setVisibility(View.INVISIBLE);
		showGuestInfo.setVisibility(View.GONE);

		showReceiveInfo = (Button) findViewById(R.id.bt_receiveicon);
		// Opens the guest grid if guest photos have been loaded, hiding this button and the hint;
		// with no guest photos it only shows the hint.
		showReceiveInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (guestId != null && guestId.length > 0) {
					showReceiveInfo.setVisibility(View.INVISIBLE);
					showReceiveInfo.setVisibility(View.GONE);
					showGuestInfo.setVisibility(View.INVISIBLE);
					showGuestInfo.setVisibility(View.GONE);
					receivegridview.setVisibility(View.VISIBLE);
				} else {
					showGuestInfo.setVisibility(View.VISIBLE);
				}
			}
		});

		// Any user type other than this exact string is treated as a guest, which also disables
		// the receive button.
		if (sharedPreferences.getString("USERTYPE", "").equals("CLOUD_FRMAE")) {
			isGuestUser = false;
		} else {
			isGuestUser = true;
			showReceiveInfo.setEnabled(false);
			showGuestInfo.setVisibility(View.INVISIBLE);
			showGuestInfo.setVisibility(View.GONE);
		}
		// The frame list arrives asynchronously through MSG_FRAME_INFO, so gridview, backFrame and
		// showselectName are still unset when the lines below run.
		getFrameInfo();

		// gridview is still null here, so this only binds sentgridview to the empty arrays.
		noneViewLinkedPhoto();
		guestAlbumId = sharedPreferences.getString("GuestAlbumID", "");
		// With a cached guest album id the guest photos load at once; otherwise the album list is
		// fetched so MSG_ALBUM_INFO can store the id, which does not itself load the photos.
		if (guestAlbumId.length() > 0) {
			getGuestPhotoInfo(token, guestAlbumId);
		} else {
			getAlbumInfo();
		}

		// Starts in frame-list mode, with the upload controls hidden and the guest controls shown.
		switchGuestandAdd(false);
	}

	/**
	 * Fetches all albums on a worker thread and posts MSG_ALBUM_INFO with a non-empty list,
	 * MSG_ALBUM_NULL_INFO with a null or empty one, and MSG_ALBUM_XML_ERROR on any exception.
	 */
	private void getAlbumInfo() {
		new Thread() {
			public void run() {
				System.out.println("getAlbumInfo()");
				List<SlideShowBean> slideshows = null;
				FileParserUtils parser = new FileParserUtils();
				try {
					// The token is concatenated as-is into the query string.
					String category_url = "http://www.photoframe-cloud.example:8081/ks782/api/v2/album/list?access_token="
							+ token + "&debug=true";
					slideshows = parser.getSlideShowAll(category_url);
					if (slideshows != null && slideshows.size() > 0) {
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

	/**
	 * The parameters shadow the fields of the same names and are copied into finals so the
	 * anonymous thread can read them.
	 */
	private void getLinkedPhotoInfo(String token, String frameID) {
		final String capturedFrameId = frameID;
		final String capturedToken = token;
		new Thread() {
			public void run() {
				List<SlideShowBean> slideshows = null;
				FileParserUtils parser = new FileParserUtils();
				try {
					String getPhotofid = "http://www.photoframe-cloud.example:8081/ks782/api/v2/frame/photos?frame_id="
							+ capturedFrameId + "&access_token=" + capturedToken;
					// Results go to mHandler as MSG_PHOTO_INFO when non-empty, MSG_PHOTO_NULL_INFO
					// when null or empty, and MSG_PHOTO_XML_ERROR when parsing throws.
					slideshows = parser.getSlideShowAll(getPhotofid);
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
	 * Created as an instance field while the activity is built on the main thread, so it is bound
	 * to the main looper and every case below runs on the UI thread, where it may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rename result: a code of "ok", in any case, reloads the frame list with the bar
			// showing; any other code shows a failure toast; a null map or missing code only hides
			// the bar.
			case MSG_NAMED_FRAME_INFO: {
				deleteInfos = (HashMap<String, Object>) msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				if ((deleteInfos != null) && !deleteInfos.isEmpty()
						&& deleteInfos.get("code") != null) {
					String code = deleteInfos.get("code").toString();
					if (code.equalsIgnoreCase("ok")) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						getFrameInfo();
					} else {
						Toast.makeText(FrameInfoNewActivity.this,
								R.string.albuminfo_name_faild, Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			}
			case MSG_FRAME_INFO:
				frameUrls = (ArrayList<FrameInfoBean>) msg.obj;
				System.out.println("receive message MSG_FRAME_INFO");
				if ((frameUrls != null) && !frameUrls.isEmpty()) {
					int i;
					// For a non-guest user the arrays are one slot shorter than the list and
					// entries typed OWNER are skipped, with j counting filled slots; for example
					// four frames, one of them OWNER, give arrays of three and j ends at 3.
					if (!isGuestUser) {
						frameId = new String[frameUrls.size() - 1];
						frameName = new String[frameUrls.size() - 1];
						frameSN = new String[frameUrls.size() - 1];
						frameType = new String[frameUrls.size() - 1];
						int j = 0;
						for (i = 0; i < frameUrls.size(); i++) {
							if (frameUrls.get(i).getType()
									.equalsIgnoreCase("OWNER")) {
								System.out.println("owner dont show here");
							} else {
								frameId[j] = frameUrls.get(i).getID();
								frameName[j] = frameUrls.get(i).getName();
								frameSN[j] = frameUrls.get(i).getSN();
								frameType[j] = frameUrls.get(i).getType();
								j++;
							}
						}
					} else {
						// Guest users see every entry, copied in list order.
						frameId = new String[frameUrls.size()];
						frameName = new String[frameUrls.size()];
						frameSN = new String[frameUrls.size()];
						frameType = new String[frameUrls.size()];
						for (i = 0; i < frameUrls.size(); i++) {
							frameId[i] = frameUrls.get(i).getID();
							frameName[i] = frameUrls.get(i).getName();
							frameSN[i] = frameUrls.get(i).getSN();
							frameType[i] = frameUrls.get(i).getType();
						}
					}
					// Rebuilds the frame grid and the pending-photo grid from the fresh arrays.
					initView();
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
				} else {
					// Same empty-list display as MSG_FRAME_NULL_INFO: the tap hint replaces the
					// long-tap hint.
					showLongTapInfo.setVisibility(View.INVISIBLE);
					showLongTapInfo.setVisibility(View.GONE);
					showTapInfo.setVisibility(View.VISIBLE);
				}
				// Stops the frame list's refresh spinner in every outcome.
				swipeRefreshLayout.setRefreshing(false);
				break;
			case MSG_FRAME_NULL_INFO: {
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				showLongTapInfo.setVisibility(View.INVISIBLE);
				showLongTapInfo.setVisibility(View.GONE);
				showTapInfo.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setRefreshing(false);
				break;
			}
			case MSG_FRAME_XML_ERROR: {
				showLongTapInfo.setVisibility(View.INVISIBLE);
				showLongTapInfo.setVisibility(View.GONE);
				showTapInfo.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(FrameInfoNewActivity.this, R.string.check_network,
						Toast.LENGTH_LONG).show();
				swipeRefreshLayout.setRefreshing(false);
				break;
			}
			// Remove result, compared case-sensitively with "ok"; an empty code returns early with
			// the bar already hidden and no toast.
			case MSG_REMOVEFRAME_INFO: {
				deleteInfos = (HashMap<String, Object>) msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				if ((deleteInfos != null) && !deleteInfos.isEmpty()
						&& deleteInfos.get("code") != null) {
					String code = deleteInfos.get("code").toString();
					if ((code == null) || "".equals(code)) {
						return;
					}
					if (code.equals("ok")) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						getFrameInfo();
					} else {
						Toast.makeText(FrameInfoNewActivity.this,
								R.string.frame_remove_faild, Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			}
			case MSG_UPLOAD_OVER:
				Bimp.tempSelectBitmap.clear();
				isEnterUploadPro = false;
				initView();
				break;
			case MSG_ADDFRAME_INFO:
				operateFrameInfos = (HashMap<String, Object>) msg.obj;
				// Any non-empty code shows the server's message text, and only "ok" reloads the
				// frame list; a null or empty map shows the connect_server toast instead.
				if ((operateFrameInfos != null) && !operateFrameInfos.isEmpty()) {
					if (operateFrameInfos.get("code") != null) {
						String code = operateFrameInfos.get("code").toString();
						String message = operateFrameInfos.get("message")
								.toString();
						if ((code != null) && !"".equals(code)) {
							Toast.makeText(FrameInfoNewActivity.this, message,
									Toast.LENGTH_LONG).show();
							progressBar.setVisibility(View.INVISIBLE);
							progressBar.setVisibility(View.GONE);
							if (code.equalsIgnoreCase("ok")) {
								getFrameInfo();
							}
						}
					}
				} else {
					Toast.makeText(FrameInfoNewActivity.this,
							R.string.connect_server, Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
				}
				// Cleared whatever the result, so the add dialog can send again.
				isPressed = false;
				break;
			case MSG_ADDFRAME_XML_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				isPressed = false;
				break;
			case MSG_PHOTO_INFO:
				photoUrls = (ArrayList<SlideShowBean>) msg.obj;
				// The arrays are replaced only for a non-empty list, so otherwise the previous
				// frame's arrays remain.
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
				// Switches the screen to the linked photos and shows the upload controls for the
				// selected frame.
				initViewLinkedPhoto();
				switchGuestandAdd(true);
				break;
			case MSG_PHOTO_NULL_INFO:
				Toast.makeText(FrameInfoNewActivity.this, R.string.no_photo_in,
						Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout2.setRefreshing(false);
				// An empty frame still gets upload mode, so photos can be sent to it.
				noneViewLinkedPhoto();
				switchGuestandAdd(true);
				break;
			case MSG_PHOTO_XML_ERROR:
				Toast.makeText(FrameInfoNewActivity.this, R.string.check_network,
						Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout2.setRefreshing(false);
				noneViewLinkedPhoto();
				switchGuestandAdd(true);
				break;
			case MSG_DELETE_INFO:
				deleteInfos = (HashMap<String, Object>) msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				if ((deleteInfos != null) && !deleteInfos.isEmpty()
						&& deleteInfos.get("code") != null) {
					String code = deleteInfos.get("code").toString();
					if ((code == null) || "".equals(code)) {
						return;
					}
					// On "ok", isDeleteGuest chooses between reloading the guest album and the
					// selected frame's photos.
					if (code.equals("ok")) {
						Toast.makeText(FrameInfoNewActivity.this,
								R.string.delete_photo_ok, Toast.LENGTH_LONG)
								.show();
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						if (isDeleteGuest) {
							getGuestPhotoInfo(token, guestAlbumId);
						} else {
							getLinkedPhotoInfo(token, select_frameid);
						}
					} else {
						Toast.makeText(FrameInfoNewActivity.this,
								R.string.delete_photo_faild, Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			case MSG_DELETE_XML_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(FrameInfoNewActivity.this, R.string.check_network,
						Toast.LENGTH_LONG).show();
				break;
			case MSG_GUEST_PHOTO_INFO:
				photoUrls = (ArrayList<SlideShowBean>) msg.obj;
				// Fills the guest arrays, and initGuestPhoto then rebinds receivegridview to them.
				if (photoUrls != null && !photoUrls.isEmpty()) {
					guestId = new String[photoUrls.size()];
					guestName = new String[photoUrls.size()];
					guestUrl = new String[photoUrls.size()];
					guestfullUrl = new String[photoUrls.size()];
					for (int i = 0; i < photoUrls.size(); i++) {
						guestId[i] = photoUrls.get(i).getID();
						guestName[i] = photoUrls.get(i).getName();
						guestUrl[i] = photoUrls.get(i).getImage();
						guestfullUrl[i] = photoUrls.get(i).getfullUrl();
					}
				}
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout3.setRefreshing(false);
				initGuestPhoto();
				break;
			case MSG_GUEST_PHOTO_NULL_INFO:
				// No guest photos, or no known album id: show the hint in place of the grid.
				showGuestInfo.setVisibility(View.VISIBLE);
				break;
			case MSG_GUEST_PHOTO_XML_ERROR:
				break;
			case MSG_ALBUM_INFO:
				albumUrls = (ArrayList<SlideShowBean>) msg.obj;
				// Looks for an album named Guest, ignoring case; its id is saved to preferences
				// and the field, and if several match the last one wins.
				if ((albumUrls != null) && !albumUrls.isEmpty()) {
					for (int i = 0; i < albumUrls.size(); i++) {
						if (albumUrls.get(i).getName()
								.equalsIgnoreCase("Guest")) {
							sharedPreferences.edit()
									.putString("GuestAlbumID",
											albumUrls.get(i).getID()).commit();
							guestAlbumId = albumUrls.get(i).getID();
						}
					}
				}
				break;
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
	 * Builds the photo-picker popup and the pending-upload grid; it runs from initView, so each
	 * frame list load creates a new PopupWindow and GridAdapter and starts a new loading thread.
	 */
	public void Init() {
		pop = new PopupWindow(FrameInfoNewActivity.this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that the outside-touch setting just below takes effect.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Opens the ImageFile picker with a slide transition and closes the popup.
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FrameInfoNewActivity.this,
						ImageFile.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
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

		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell just past the selected photos is the add tile and opens the picker; any
				// other cell opens GalleryActivity with extras "position" set to "1" and "ID" set
				// to the cell index.
				if (position == Bimp.tempSelectBitmap.size()) {
					Intent intent = new Intent(FrameInfoNewActivity.this,
							ImageFile.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FrameInfoNewActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Shows the empty linked-photo page: if the frame grid exists it is hidden along with its
	 * refresh layout, and sentgridview is always rebound to the empty pho arrays.
	 */
	private void noneViewLinkedPhoto() {
		if (gridview != null) {
			gridview.setVisibility(View.INVISIBLE);
			gridview.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.INVISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
			swipeRefreshLayout2.setVisibility(View.VISIBLE);
		}
		sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
		mAlbumAdapter = new PhotoGridAdapter(this, pho, pho, sentgridview);
		mAlbumAdapter.notifyDataSetChanged();
		sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
		sentgridview
				.setOnItemLongClickListener(new LinkedGridViewItemLongClick());
		sentgridview.setAdapter(mAlbumAdapter);
		sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Binds the guest grid to the guest arrays and keeps it open only right after a guest delete,
	 * clearing isDeleteGuest; otherwise the grid stays hidden until the receive button is pressed.
	 */
	private void initGuestPhoto() {
		receivegridview = (AlbumGridView) findViewById(R.id.receivegridview);
		mGuestAdapter = new PhotoGridAdapter(this, guestName, guestUrl,
				receivegridview);
		mGuestAdapter.notifyDataSetChanged();
		receivegridview.setOnItemClickListener(new GuestGridViewItemClick());
		receivegridview
				.setOnItemLongClickListener(new GuestGridViewItemLongClick());
		receivegridview.setAdapter(mGuestAdapter);
		receivegridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if (isDeleteGuest) {
			receivegridview.setVisibility(View.VISIBLE);
			isDeleteGuest = false;
		} else {
			receivegridview.setVisibility(View.INVISIBLE);
			receivegridview.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns to frame-list mode; it needs initView to have run, because backFrame, showselectName
	 * and gridview are first assigned there.
	 */
	private void backShowLinkedFrame() {
		backFrame.setVisibility(View.INVISIBLE);
		backFrame.setVisibility(View.GONE);
		showselectName.setVisibility(View.INVISIBLE);
		showselectName.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
		swipeRefreshLayout2.setVisibility(View.INVISIBLE);
		swipeRefreshLayout2.setVisibility(View.GONE);
		gridview.setVisibility(View.VISIBLE);
		swipeRefreshLayout3.setVisibility(View.VISIBLE);
		sentgridview.setVisibility(View.INVISIBLE);
		sentgridview.setVisibility(View.GONE);
	}

	/**
	 * Switches to linked-photo mode, hiding the frame and guest pages and binding a new adapter to
	 * photoName and photoUrl; gridview must already be set by initView.
	 */
	private void initViewLinkedPhoto() {
		gridview.setVisibility(View.INVISIBLE);
		gridview.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.INVISIBLE);
		swipeRefreshLayout.setVisibility(View.GONE);
		swipeRefreshLayout2.setVisibility(View.VISIBLE);
		swipeRefreshLayout3.setVisibility(View.INVISIBLE);
		swipeRefreshLayout3.setVisibility(View.GONE);
		sentgridview = (AlbumGridView) findViewById(R.id.sentgridview);
		mAlbumAdapter = new PhotoGridAdapter(this, photoName, photoUrl,
				sentgridview);
		mAlbumAdapter.notifyDataSetChanged();
		sentgridview.setOnItemClickListener(new LinkedGridViewItemClick());
		sentgridview
				.setOnItemLongClickListener(new LinkedGridViewItemLongClick());
		sentgridview.setAdapter(mAlbumAdapter);
		sentgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		sentgridview.setVisibility(View.VISIBLE);
	}

	/**
	 * Confirms a photo delete for the given id; the dialog is shown before its window content is
	 * set, with dimming removed and a transparent background.
	 */
	private void reMovePhotoDialog(final String photoid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.removephoto_dialog, null);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		// The dialog_btn_sure button only closes the dialog; both buttons clear isLongPressed so
		// item taps work again.
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isLongPressed = false;
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isLongPressed = false;
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(3000);
				deletePhotoInAlbum(photoid);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends the delete on a worker thread and always posts MSG_DELETE_INFO with the result map,
	 * which mHandler treats as a no-op past hiding the bar when it is null or lacks a code.
	 */
	private void deletePhotoInAlbum(final String selectPhotoId) {
		new Thread() {
			public void run() {
				deleteInfos = mRequestService.postUserAuthInfo("http://www.photoframe-cloud.example:8081/ks782/api/v2/photo/delete?photo_id="
						+ selectPhotoId + "&access_token=" + token);
				System.out.println("deletePhotoInAlbum:"+"http://www.photoframe-cloud.example:8081/ks782/api/v2/photo/delete?photo_id="
						+ selectPhotoId);
				Message message = new Message();
				message.what = MSG_DELETE_INFO;
				message.obj = deleteInfos;
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Rebuilds frame-list mode from the frame arrays and looks up the buttons that
	 * backShowLinkedFrame and onClick rely on.
	 */
	private void initView() {
		Init();
		gridview = (AlbumGridView) findViewById(R.id.frame_gridview);
		mFrameAdapter = new FrameGridAdapter(this, frameName, frameSN, gridview);
		mFrameAdapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(new GridViewItemClick());
		gridview.setOnItemLongClickListener(new GridViewItemLongClick());
		gridview.setAdapter(mFrameAdapter);
		uploadPhoButton = (Button) findViewById(R.id.bt_upload);
		uploadPhoButton.setOnClickListener(this);
		uploadPhoButton.setVisibility(View.INVISIBLE);
		uploadPhoButton.setVisibility(View.GONE);
		backFrame = (Button) findViewById(R.id.bt_frame_back);
		backFrame.setOnClickListener(this);
		backFrame.setVisibility(View.INVISIBLE);
		backFrame.setVisibility(View.GONE);
		addNewFrame = (Button) findViewById(R.id.bt_frame_new);
		addNewFrame.setOnClickListener(this);
		showselectName = (Button) findViewById(R.id.bt_sendname);
		showselectName.setVisibility(View.INVISIBLE);
		showselectName.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
		swipeRefreshLayout2.setVisibility(View.INVISIBLE);
		swipeRefreshLayout2.setVisibility(View.GONE);

		// An empty array means no frame to show; for example a non-guest list holding only its
		// OWNER entry gives arrays of length 0, so the tap hint is shown.
		if (frameSN.length < 1) {
			gridview.setVisibility(View.INVISIBLE);
			gridview.setVisibility(View.GONE);
			showLongTapInfo.setVisibility(View.INVISIBLE);
			showLongTapInfo.setVisibility(View.GONE);
			showTapInfo.setVisibility(View.VISIBLE);
		} else {
			showTapInfo.setVisibility(View.INVISIBLE);
			showTapInfo.setVisibility(View.GONE);
			showLongTapInfo.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.VISIBLE);
		}
		// sentgridview was already looked up by noneViewLinkedPhoto in onCreate, so it is set by
		// now.
		sentgridview.setVisibility(View.INVISIBLE);
		sentgridview.setVisibility(View.GONE);
		switchGuestandAdd(false);
	}

	/**
	 * Loads the frame list on a worker thread and posts MSG_FRAME_INFO when non-empty,
	 * MSG_FRAME_NULL_INFO when null or empty, and MSG_FRAME_XML_ERROR on any exception.
	 */
	private void getFrameInfo() {
		new Thread() {
			public void run() {
				List<FrameInfoBean> frameInfos = null;
				FileParserUtils parser = new FileParserUtils();
				try {
					String category_url = "http://www.photoframe-cloud.example:8081/ks782/api/v2/frame/list?access_token="
							+ token + "&debug=true";
					frameInfos = parser.getFrameInfo(category_url);
					System.out.println("request  frameInfos http://www.photoframe-cloud.example:8081/ks782/api/v2/frame/list");
					if (frameInfos != null && frameInfos.size() > 0) {
						System.out.println("send message MSG_FRAME_INFO ");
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
	 * Adapter for the pending-upload grid, showing each bitmap in Bimp.tempSelectBitmap plus a
	 * trailing add tile.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private boolean shape;
		private int selectedPosition = -1;// 选中的位置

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

		@Override
		public int getCount() {
			// Nine selected photos fill the grid with no add tile; otherwise there is one extra
			// cell, so three selected give four cells and position 3 is the add tile.
			if (Bimp.tempSelectBitmap.size() == 9) {
				return 9;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Cells are reused through the ViewHolder kept in the view's tag, so only new views
			// are inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add tile sits at the index equal to the selection size.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else if (readPictureDegree(Bimp.tempSelectBitmap.get(position).imagePath) != 0) {
				// show the photo upright according to its EXIF orientation
				holder.image.setImageBitmap(toturn(
						Bimp.tempSelectBitmap.get(position).getBitmap(),
						readPictureDegree(Bimp.tempSelectBitmap.get(position).imagePath)));
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(
						position).getBitmap());
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Runs on the UI thread, where loading's messages with what 1 refresh the activity's
		 * adapter and show the upload button only when a photo is selected.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					if (Bimp.tempSelectBitmap.size() > 0) {
						uploadPhoButton.setVisibility(View.VISIBLE);
					} else {
						uploadPhoButton.setVisibility(View.INVISIBLE);
						uploadPhoButton.setVisibility(View.GONE);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Steps Bimp.max up one at a time until it equals the selection size, posting a refresh
		 * for each step and one more at the end; with max 0 and two selected that is three refresh
		 * messages.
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
	 * Returns idList at the given index; nameList is not read.
	 */
	private String checkTheIDfromPosition(String[] nameList, String[] idList,
			int posiotion) {
		return idList[posiotion];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_upload:
			// Uploading needs no upload in progress, at least one selected photo and a chosen
			// frame; the flag is set before the request so repeat taps get the uploading toast.
			if (!isEnterUploadPro && Bimp.tempSelectBitmap.size() > 0
					&& select_frameid != null) {
				isEnterUploadPro = true;
				getUploadPhotoUrl();
			} else if (isEnterUploadPro) {
				Toast.makeText(getApplicationContext(), R.string.uploading,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.select_first, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bt_frame_new:
			// Opens the add-frame dialog.
			addNewFrame();
			break;
		case R.id.bt_frame_back:
			// Back button: return from linked photos to the frame list and hide the upload
			// controls.
			backShowLinkedFrame();
			switchGuestandAdd(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts every selected photo in one multipart request, with files keyed "file[0]", "file[1]"
	 * and so on, together with the token, the selected frame id and a fixed frame_type of GROUP.
	 */
	private void getUploadPhotoUrl() {
		final String[] uploadUrl = new String[Bimp.tempSelectBitmap.size()];
		RequestParams params = new RequestParams();
		File[] files = new File[Bimp.tempSelectBitmap.size()];
		for (int j = 0; j < Bimp.tempSelectBitmap.size(); j++) {
			uploadUrl[j] = Bimp.tempSelectBitmap.get(j).getImagePath();
			try {
				// A missing file is only logged, so the request goes out with the remaining files
				// and a gap in the key numbering.
				params.put("file[" + j + "]", new File(uploadUrl[j]));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		client = new AsyncHttpClient();
		params.put("access_token", token);
		params.put("frame_id", select_frameid);
		params.put("frame_type", "GROUP");
		// These timeouts are in milliseconds, so 600000 allows ten minutes for connecting and for
		// each socket read.
		client.getHttpClient().getParams()
				.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
		client.getHttpClient().getParams()
				.setParameter(CoreConnectionPNames.SO_TIMEOUT, 600000);
		client.getHttpClient().getParams()
				.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 600000);
		String postAddUrl = "http://www.photoframe-cloud.example:8081/ks782/api/v2/photo/upload";
		System.out.println("client.post :::::::::::" + postAddUrl);
		client.post(postAddUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// On a 200 response this clears the selection and the upload flag, reloads the
				// frame's photos, restarts loading so the grid drops back to the add tile, and
				// broadcasts the upload-over action.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					pd.hide();
					pd.dismiss();
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					isEnterUploadPro = false;
					Toast.makeText(getApplicationContext(),
							R.string.server_process_over, Toast.LENGTH_LONG)
							.show();

					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(3000);
					getLinkedPhotoInfo(token, select_frameid);
					adapter.update();

					Intent upateDataIntent = new Intent(
							"android.galvatec.action.update.photouploadover");
					sendBroadcast(upateDataIntent);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Percent sent, truncated; for example 512 of 2048 bytes gives 0.25 and a count of
				// 25, and at 100 the message changes to server processing.
				double progressrate = 1.0 * bytesWritten / totalSize;
				int count = (int) (progressrate * 100);
				// The dialog is reconfigured and shown again on every progress callback; its Back
				// button cancels all of the client's requests and clears the upload flag.
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				pd.setTitle("Upload photos");
				if (count < 100) {
					pd.setMessage("Uploading Photos");
				} else {
					pd.setMessage("Server processing");
				}
				pd.setIndeterminate(true);
				pd.setCancelable(true);
				pd.setIndeterminate(false);
				pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Back",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								pd.dismiss();
								client.cancelRequests(mContext, true);
								client.cancelAllRequests(true);
								isEnterUploadPro = false;
							}
						});
				pd.show();
				pd.setProgress(count);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the selection is discarded just as on success, the grid is refreshed
				// and the upload flag cleared, so the user must pick the photos again.
				error.printStackTrace();
				pd.dismiss();
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				adapter.update();
				isEnterUploadPro = false;
				Toast.makeText(getApplicationContext(),
						R.string.upload_wrong, Toast.LENGTH_LONG).show();
			}
		});
	}

	private class GridViewItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			// Ignored while a long press is active; the tapped position indexes the frame arrays,
			// and the chosen frame's photos load asynchronously.
			if (!isLongPressed) {
				select_frameid = frameId[position];
				select_frametype = frameType[position];
				select_framename = frameName[position];
				v.setSelected(true);
				if (select_frameid != null && token != null) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(3000);
					switchGuestandAdd(true);
					getLinkedPhotoInfo(token, select_frameid);
				}
				if (select_framename == null) {
					// photoId here still holds the previous load's ids, since the new request has
					// not answered yet; more than one entry selects the plural label.
					if (photoId != null && photoId.length > 1) {
						showselectName.setText(R.string.frame_photos_sendto);
					} else {
						showselectName.setText(R.string.frame_photo_sendto);
					}
				} else {
					if (photoId != null && photoId.length > 1) {
						showselectName.setText(getString(R.string.frame_photos)
								+ select_framename);
					} else {
						showselectName.setText(getString(R.string.frame_photo)
								+ select_framename);
					}
				}
			}
		}
	}

	private class GridViewItemLongClick implements OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returns true so the long press is consumed, and goes straight to the remove-frame
			// dialog.
			isLongPressed = true;
			select_frameid = frameId[position];
			select_frametype = frameType[position];
			reMoveFrameDialog(select_frameid);
			return true;
		}
	}

	private class LinkedGridViewItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!isLongPressed) {
				Intent intent = new Intent(FrameInfoNewActivity.this,
						PhotoShowingActivity.class);
				// The viewer receives the full URL and id arrays with the tapped position, so it
				// can page through all linked photos.
				intent.putExtra("photourl", photofullUrl);
				intent.putExtra("photoid", photoId);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}
	}

	private class LinkedGridViewItemLongClick implements
			OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			isLongPressed = true;
			// Marks the delete as coming from the linked-photo grid so MSG_DELETE_INFO reloads
			// that list.
			isDeleteGuest = false;
			reMovePhotoDialog(photoId[position]);
			return true;
		}
	}

	private class GuestGridViewItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!isLongPressed) {
				Intent intent = new Intent(FrameInfoNewActivity.this,
						PhotoShowingActivity.class);
				// Same as the linked-photo viewer, but with the guest album's arrays.
				intent.putExtra("photourl", guestfullUrl);
				intent.putExtra("photoid", guestId);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		}
	}

	private class GuestGridViewItemLongClick implements OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			isLongPressed = true;
			// Marks the delete as guest, so the guest list is reloaded and its grid stays open
			// afterwards.
			isDeleteGuest = true;
			reMovePhotoDialog(guestId[position]);
			return true;
		}
	}

	/**
	 * Offers rename or remove for a frame; isLongPressed is cleared as soon as the dialog is
	 * built, and each choice closes it and opens the matching dialog.
	 */
	private void longPressFrameDialog(final String select_frameid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.longpress_frame_dialog, null);
		Button btn_name = (Button) v.findViewById(R.id.dialog_btn_name);
		Button btn_remove = (Button) v.findViewById(R.id.dialog_btn_remove);

		final Dialog dialog = builder.create();
		isLongPressed = false;
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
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
			public void onClick(View arg0) {
				reMoveFrameDialog(select_frameid);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Confirms removing a frame; as in the photo dialog, dialog_btn_sure only closes it and
	 * dialog_btn_cancel performs the removal.
	 */
	private void reMoveFrameDialog(final String frameId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.removeframe_dialog, null);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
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
			public void onClick(View arg0) {
				isLongPressed = false;
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(3000);
				removeFrame(frameId);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks for a new frame name; clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for
	 * the EditText inside the dialog.
	 */
	private void reNameFrameDialog(final String frameId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.renameframe_dialog, null);
		final EditText content = (EditText) v.findViewById(R.id.dialog_content);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Spaces become underscores before sending, so "Living room" is sent as
				// "Living_room"; an empty name keeps the dialog open and shows a toast.
				String frameName = content.getText().toString()
						.replace(" ", "_");
				if (frameName.length() > 0) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(3000);
					namedFrame(frameId, frameName);
					dialog.dismiss();
				} else {
					Toast.makeText(FrameInfoNewActivity.this,
							R.string.frame_input_name,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Collects email, serial and alias for a new frame; all three must be non-empty after space
	 * replacement.
	 */
	private void addNewFrame() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.add_new_frame_dialog, null);
		final EditText emailInput = (EditText) v.findViewById(R.id.dialog_email);
		final EditText serialInput = (EditText) v.findViewById(R.id.dialog_serial);
		final EditText aliasInput = (EditText) v.findViewById(R.id.dialog_alias);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String accout = emailInput.getText().toString().replace(" ", "_");
				String serial = serialInput.getText().toString().replace(" ", "_");
				String alias = aliasInput.getText().toString().replace(" ", "_");
				if (accout.length() > 0 && serial.length() > 0
						&& alias.length() > 0) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(3000);
					// A second submit while a request is pending closes the dialog without sending
					// anything.
					if (!isPressed) {
						isPressed = true;
						postAddNewFrame(accout, serial, alias);
					}
					dialog.dismiss();
				} else {
					Toast.makeText(FrameInfoNewActivity.this,
							R.string.frame_input_info,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adds the frame with the given values concatenated as-is into the query; a null or empty
	 * result is also posted as MSG_ADDFRAME_INFO, and an exception becomes MSG_ADDFRAME_XML_ERROR.
	 */
	private void postAddNewFrame(final String userMailValue,
			final String snValue, final String alaisValue) {
		new Thread() {
			public void run() {
				try {
					operateFrameInfos = mRequestService.postUserAuthInfo("http://www.photoframe-cloud.example:8081/ks782/api/v2/frame/group?email="
									+ userMailValue
									+ "&sn="
									+ snValue
									+ "&alias="
									+ alaisValue
									+ "&access_token=" + token
									+ "&debug=true");
					if ((operateFrameInfos != null)
							&& operateFrameInfos.size() > 0) {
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
	 * True switches to upload mode, showing the pending grid and upload button and hiding guest
	 * controls; false does the reverse; each view is null-checked because this runs before
	 * initView or initGuestPhoto may have set it.
	 */
	private void switchGuestandAdd(boolean isshowAdd) {
		if (isshowAdd) {
			if (receivegridview != null) {
				receivegridview.setVisibility(View.INVISIBLE);
				receivegridview.setVisibility(View.GONE);
			}
			if (showReceiveInfo != null) {
				showReceiveInfo.setVisibility(View.INVISIBLE);
				showReceiveInfo.setVisibility(View.GONE);
			}
			if (showGuestInfo != null) {
				showGuestInfo.setVisibility(View.INVISIBLE);
				showGuestInfo.setVisibility(View.GONE);
			}
			if (showGuestInfo != null) {
				showGuestInfo.setVisibility(View.INVISIBLE);
				showGuestInfo.setVisibility(View.GONE);
			}
			if (noScrollgridview != null) {
				noScrollgridview.setVisibility(View.VISIBLE);
			}
			if (uploadPhoButton != null) {
				// The button is shown here regardless of selection; the next GridAdapter refresh
				// hides it again when nothing is selected.
				uploadPhoButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (noScrollgridview != null) {
				noScrollgridview.setVisibility(View.INVISIBLE);
				noScrollgridview.setVisibility(View.GONE);
			}
			if (uploadPhoButton != null) {
				uploadPhoButton.setVisibility(View.INVISIBLE);
				uploadPhoButton.setVisibility(View.GONE);
			}
			if (receivegridview != null) {
				receivegridview.setVisibility(View.INVISIBLE);
				receivegridview.setVisibility(View.GONE);
			}
			if (showReceiveInfo != null) {
				showReceiveInfo.setVisibility(View.VISIBLE);
			}
			if (showGuestInfo != null) {
				showGuestInfo.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Removes the frame as a GROUP frame on a worker thread and posts MSG_REMOVEFRAME_INFO with
	 * the result map, which may be null.
	 */
	private void removeFrame(final String select_frameid) {
		new Thread() {
			public void run() {
				deleteInfos = mRequestService.postUserAuthInfo("http://www.photoframe-cloud.example:8081/ks782/api/v2/frame/remove?access_token="
						+ token + "&frame_id=" + select_frameid + "&frame_type=GROUP");
				Message message = new Message();
				message.what = MSG_REMOVEFRAME_INFO;
				message.obj = deleteInfos;
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Renames the frame on a worker thread; the result is posted as MSG_NAMED_FRAME_INFO through
	 * the shared deleteInfos field.
	 */
	private void namedFrame(final String id, final String newName) {
		new Thread() {
			public void run() {
				deleteInfos = mRequestService.postUserAuthInfo("http://www.photoframe-cloud.example:8081/ks782/api/v2/frame/rename?access_token="
						+ token + "&frame_id=" + id + "&alias=" + newName + "&frame_type=GROUP");
				Message message = new Message();
				message.what = MSG_NAMED_FRAME_INFO;
				message.obj = deleteInfos;
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270; a missing tag, any other orientation value
	 * or an IOException gives 0.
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
	 * Rotates clockwise by the given degrees, with 270 done as -90, which is the same turn; any
	 * other value leaves the identity matrix. For example a 4000x3000 bitmap at 90 comes back
	 * 3000x4000.
	 */
	public static Bitmap toturn(Bitmap img, int degree) {

		Matrix matrix = new Matrix();
		switch (degree) {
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
		// Creates a filtered bitmap through the matrix, and it is this result that is returned
		// rather than the input.
		img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
		return img;
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onRestart() {
		// Coming back from the picker or gallery reruns loading so the pending grid and upload
		// button reflect the new selection.
		if (adapter != null) {
			adapter.update();
		}
		super.onRestart();
	}

	/**
	 * Returns the segment after the second-to-last slash, cut at the first '&' and then taken
	 * after its slash; for example "/sd/dir/pic.jpg" gives "dir/pic.jpg" and then "pic.jpg".
	 */
	private String getPhotoName(String path) {
		int left = path.lastIndexOf("/", path.lastIndexOf("/") - 1);
		String namepath = path.substring(left + 1);
		String name_id[] = namepath.split("\\&");
		String name[] = name_id[0].split("\\/");
		return name[1];
	}

	private void getGuestPhotoInfo(String token, String albumID) {
		// Without an album id no request is made, and MSG_GUEST_PHOTO_NULL_INFO is posted from the
		// calling thread so the hint still appears through mHandler.
		if (albumID != null && albumID.length() > 0) {
			final String capturedAlbumId = albumID;
			final String capturedToken = token;
			new Thread() {
				public void run() {
					List<SlideShowBean> slideshows = null;
					FileParserUtils parser = new FileParserUtils();
					try {
						System.out.println("enter  getGuestPhotoInfo >>>>>>>>>>>>>>>>>>>>>>");
						String category_url = "http://www.photoframe-cloud.example:8081/ks782/api/v2/album/detail?album_id="
								+ capturedAlbumId
								+ "&access_token="
								+ capturedToken;
						// A non-empty list posts MSG_GUEST_PHOTO_INFO, a null or empty one
						// MSG_GUEST_PHOTO_NULL_INFO, and an exception MSG_GUEST_PHOTO_XML_ERROR,
						// which the handler ignores.
						slideshows = parser.getSlideShowAll(category_url);
						System.out.println("request  guest album photo Infos http://www.photoframe-cloud.example:8081/ks782/api/v2/album/detail?album_id="
								+ capturedAlbumId);
						System.out.println("guest album photos list size is"
								+ (slideshows == null ? 0 : slideshows.size()));
						if (slideshows != null && slideshows.size() > 0) {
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
		} else {
			System.out.println("Guest album id ==null");
			Message message = new Message();
			message.what = MSG_GUEST_PHOTO_NULL_INFO;
			mHandler.sendMessage(message);
		}

	}

	/* do with back key*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while linked photos are visible returns to the frame list instead of closing;
		// otherwise the activity finishes, and the back key always returns false here.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sentgridview != null&&sentgridview.getVisibility() == View.VISIBLE) {
				backShowLinkedFrame();
				switchGuestandAdd(false);
			} else {
				finish();
			}
			
		} else if (event.getRepeatCount() == 0) {
			// A first press of any other key starts tracking so a long press of it can be reported
			// later.
			event.startTracking();
			ret = super.onKeyDown(keyCode, event);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
