/*
 * Shows one photo at a time from the photo ids and URLs passed in the starting intent, and moves
 * to the previous or next entry on a horizontal fling. It also lets the user delete the photo,
 * share it under a community tag, or add it to favorites. Navigation keeps selectPosition,
 * positionUrl and positionID in step, and each server action reads positionID and the stored token
 * on a background thread. Each worker thread posts the parsed reply to mHandler on the main thread
 * under a what code, and that code decides which toast appears. A delete reply then reopens the
 * screen chosen by the application's enter value and closes this one.
 */
package com.galvatec.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.app.AppLocation;
import com.galvatec.mobile.asyncimageloader.AsyncImageLoader;
import com.galvatec.mobile.util.RequestService;
import com.galvatec.photo.util.PublicWay;
import com.galvatec.photo.util.Res;
import com.galvatec.photo.zoom.PhotoView;
import com.galvatec.photo.zoom.PhotoViewAttacher;
import com.galvatec.photo.zoom.ViewPagerFixed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoShowingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Last page index reported by pageChangeListener; the single-photo navigation uses
	 * selectPosition instead.
	 */
	private int location = 0;
	private MyPageAdapter adapter;
	private PhotoView pager;
	private ArrayList<View> listViews = null;
	private GestureDetector gestureDetector;

	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	public List<String> drr = new ArrayList<String>();
	public List<String> del = new ArrayList<String>();
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Parsed reply of the latest request, written by the worker threads and reassigned from the
	 * message object in mHandler.
	 */
	private HashMap<String, Object> regInfos = new HashMap<String, Object>();
	private RequestService mRequestService = new RequestService();
	/**
	 * Message codes that tell mHandler which request a reply belongs to; 9 marks a delete reply,
	 * which also navigates away, while 12 and 13 only raise a toast.
	 */
	private static final int MSG_DELETE_INFO = 9;
	private static final int MSG_DELETE_NULL_INFO = 10;
	private static final int MSG_DELETE_XML_ERROR = 11;
	private static final int MSG_SHARE_INFO = 12;
	private static final int MSG_ADD_FAVORITE_INFO = 13;
	private Intent intent;
	/**
	 * Parallel arrays from the intent extras: selectPhotoId[i] identifies the photo whose URL is
	 * selectPhotoUrl[i]. leftPhoto bounds the cursor by the id array's length but indexes both
	 * arrays, so the URL array must be at least as long.
	 */
	private String[] selectPhotoId;
	private String[] selectPhotoUrl;
	/**
	 * Cursor into both arrays; it stays within 0..length-1 because rightPhoto and leftPhoto refuse
	 * to step past either end.
	 */
	private int selectPosition;
	private String positionUrl;
	private Context mContext;
	private Button delete_bt;
	private Button delete2_bt;
	private Button close_bt;
	private Button favorite_bt;
	private SharedPreferences sharedPreferences;
	private ProgressBar progressBar;
	private AppLocation myapp;
	private String positionID;
	private Boolean isFrameorAlbum;
	/**
	 * Access token from the userInfo preferences, appended to every request URL.
	 */
	private String token;
	RelativeLayout photo_relativeLayout;
	/**
	 * Action codes for doResult: RIGHT steps back to the previous photo, LEFT steps forward to the
	 * next one.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;
	/**
	 * getIdFromTagName matches these labels, ignoring case, against the text of the buttons in the
	 * tag dialog. tagName[i] pairs with tagID[i], so both arrays must keep the same order and
	 * length, 31 entries each.
	 */
	private String[] tagName = { "Baby", "Kindergarden", "Primary School",
			"Middle School", "High School", "Graduating", "Wedding",
			"My Career", "Senior", "Family Home", "Relatives", "Animals",
			"Cars", "Christmas", "Cooking", "Entertainment", "Exercise",
			"Fishing", "Fitness", "Flower", "Glory", "Grandparents", "Home",
			"Kids", "My Birthday", "Old Photos", "Outdoor Life", "Parents",
			"Pets", "Playtime", "Tourism" };

	/**
	 * Server tag ids in the same order as tagName; for example "Baby" sits at index 0 and yields
	 * "25".
	 */
	private String[] tagID = { "25", "26", "11", "17", "40", "41", "24", "39",
			"10", "13", "12", "38", "2", "31", "3", "4", "5", "6", "7", "27",
			"16", "8", "42", "15", "1", "18", "19", "20", "21", "35", "23" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_in_album_showing);
		progressBar = (ProgressBar) findViewById(R.id.waitDeletBar);
		// Hidden until a request starts; each reply case in mHandler hides it again.
		progressBar.setVisibility(View.INVISIBLE);
		myapp = (AppLocation) getApplication();
		gestureDetector = new GestureDetector(this, onGestureListener);
		// Holds the albumID, and a second TOKEN value that is used when returning to the album
		// screen after a delete.
		sharedPreferences = getSharedPreferences("albumInfo",
				MODE_PRIVATE);
		token = getSharedPreferences("userInfo", MODE_PRIVATE).getString("TOKEN", "");
		PublicWay.activityList.add(this);
		mContext = this;
		close_bt = (Button) findViewById(Res.getWidgetID("close_button"));
		close_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		delete2_bt = (Button) findViewById(Res.getWidgetID("delete2_button"));
		delete2_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reMovePhotoDialog();
			}
		});
		// Whatever its id suggests, this button opens the community tag picker that leads to
		// sharing; deletion is reached through delete2_bt.
		delete_bt = (Button) findViewById(Res.getWidgetID("delete_button"));
		delete_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTagDialog();
			}
		});
		favorite_bt = (Button) findViewById(Res.getWidgetID("favorite_button"));
		favorite_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addFavoriteDialog();
			}
		});

		intent = getIntent();
		// Preconditions: both arrays are present and position indexes into them, otherwise the
		// lookups further down throw.
		selectPhotoId = intent.getStringArrayExtra("photoid");
		selectPhotoUrl = intent.getStringArrayExtra("photourl");
		selectPosition = intent.getIntExtra("position", 0);
		// Any positive from value marks a community photo; 0, which is also the default when the
		// extra is absent, marks the user's own photo.
		int isCommunity = intent.getIntExtra("from", 0);
		// community photos can only be added to favorites; own photos can be deleted or shared
		if (isCommunity > 0) {
			delete2_bt.setVisibility(View.INVISIBLE);
			delete2_bt.setVisibility(View.GONE);
			delete_bt.setVisibility(View.INVISIBLE);
			delete_bt.setVisibility(View.GONE);
		} else {
			favorite_bt.setVisibility(View.INVISIBLE);
			favorite_bt.setVisibility(View.GONE);
		}

		positionUrl = selectPhotoUrl[selectPosition];
		positionID = checkPhotoIDfromPosition(selectPhotoId, selectPosition);
		pager = (PhotoView) findViewById(Res.getWidgetID("gallery02"));
		// The PhotoView is tagged with the current URL before loading, so the loader callback in
		// initListViews can tell whether a delivered image still belongs to the photo on screen.
		pager.setTag(positionUrl);
		initListViews(positionUrl);
		// Flings on the photo itself arrive here because the PhotoView consumes its own touches;
		// the activity-level gesture detector handles the rest.
		pager.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
			}

			@Override
			public void onPhotoFling(float upX, float upY, float downX,
					float downY) {
				// dx is positive when the finger ends left of where it started: down at 500 and up
				// at 200 gives 300, which advances to the next photo. A rightward swipe goes back,
				// and a dx of zero does nothing.
				float dx = downX - upX;
				if (dx > 0) {
					leftPhoto();
				}
				if (dx < 0) {
					rightPhoto();
				}
			}
		});
	}

	/**
	 * Returns the id at the given index; an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String checkPhotoIDfromPosition(String[] ids, int position) {
		return ids[position];
	}

	/**
	 * Steps back one entry and reloads the image; at index 0 it only shows a toast, so the cursor
	 * never goes negative. A rightward swipe leads here.
	 */
	private void rightPhoto() {
		if (selectPosition > 0) {
			selectPosition = selectPosition - 1;
			positionUrl = selectPhotoUrl[selectPosition];
			positionID = checkPhotoIDfromPosition(selectPhotoId, selectPosition);
			// Retagging before the load means a late callback for the previous URL no longer
			// matches the pager.
			pager.setTag(positionUrl);
			initListViews(positionUrl);
			pager.refreshDrawableState();
		} else {
			Toast.makeText(PhotoShowingActivity.this, "The first one",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Steps forward one entry; at the last index of the id array (length - 1) it only shows a
	 * toast. With five photos, index 4 is the end.
	 */
	private void leftPhoto() {
		if (selectPosition < (selectPhotoId.length - 1)) {
			selectPosition = selectPosition + 1;
			positionUrl = selectPhotoUrl[selectPosition];
			positionID = checkPhotoIDfromPosition(selectPhotoId, selectPosition);
			pager.setTag(positionUrl);
			initListViews(positionUrl);
			pager.refreshDrawableState();
		} else {
			Toast.makeText(PhotoShowingActivity.this, "The last one",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Records the selected page index in location.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			location = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Activity touch events reach this method only when no view has consumed them, so it catches
	 * swipes made outside the PhotoView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// x is positive for a rightward swipe: moving from 100 to 400 gives 300 and selects
			// the previous photo. Equal end points select nothing, but the fling is still reported
			// as consumed.
			float x = e2.getX() - e1.getX();
			if (x > 0) {
				doResult(RIGHT);
			} else if (x < 0) {
				doResult(LEFT);
			}
			return true;
		}
	};

	/**
	 * Maps RIGHT to the previous photo and LEFT to the next one; any other code is ignored.
	 */
	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			rightPhoto();
			break;
		case LEFT:
			leftPhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * Pager adapter over a list of prebuilt page views. It indexes modulo the list size, so
	 * positions past the end wrap around: with size 3, position 4 shows the view at index 1.
	 */
	class MyPageAdapter extends PagerAdapter {
		private ArrayList<View> listViews;
		private int size;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			// The count is cached here and in setListViews, so later changes to the passed list
			// are not seen until setListViews is called again.
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager treat every page as changed and rebuild all of
			// them on notifyDataSetChanged.
			return POSITION_NONE;
		}

		/**
		 * Removes the view at the same wrapped index it was added from; the container must be a
		 * ViewPagerFixed, or the cast fails.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPagerFixed) arg0).removeView(listViews.get(arg1 % size));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// An exception from addView, for example because the view still has a parent, is
			// ignored, and the view is still returned as the page key.
			try {
				((ViewPagerFixed) arg0).addView(listViews.get(arg1 % size), 0);

			} catch (Exception e) {
			}
			return listViews.get(arg1 % size);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own view, so a page matches only the object that
			// instantiateItem returned.
			return arg0 == arg1;
		}
	}

	/**
	 * Shows the image for url. Whatever the loader returns right away is set on the pager at once,
	 * and an image delivered later through the callback is applied only if the pager's tag still
	 * equals that URL.
	 */
	private void initListViews(String url) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		Bitmap bmp = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// findViewWithTag also matches the view itself, so this finds pager only
						// while it is still tagged with imageUrl. After a swipe to another photo,
						// the late bitmap is dropped instead of replacing the newer image.
						ImageView imageViewByTag = (ImageView) pager
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(bitmap);
						}
					}
				});

		PhotoView img = new PhotoView(this);
		img.setBackgroundColor(Color.BLACK);
		img.setImageBitmap(bmp);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		pager.setImageBitmap(bmp);

	}


	/**
	 * Reads the EXIF orientation of the file at path and converts it to clockwise degrees. The
	 * rotate tags give 90, 180 or 270; normal, missing, mirrored or other values give 0, and so
	 * does a file that cannot be read.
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

			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns the bitmap rotated by the given degrees, with filtering; 270 uses -90, which gives
	 * the same final orientation. A 400x300 image rotated by 90 becomes 300x400, and any degree
	 * other than 90, 180 or 270 leaves it unrotated.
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
		return Bitmap.createBitmap(img, 0, 0, width, height, matrix,
				true);
	}

	/**
	 * Back finishes this screen directly; other keys fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		finish();
		return true;
	}

	/**
	 * Click handler that reopens ImageFile with the intent this activity received, keeping its
	 * extras.
	 */
	private class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(PhotoShowingActivity.this, ImageFile.class);
			startActivity(intent);
		}
	}

	/**
	 * Empty; each button registered in onCreate has its own listener.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Favorite confirmation: the button with id dialog_btn_cancel shows the progress bar and
	 * starts the request, while dialog_btn_sure only closes the dialog.
	 */
	private void addFavoriteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoShowingActivity.this);
		LayoutInflater inflater = LayoutInflater
				.from(PhotoShowingActivity.this);
		View v = inflater.inflate(R.layout.addphototofavorite_dialog, null);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);

		// show() comes first because an AlertDialog installs its own content when it is first
		// shown; setting the window content afterwards keeps the custom layout.
		final Dialog dialog = builder.create();
		dialog.show();
		// No dimming and a transparent window background leave the whole look to the inflated
		// layout.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(3000);
				addPhotoToFavarite();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Confirms sharing to the community tag named by label. dialog_btn_cancel converts the label
	 * to a tag id and starts the share, while dialog_btn_sure goes back to the tag picker.
	 */
	private void shareCommunityDialog(final String tag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoShowingActivity.this);
		LayoutInflater inflater = LayoutInflater
				.from(PhotoShowingActivity.this);
		View v = inflater.inflate(R.layout.sharephoto_dialog, null);
		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		title.setText("This photo will be share to Community-" + tag);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);

		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTagDialog();
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(3000);
				sharePhotoToCommunity(getIdFromTagName(tag));
				dialog.dismiss();
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; worker threads hand results over only through messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DELETE_INFO:
				// A reply counts as success only when its code entry reads ok, and any other
				// non-empty code gives a failure toast. A null or empty map, or a missing or empty
				// code, shows no toast.
				regInfos = (HashMap<String, Object>) msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				if (regInfos != null && !regInfos.isEmpty()) {
					if (regInfos.get("code") != null) {
						String retValue = regInfos.get("code").toString();
						if (retValue != null && !"".equals(retValue)) {
							if (retValue.equals("ok")) {
								Toast.makeText(PhotoShowingActivity.this,
										"Delete photo successfully",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(PhotoShowingActivity.this,
										"Delete photo faild", Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				}
				// This token comes from the albumInfo preferences and shadows the userInfo token
				// field; it is only forwarded to the album screen.
				String token = sharedPreferences.getString("TOKEN", "");
				String albumID = sharedPreferences.getString("albumID", "");

				// return to the screen the photo was opened from
				switch (myapp.getEnter()) {

				// Enter values 1 to 3 retarget the received intent; any other value leaves its
				// target and extras as received.
				case 1:
					intent.setClass(mContext, LocalPhoto2Activity.class);
					break;
				case 2:
					intent.setClass(mContext, FrameInfoActivity.class);
					break;
				case 3:
					intent.setClass(mContext,
							PhotoInAlbumActivity.class);
					intent.putExtra("token", token);
					intent.putExtra("id", albumID);
					break;
				}

				// Navigation and finish happen on every delete reply, whether the server reported
				// success or failure.
				startActivity(intent);
				finish();
				break;
			// Acknowledged without any UI change; the progress bar stays as it was.
			case MSG_DELETE_NULL_INFO:

				break;
			// Hides the progress bar and reports a connection problem instead of a server result.
			case MSG_DELETE_XML_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(PhotoShowingActivity.this,
						"Please check your network!", Toast.LENGTH_LONG).show();
				break;
			case MSG_SHARE_INFO:
				// Same code check as the delete reply, but the screen stays open afterwards.
				regInfos = (HashMap<String, Object>) msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				if (regInfos != null && !regInfos.isEmpty()) {
					if (regInfos.get("code") != null) {
						String retValue = regInfos.get("code").toString();
						if (retValue != null && !"".equals(retValue)) {
							if (retValue.equals("ok")) {
								Toast.makeText(PhotoShowingActivity.this,
										"Share photo successfully",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(PhotoShowingActivity.this,
										"Sahre photo faild", Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				}
				break;
			case MSG_ADD_FAVORITE_INFO:
				// Favorites use the same ok check and also leave the screen open.
				regInfos = (HashMap<String, Object>) msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				if (regInfos != null && !regInfos.isEmpty()) {
					if (regInfos.get("code") != null) {
						String retValue = regInfos.get("code").toString();
						if (retValue != null && !"".equals(retValue)) {
							if (retValue.equals("ok")) {
								Toast.makeText(PhotoShowingActivity.this,
										"Add photo to my favorites successfully",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(PhotoShowingActivity.this,
										"Add photo to my favorites faild",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Delete confirmation with the same button roles as the other dialogs: dialog_btn_cancel
	 * deletes and dialog_btn_sure only closes.
	 */
	private void reMovePhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoShowingActivity.this);
		LayoutInflater inflater = LayoutInflater
				.from(PhotoShowingActivity.this);
		View v = inflater.inflate(R.layout.removephoto_dialog, null);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);

		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(3000);
				deletePhotoInAlbum();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Runs the delete request off the main thread, since Android refuses network access on the
	 * main thread. positionID and token are read when the thread runs, and the reply map goes to
	 * mHandler as MSG_DELETE_INFO.
	 */
	private void deletePhotoInAlbum() {
		new Thread() {
			@Override
			public void run() {
				regInfos = mRequestService
						.postUserAuthInfo("http://api.photoframe.example:8081/ks782/api/v2/photo/delete?photo_id="
								+ positionID + "&access_token=" + token);
				// A null reply is still sent; mHandler skips the toast for it but still navigates
				// away.
				Message message = new Message();
				message.what = MSG_DELETE_INFO;
				message.obj = regInfos;
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Lists 31 tag buttons, and each passes its own label to shareCommunityDialog, which maps it
	 * back to an id. The layout labels must therefore match the tagName entries, or the share uses
	 * the fallback id.
	 */
	private void selectTagDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoShowingActivity.this);
		LayoutInflater inflater = LayoutInflater
				.from(PhotoShowingActivity.this);
		View v = inflater.inflate(R.layout.select_comm_tag_share_dialog, null);
		Button btn_t1 = (Button) v.findViewById(R.id.dialog_btn1);
		Button btn_t2 = (Button) v.findViewById(R.id.dialog_btn2);
		Button btn_t3 = (Button) v.findViewById(R.id.dialog_btn3);
		Button btn_t4 = (Button) v.findViewById(R.id.dialog_btn4);
		Button btn_t5 = (Button) v.findViewById(R.id.dialog_btn5);
		Button btn_t6 = (Button) v.findViewById(R.id.dialog_btn6);
		Button btn_t7 = (Button) v.findViewById(R.id.dialog_btn7);
		Button btn_t8 = (Button) v.findViewById(R.id.dialog_btn8);
		Button btn_t9 = (Button) v.findViewById(R.id.dialog_btn9);
		Button btn_t10 = (Button) v.findViewById(R.id.dialog_btn10);
		Button btn_t11 = (Button) v.findViewById(R.id.dialog_btn11);
		Button btn_t12 = (Button) v.findViewById(R.id.dialog_btn12);
		Button btn_t13 = (Button) v.findViewById(R.id.dialog_btn13);
		Button btn_t14 = (Button) v.findViewById(R.id.dialog_btn14);
		Button btn_t15 = (Button) v.findViewById(R.id.dialog_btn15);
		Button btn_t16 = (Button) v.findViewById(R.id.dialog_btn16);
		Button btn_t17 = (Button) v.findViewById(R.id.dialog_btn17);
		Button btn_t18 = (Button) v.findViewById(R.id.dialog_btn18);
		Button btn_t19 = (Button) v.findViewById(R.id.dialog_btn19);
		Button btn_t20 = (Button) v.findViewById(R.id.dialog_btn20);
		Button btn_t21 = (Button) v.findViewById(R.id.dialog_btn21);
		Button btn_t22 = (Button) v.findViewById(R.id.dialog_btn22);
		Button btn_t23 = (Button) v.findViewById(R.id.dialog_btn23);
		Button btn_t24 = (Button) v.findViewById(R.id.dialog_btn24);
		Button btn_t25 = (Button) v.findViewById(R.id.dialog_btn25);
		Button btn_t26 = (Button) v.findViewById(R.id.dialog_btn26);
		Button btn_t27 = (Button) v.findViewById(R.id.dialog_btn27);
		Button btn_t28 = (Button) v.findViewById(R.id.dialog_btn28);
		Button btn_t29 = (Button) v.findViewById(R.id.dialog_btn29);
		Button btn_t30 = (Button) v.findViewById(R.id.dialog_btn30);
		Button btn_t31 = (Button) v.findViewById(R.id.dialog_btn31);

		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(v);

		btn_t1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t1.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t2.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t3.getText().toString());
				dialog.dismiss();

			}
		});
		btn_t4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t4.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t5.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t6.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t7.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t8.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t9.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t10.getText().toString());
				dialog.dismiss();

			}
		});
		btn_t11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t11.getText().toString());
				dialog.dismiss();

			}
		});
		btn_t12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t12.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t13.getText().toString());
				dialog.dismiss();

			}
		});
		btn_t14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t14.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t15.getText().toString());
				dialog.dismiss();
			}
		});

		btn_t16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t16.getText().toString());
				dialog.dismiss();
			}
		});

		btn_t17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t17.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t18.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t18.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t19.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t19.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t20.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t21.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t22.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t23.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t23.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t24.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t24.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t25.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t25.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t26.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t26.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t27.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t27.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t28.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t28.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t29.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t29.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t30.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t30.getText().toString());
				dialog.dismiss();
			}
		});
		btn_t31.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareCommunityDialog(btn_t31.getText().toString());
				dialog.dismiss();
			}
		});
	}

	// maps a tag name to its community id; unknown names fall back to "13"
	private String getIdFromTagName(String tag) {
		// The loop does not stop at a match, so a duplicated name would resolve to its last index.
		// Because matching ignores case, "pets" matches "Pets" at index 28 and returns "21".
		int item = -1;
		for (int i = 0; i < tagName.length; i++) {
			if (tagName[i].equalsIgnoreCase(tag)) {
				item = i;
			}
		}
		return item >= 0 ? tagID[item] : "13";
	}
	/**
	 * Sends the favorite request with the current positionID and token off the main thread; the
	 * reply reaches mHandler as MSG_ADD_FAVORITE_INFO.
	 */
	private void addPhotoToFavarite() {
		new Thread() {
			@Override
			public void run() {
				regInfos = mRequestService
						.postUserAuthInfo("http://api.photoframe.example:8081/ks782/api/v2/community/favorite/add?pid="
								+ positionID
								+ "&access_token="
								+ token);
				Message message = new Message();
				message.what = MSG_ADD_FAVORITE_INFO;
				message.obj = regInfos;
				mHandler.sendMessage(message);

			}
		}.start();
	}
	/**
	 * Shares the current photo under tag_id, which getIdFromTagName has already resolved from the
	 * label; the reply reaches mHandler as MSG_SHARE_INFO.
	 */
	private void sharePhotoToCommunity(final String tag_id) {
		new Thread() {
			@Override
			public void run() {
				regInfos = mRequestService
						.postUserAuthInfo("http://api.photoframe.example:8081/ks782/api/v2/community/share/add?tag_id="
								+ tag_id
								+ "&photo_id="
								+ positionID
								+ "&access_token=" + token);
				// The map also travels in message.obj, and that copy is what mHandler reads back
				// for this reply.
				Message message = new Message();
				message.what = MSG_SHARE_INFO;
				message.obj = regInfos;
				mHandler.sendMessage(message);

			}
		}.start();
	}
}
