/*
 * Shows the user's photo frames from a remote frame service in a grid and lets the user rename or
 * remove the selected frame. Each network call runs on its own thread and posts its result to
 * mhandler by message code, so all UI updates happen on the main thread. A grid click fills the
 * select_* fields, which the Done and Remove buttons then read. isPressed blocks a second rename
 * or remove until the result message arrives. The frame list is fetched on create, on resume, on
 * swipe refresh and after each edit that succeeds.
 */
package com.galvatec.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.adapter.AlbumGridAdapter;
import com.galvatec.mobile.model.FrameInfoBean;
import com.galvatec.mobile.util.FileParserUtils;
import com.galvatec.mobile.util.RequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditFrameActivity extends Activity {
	private Intent intent;

	private RequestService mRequestService = new RequestService();
	private AlbumGridView gridview;

	private String token;
	private String snValue;
	/**
	 * Not read anywhere in this class.
	 */
	private HashMap<String, Object> regInfos = new HashMap<String, Object>();
	/**
	 * Result map of the last rename or remove. A worker thread writes it, and the handler reads it
	 * again from msg.obj.
	 */
	private HashMap<String, Object> editinfo = new HashMap<String, Object>();
	private String alaisValue;

	private SharedPreferences sharedPreferences;

	private Button bt_add, bt_remove, bt_done, bt_back1, bt_back2;

	private EditText snNumber, alailName;
	private SwipeRefreshLayout swipeRefreshLayout;
	private AlbumGridAdapter mFrameAdapter;
	/**
	 * frameId, frameName, frameSN and frameType are parallel arrays. Index i describes the same
	 * frame, and grid positions index all four.
	 */
	public String[] frameId;
	public String[] frameName;
	public String[] frameSN;
	public String[] frameType;
	/**
	 * A null select_frameid means no frame is selected; initView resets it after every list
	 * reload.
	 */
	private String select_frameid;
	private String select_frameAlais;
	private String select_frametype;
	private ProgressBar progressBar;
	private Context mContext;

	private ArrayList<FrameInfoBean> frameUrls = null;

	private static final int MSG_EDITFRAME_INFO = 1;
	private static final int MSG_EDITFRAME_XML_ERROR = 2;
	private static final int MSG_ALBUM_INFO = 3;
	private static final int MSG_ALBUM_NULL_INFO = 4;
	private static final int MSG_ALBUM_XML_ERROR = 5;
	/**
	 * Set when a rename or remove request starts, and cleared when MSG_EDITFRAME_INFO is handled,
	 * even if the result is null or empty.
	 */
	private boolean isPressed = false;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_EDITFRAME_XML_ERROR:

				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				isPressed = false;
				break;

			case MSG_EDITFRAME_INFO:
				editinfo = (HashMap<String, Object>) msg.obj;
				System.out.println("edit info  is "
						+ String.valueOf(editinfo));
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);

				// A null or empty result shows nothing to the user, but still falls through to
				// clear isPressed.
				if (editinfo == null || editinfo.isEmpty())
					;
				else if (editinfo.get("code") != null) {

					String code = editinfo.get("code").toString();
					System.out.println("code is " + code);

					// The "ok" check ignores case. On success the progress bar stays visible while
					// the list reloads, and the MSG_ALBUM_INFO case hides it.
					if (code.equalsIgnoreCase("ok")) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						getFrameInfo();

					}

					else {
						Toast.makeText(EditFrameActivity.this,
								"Operate faild", Toast.LENGTH_LONG).show();

					}

				}
				isPressed = false;
				break;
			case MSG_ALBUM_XML_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(EditFrameActivity.this,
						"Please check your network!", Toast.LENGTH_LONG).show();
				swipeRefreshLayout.setRefreshing(false);
				break;
			case MSG_ALBUM_NULL_INFO:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(EditFrameActivity.this,
						"You have no folder!", Toast.LENGTH_LONG).show();
				swipeRefreshLayout.setRefreshing(false);
				break;

			case MSG_ALBUM_INFO:
				// getFrameInfo only sends this code for a non-empty list, but the check below also
				// guards against an empty or null list.
				frameUrls = (ArrayList<FrameInfoBean>) msg.obj;
				System.out.println("receive message :MSG_ALBUM_INFO");
				if (frameUrls != null && !frameUrls.isEmpty()) {
					frameId = new String[frameUrls.size()];
					frameName = new String[frameUrls.size()];
					frameSN = new String[frameUrls.size()];
					frameType = new String[frameUrls.size()];
					for (int i = 0; i < frameUrls.size(); i++) {
						frameId[i] = frameUrls.get(i).getID();
						frameName[i] = frameUrls.get(i).getName();
						frameSN[i] = frameUrls.get(i).getSN();
						frameType[i] = frameUrls.get(i).getType();

						System.out.println("frameingo is id = " + frameId[i]
								+ "Name = " + frameName[i] + "Url = "
								+ frameSN[i] + "Type = " + frameType[i]);
					}

					// Runs after the arrays are filled, because the adapter and the click handler
					// both read them.
					initView();
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
				}
				// Stops the pull-to-refresh spinner for every list outcome, including the error
				// and empty cases above.
				swipeRefreshLayout.setRefreshing(false);
				break;
			default:
				break;
			}

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editframe);

		mContext = this;

		bt_add = (Button) findViewById(R.id.btn_add);
		bt_remove = (Button) findViewById(R.id.btn_remove);
		bt_done = (Button) findViewById(R.id.bt_done);
		bt_back1 = (Button) findViewById(R.id.bt_back1);
		bt_back2 = (Button) findViewById(R.id.bt_back2);
		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		snNumber = (EditText) findViewById(R.id.et_sn);
		alailName = (EditText) findViewById(R.id.et_name);
		progressBar = (ProgressBar) findViewById(R.id.pgBar);
		progressBar.setVisibility(View.INVISIBLE);

		// Read once here and put into every request URL built below.
		token = sharedPreferences.getString("TOKEN", "");

		// Remove starts disabled and only becomes usable after the user clicks a frame whose type
		// is not OWNER.
		bt_remove.setEnabled(false);
		bt_remove.setTextColor(mContext.getResources().getColor(R.color.disab));
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipRefresh);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_blue_light,
				android.R.color.holo_blue_light, android.R.color.holo_blue_light);
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getFrameInfo();

			}
		});
		
		// onResume also calls getFrameInfo, so the list is requested twice when the activity
		// starts.
		getFrameInfo();

		bt_add.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				intent = new Intent(EditFrameActivity.this,
						AddFrameActivity.class);
				startActivity(intent);
			}
		});

		/**
		 * 删除相框
		 */
		bt_remove.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String showinfo = "Remove ";
				// Remove is only enabled after a grid click, so select_frameAlais has been set by
				// the time this runs.
				showinfo = showinfo.concat(select_frameAlais).concat(
						"'s Photoframe?");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditFrameActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage(showinfo);
				builder.setCancelable(false);
				builder.setTitle("");
				builder.setPositiveButton("Remove",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// If a request is already running, the tap does nothing and the
								// dialog stays open.
								if (!isPressed) {
									dialog.dismiss();
									progressBar.setVisibility(View.VISIBLE);
									progressBar.setMax(3000);
									removeFrame();
                                                                        isPressed = true;
								}
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		bt_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isPressed) {
					if (select_frameid != null) {

						// If no type was recorded, the first listed frame's type is used.
						if (select_frametype == null)
							select_frametype = frameType[0];
						
						// The new alias is whatever is in the name box, which a grid click
						// pre-fills with the current name.
						namedFrame(select_frameid, select_frametype,alailName.getText().toString());
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						isPressed = true;
					} else
						Toast.makeText(EditFrameActivity.this,
								"Please select a frame to edit !",
								Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(EditFrameActivity.this,
							"Processing,please wait !", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		bt_back1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		bt_back2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * Reads the selection fields when the thread runs, not when the dialog was confirmed. It posts
	 * the same message code as a rename, so the handler treats both results alike.
	 */
	private void removeFrame() {

		new Thread() {
			@Override
			public void run() {

				// The handler expects the returned map to carry a "code" entry, where "ok" means
				// success.
				editinfo = mRequestService
						.postUserAuthInfo("http://www.frame-service.example:8081/ks782/api/v2/frame/remove?access_token="
								+ token
								+ "&frame_id="
								+ select_frameid
								+ "&frame_type="
								+ select_frametype
								+ "&debug=true");

				// the access token is kept out of the log
				System.out
						.println("name frame url is:http://www.frame-service.example:8081/ks782/api/v2/frame/remove?access_token=***"
								+ "&frame_id="
								+ select_frameid
								+ "&frame_type="
								+ select_frametype
								+ "&debug=true");
				// Sent even when editinfo is null, so isPressed is always cleared once the request
				// finishes.
				Message message = new Message();
				message.what = MSG_EDITFRAME_INFO;
				message.obj = editinfo;
				mhandler.sendMessage(message);

			}
		}.start();
	}

	/**
	 * The id and type are captured as arguments. newName is URL-encoded so spaces or '&' in the
	 * alias cannot split the query string, while the log line prints it raw.
	 */
	private void namedFrame(final String id, final String type,
			final String newName) {
		final String alias = Uri.encode(newName);

		new Thread() {
			@Override
			public void run() {

				editinfo = mRequestService
						.postUserAuthInfo("http://www.frame-service.example:8081/ks782/api/v2/frame/rename?access_token="
								+ token
								+ "&frame_id="
								+ id
								+ "&frame_type="
								+ type
								+ "&alias="
								+ alias
								+ "&debug=true");

				System.out
						.println("name frame url is:http://www.frame-service.example:8081/ks782/api/v2/frame/rename?access_token=***"
								+ "&frame_id="
								+ id
								+ "&frame_type="
								+ type
								+ "&alias="
								+ newName
								+ "&debug=true");
				Message message = new Message();
				message.what = MSG_EDITFRAME_INFO;
				message.obj = editinfo;
				mhandler.sendMessage(message);

			}
		}.start();
	}

	/**
	 * Sends one of three messages: MSG_ALBUM_INFO for a non-empty list, MSG_ALBUM_NULL_INFO for a
	 * null or empty list, and MSG_ALBUM_XML_ERROR if fetching or parsing throws. Overlapping calls
	 * each start their own thread and post on their own.
	 */
	private void getFrameInfo() {

		new Thread() {
			public void run() {

				FileParserUtils parser = new FileParserUtils();

				List<FrameInfoBean> frameInfos = null;

				try {

					frameInfos = parser
							.getFrameInfo("http://www.frame-service.example:8081/ks782/api/v2/frame/list?access_token="
									+ token + "&" + "debug=true");

					System.out
							.println("request  frameInfos http://www.frame-service.example:8081/ks782/api/v2/frame/list?access_token=***"
									+ "&" + "debug=true");

					if ((frameInfos != null) && (frameInfos.size() > 0)) {
						Message message = new Message();
						message.what = MSG_ALBUM_INFO;
						message.obj = frameInfos;
						mhandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = MSG_ALBUM_NULL_INFO;
						message.obj = frameInfos;
						mhandler.sendMessage(message);
					}

				} catch (Exception e) {

					Message message = new Message();
					message.what = MSG_ALBUM_XML_ERROR;
					// frameInfos is still null here if getFrameInfo threw, and the handler ignores
					// obj for this code anyway.
					message.obj = frameInfos;
					mhandler.sendMessage(message);
				}
			}

		}.start();

	}

	/**
	 * Builds a new adapter from the current name and SN arrays on every reload, then clears both
	 * text boxes.
	 */
	private void initView() {
		gridview = (AlbumGridView) findViewById(R.id.editframe_gridview);
		mFrameAdapter = new AlbumGridAdapter(this, frameName, frameSN, gridview);
		mFrameAdapter.notifyDataSetChanged();
		// 设置Item的监听
		gridview.setOnItemClickListener(new GridViewItemClick());

		gridview.setAdapter(mFrameAdapter);

		snNumber.setText("");

		alailName.setText("");
		// the reloaded list has no frame selected
		select_frameid = null;
		// With the selection cleared, Remove is disabled again until the next grid click.
		bt_remove.setEnabled(false);
		bt_remove.setTextColor(mContext.getResources().getColor(R.color.disab));
	}

	/**
	 * Refreshes the list each time the activity returns to the foreground, for example after
	 * AddFrameActivity finishes.
	 */
	@Override
	protected void onResume() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);
		getFrameInfo();
		super.onResume();
	}

	/**
	 * Copies the clicked position's entries from the parallel arrays into the selection fields and
	 * text boxes. For example, clicking position 2 selects frameId[2] and frameType[2].
	 */
	private class GridViewItemClick implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View v,
				int position, long id) {
			select_frameid = frameId[position];
			select_frametype = frameType[position];
			select_frameAlais = frameName[position];
			snNumber.setText(frameSN[position]);
			alailName.setText(frameName[position]);

			System.out.println("frameType[position] is "
					+ frameType[position]);
			// Frames of type OWNER (any case) keep Remove disabled with the disab color. Every
			// other type enables Remove.
			if (frameType[position].equalsIgnoreCase("OWNER")) {
				bt_remove.setEnabled(false);
				bt_remove.setTextColor(mContext.getResources().getColor(
						R.color.disab));
			}

			else {
				bt_remove.setEnabled(true);
				bt_remove.setTextColor(mContext.getResources().getColor(
						R.color.disa));
			}
			// Marks the clicked cell as selected so the grid can show it highlighted.
			v.setSelected(true);
		}
	}

	/**
	 * If a view has focus, a touch on the activity hides the soft keyboard and returns the hide
	 * result instead of passing the event to super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret;
		if (this.getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			ret = mInputMethodManager.hideSoftInputFromWindow(this
					.getCurrentFocus().getWindowToken(), 0);
		} else
			ret = super.onTouchEvent(event);
		return ret;
	}
}
