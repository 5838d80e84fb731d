/*
 * Collects locally selected photos into a grid and uploads them to a cloud album the user picks.
 * On creation it adds any shared image paths to the selection list Bimp.tempSelectBitmap. It then
 * starts two background threads, one fetching the frame list and one the album list. Each thread
 * posts exactly one result message to mHandler, which fills the frame and album arrays on the main
 * thread. The upload button checks, in order, that album data is present, that no load is running
 * and that photos are selected. It then either asks for a new album name or offers the album list,
 * and the chosen index drives a multipart POST through AsyncHttpClient.
 */
package com.galvatec.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.params.CoreConnectionPNames;

@SuppressLint("NewApi")
public class LocalPhoto2Activity extends BaseActivity implements View.OnClickListener{
	private static final int REQUEST_CHOOSEFILE = 0X1234;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	private GridViewAdapter mImageAdapter;

	private AlbumHelper helper;
	private static List<ImageBucket> contentList;
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	private AlertDialog alertDialog;

	private Context mContext;
	private Button uploadPhoButton;
	/**
	 * Parallel arrays filled by mHandler from the album list, so index i in each array refers to
	 * the same album. The picker lists albumName, and the index the user taps is used to read
	 * albumId.
	 */
	public String[] albumId = null;// 相册id
	public String[] albumName = null;// 相册名称
	public String[] albumUrl = null;// 相册路径
	/**
	 * Parallel arrays filled by mHandler from the frame list; frameType[i] is the type of the
	 * frame whose id is frameId[i].
	 */
	public String [] frameId=null;
	public String []frameType = null;
	private String token;
	private String select_albumid;
	private RequestService mRequestService = new RequestService();
	private HashMap<String, Object> pushInfos = new HashMap<String, Object>();
	private HashMap<String, Object> deleteInfos;
	/**
	 * Id of a frame whose type is OWNER, set by mHandler. It stays null until the frame list
	 * arrives with such a frame, and it is sent as frame_id with every upload.
	 */
	private String OwnerFrameId = null;

	/**
	 * Set by onKeyLongPress and reset by onKeyUp, which consumes the key up that ends a long
	 * press.
	 */
	private Boolean isLongPressed;
	/**
	 * What-codes the worker threads send to mHandler, one for each outcome of each request.
	 */
	private static final int MSG_FRAME_INFO = 1;
	private static final int MSG_ALBUM_INFO = 3;
	private static final int MSG_ALBUM_NULL_INFO = 4;
	private static final int MSG_ALBUM_XML_ERROR = 5;
	private static final int MSG_FRAME_NULL_INFO = 6;
	private static final int MSG_FRAME_XML_ERROR = 7;// 链接网络错误
	private static final int MSG_DELETE_ALBUM_INFO = 8;
	private static final int MSG_UPLOAD_OVER = 9;
	private static final int MSG_SELECT_ONE_FILE_UPLOAD = 10;
	private static final int MSG_CREATE_INFO = 11;
	private static final int MSG_CREATE_XML_ERROR = 12;// 链接网络错误
	private ArrayList<FrameInfoBean> frameUrls = null;
	private HashMap<String, Object> createInfos = new HashMap<String, Object>();
	private Boolean isNullFrame;
	private SharedPreferences sharedPreferences;
	/**
	 * True from the start of getAlbumInfo until mHandler handles any of the three album outcomes.
	 * onClick refuses to upload while it is set.
	 */
	private Boolean isGettingInfo = false;
	private ArrayList<SlideShowBean> albumUrls = null;
	private AsyncHttpClient client;
	private CommonProgressDialog pd;
	private ProgressBar progressBar;
	private List<String> slideshowFiles;
	/**
	 * Guards against a second upload. It is set when an album is picked and cleared on success, on
	 * failure, or when the progress dialog's Back button cancels.
	 */
	private Boolean isEnterUploadPro;
	private String positionID;
	private Intent intent;
	/* 从服务器中得到的返回数据，包括fid，相框名和相框别名的解析及流程控制 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_FRAME_INFO:
				// Runs on the main thread. The cast assumes the list posted by getFrameInfo is an
				// ArrayList.
				frameUrls = (ArrayList<FrameInfoBean>) msg.obj;
				if (frameUrls != null && !frameUrls.isEmpty()) {
					frameId = new String[frameUrls.size()];
					frameType = new String[frameUrls.size()];
					for (int i = 0; i < frameUrls.size(); i++) {
						frameId[i] = frameUrls.get(i).getID();
						frameType[i] = frameUrls.get(i).getType();
						// If several frames have type OWNER, the last one wins, because each match
						// overwrites both OwnerFrameId and the OWNERID preference.
						if (frameType[i].equalsIgnoreCase("OWNER")) {
							// 如果找到了OWNER相框的id，记录下来。
							OwnerFrameId = frameId[i];
							sharedPreferences.edit()
									.putString("OWNERID", OwnerFrameId)
									.commit();
						}
					}
				}
				break;

			case MSG_FRAME_XML_ERROR:
				// Setting INVISIBLE and then GONE leaves the bar GONE, so it also gives up its
				// layout space.
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LocalPhoto2Activity.this,
						"Please check your network!", Toast.LENGTH_LONG).show();
				break;

			case MSG_FRAME_NULL_INFO:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LocalPhoto2Activity.this,
						"Get Frame info wrong,Please check your network!",
						Toast.LENGTH_LONG).show();
				break;

			case MSG_ALBUM_INFO:
				// 解析成功后解除限制
				isGettingInfo = false;
				albumUrls = (ArrayList<SlideShowBean>) msg.obj;
				// An album named Guest (case-insensitive) is kept out of the arrays, and only its
				// id is saved as GuestAlbumID.
				boolean hasGuestID = false;
				if (albumUrls != null && !albumUrls.isEmpty()) {
					for (int i = 0; i < albumUrls.size(); i++){
						if (albumUrls.get(i).getName().equalsIgnoreCase("Guest")){
							hasGuestID = true;
						}
					}
					if (hasGuestID){
						// Example: albums Travel, Guest, Home give arrays of length 2 holding
						// Travel and Home, because j advances only for non-Guest entries.
						albumId = new String[albumUrls.size() - 1];
						albumName = new String[albumUrls.size() - 1];
						albumUrl = new String[albumUrls.size() - 1];
						int j= 0;
						for (int i = 0; i < albumUrls.size(); i++) {
							if (albumUrls.get(i).getName().equalsIgnoreCase("Guest")){
								sharedPreferences.edit().putString("GuestAlbumID", albumUrls.get(i).getID()).commit();
							} else{
								albumId[j] = albumUrls.get(i).getID();
								albumName[j] = albumUrls.get(i).getName();
								albumUrl[j] = albumUrls.get(i).getImage();
								j++;
							}
						}
					}else{
						albumId = new String[albumUrls.size()];
						albumName = new String[albumUrls.size()];
						albumUrl = new String[albumUrls.size()];
						for (int i = 0; i < albumUrls.size(); i++) {
							albumId[i] = albumUrls.get(i).getID();
							albumName[i] = albumUrls.get(i).getName();
							albumUrl[i] = albumUrls.get(i).getImage();
						}
					}
					// The progress bar is hidden here only for a non-empty list; the empty case
					// arrives as MSG_ALBUM_NULL_INFO instead.
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
	
				}
				break;

			case MSG_ALBUM_NULL_INFO:
				isGettingInfo = false;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LocalPhoto2Activity.this,
						"You have no folder!", Toast.LENGTH_LONG).show();
				break;

			case MSG_ALBUM_XML_ERROR:
				isGettingInfo = false;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LocalPhoto2Activity.this,
						"Please check your network!", Toast.LENGTH_LONG)
						.show();
				break;
			case MSG_UPLOAD_OVER:
				// The selection is emptied and the grid refreshed. Because the list was just
				// cleared, the size check below passes and ImageFile opens so new photos can be
				// picked.
				Bimp.tempSelectBitmap.clear();
				isEnterUploadPro = false;
				uploadPhoButton.setText("Send Photos to Cloud Album");
				adapter.update();
				if (Bimp.tempSelectBitmap.size() < 1) {
					Intent intent = new Intent(LocalPhoto2Activity.this,
							ImageFile.class);
					LocalPhoto2Activity.this.startActivity(intent);
				}
				break;

			case MSG_CREATE_INFO:
				createInfos = (HashMap<String, Object>) msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				// Only a non-empty code equal to ok counts as success. Any other code shows a
				// failure toast, and a map without a code shows nothing.
				if (createInfos != null && !createInfos.isEmpty()
						&& createInfos.get("code") != null) {
					String code = createInfos.get("code").toString();
					if (code != null && !"".equals(code)) {
						if (code.equals("ok")) {
							// 创建新的相册成功，重新获取相册信息
							Toast.makeText(LocalPhoto2Activity.this,
									"Create new album successfully.",
									Toast.LENGTH_LONG).show();
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setMax(3000);
							// Refetching the album list puts the new album into albumId, so the
							// next tap on upload offers the picker instead of the name dialog.
							getAlbumInfo();
						} else {
							Toast.makeText(LocalPhoto2Activity.this,
									"Create new album faild.",
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case MSG_CREATE_XML_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LocalPhoto2Activity.this,
						"Create faild,please check your network!",
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	/**
	 * Returns the id at posiotion; nameList is not read. A position outside idList throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String checkTheIDfromPosition(String[] nameList, String[] idList,int posiotion){
		
		return idList[posiotion];
	}

	/* look up the photo from the phone, and get info from the web */

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isLongPressed = false;
		isNullFrame = false;
		Res.init(this);
		setContentView(R.layout.localphotoinfotwo);
		mContext = this;
		slideshowFiles = new ArrayList<String>();
		progressBar = (ProgressBar) findViewById(R.id.waitPBar);
		progressBar.setVisibility(View.INVISIBLE);

		// The token defaults to an empty string when none is stored, and it is appended to every
		// request URL below.
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		token = sharedPreferences.getString("TOKEN", "");
		pd = new CommonProgressDialog(this);
		pd.hide();

		// Shared paths are appended before Init builds the grid, so they count toward the check in
		// Init that opens ImageFile when nothing is selected.
		ArrayList<String> sharedPhotoPaths = getIntent().getStringArrayListExtra("sharePhoto");
		if (sharedPhotoPaths != null && (sharedPhotoPaths.size() > 0)){
			for (int i=0;i < sharedPhotoPaths.size();i++){
				ImageItem newSharedPhoto = new ImageItem();
				newSharedPhoto.setImagePath(sharedPhotoPaths.get(i));
				Bimp.tempSelectBitmap.add(newSharedPhoto);
			}
		}	
		
		Init();
		uploadPhoButton = (Button)findViewById(R.id.bt_upload_photo);
		uploadPhoButton.setOnClickListener(this);
		isEnterUploadPro = false;
		// Both fetches run in parallel, and their results may reach mHandler in either order.
		getAlbumInfo();
		getFrameInfo();
	}

	/* get the phot from the phone' album */
	public void Init() {

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		if (Bimp.tempSelectBitmap.size() < 1) {
			Intent intent = new Intent(LocalPhoto2Activity.this,
					ImageFile.class);
			 startActivity(intent);
		}
		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter puts an add cell after the photos, at the index equal to the
						// list size. Tapping it opens the picker; any other cell opens
						// GalleryActivity with the cell index as ID.
						if (position == Bimp.tempSelectBitmap.size()) {
							Intent intent = new Intent(
									LocalPhoto2Activity.this,
									ImageFile.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									LocalPhoto2Activity.this,
									GalleryActivity.class);
							intent.putExtra("position", "1");
							intent.putExtra("ID", position);
							startActivity(intent);
						}
					}
				});

	}

	private void initView() {
		uploadPhoButton = (Button) findViewById(R.id.bt_upload_photo);
		uploadPhoButton.setOnClickListener(this);
		// With 3 photos selected, the label ends in (3/N), where N is PublicWay.num.
		uploadPhoButton.setText(Res.getString("finisha") + "("
				+ Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
	}

	/* 获取相框信息的线程 */
	private void getFrameInfo() {
		// The network call runs off the main thread, and results return through mHandler because
		// views may only be touched on the main thread. Any exception maps to MSG_FRAME_XML_ERROR,
		// and a null or empty list maps to MSG_FRAME_NULL_INFO.
		new Thread() {
			public void run() {
				FileParserUtils parser = new FileParserUtils();
				List<FrameInfoBean> lists = null;
				try {
					lists = parser.getFrameInfo("http://www.photoframe-cloud.example:8081/ks782/api/v2/frame/list" + "?access_token="
							+ token + "&debug=true");
					if (lists != null && lists.size() > 0) {
						Message msg = new Message();
						msg.what = MSG_FRAME_INFO;
						msg.obj = lists;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MSG_FRAME_NULL_INFO;
						msg.obj = lists;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MSG_FRAME_XML_ERROR;
					msg.obj = lists;
					mHandler.sendMessage(msg);
				}
			}

		}.start();
	}

	private void inputNewAlbum() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.input_dialog, null);
		final EditText content = (EditText) v.findViewById(R.id.dialog_content);
		final Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		final Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		dialog.show();
		// The dialog is shown first and its window content is then replaced. Clearing
		// FLAG_ALT_FOCUSABLE_IM lets the EditText raise the soft keyboard, and clearing
		// FLAG_DIM_BEHIND leaves the screen behind undimmed.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setContentView(v);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Editable value = content.getText();
				// Spaces become underscores, so My Trip becomes My_Trip. An empty entry shows a
				// toast and keeps the dialog open.
				String name = value.toString().replace(" ", "_");
				if (name.length() > 0) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(3000);
					createNewAlbum(name);
					dialog.dismiss();
				} else {
					Toast.makeText(LocalPhoto2Activity.this, "Please input the new album name",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/* 创建新的相册 */
	private void createNewAlbum(String new_name) {
		new Thread() {
			public void run() {
				try {
					// 相册名需编码后再放入URL参数
					createInfos = mRequestService.postUserAuthInfo(
							"http://www.photoframe-cloud.example:8081/ks782/api/v2/album/add?name="
								+ URLEncoder.encode(new_name, "UTF-8")+"&access_token=" + token);
					// A non-empty result map goes to mHandler as MSG_CREATE_INFO; any exception,
					// including one from encoding, becomes MSG_CREATE_XML_ERROR.
					if (createInfos != null && createInfos.size() > 0) {
						Message msg = new Message();
						msg.what = MSG_CREATE_INFO;
						msg.obj = createInfos;
						mHandler.sendMessage(msg);
					} else {
						Toast.makeText(LocalPhoto2Activity.this,
								"Create fail,please try again!",
								Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MSG_CREATE_XML_ERROR;
					msg.obj = createInfos;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/* 获取相册信息的线程 */
	private void getAlbumInfo() {
		// The flag is set before the thread starts, so a click right after this call already sees
		// the load as running.
		isGettingInfo = true;
		new Thread() {
			public void run() {
				FileParserUtils parser = new FileParserUtils();
				List<SlideShowBean> lists = null;
				try {
					lists = parser.getSlideShowAll("http://www.photoframe-cloud.example:8081/ks782/api/v2/album/list"
							+ "?access_token=" + token + "&debug=true");
					if (lists != null && lists.size() > 0) {
						Message msg = new Message();
						msg.what = MSG_ALBUM_INFO;
						msg.obj = lists;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MSG_ALBUM_NULL_INFO;
						msg.obj = lists;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MSG_ALBUM_XML_ERROR;
					msg.obj = lists;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_upload_photo:
			// The order of checks matters. With no album data and no load running, the click only
			// starts a fetch and the user must tap again. A running load blocks everything, and
			// then photos must be selected. An albumId of length 0 leads to creating an album, for
			// example when the only album is Guest; otherwise the picker opens.
			if (albumId == null && !isGettingInfo) {
				getAlbumInfo();
			} else if (isGettingInfo) {
				Toast.makeText(getApplicationContext(),
						"Getting album info,please wait..", Toast.LENGTH_LONG)
						.show();
			} else if (Bimp.tempSelectBitmap.size() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please select photos", Toast.LENGTH_LONG).show();
			} else if (albumId.length == 0) {
				inputNewAlbum();
			} else if (Bimp.tempSelectBitmap.size() > 0
					&& albumId.length > 0) {
				ShowChoise();
			}
			break;
		}
	}
	/* 上传照片到相册 */
	private void getUploadPhotoUrl(int albumSelect) {
		Toast.makeText(getApplicationContext(),
				"Uploading,please wait...", Toast.LENGTH_LONG).show();
		client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Each selected photo becomes a part named file[0], file[1] and so on. A path whose file
		// cannot be found is logged and skipped, which leaves a gap in the indexes.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			try {
				params.put("file[" + i + "]", new File(Bimp.tempSelectBitmap
						.get(i).getImagePath()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		params.put("debug", "true");
		params.put("access_token", token);
		// albumSelect is the index tapped in the picker built from albumName, so the same index
		// gives the matching id.
		select_albumid = albumId[albumSelect];
		params.put("album_id", select_albumid);
		// OwnerFrameId is still null here if the frame list has not arrived or held no OWNER
		// frame.
		params.put("frame_id", OwnerFrameId);
		params.put("frame_type", "OWNER");
		
		// Connection and socket timeouts are 600000 ms each, which is ten minutes.
		client.getHttpClient().getParams()
		.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
		client.getHttpClient().getParams()
		.setParameter(CoreConnectionPNames.SO_TIMEOUT, 600000);
		client.getHttpClient().getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 600000);  
		
		String postAddUrl = "http://www.photoframe-cloud.example:8081/ks782/api/v2/photo/upload";
		client.post(postAddUrl, params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Only a 200 status runs the success steps below.
					if (statusCode == HttpURLConnection.HTTP_OK) {
						pd.hide();
						pd.dismiss();
						// The selection is cleared here and again in MSG_UPLOAD_OVER. Resetting
						// Bimp.max to 0 keeps the adapter's loading counter in step with the now
						// empty list.
						Bimp.tempSelectBitmap.clear();
						Bimp.max = 0;
						isEnterUploadPro = false;
						Message msg = new Message();
						msg.what = MSG_UPLOAD_OVER;
						mHandler.sendMessage(msg);
						String arg2String = new String(responseBody);
						Toast.makeText(getApplicationContext(),
								"Server processing over", Toast.LENGTH_LONG)
								.show();
						// Broadcasts the upload-finished action to any receiver registered for it.
						Intent upateDataIntent = new Intent(
								"android.galvatec.action.update.photouploadover");
						sendBroadcast(upateDataIntent);
					} 
				}
				@SuppressLint("NewApi") @Override
				public void onProgress(int bytesWritten,
						int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					// Multiplying by 1.0 forces floating-point division. For example, 2500000 of
					// 10000000 bytes gives 0.25 * 100 = 25. At 100 the body is fully sent and the
					// message switches to Server processing.
					int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					pd.setTitle("Upload files");
					if (count < 100) {
						pd.setMessage("Uploading Photos");
					} else {
						pd.setMessage("Server processing");
					}
					// The dialog is reconfigured and shown on every progress callback. The last
					// setIndeterminate(false) leaves a determinate bar, so setProgress below takes
					// effect.
					pd.setIndeterminate(true);
					//点上传后如果用户按后退键退出提示框，是否要取消本次上传请求
					pd.setCancelable(true);
					pd.setIndeterminate(false);
					
					// Back closes the dialog, cancels this context's requests and then every
					// request on the client, and clears the flag so another album can be chosen.
					pd.setButton(AlertDialog.BUTTON_NEGATIVE,"Back",  
		                    new DialogInterface.OnClickListener() {  
		                        
		                        public void onClick(DialogInterface dialog,  
		                                int which) {  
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
				public void onFailure(int statusCode,
						Header[] headers, byte[] responseBody,
						Throwable error) {
						error.printStackTrace();
						pd.dismiss();
						isEnterUploadPro = false;
						Toast.makeText(
								getApplicationContext(),
								"upload over,maybe something wrong",
								Toast.LENGTH_LONG).show();
				}
			});
	}

	private void ShowChoise() {   
  
        AlertDialog.Builder builder = new AlertDialog.Builder(this,   
                AlertDialog.THEME_HOLO_LIGHT);   
        builder.setTitle("Select one album to upload");
        builder.setItems(albumName, new DialogInterface.OnClickListener() {     
        	public void onClick(DialogInterface dialog, int which) {
        		// The flag is set before the upload starts, so taps on further albums while an
        		// upload runs are ignored.
        		if (!isEnterUploadPro){
			        isEnterUploadPro = true;
			        getUploadPhotoUrl(which);
        		} 
        	}
        }); 
        builder.show();   

    }
	public void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		// Fetches albums again if no album list has arrived yet. It then refreshes the grid and
		// the button label, because the selection list may have changed while this activity was
		// paused.
		if (albumId == null){
			getAlbumInfo();
		}
		adapter.update();
		initView();
		super.onResume();
	}
	
	private String getPhotoName(String path) {
		// Keeps the text after the second-to-last slash. For example, /sd/pics/cat.jpg&v=1 becomes
		// pics/cat.jpg&v=1, then pics/cat.jpg after the & split, and cat.jpg is returned. A path
		// with no slash throws ArrayIndexOutOfBoundsException.
		int index = path.lastIndexOf('/',path.lastIndexOf('/')-1);
		path = path.substring(index + 1);// 得到文件的名字
		String[] parts = path.split("\\&");
		parts = parts[0].split("\\/");
		return parts[1];
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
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

		public int getCount() {
			// Up to 8 photos get one extra add cell, so 3 photos give 4 cells. At exactly 9 the
			// add cell is dropped and the grid shows 9.
			if (Bimp.tempSelectBitmap.size() == 9) {
				return 9;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		private int selectedPosition = -1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse their ViewHolder through the view tag, which avoids another
			// inflate and lookup.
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
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// 按照图片EXIF中的旋转角度调整图片。
				if (readPictureDegree(Bimp.tempSelectBitmap.get(position).imagePath) != 0) {
					holder.image
							.setImageBitmap(toturn(
									Bimp.tempSelectBitmap.get(position)
											.getBitmap(),
									readPictureDegree(Bimp.tempSelectBitmap
											.get(position).imagePath)));
				} else {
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
		 * Created together with the adapter on the main thread, so notifyDataSetChanged runs on
		 * that thread. It goes through the outer adapter field, which is this same instance.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void loading() {
			// Raises Bimp.max one step at a time toward the list size, posting a refresh after
			// each step. It posts one final refresh and stops when the two are equal. For example,
			// max 0 with 3 photos posts four refreshes as max goes 0, 1, 2, 3.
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

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MENU and HOME return false without calling super. Any other key's first down event
		// starts tracking and is consumed, which Android needs before onKeyLongPress fires;
		// repeats fall to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
	    }
        else if (event.getRepeatCount() == 0) {     
        	event.startTracking();   
        	return true; 
        } 
	    else {
	       return super.onKeyDown(keyCode, event);
	    }
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Records the long press so the matching key up is swallowed.
		isLongPressed = true;
		return super.onKeyLongPress(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// After a long press, the key up is consumed and the flag reset, so a long BACK press does
		// not close the screen. A short BACK still reaches the default onKeyUp.
		if (isLongPressed) {
			isLongPressed = false;
			return true; //返回true拦截事件
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Asks for confirmation and, on Yes, ends the whole process with System.exit(0); No only
	 * closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LocalPhoto2Activity.this,AlertDialog.THEME_HOLO_LIGHT);  
		builder.setMessage("Do you want quit?");		
		builder.setTitle("");
		builder.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 退出程序
						System.exit(0);
					}
				});

		builder.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	  /**
 	* 读取图片属性：旋转的角度
 	* @param path 图片绝对路径
 	* @return degree旋转的角度
 	*/
 	public static int readPictureDegree(String path) {
 		// ROTATE_90, ROTATE_180 and ROTATE_270 map to 90, 180 and 270. Any other value, a missing
 		// tag (which defaults to NORMAL) or an unreadable file gives 0.
 		int degree = 0;
 		try {
 			ExifInterface exifInterface = new ExifInterface(path);
 			int orientation = exifInterface.getAttributeInt(
 					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
 	 * 将图片按照某个角度进行旋转
 	 * @param img 需要旋转的图片
 	 * @param degree 旋转角度
 	 * @return 旋转后的图片
 	 */
 	public static Bitmap toturn(Bitmap img, int degree) {
 		Matrix matrix = new Matrix();
 		// A degree of 270 is applied as -90, which gives the same final orientation. Any degree
 		// other than 90, 180 or 270 leaves the identity matrix, so the bitmap comes back
 		// unrotated.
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
 		}
 		int width = img.getWidth();
 		int height = img.getHeight();
 		// Filtering smooths the rotated pixels. For 90 or 270, width and height swap, so a 400x300
 		// image becomes 300x400.
 		img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
 		return img;
 	}

}
