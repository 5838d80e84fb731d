/*
 * Shows the device's local photos in a selectable grid and uploads the chosen ones to a server
 * album. When the screen starts, two worker threads fetch the user's album list and frame list
 * with the stored token. Their results come back as Message objects to mHandler, which fills the
 * parallel albumId/albumName and frameId/frameType arrays on the UI thread. Selection state lives
 * in the shared Bimp.tempSelectBitmap list, which the grid adapter also reads. The upload button
 * goes through a set of state checks and then an album picker, which starts one multipart POST
 * guarded by isEnterUploadPro. A successful upload clears the selection and rebuilds the grid.
 */
package com.galvatec.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galvatec.mobile.R;
import com.galvatec.mobile.adapter.AlbumGridViewAdapter;
import com.galvatec.mobile.adapter.GridViewAdapter;
import com.galvatec.mobile.model.FrameInfoBean;
import com.galvatec.mobile.model.SlideShowBean;
import com.galvatec.mobile.util.CommonProgressDialog;
import com.galvatec.mobile.util.FileParserUtils;
import com.galvatec.mobile.util.RequestService;
import com.galvatec.photo.util.AlbumHelper;
import com.galvatec.photo.util.Bimp;
import com.galvatec.photo.util.ImageBucket;
import com.galvatec.photo.util.ImageItem;
import com.galvatec.photo.util.PublicWay;
import com.galvatec.photo.util.Res;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint("NewApi")
public class LocalPhotoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Album id picked in the dialog, copied from albumId just before the upload request is built.
	 */
	private String select_albumid;
	private Context mContext;
	private List<String> slideshowFiles;
	private ProgressBar progressBar;

	private Button uploadPhoButton;

	/**
	 * Image buckets from AlbumHelper; init() flattens them into dataList.
	 */
	@SuppressWarnings("unchecked")
	private static List<ImageBucket> contentList;
	/**
	 * Replaced by a new list on every init(); grid positions index into this list.
	 */
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	private GridView gridView;
	private AlbumHelper helper;
	private AlbumGridViewAdapter gridImageAdapter;

	private Intent intent;

	private GridViewAdapter mImageAdapter;

	private final static int REQUEST_CHOOSEFILE = 0x1234;

	private AlertDialog alertDialog;
	/**
	 * Message codes sent from the worker threads and the upload callback to mHandler; each one
	 * matches one case in handleMessage.
	 */
	private static final int MSG_FRAME_INFO = 0x001;
	private static final int MSG_ALBUM_INFO = 0x003;

	private static final int MSG_ALBUM_NULL_INFO = 0x004;
	private static final int MSG_ALBUM_XML_ERROR = 0x005;
	private static final int MSG_FRAME_NULL_INFO = 0x006;
	private static final int MSG_FRAME_XML_ERROR = 0x007;
	private static final int MSG_DELETE_ALBUM_INFO = 0x008;
	private static final int MSG_UPLOAD_OVER = 0x009;
	private static final int MSG_SELECT_ONE_FILE_UPLOAD = 10;

	private RequestService mRequestService = new RequestService();

	private SharedPreferences sharedPreferences;
	private HashMap<String, Object> pushInfos = new HashMap<String, Object>();
	private HashMap<String, Object> deleteInfos;

	/**
	 * Null until the frame list arrives; sent as frame_id with each upload and also saved in the
	 * userInfo preferences.
	 */
	private String OwnerFrameId = null;
	private ArrayList<FrameInfoBean> frameUrls = null;
	/**
	 * Parallel arrays: entry i of frameId and frameType describe the same frame.
	 */
	public String[] frameId;
	public String[] frameType;
	private HashMap<String, Object> createInfos = new HashMap<String, Object>();
	/**
	 * Parallel arrays built from one album list, so index i means the same album in each. They
	 * stay null until the first non-empty album reply, and onClick uses that null to start a new
	 * fetch. albumName feeds the picker, so the picked index maps straight into albumId.
	 */
	public String[] albumId;
	public String[] albumName;
	public String[] albumUrl;
	private String token;

	private CommonProgressDialog pd;

	private String positionID;
	private AsyncHttpClient client;

	/**
	 * True from the start of getAlbumInfo until mHandler gets any album reply (data, empty or
	 * error); frame replies do not touch it.
	 */
	private Boolean isGettingInfo = false;
	private ArrayList<SlideShowBean> albumUrls = null;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
	 * can change views that the worker threads must not touch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FRAME_INFO:
				frameUrls = (ArrayList<FrameInfoBean>) msg.obj;
				if (frameUrls != null && !frameUrls.isEmpty()) {
					frameId = new String[frameUrls.size()];
					frameType = new String[frameUrls.size()];
					for (int i = 0; i < frameUrls.size(); i++) {
						frameId[i] = frameUrls.get(i).getID();
						frameType[i] = frameUrls.get(i).getType();
						System.out
								.println("frame info is id = " + frameId[i]
										+ "type = " + frameType[i]);
						// If more than one frame has type OWNER (compared ignoring case), the last
						// one in the list wins, both in the field and in preferences.
						if (frameType[i].equalsIgnoreCase("OWNER")) {
							OwnerFrameId = frameId[i];
							sharedPreferences
									.edit()
									.putString("OwnerFrameId", OwnerFrameId)
									.commit();
						}
						System.out.println("owner frame id is" + OwnerFrameId);
					}
				}
				break;
			case MSG_ALBUM_INFO:
				// Cleared first so the upload button stops showing the "please wait" toast once
				// any album reply has arrived.
				isGettingInfo = false;
				albumUrls = (ArrayList<SlideShowBean>) msg.obj;
				System.out.println("receive message MSG_ALBUM_INFO");
				// The progress bar is hidden only after the arrays are rebuilt, so it stays
				// visible until album data is ready.
				if (albumUrls != null && !albumUrls.isEmpty()) {
					albumId = new String[albumUrls.size()];
					albumName = new String[albumUrls.size()];
					albumUrl = new String[albumUrls.size()];
					for (int i = 0; i < albumUrls.size(); i++) {
						albumId[i] = albumUrls.get(i).getID();
						albumName[i] = albumUrls.get(i).getName();
						albumUrl[i] = albumUrls.get(i).getImage();
					}
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
				}
				break;
			case MSG_ALBUM_NULL_INFO:
				isGettingInfo = false;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LocalPhotoActivity.this,
						"You have no folder!", Toast.LENGTH_LONG).show();
				break;
			case MSG_ALBUM_XML_ERROR:
				isGettingInfo = false;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LocalPhotoActivity.this,
						"Please check your network!", Toast.LENGTH_LONG)
						.show();
				break;
			// Frame failures only hide the bar and show a toast; OwnerFrameId keeps any earlier
			// value.
			case MSG_FRAME_NULL_INFO:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LocalPhotoActivity.this,
						"Get Frame info wrong,Please check your network!",
						Toast.LENGTH_LONG).show();
				break;
			case MSG_FRAME_XML_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LocalPhotoActivity.this,
						"Please check your network!", Toast.LENGTH_LONG)
						.show();
				break;
			// Sent by the upload success callback. initView rebuilds the adapter, so all check
			// marks reset, and the button label goes back from the count form.
			case MSG_UPLOAD_OVER:
				Bimp.tempSelectBitmap.clear();
				System.out.println("MSG_UPLOAD_OVER "
						+ Bimp.tempSelectBitmap.size());
				isEnterUploadPro = false;
				initView();
				uploadPhoButton.setText("Send Photos to Cloud Album");
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Makes the grid redraw its cells whenever this receiver gets a broadcast.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Set by onKeyLongPress and cleared by the next onKeyUp, which is then swallowed.
	 */
	private Boolean isLongPressed;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isLongPressed = false;
		isNullFrame = false;
		// Res has to be ready before init(), which finds the grid through Res.getWidgetID.
		Res.init(this);
		setContentView(R.layout.localphotoinfo);

		mContext = LocalPhotoActivity.this;
		slideshowFiles = new ArrayList<String>();
		progressBar = (ProgressBar) findViewById(R.id.waitPBar);
		progressBar.setVisibility(View.INVISIBLE);
		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		token = sharedPreferences.getString("TOKEN", "");
		pd = new CommonProgressDialog(this);

		// The dialog stays hidden until the first upload progress callback sets it up and shows
		// it.
		pd.hide();
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);

		init();
		uploadPhoButton = (Button) this.findViewById(R.id.bt_upload_photo);
		uploadPhoButton.setOnClickListener(this);

		isEnterUploadPro = false;

		// Both fetches run on separate threads, so their replies can arrive in either order.
		// onResume, which runs right after onCreate, starts another album fetch.
		getAlbumInfo();
		getFrameInfo();
	}

	/**
	 * 初始化数据
	 */
	private void init() {

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		contentList = helper.getImagesBucketList(true);
		// A fresh list each time, so the adapter built below never shares a list with an older
		// adapter.
		dataList = new ArrayList<ImageItem>();
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
		gridView = (GridView) findViewById(Res.getWidgetID("showallphoto_myFrame"));
		// The adapter gets the shared selection list, so cells that are already selected show as
		// checked after a rebuild.
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap);

		gridView.setAdapter(gridImageAdapter);

		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked, Button chooseBt) {
						// Enforces the selection limit. For example, with PublicWay.num at 9 and 9
						// photos chosen, checking a tenth is undone at once and its button hidden.
						if (Bimp.tempSelectBitmap.size() >= PublicWay.num
								&& isChecked) {
							toggleButton.setChecked(false);
							chooseBt.setVisibility(View.GONE);
							return;
						}

						if (isChecked) {
							System.out.println("isChecked "
									+ Bimp.tempSelectBitmap.size());
							chooseBt.setVisibility(View.VISIBLE);
							// remove below finds the same ImageItem instance taken from dataList,
							// so checking and unchecking stay paired.
							Bimp.tempSelectBitmap
									.add(dataList.get(position));
							// The label shows the count against the limit, for example the finisha
							// text followed by "(3/9)".
							uploadPhoButton.setText(Res.getString("finisha")
									+ "(" + Bimp.tempSelectBitmap.size() + "/"
									+ PublicWay.num + ")");

						} else {
							System.out.println("isChecked false "
									+ Bimp.tempSelectBitmap.size());
							Bimp.tempSelectBitmap
									.remove(dataList.get(position));
							chooseBt.setVisibility(View.GONE);
							uploadPhoButton.setText(Res.getString("finisha")
									+ "(" + Bimp.tempSelectBitmap.size() + "/"
									+ PublicWay.num + ")");
						}
					}
				});
	}

	/**
	 * 初始化数据
	 */
	private void initView() {

		// Rescans the device images and binds a new adapter, then looks up the button again and
		// re-attaches this activity as its listener.
		init();
		uploadPhoButton = (Button) this.findViewById(R.id.bt_upload_photo);
		uploadPhoButton.setOnClickListener(this);

	}

	/**
	 * 获取frameInfo of all
	 */
	private void getFrameInfo() {
		// Runs the frame request off the UI thread. A non-empty list gives MSG_FRAME_INFO, a null
		// or empty list gives MSG_FRAME_NULL_INFO, and any exception gives MSG_FRAME_XML_ERROR.
		new Thread() {
			public void run() {
				FileParserUtils parser = new FileParserUtils();
				List<FrameInfoBean> slideshows = null;
				try {
					slideshows = parser
							.getFrameInfo("http://www.photoframe.example:8081/ks782/api/v2/frame/list?access_token="
									+ token + "&debug=true");
					System.out
							.println("request  frameInfos http://www.photoframe.example:8081/ks782/api/v2/frame/list");
					if (slideshows != null && slideshows.size() > 0) {
						Message message = new Message();
						message.what = MSG_FRAME_INFO;
						message.obj = slideshows;
						mHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = MSG_FRAME_NULL_INFO;
						message.obj = slideshows;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {

					Message message = new Message();
					message.what = MSG_FRAME_XML_ERROR;
					message.obj = slideshows;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 获取album info of all
	 */
	private void getAlbumInfo() {
		// Set on the calling thread before the worker starts, so a button tap right afterwards
		// already sees a fetch in progress.
		isGettingInfo = true;
		new Thread() {
			public void run() {
				FileParserUtils parser = new FileParserUtils();
				List<SlideShowBean> slideshows = null;
				try {
					slideshows = parser
							.getSlideShowAll("http://www.photoframe.example:8081/ks782/api/v2/album/list?access_token="
									+ token + "&debug=true");
					System.out
							.println("request  albumInfos"
									+ "http://www.photoframe.example:8081/ks782/api/v2/album/list");
					// Same three outcomes as getFrameInfo, mapped to the album message codes.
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

	private String checkTheIDfromPosition(String[] nameList, String[] idList,
			int posiotion) {
		// Only idList is read; a position outside the array throws ArrayIndexOutOfBoundsException.
		return idList[posiotion];
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_upload_photo:
			// Checks run in order. With no albums and no fetch running, a fetch starts silently;
			// while fetching, a wait toast shows; then an empty selection and then an empty album
			// list are rejected. Only then does the album picker open.
			if(albumId==null&&!isGettingInfo)
			{
				getAlbumInfo();
			}
			else if(isGettingInfo){
				Toast.makeText(getApplicationContext(),
						"Getting album info,please wait.." , Toast.LENGTH_LONG)
						.show();
			}else if (Bimp.tempSelectBitmap.size() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please select photos", Toast.LENGTH_LONG).show();
			} else if (albumId.length == 0) {
				Toast.makeText(getApplicationContext(),
						"Please create album first", Toast.LENGTH_LONG).show();
			} else if (Bimp.tempSelectBitmap.size() > 0 && albumId.length > 0  ) {
				ShowChoise();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Blocks a second upload while one is running. ShowChoise sets it, and success, failure, Back
	 * and MSG_UPLOAD_OVER clear it.
	 */
	private Boolean isEnterUploadPro;

	/**
	 * Each selected photo becomes a multipart part named file[0], file[1] and so on. A path that
	 * cannot be opened throws FileNotFoundException, which is logged, and that photo is left out.
	 */
	private void getUploadPhotoUrl(int albumSelect) {
		Toast.makeText(getApplicationContext(),
				"Uploading,please wait...", Toast.LENGTH_LONG).show();
		client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			try {
				System.out.println("uploadFiles  is ::"
						+ Bimp.tempSelectBitmap.get(i).getImagePath());
				params.put("file[" + i + "]",
						new File(Bimp.tempSelectBitmap.get(i).getImagePath()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		params.put("debug", "true");
		params.put("access_token", token);
		// albumSelect is the row tapped in the picker built from albumName, which lines up with
		// albumId.
		select_albumid = albumId[albumSelect];
		params.put("album_id", select_albumid);
		params.put("frame_id", OwnerFrameId);
		params.put("frame_type", "OWNER");

		// Connect and socket timeouts of 600000 ms, which is ten minutes, allow for large uploads.
		client.getHttpClient().getParams()
				.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 600000);
		client.getHttpClient().getParams()
				.setParameter(HttpConnectionParams.SO_TIMEOUT, 600000);
		client.getHttpClient().getParams()
				.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 600000);
		System.out
				.println("client.post :::::::::::http://www.photoframe.example:8081/ks782/api/v2/photo/upload");
		String postAddUrl = "http://www.photoframe.example:8081/ks782/api/v2/photo/upload";
		client.post(postAddUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// Only status 200 counts as done; any other success code leaves the dialog and the
				// selection as they are.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					pd.hide();
					pd.dismiss();
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					isEnterUploadPro = false;
					Message message = new Message();
					message.what = MSG_UPLOAD_OVER;
					mHandler.sendMessage(message);
					String s = new String(responseBody);
					System.out.println("upload OK:" + s);
					Toast.makeText(getApplicationContext(),
							"Server processing over", Toast.LENGTH_LONG).show();
					Intent upateDataIntent = new Intent(
							"android.galvatec.action.update.photouploadover");
					sendBroadcast(upateDataIntent);
				}

			}

			@SuppressLint("NewApi")
			public void onProgress(int bytesWritten, int totalSize) {

				super.onProgress(bytesWritten, totalSize);

				// Worked out in double, so bytesWritten times 100 cannot overflow an int. For
				// example, 512000 of 1024000 bytes gives 50.
				int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);

				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setTitle("Upload files");
				// At 100 every byte has been sent, and the message switches while the app waits
				// for the server's reply.
				if (count < 100) {
					pd.setMessage("Uploading Photos");
				} else {
					pd.setMessage("Server processing");
				}

				// The dialog is set up again and shown on every progress callback; each call
				// replaces the Back button with the same action.
				pd.setIndeterminate(true);
				pd.setCancelable(true);
				pd.setIndeterminate(false);
				pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Back",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancels this context's requests and then all requests, and
								// clears the guard so a new upload can start; the selection is
								// kept.
								pd.dismiss();
								client.cancelRequests(mContext, true);
								client.cancelAllRequests(true);
								isEnterUploadPro = false;
							}
						});

				pd.show();

				pd.setProgress(count);

			}

			// The selection is kept so the user can try the upload again.
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				pd.dismiss();
				System.out.println("upload response :" + statusCode);
				isEnterUploadPro = false;
				Toast.makeText(getApplicationContext(),
						"upload over,maybe something wrong", Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * 选择要上传的相册
	 */
	private void ShowChoise() {

		// One row per album name; the tapped row's index goes to getUploadPhotoUrl as the album
		// index.
		Builder builder = new Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("Select one album to upload");
		// select album id
		builder.setItems(albumName, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// A tap while an upload is running is ignored.
				if (!isEnterUploadPro) {
					isEnterUploadPro = true;
					getUploadPhotoUrl(which);
				}
			}
		});

		builder.show();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloads the album list each time the screen comes to the front, showing the bar until a
		// reply arrives.
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);
		getAlbumInfo();
		super.onResume();

	}

	private String getPhotoName(String path) {

		// Keeps the text after the second-to-last slash. For example, "/a/b/c.jpg" becomes
		// "b/c.jpg", and the splits on "&" and "/" then return "c.jpg". A path with no slash gives
		// one piece, so index 1 throws.
		String temp = path.substring(path.lastIndexOf('/',
				path.lastIndexOf('/') - 1) + 1);

		return temp.split("\\&")[0].split("\\/")[1];

	}

	private Boolean isNullFrame;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听home和menu键
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
		} else {
			// 重复按键n次，n>=1
			if (event.getRepeatCount() == 0) {
				event.startTracking();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Marks the long press so the matching key-up is swallowed and does not also act as a
		// normal press.
		isLongPressed = true;
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isLongPressed) {
			isLongPressed = false;
			return true;
		} else {
			// A short press reaches the default handling, which for a tracked Back press finishes
			// the activity.
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Asks before quitting; "Yes" calls System.exit(0), which ends the whole process rather than
	 * just this screen.
	 */
	protected void dialog() {
		Builder builder = new Builder(LocalPhotoActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("Do you want quit?");

		builder.setTitle("");

		builder.setPositiveButton("Yes",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						System.exit(0);
					}
				});

		builder.setNegativeButton("No",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
}
