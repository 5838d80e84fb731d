/*
 * Lets the user collect local files and pick a target album, then posts all the files in one
 * multipart request to a photo upload endpoint. onCreate reads the access token, a first file path
 * and the '#'-separated album names and ids from the launching intent, and these lists pair up by
 * index. The upload button has two roles: while its label reads "Upload" it opens a popup album
 * list, and once an album is set (or only one exists) it reads "Go" and starts the upload. Files
 * picked later arrive through onActivityResult and mHandler, which append them to uploadFiles and
 * rebuild the grid. isEnterUploadPro stays true while a request is running, and a 200 response
 * clears the list and finishes the activity.
 */
package com.galvatec.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galvatec.mobile.R;
import com.galvatec.mobile.adapter.FileUploadGridViewAdapter;
import com.galvatec.mobile.adapter.GroupAdapter;
import com.galvatec.mobile.util.FileChooseUtil;
import com.galvatec.mobile.util.RequestService;
import com.galvatec.photo.util.Bimp;
import com.galvatec.photo.util.Res;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.params.CoreConnectionPNames;

@SuppressLint("NewApi")
public class UploadFileInfoActivity extends BaseActivity implements OnClickListener {

	private View view;
	private FileUploadGridViewAdapter mAlbumAdapter;
	/**
	 * mHandler acts only on MSG_UPLOAD_OVER and MSG_SELECT_ONE_FILE_UPLOAD among these codes.
	 */
	private static final int MSG_SLIDESHOW_INFO = 0;
	private static final int MSG_SLIDESHOW_NULL_INFO = 1;
	private static final int MSG_SLIDESHOW_XML_ERROR = 2;
	private static final int MSG_ALBUM_INFO = 3;
	private static final int MSG_ALBUM_NULL_INFO = 4;
	private static final int MSG_ALBUM_XML_ERROR = 5;
	private static final int MSG_CREATE_INFO = 6;
	private static final int MSG_CREATE_XML_ERROR = 7;
	private static final int MSG_UPLOAD_OVER = 8;
	private static final int MSG_PUSH_TO_SLIDESHOW_INFO = 9;
	private static final int MSG_SELECT_ONE_FILE_UPLOAD = 10;
	private Intent intent;
	private ProgressDialog pd;
	private String token;
	private Context mContext;
	/**
	 * Each file chooser launch in getChoiceView passes this code, and onActivityResult matches on
	 * it.
	 */
	private static final int REQUEST_CHOOSEFILE = 0x1234;
	private AsyncHttpClient client;
	private ProgressBar progressBar;
	/**
	 * Holds the chosen album name. It is "" until the popup or the single-album case in onCreate
	 * sets it.
	 */
	public String uploadFolderName;
	private String positionID;
	public String albumNames;
	public String albumIds;
	private TextView upto;
	public String uploadfileUrl;
	private AlbumGridView gridview;
	/**
	 * folderName and folderId are parallel lists, so entry i of one pairs with entry i of the
	 * other. getAlbumId depends on that alignment.
	 */
	private List<String> folderName;
	private List<String> folderId;
	private String albumID;
	/**
	 * Holds the local paths that will be uploaded. The grid adapter is built over this list, and
	 * the intent's "url" is always its first entry.
	 */
	private List<String> uploadFiles;
	@SuppressWarnings("unused")
	private HashMap<String, Object> albumInfos = new HashMap<String, Object>();
	private HashMap<String, Object> pushInfos = new HashMap<String, Object>();
	private HashMap<String, Object> deleteInfos;
	private ListView lv_group;
	private AlertDialog alertDialog;
	/**
	 * Set true when an upload starts. It goes back to false on success, on failure or when the
	 * progress dialog's Back button is pressed, and onClick checks it to refuse a second upload.
	 */
	private Boolean isEnterUploadPro;
	private Button uploadButton;
	private Button addMoreAlbum;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SharedPreferences sharedPreferences;
	private RequestService mRequestService = new RequestService();
	private PopupWindow popupWindow;
	private BroadcastReceiver mBroadcastReceiver = new updatePhotosBoradcastReceiver();

	/**
	 * images and columns are indexed by chooser grid position. getChoiceView maps the same
	 * positions to MIME types, so all three orders must stay in step.
	 */
	private int[] images = new int[] { R.drawable.filetype_photo1,
			R.drawable.filetype_photo2, R.drawable.filetype_photo3,
			R.drawable.filetype_photo4,R.drawable.filetype_photo5};
	private String[] columns = new String[] { "Photo", "Music", "Video", "Office file","All"};

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		registerBoradcastReceiver();
		isEnterUploadPro = false;
		Res.init(this);
		setContentView(R.layout.uploadfilelistinfo);
		mContext = this;
		uploadFolderName = "";
		uploadFiles = new ArrayList<String>();
		progressBar = (ProgressBar) findViewById(R.id.waitPBar);
		progressBar.setVisibility(View.INVISIBLE);
		pd = new ProgressDialog(this);
		pd.hide();
		upto = (TextView) findViewById(R.id.tv_display);
		upto.setVisibility(View.INVISIBLE);
		// get data from intent
		token = this.getIntent().getStringExtra("token");
		uploadfileUrl = this.getIntent().getStringExtra("url");
		albumNames = this.getIntent().getStringExtra("albumName");
		albumIds = this.getIntent().getStringExtra("albumId");
		System.out.println(" upload file is ::" + albumNames
				+ " path is :" + uploadfileUrl);
		// The grid opens already showing the file the activity was launched with.
		uploadFiles.add(uploadfileUrl);
		// For example, albumName "Trips#Family" gives ["Trips", "Family"], and albumId is split
		// the same way so the ids line up.
		folderName = getFolderNameList(albumNames);
		folderId = getFolderNameList(albumIds);
		initView();
		// With only one album there is nothing to choose, so it is preselected and the button goes
		// straight to upload mode.
		if (folderName.size() < 2) {
			uploadFolderName = folderName.get(0);
			uploadButton.setText("Go");
		}
		// If there are several albums and none is chosen yet, this returns "".
		albumID = getAlbumId();
	}

	public void registerBoradcastReceiver() {
	}

	/**
	 * Builds the album popup on the first call and reuses it afterwards. The GroupAdapter is
	 * created only then, so later changes to folderName are not reflected.
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			lv_group.setVerticalScrollBarEnabled(false);
			GroupAdapter groupAdapter = new GroupAdapter(this, folderName);
			lv_group.setAdapter(groupAdapter);
			// The size is fixed at 410 by 550 pixels, whatever the screen density.
			popupWindow = new PopupWindow(view, 410, 550);
		}
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Drops the list 50 pixels below the upload button.
		popupWindow.showAsDropDown(parent, 0, 50);
		// The listener is set again on every show and replaces the previous one. A choice records
		// the album, resolves its id and switches the button to "Go".
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				uploadButton.setText("Go");
				uploadFolderName = folderName.get(position);
				albumID = getAlbumId();
				popupWindow.dismiss();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Splits on '#', and String.split drops trailing empty pieces, so "A#B#" gives [A, B]. A null
	 * argument throws NullPointerException.
	 */
	private List<String> getFolderNameList(String nameList) {
		List<String> list = new ArrayList<String>();
		String[] temp = nameList.split("#");
		for (int i = 0; i < temp.length; i++) {
			list.add(temp[i]);
		}
		return list;
	}

	/**
	 * A new adapter is created over uploadFiles on each call. mHandler calls this after changing
	 * the list so the grid shows the current files.
	 */
	private void initView() {
		gridview = (AlbumGridView) findViewById(R.id.gridview);
		mAlbumAdapter = new FileUploadGridViewAdapter(this, uploadFiles, null,
				gridview);
		mAlbumAdapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(new GridViewItemClick());
		gridview.setOnItemLongClickListener(new GridViewItemLongClick());
		gridview.setAdapter(mAlbumAdapter);
		uploadButton = (Button) findViewById(R.id.bt_upload);
		uploadButton.setOnClickListener(this);
		addMoreAlbum = (Button) findViewById(R.id.bt_add_more);
		addMoreAlbum.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_upload:
			if (uploadButton.getText().toString().equalsIgnoreCase("Upload")) {
				showWindow(v);
			} else {
				// While a request is running, another tap only repeats the toast.
				if (!isEnterUploadPro) {
					getUploadPhotoUrl();
					isEnterUploadPro = true;
				} else
					Toast.makeText(
							getApplicationContext(),
							"Uploading,please wait...", Toast.LENGTH_LONG)
							.show();
			}
			break;
		case R.id.bt_add_more:
			// The type chooser dialog is built once and shown again on later taps. getChoiceView
			// hides it rather than dismissing it.
			if (alertDialog == null) {
				alertDialog = new AlertDialog.Builder(this).setTitle(
						"Select your upload file type").setView(
						getChoiceView()).create();
				alertDialog.show();
			} else {
				alertDialog.show();
			}
			break;
		}
	}

	/**
	 * Searches folderName with a case-insensitive match, and the last match wins. It returns ""
	 * when nothing matches. For example, with folderName [create_from_app, Trips], folderId [7, 9]
	 * and uploadFolderName "Upload", the name maps to create_from_app and "7" is returned.
	 */
	private String getAlbumId() {
		String id = "";
		String albumName = uploadFolderName;
		if (albumName.equalsIgnoreCase("Upload")) {
			albumName = "create_from_app";
		}
		for (int i = 0; i < folderName.size(); i++) {
			if (albumName.equalsIgnoreCase(folderName.get(i))) {
				id = folderId.get(i);
				System.out.println("select album id is ::" + id);
			}
		}
		return id;
	}

	/**
	 * Each path becomes a part named file[0], file[1] and so on. A path whose file is missing is
	 * logged and skipped, but the numbering does not close the gap.
	 */
	private void getUploadPhotoUrl() {
		Toast.makeText(getApplicationContext(), "Uploading,please wait...",
				Toast.LENGTH_LONG).show();
		 client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		for (int i = 0; i < uploadFiles.size(); i++) {
			try {
				params.put("file[" + i + "]", new File(uploadFiles.get(i)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		params.put("access_token", token);
		params.put("ids", albumID);
		// 600000 ms gives 10 minutes for both connecting and reading, which leaves room for large
		// files.
		client.getHttpClient().getParams()
				.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
		client.getHttpClient().getParams()
				.setParameter(CoreConnectionPNames.SO_TIMEOUT, 600000);
		client.getHttpClient().getParams()
				.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 600000);
		String postAddUrl = "http://www.photoframe-cloud.example:8081/ks782/api/v2/photo/upload?debug=true";
		// The client's callbacks drive the progress dialog, the cleanup and the reset of the guard
		// flag.
		client.post(postAddUrl, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only a 200 status counts as done, and any other success code leaves the dialog
				// and flag as they are.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					pd.hide();
					pd.dismiss();
					// Resets the shared Bimp selection state so later photo pickers start empty.
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					Message message = new Message();
					message.what = MSG_UPLOAD_OVER;
					// The handler clears uploadFiles and finishes the activity.
					mHandler.sendMessage(message);
					Toast.makeText(getApplicationContext(),
							"Server processing over", Toast.LENGTH_LONG)
							.show();
					Intent upateDataIntent = new Intent(
							"android.galvatec.action.update.photouploadover");
					// Sends the update action so receivers elsewhere can refresh their photo data.
					sendBroadcast(upateDataIntent);
				}
			}

			@SuppressLint("NewApi")
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Converts the bytes sent to a percentage, for example 512 of 2048 bytes gives 25.
				int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setTitle("Upload files");
				pd.setProgressNumberFormat(" ");
				// Reaching 100 means every byte has been sent while the server response is still
				// pending, so the message changes.
				if (count < 100) {
					pd.setMessage("Uploading");
				} else {
					pd.setMessage("Upload sucessfully,Server processing");
				}
				pd.setIndeterminate(true);
				pd.setCancelable(true);
				pd.setIndeterminate(false);

				// Back dismisses the dialog, cancels the requests and clears the flag so an upload
				// can be started again.
				pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Back",
						new DialogInterface.OnClickListener() {
							@Override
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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				// Closes the dialog and clears the flag so the user can retry with the same files.
				error.printStackTrace();
				pd.dismiss();
				isEnterUploadPro = false;
				Toast.makeText(getApplicationContext(),
						"upload over,maybe something wrong", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that creates the activity. It
	 * gets the upload-finished message and the chosen-file path from onActivityResult.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_OVER:
				uploadFiles.clear();
				isEnterUploadPro = false;
				initView();
				finish();
				break;
			case MSG_SELECT_ONE_FILE_UPLOAD:
				String addFilePath = (String) msg.obj;
				uploadFiles.add(addFilePath);
				initView();
				break;
			}
		}
	};

	/**
	 * Returning false leaves a long press unconsumed.
	 */
	private class GridViewItemLongClick implements
			AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			return false;
		}
	}

	/**
	 * A tap on a grid cell does nothing.
	 */
	private class GridViewItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

		}
	}

	private View getChoiceView() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_choice,
				null);
		GridView gv = (GridView) view.findViewById(R.id.gv_choice);
		gv.setAdapter(new MyGridAdapter());
		gv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					Intent ChooseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
					ChooseFileIntent.setType("image/*");
					ChooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(ChooseFileIntent,
							REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				case 1:
					ChooseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
					ChooseFileIntent.setType("audio/*");
					ChooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(ChooseFileIntent,
							REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				case 2:
					ChooseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
					ChooseFileIntent.setType("video/*");
					ChooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(ChooseFileIntent,
							REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				case 3:
					ChooseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
					ChooseFileIntent.setType("application/*");
					ChooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(ChooseFileIntent,
							REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				case 4:
					ChooseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
					ChooseFileIntent.setType("*/*");
					ChooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(ChooseFileIntent,
							REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				}
				
			}
		});
		return view;
	}

	/**
	 * Ignores cancelled picks. A chosen content URI is resolved to a file path through
	 * FileChooseUtil and handed to mHandler, which adds it to the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHOOSEFILE:
				Uri uri = data.getData();
				String chooseFilePath = FileChooseUtil.getInstance(this).getChooseFileResultPath(uri);
				Message message = new Message();
				message.what = MSG_SELECT_ONE_FILE_UPLOAD;
				message.obj = chooseFilePath;
				mHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Gives one cell per entry in images, each showing that icon with the matching columns label.
	 * getView inflates a new view every time instead of reusing convertView.
	 */
	class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return images[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(UploadFileInfoActivity.this)
					.inflate(R.layout.grid_item_type, null);

			ImageView iv = (ImageView) view.findViewById(R.id.iv_item);
			TextView tv = (TextView) view.findViewById(R.id.tv_item);

			// 获取现在的item的标题
			tv.setText(columns[position]);
			iv.setImageResource(images[position]);

			return view;
		}

	}

	@SuppressWarnings("unused")
	private class updatePhotosBoradcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Asks for confirmation. "Yes" calls System.exit(0), which ends the whole process and not just
	 * this activity, and "No" only closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want quit?");
		builder.setTitle("Warning");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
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
