/*
 * Shows the signed-in user's photo albums in a grid and lets the user open, create, rename, delete
 * or upload into them through a remote album service. Each request runs on its own worker thread,
 * and the result comes back to the main thread as a message to mHandler, which updates the views
 * and often starts a fresh getAlbumInfo. The list result fills the parallel arrays albumId,
 * albumName, albumUrl, albumDate and albumCount, where one index is one grid position; taps, long
 * presses and uploads all read them. The token from preferences goes into every request, and
 * isLongPressed keeps a long press from also opening the album.
 */
package com.galvatec.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.view.KeyEvent;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.adapter.AlbumTwoGridAdapter;
import com.galvatec.mobile.model.AlbumListBean;
import com.galvatec.mobile.util.FileChooseUtil;
import com.galvatec.mobile.util.FileParserUtils;
import com.galvatec.mobile.util.RequestService;
import com.galvatec.photo.util.Res;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class AlbumInfoTwoActivity extends BaseActivity implements OnClickListener {

	/**
	 * One request helper shared by the create, rename and delete worker threads.
	 */
	private RequestService mRequestService = new RequestService();
	private HashMap<String, Object> albumInfos = new HashMap<String, Object>();
	private HashMap<String, Object> pushInfos = new HashMap<String, Object>();
	private int selectedID = -1;

	/**
	 * Equals 10, so it stays apart from the other message codes (0 to 9 and 11) that mHandler
	 * switches on.
	 */
	private static final int MSG_SELECT_ONE_FILE_UPLOAD = 0X000A;

	/**
	 * Every file-type choice uses this same request code, so onActivityResult cannot tell which
	 * type was picked.
	 */
	private static final int REQUEST_CHOOSEFILE = 0X1234;

	/**
	 * The last list from the server, including any Guest entry that the grid arrays leave out.
	 */
	private ArrayList<AlbumListBean> albumUrls = null;
	/**
	 * Written by the create thread, then replaced by the handler with the message object.
	 */
	private HashMap<String, Object> createInfos = new HashMap<String, Object>();
	private static final int MSG_SLIDESHOW_INFO = 0;
	private static final int MSG_SLIDESHOW_NULL_INFO = 1;
	private static final int MSG_SLIDESHOW_XML_ERROR = 2;
	private static final int MSG_ALBUM_INFO = 3;
	private static final int MSG_ALBUM_NULL_INFO = 4;
	private static final int MSG_ALBUM_XML_ERROR = 5;
	private static final int MSG_CREATE_INFO = 6;
	private static final int MSG_CREATE_XML_ERROR = 7;
	private static final int MSG_DELETE_ALBUM_INFO = 8;
	private static final int MSG_PUSH_TO_SLIDESHOW_INFO = 9;
	private static final int MSG_NAMED_ALBUM_INFO = 11;
	private Intent intent;
	private SharedPreferences sharedPreferences;
	private ProgressBar progressBar;
	/**
	 * Read once in onCreate; sent as access_token on every request and passed to the activities
	 * this screen starts.
	 */
	private String token;
	private AlbumGridView gridview;
	private AlbumTwoGridAdapter mAlbumAdapter;
	private Boolean isNeedPid;
	/**
	 * Set by a grid long press or a key long press and cleared by the dialog buttons, dialog
	 * cancel or onKeyUp; while it is true, grid taps do nothing.
	 */
	private Boolean isLongPressed;
	/**
	 * Holds the response from both rename and delete, whichever thread wrote it last.
	 */
	private HashMap<String, Object> deleteInfos;
	private Button addNewAlbum;
	private Button albumSetting;
	private Boolean isFrameorAlbum;
	/**
	 * Parallel arrays, rebuilt on each non-empty list; they stay null until the first one and keep
	 * their old contents when a later list is empty.
	 */
	public String[] albumId;
	public String[] albumName;
	public String[] albumDate;
	public String[] albumUrl;
	public String[] albumCount;
	private Boolean isNullAlbum;
	/**
	 * Id of the album last long-pressed; deleteAlbum reads this field when its thread runs.
	 */
	private String positionID;
	private android.support.v4.widget.SwipeRefreshLayout swipeRefreshLayout;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the window feature can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		isNeedPid = false;
		isLongPressed = false;
		isNullAlbum = false;

		Res.init(this);
		setContentView(R.layout.albumlisttwoinfo);
		progressBar = (ProgressBar) findViewById(R.id.waitAlbumBar);
		// The spinner stays visible until a handler case hides it.
		progressBar.setVisibility(android.view.View.VISIBLE);
		progressBar.setMax(3000);

		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		token = sharedPreferences.getString("TOKEN", "");
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipRefresh);// 下拉刷新
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_blue_light, android.R.color.holo_blue_light,
				android.R.color.holo_blue_light);
		// Pull-to-refresh runs the same fetch; every list outcome in the handler turns the refresh
		// indicator off again.
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				getAlbumInfo();
			}
		});
		// onResume also calls getAlbumInfo, so on first launch two list requests start one after
		// the other.
		getAlbumInfo();
	}

	/**
	 * 相册信息
	 */
	private void initView() {
		// Runs after each successful list and builds a new adapter from the arrays as they are
		// now, rather than updating the old one.
		gridview = (AlbumGridView) findViewById(R.id.gridview);

		mAlbumAdapter = new AlbumTwoGridAdapter(this, albumName, albumUrl, albumDate, albumCount,
				gridview);

		mAlbumAdapter.notifyDataSetChanged();

		gridview.setOnItemClickListener(new GridViewItemClick());
		gridview.setOnItemLongClickListener(new GridViewItemLongClick());
		gridview.setAdapter(mAlbumAdapter);
		// A transparent selector removes the default highlight on a pressed cell.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		addNewAlbum = (Button) findViewById(R.id.bt_album_new);

		addNewAlbum.setOnClickListener(this);

		albumSetting = (Button) findViewById(R.id.bt_albumsetting);

		albumSetting.setOnClickListener(this);

	}

	/**
	 * Used when the server returns no albums: only the two buttons are wired, so the user can
	 * still create an album or open settings.
	 */
	private void initView2() {
		albumSetting = (Button) findViewById(R.id.bt_albumsetting);
		albumSetting.setOnClickListener(this);
		addNewAlbum = (Button) findViewById(R.id.bt_album_new);
		addNewAlbum.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Fetches again each time the screen returns to the front, so changes made on other
		// screens show up.
		progressBar.setVisibility(android.view.View.VISIBLE);
		progressBar.setMax(3000);
		getAlbumInfo();

		super.onResume();
	}

	// 创建item点击事件
	private class GridViewItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			// onItemLongClick returns false, so a long press also delivers this click; the flag it
			// sets stops the album from opening under the dialog.
			if (!isLongPressed) {
				// The arrays are parallel, so the id at the tapped position belongs to the name
				// shown there.
				String pressId = checkTheIDfromPosition(albumName, albumId,
						position);
				Intent intent = new Intent(AlbumInfoTwoActivity.this,
						PhotoInAlbumActivity.class);
				intent.putExtra("token", token);
				intent.putExtra("id", pressId);
				intent.putExtra("name", albumName[position]);
				startActivity(intent);
			}
		}
	}

	private class GridViewItemLongClick implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Set before the dialog opens; each exit from the dialog chain clears it again.
			isLongPressed = true;

			// Kept in a field because deleteAlbum reads positionID, not a parameter.
			positionID = checkTheIDfromPosition(albumName, albumId, position);
			reMoveorRenameDialog(positionID);

			return false;
		}
	}

	/**
	 * The name is URL-encoded, so a name like "My_Trip" goes out unchanged and reserved characters
	 * are escaped.
	 */
	private void createNewAlbum(final String new_name) {
		new Thread() {
			@Override
			public void run() {
				try {
					createInfos = mRequestService
							.postUserAuthInfo("http://www.frameserver.example:8081/ks782/api/v2/album/add?name="
									+ encodeQueryValue(new_name) + "&access_token=" + token);
					// A non-empty response map goes to the handler, which inspects its "code"
					// entry.
					if (createInfos != null && createInfos.size() > 0) {
						Message message = new Message();
						message.what = MSG_CREATE_INFO;
						message.obj = createInfos;
						mHandler.sendMessage(message);

					} else {
						Toast.makeText(AlbumInfoTwoActivity.this,
								R.string.albuminfo_create_faild,
								Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any exception, network or parsing, becomes MSG_CREATE_XML_ERROR, and the
					// handler shows the check-network toast.
					Message message = new Message();
					message.what = MSG_CREATE_XML_ERROR;
					message.obj = createInfos;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 获取相册信息
	 */

	private void getAlbumInfo() {
		// There are three outcomes: a non-empty list goes out as MSG_ALBUM_INFO, a null or empty
		// list as MSG_ALBUM_NULL_INFO, and an exception as MSG_ALBUM_XML_ERROR.
		new Thread() {
			@Override
			public void run() {
				FileParserUtils parser = new FileParserUtils();
				List<AlbumListBean> slideshows = null;
				try {
					slideshows = parser.getAlbumListAll("http://www.frameserver.example:8081/ks782/api/v2/album/list?"
							+ "access_token=" + token + "&debug=true");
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
	 * Made with the no-argument constructor while the activity is built on the main thread, so
	 * every case here runs on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {// handle messages
			switch (msg.what) {
			case MSG_ALBUM_INFO:
				albumUrls = (ArrayList<AlbumListBean>) msg.obj;
				boolean hasGuestAlbum = false;
				if (albumUrls != null && !albumUrls.isEmpty()) {
					// A case-insensitive scan: "guest" or "GUEST" also counts as the Guest album.
					for (int i = 0; i < albumUrls.size(); i++) {

						if (albumUrls.get(i).getName()
								.equalsIgnoreCase("Guest")) {
							hasGuestAlbum = true;
						}
					}
					if (hasGuestAlbum) {
						// the Guest album stays out of the grid; only its id is stored
						albumId = new String[albumUrls.size() - 1];
						albumName = new String[albumUrls.size() - 1];
						albumUrl = new String[albumUrls.size() - 1];
						albumDate = new String[albumUrls.size() - 1];
						albumCount = new String[albumUrls.size() - 1];
						int j = 0;
						for (int i = 0; i < albumUrls.size(); i++) {
							if (albumUrls.get(i).getName()
									.equalsIgnoreCase("Guest")) {

								// commit writes the Guest id to preferences synchronously before
								// the loop goes on.
								sharedPreferences
										.edit()
										.putString("GuestAlbumID",
												albumUrls.get(i).getID())
										.commit();

							} else {
								albumId[j] = albumUrls.get(i).getID();
								albumName[j] = albumUrls.get(i).getName();
								albumUrl[j] = albumUrls.get(i).getImage();
								albumDate[j] = albumUrls.get(i).getDate();
								albumCount[j] = albumUrls.get(i).getCount();
								j++;
							}
						}

					} else {
						albumId = new String[albumUrls.size()];
						albumName = new String[albumUrls.size()];
						albumUrl = new String[albumUrls.size()];
						albumDate = new String[albumUrls.size()];
						albumCount = new String[albumUrls.size()];
						for (int i = 0; i < albumUrls.size(); i++) {

							albumId[i] = albumUrls.get(i).getID();
							albumName[i] = albumUrls.get(i).getName();
							albumUrl[i] = albumUrls.get(i).getImage();
							albumDate[i] = albumUrls.get(i).getDate();
							albumCount[i] = albumUrls.get(i).getCount();

						}
					}

					// The grid is rebuilt only after all five arrays have been filled, so the
					// adapter never sees half-filled arrays.
					initView();
					progressBar.setVisibility(android.view.View.INVISIBLE);
					progressBar.setVisibility(android.view.View.GONE);

				}
				// Cleared for a null or empty list as well, so a pull-to-refresh indicator never
				// stays spinning.
				swipeRefreshLayout.setRefreshing(false);

				break;

			case MSG_ALBUM_NULL_INFO:
				// The arrays are not reset here, so uploads can still list albums from an earlier
				// fetch.
				initView2();
				swipeRefreshLayout.setRefreshing(false);
				progressBar.setVisibility(android.view.View.INVISIBLE);
				progressBar.setVisibility(android.view.View.GONE);
				Toast.makeText(AlbumInfoTwoActivity.this,
						R.string.albuminfo_nofolder, Toast.LENGTH_LONG).show();
				break;

			case MSG_ALBUM_XML_ERROR:
				swipeRefreshLayout.setRefreshing(false);
				progressBar.setVisibility(android.view.View.INVISIBLE);
				progressBar.setVisibility(android.view.View.GONE);

				Toast.makeText(AlbumInfoTwoActivity.this,
						R.string.check_network, Toast.LENGTH_LONG).show();
				break;

			// If "code" is "ok", the list is refreshed; any other non-empty code shows the failure
			// toast; a missing code only hides the spinner.
			case MSG_CREATE_INFO:
				createInfos = (HashMap<String, Object>) msg.obj;

				progressBar.setVisibility(android.view.View.INVISIBLE);
				progressBar.setVisibility(android.view.View.GONE);
				if (createInfos != null && !createInfos.isEmpty()
						&& createInfos.get("code") != null) {
					String code = createInfos.get("code").toString();
					if (code != null && !"".equals(code)) {
						if (code.equals("ok")) {
							Toast.makeText(AlbumInfoTwoActivity.this,
									R.string.albuminfo_create_ok,
									Toast.LENGTH_LONG).show();
							// The spinner is shown again because the refresh's own handler case is
							// what hides it.
							progressBar.setVisibility(android.view.View.VISIBLE);
							progressBar.setMax(3000);
							getAlbumInfo();
						} else {

							Toast.makeText(AlbumInfoTwoActivity.this,
									R.string.albuminfo_create_faild,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			case MSG_CREATE_XML_ERROR:

				progressBar.setVisibility(android.view.View.INVISIBLE);
				progressBar.setVisibility(android.view.View.GONE);

				Toast.makeText(AlbumInfoTwoActivity.this,
						R.string.check_network, Toast.LENGTH_LONG).show();
				break;

			// If the code is "ok", the list is refreshed and the deleted toast shown; "20009"
			// shows albuminfo_create_faild and "20010" shows albuminfo_album_notexit; any other
			// code only hides the spinner.
			case MSG_DELETE_ALBUM_INFO:
				deleteInfos = (HashMap<String, Object>) msg.obj;

				progressBar.setVisibility(android.view.View.INVISIBLE);
				progressBar.setVisibility(android.view.View.GONE);
				if (deleteInfos != null && !deleteInfos.isEmpty()
						&& deleteInfos.get("code") != null) {
					String code = deleteInfos.get("code").toString();
					if (code != null && !"".equals(code)) {
						if (code.equals("ok")) {
							progressBar.setVisibility(android.view.View.VISIBLE);
							progressBar.setMax(3000);
							getAlbumInfo();
							Toast.makeText(AlbumInfoTwoActivity.this,
									R.string.albuminfo_delete_ok,
									Toast.LENGTH_LONG).show();

						}
						if (code.equals("20009")) {
							Toast.makeText(AlbumInfoTwoActivity.this,
									R.string.albuminfo_create_faild,
									Toast.LENGTH_LONG).show();
						}
						if (code.equals("20010")) {
							Toast.makeText(AlbumInfoTwoActivity.this,
									R.string.albuminfo_album_notexit,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			case MSG_SELECT_ONE_FILE_UPLOAD:
				if (albumName == null) {// no album to upload to
					Toast.makeText(AlbumInfoTwoActivity.this,
							R.string.albuminfo_nofolder, Toast.LENGTH_LONG).show();
					break;
				}
				// The path that onActivityResult resolved from the chosen content Uri.
				String uploadFileName = (String) msg.obj;

				Intent intent = new Intent(AlbumInfoTwoActivity.this,
						UploadFileInfoActivity.class);

				// Each name is followed by "#": names {"A","B"} become "A#B#", and ids are joined
				// the same way in the same order. Names made through inputNewAlbum cannot contain
				// "#", because its pattern rejects that character.
				String transfName = "";
				for (int i = 0; i < albumName.length; i++) {
					transfName = transfName.concat(albumName[i]).concat("#");
				}
				String transfId = "";
				for (int i = 0; i < albumId.length; i++) {
					transfId = transfId.concat(albumId[i]).concat("#");
				}
				intent.putExtra("albumName", transfName);
				intent.putExtra("albumId", transfId);
				intent.putExtra("url", uploadFileName);
				intent.putExtra("token", token);
				// getPhotoName needs a path with at least one "/".
				intent.putExtra("name", getPhotoName(uploadFileName));
				startActivity(intent);
				break;

			case MSG_NAMED_ALBUM_INFO:

				// The rename response shares deleteInfos with delete.
				deleteInfos = (HashMap<String, Object>) msg.obj;

				progressBar.setVisibility(android.view.View.INVISIBLE);
				progressBar.setVisibility(android.view.View.GONE);
				if (deleteInfos != null && !deleteInfos.isEmpty()
						&& deleteInfos.get("code") != null) {
					String code = deleteInfos.get("code").toString();
					// Compared case-insensitively, unlike the create and delete cases; any other
					// code shows the rename-failed toast.
					if (code.equalsIgnoreCase("ok")) {

						progressBar.setVisibility(android.view.View.VISIBLE);
						progressBar.setMax(3000);
						getAlbumInfo();
					} else {
						Toast.makeText(AlbumInfoTwoActivity.this,
								R.string.albuminfo_name_faild,
								Toast.LENGTH_LONG).show();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Returns idList[posiotion]; the index must be within the arrays built from the last list.
	 */
	private String checkTheIDfromPosition(String[] nameList,
			String[] idList, int posiotion) {
		return idList[posiotion];
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_album_new:

			inputNewAlbum();

			break;

		case R.id.bt_albumsetting:
			System.out.println("enter album setting");
			intent = new Intent(AlbumInfoTwoActivity.this,
					FrameSettingActivity.class);
			startActivity(intent);
			break;

		// The chooser dialog is built on the first click and kept in alertDialog; later clicks
		// show the same instance again.
		case R.id.bt_upload:
			if (alertDialog == null) {
				alertDialog = new AlertDialog.Builder(this)
						.setTitle("Select file type to upload")
						.setView(getChoiceView()).create();
				alertDialog.show();
			} else {
				alertDialog.show();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Hidden rather than dismissed after a choice, so it can be shown again without being rebuilt.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of the picker does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHOOSEFILE:
				// FileChooseUtil turns the content Uri into a file path.
				Uri uri = data.getData();
				String chooseFilePath = FileChooseUtil.getInstance(
						AlbumInfoTwoActivity.this).getChooseFileResultPath(uri);

				// The path goes through mHandler, whose MSG_SELECT_ONE_FILE_UPLOAD case opens the
				// upload screen after this callback returns.
				Message message = new Message();
				message.what = MSG_SELECT_ONE_FILE_UPLOAD;
				message.obj = chooseFilePath;
				mHandler.sendMessage(message);

				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Backs the five-cell file-type grid; images and columns are read by the same position.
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
			// A new cell view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(AlbumInfoTwoActivity.this).inflate(
					R.layout.grid_item_type, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_item);
			TextView tv = (TextView) view.findViewById(R.id.tv_item);
			tv.setText(columns[position]);
			iv.setImageResource(images[position]);
			return view;
		}
	}

	// 初始化grid布局的数据：选择上传文件的类型
	private int[] images = { R.drawable.filetype_photo1,
			R.drawable.filetype_photo2, R.drawable.filetype_photo3,
			R.drawable.filetype_photo4, R.drawable.filetype_photo5 };
	/**
	 * The labels pair with images by index, and getChoiceView maps the same positions to MIME
	 * types.
	 */
	private String[] columns = { "Photo", "Music", "Video", "Office file",
			"All" };

	private View getChoiceView() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_choice,
				null);
		GridView gv = (GridView) view.findViewById(R.id.gv_choice);
		gv.setAdapter(new MyGridAdapter());
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map to types: 0 image, 1 audio, 2 video, 3 application, 4 any type.
				// CATEGORY_OPENABLE limits the picker to items that can be opened as a stream.
				switch (position) {
				case 0:
					Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
					photoIntent.setType("image/*");// 如果这里是MIME类型的,一般指向特定的MIME类型,
													// 比如image/*表示可以是任何图像类型
					photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(photoIntent, REQUEST_CHOOSEFILE);
					// Hidden, not dismissed, so alertDialog can be reused on the next upload
					// click.
					alertDialog.hide();
					break;
				case 1:
					Intent musicIntent = new Intent(Intent.ACTION_GET_CONTENT);
					musicIntent.setType("audio/*");
					musicIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(musicIntent, REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				case 2:
					Intent vedioIntent = new Intent(Intent.ACTION_GET_CONTENT);
					vedioIntent.setType("video/*");
					vedioIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(vedioIntent, REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;

				case 3:
					Intent appIntent = new Intent(Intent.ACTION_GET_CONTENT);
					appIntent.setType("application/*");
					appIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(appIntent, REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;

				case 4:
					Intent allIntent = new Intent(Intent.ACTION_GET_CONTENT);
					allIntent.setType("*/*");
					allIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(allIntent, REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				default:
					break;
				}

			}
		});
		return view;
	}

	// 新建文件夹的dialog
	private void inputNewAlbum() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.input_dialog, null);
		final EditText content = (EditText) v.findViewById(R.id.dialog_content);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		// The content view is set on the window after show(), because the window is only set up
		// once the dialog is shown.
		final Dialog dialog = builder.create();
		dialog.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside this custom AlertDialog bring up
		// the soft keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		// The dialog_btn_sure button only closes the dialog; dialog_btn_cancel is the one that
		// submits.
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String albumName;
				Editable value = content.getText();

				// Spaces become underscores: "My Trip" becomes "My_Trip". Underscore and the ASCII
				// hyphen are not in the pattern below, so they pass.
				albumName = value.toString().replace(" ", "_");
				// A single match anywhere rejects the name: "a.b" fails on "." and "x#1" fails on
				// "#". Full-width punctuation is listed too.
				String limitEx =
						"[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
				Pattern pattern1 = Pattern.compile(limitEx);
				Matcher m = pattern1.matcher(albumName);
				if (m.find()) {
					Toast.makeText(AlbumInfoTwoActivity.this,
							R.string.albuminfo_special_char, Toast.LENGTH_SHORT)
							.show();
				}
				else {
					// Only an empty field fails here: "   " has already become "___", which is
					// three characters and is accepted.
					if (albumName.length() > 0) {

						progressBar.setVisibility(android.view.View.VISIBLE);
						progressBar.setMax(3000);

						createNewAlbum(albumName);

						// The dialog closes only after a valid name; on a bad name it stays open
						// so the user can edit the text.
						dialog.dismiss();
					}
					else {
						Toast.makeText(AlbumInfoTwoActivity.this,
								R.string.albuminfo_input_albumname,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * This system-styled dialog replaces spaces but, unlike inputNewAlbum, makes no character or
	 * empty check before creating.
	 */
	protected void createFolderDialog() {// 创建文件夹弹框
		final EditText editText = new EditText(this);
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("Input New Album Name")
				.setIcon(android.R.drawable.ic_dialog_info).setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						progressBar.setVisibility(android.view.View.VISIBLE);
						progressBar.setMax(3000);
						String albumName;
						Editable value = editText.getText();
						albumName = value.toString().replace(" ", "_");
						createNewAlbum(albumName);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * dialog_btn_sure leads to rename and dialog_btn_cancel leads to remove; both, and cancelling
	 * with back or an outside touch, clear isLongPressed.
	 */
	private void reMoveorRenameDialog(final String positionID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.remove_or_rename_dialog, null);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isLongPressed = false;
				reNameAlbumDialog(positionID);
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isLongPressed = false;
				reMoveAlbumDialog();
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				isLongPressed = false;
			}
		});
	}

	/**
	 * dialog_btn_sure only closes this dialog; dialog_btn_cancel confirms the delete.
	 */
	private void reMoveAlbumDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.removealbum_dialog,
				null);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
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
				// The spinner is shown before the request because the MSG_DELETE_ALBUM_INFO case
				// is what hides it.
				progressBar.setVisibility(android.view.View.VISIBLE);
				progressBar.setMax(3000);
				deleteAlbum();
				dialog.dismiss();
			}
		});
	}

	/**
	 * The albumId parameter hides the field of the same name, so inside this method albumId is the
	 * single id string.
	 */
	private void reNameAlbumDialog(final String albumId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.renamealbum_dialog, null);
		final EditText content = (EditText) v.findViewById(R.id.dialog_content);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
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
				String albumName;
				Editable value = content.getText();

				// Spaces become underscores as on create, but no special-character pattern is
				// checked here.
				albumName = value.toString().replace(" ", "_");
				if (albumName.length() > 0) {

					progressBar.setVisibility(android.view.View.VISIBLE);
					progressBar.setMax(3000);
					namedAlbum(albumId, albumName);
					dialog.dismiss();
				}
				else {
					Toast.makeText(AlbumInfoTwoActivity.this,
							R.string.albuminfo_input_albumname,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Both the id and the new name are URL-encoded. The response goes to the handler even when it
	 * is null, and the handler checks for null.
	 */
	private void namedAlbum(final String id, final String newName) {
		new Thread() {
			@Override
			public void run() {
				{
					deleteInfos = mRequestService.postUserAuthInfo("http://www.frameserver.example:8081/ks782/api/v2/album/rename?"
							+ "access_token=" + token + "&album_id=" + encodeQueryValue(id)
							+ "&name=" + encodeQueryValue(newName));
					Message message = new Message();
					message.what = MSG_NAMED_ALBUM_INFO;
					message.obj = deleteInfos;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * positionID is read when the thread runs and is placed in the query without encoding, unlike
	 * namedAlbum.
	 */
	private void deleteAlbum() {// 删除相册
		new Thread() {

			@Override
			public void run() {

				{
					deleteInfos = mRequestService.postUserAuthInfo("http://www.frameserver.example:8081/ks782/api/v2/album/delete?album_id="
							+ positionID + "&access_token=" + token);
					Message message = new Message();
					message.what = MSG_DELETE_ALBUM_INFO;
					message.obj = deleteInfos;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch exists only to satisfy the
	 * checked exception. Form encoding turns a space into "+".
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Example: "/sdcard/DCIM/pic.jpg" cuts to "DCIM/pic.jpg", the "&" split leaves it whole, and
	 * the "/" split gives "pic.jpg". With "a/b/c.jpg&x" the result is "c.jpg". A path with no "/"
	 * makes name2 a single element, and index 1 then throws.
	 */
	private String getPhotoName(String i_path) {
		String temp = i_path;
		int lastPhotoIndex = temp.lastIndexOf('/');
		int secondLastIndex = temp.lastIndexOf('/',
				lastPhotoIndex - 1);
		temp = temp.substring(secondLastIndex + 1, temp.length());
		String[] name = temp.split("\\&");
		String[] name2 = name[0].split("\\/");

		return name2[1];
	}

	/**
	 * 返回原等级菜单
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts MainUiActivity and then falls through to the checks below, where the first
		// press is tracked and consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AlbumInfoTwoActivity.this, MainUiActivity.class);
			startActivity(intent);
		}
		// Menu and Home return false without being tracked.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
			return false;
		}
		// startTracking on the first press is what lets onKeyLongPress fire if the key is held.
		if (event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Shares the flag with the grid: onKeyUp then swallows the release of the held key.
		isLongPressed = true;
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the key-up that ends a long press and resets the flag for the next press.
		if (isLongPressed) {
			isLongPressed = false;
			return true;
		}
		else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Asks for confirmation; "Yes" ends the whole process with System.exit(0), and "No" only
	 * closes the dialog.
	 */
	protected void dialog() {// 退出
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want quit?");
		builder.setTitle("Warning");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(0);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
