/*
 * Shows the signed-in user's albums in a grid fetched from a remote album service, and lets the
 * user open, create, rename and delete albums and pick a file to upload. Each network call runs on
 * its own worker Thread and reports back by posting a Message with a numeric code to mHandler,
 * which updates the views on the main thread. A successful create, rename or delete triggers a
 * fresh getAlbumInfo, so the grid is rebuilt from the server's list. The album list is kept in
 * three parallel arrays of names, ids and cover urls, indexed by grid position, and the clicks,
 * the long-press dialogs and the upload hand-off all read them. A shared isLongPressed flag links
 * key handling, the long-press dialogs and grid item clicks.
 */
package com.galvatec.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatec.mobile.R;
import com.galvatec.mobile.adapter.AlbumGridAdapter;
import com.galvatec.mobile.model.SlideShowBean;
import com.galvatec.mobile.util.FileChooseUtil;
import com.galvatec.mobile.util.FileParserUtils;
import com.galvatec.mobile.util.RequestService;
import com.galvatec.photo.util.Res;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity itself serves as the click listener for the new-album, settings and upload buttons.
 */
@SuppressLint("NewApi")
public class AlbumInfoActivity extends BaseActivity implements OnClickListener{

	/**
	 * Message codes posted to mHandler. handleMessage takes no action for the three slideshow
	 * codes or for MSG_PUSH_TO_SLIDESHOW_INFO.
	 */
	private static final int MSG_SLIDESHOW_INFO=0;
	private static final int MSG_SLIDESHOW_NULL_INFO=1;
	private static final int MSG_SLIDESHOW_XML_ERROR=2;
	
	/**
	 * Outcomes of the album list fetch: a list with entries, a null or empty list, or any
	 * exception thrown during the fetch or parse.
	 */
	private static final int MSG_ALBUM_INFO=3;
	private static final int MSG_ALBUM_NULL_INFO=4;
	private static final int MSG_ALBUM_XML_ERROR=5;
	
	private static final int MSG_CREATE_INFO=6;
	private static final int MSG_CREATE_XML_ERROR=7;
	
	/**
	 * Delete and rename replies carry the service's reply map, while MSG_SELECT_ONE_FILE_UPLOAD
	 * carries the chosen file's path string.
	 */
	private static final int MSG_DELETE_ALBUM_INFO=8;
	private static final int MSG_PUSH_TO_SLIDESHOW_INFO=9;
	private static final int MSG_SELECT_ONE_FILE_UPLOAD=10;
	private static final int MSG_NAMED_ALBUM_INFO=11;
	
	private AlbumGridView gridview;
	/**
	 * Parallel arrays filled by MSG_ALBUM_INFO. Entry i of each describes the album shown at grid
	 * position i, and any Guest album is left out.
	 */
	public String[] albumName;
	public String[] albumId;
	public String[] albumUrl;
	public String[] slideshowName;
	public String[] slideshowId;
	public String[] slideshowUrl;
	/**
	 * Access token read from the userInfo preferences in onCreate and appended to every service
	 * URL. An absent token becomes an empty string.
	 */
	private String token;
	private Button albumSetting,addNewAlbum;
	private Intent intent;
	private RequestService mRequestService;
	private HashMap<String, Object> albumInfos;
	private HashMap<String, Object> pushInfos;
	private Boolean isNeedPid;
	/**
	 * Id of the album last long-pressed. deleteAlbum reads this field rather than taking a
	 * parameter, so a long click must come before a delete.
	 */
	private String positionID;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ProgressBar progressBar;
	private int selectedID;
	private SharedPreferences sharedPreferences;
	private ArrayList<SlideShowBean> slideshowUrls=null;
	/**
	 * Last album list received, including any Guest entry.
	 */
	private ArrayList<SlideShowBean> albumUrls=null;
	/**
	 * Set by a long key press or a grid long click. It is cleared by the long-press dialogs or by
	 * the next key release, and while it is true grid item clicks are ignored.
	 */
	private Boolean isLongPressed;
	private Boolean isFrameorAlbum;
	private Boolean isNullAlbum;
	/**
	 * Reply maps from the service. deleteInfos is reused for both delete and rename replies.
	 */
	private HashMap<String, Object> createInfos;
	private HashMap<String, Object> deleteInfos;
	/**
	 * Upload type chooser, built on first use and afterwards only shown and hidden.
	 */
	private AlertDialog alertDialog;
	/**
	 * One request code shared by all five file pickers, so onActivityResult treats every pick the
	 * same way.
	 */
	private static final int REQUEST_CHOOSEFILE = 0x1234;

	/**
	 * Icons and labels for the upload chooser. Index i of images and of columns make up one cell,
	 * and getChoiceView maps the same index to a MIME filter.
	 */
	private int images[] = { R.drawable.filetype_photo1,
			R.drawable.filetype_photo2, R.drawable.filetype_photo3,
			R.drawable.filetype_photo4, R.drawable.filetype_photo5 };
	private String columns[] = { "Photo", "Music", "Video", "Office file","All" };
	private AlbumGridAdapter mAlbumAdapter; 
	
	/**
	 * Runs before onCreate, so only non-view state is set up here; views are looked up in onCreate
	 * and initView.
	 */
	public AlbumInfoActivity(){
		mRequestService=new RequestService();
		albumInfos=new HashMap<String, Object>();
		pushInfos=new HashMap<String, Object>();
		selectedID=-1;
		slideshowUrls=null;
		albumUrls=null;
		createInfos=new HashMap<String, Object>();
		
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because the framework only accepts window features
		// before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isNeedPid = false;
		isLongPressed=false;
		isNullAlbum=false;
		Res.init(AlbumInfoActivity.this);
		setContentView(R.layout.albumlistinfo);
		progressBar=(ProgressBar)findViewById(R.id.waitAlbumBar);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);
		sharedPreferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
		token=sharedPreferences.getString("TOKEN", "");
		swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipRefresh);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_light,android.R.color.holo_blue_light, android.R.color.holo_blue_light);
		// Pull to refresh refetches the list. Every album outcome branch in mHandler turns the
		// refresh spinner off again.
		swipeRefreshLayout.setOnRefreshListener(
				new OnRefreshListener(){

					@Override
					public void onRefresh() {
						getAlbumInfo();
						
					}});
		// onResume runs right after this and fetches again. Each reply rebuilds the grid from
		// whatever list it carries.
		getAlbumInfo();
	}
	/**
	 * Builds a new adapter from the current arrays on each successful fetch, so the grid matches
	 * the latest list. It is called only from the MSG_ALBUM_INFO branch.
	 */
	private void initView(){
		
		gridview = (AlbumGridView) findViewById(R.id.gridview);
	
		mAlbumAdapter = new AlbumGridAdapter(this,albumName,albumUrl,gridview);
		mAlbumAdapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(new GridViewItemClick());
		gridview.setOnItemLongClickListener(new GridViewItemLongClick());
		gridview.setAdapter(mAlbumAdapter);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		addNewAlbum=(Button)findViewById(R.id.bt_album_new);
		addNewAlbum.setOnClickListener(this);
		albumSetting=(Button)findViewById(R.id.bt_albumsetting);
		albumSetting.setOnClickListener(this);
		
	}
	
	/**
	 * Wires only the two buttons, for the case where no albums came back and there is no grid
	 * content to set up.
	 */
	private void initView2(){
		albumSetting=(Button)findViewById(R.id.bt_albumsetting);
		albumSetting.setOnClickListener(this);
		addNewAlbum=(Button)findViewById(R.id.bt_album_new);
		addNewAlbum.setOnClickListener(this);
	}
	  
	  
	
	@Override
	protected void onResume() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(3000);
		getAlbumInfo();
		super.onResume();
	}
	
	/**
	 * Sends the URL-encoded name to the add endpoint on a worker thread. A non-empty reply reaches
	 * mHandler as MSG_CREATE_INFO. On an exception MSG_CREATE_XML_ERROR is posted, and because
	 * createInfos is only overwritten when the call returns, its obj may still hold the previous
	 * reply.
	 */
	private void createNewAlbum(final String new_name){
		Thread thread=new Thread(){
			public void run(){
				try{
					createInfos=mRequestService.postUserAuthInfo("http://api.frameservice.example:8081/ks782/api/v2/album/add?name="+Uri.encode(new_name)+"&access_token="+token);
					if(createInfos==null||createInfos.size()<=0){
						Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_create_faild, Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.GONE);
					}
					else{
						Message msg=new Message();
						msg.what=MSG_CREATE_INFO;
						msg.obj=createInfos;
						mHandler.sendMessage(msg);
					}
				}
				catch(Exception e){
					Message msg=new Message();
					msg.what=MSG_CREATE_XML_ERROR;
					msg.obj=createInfos;
					mHandler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	/**
	 * Fetches and parses the album list on a worker thread and routes the result. A list with at
	 * least one entry is posted as MSG_ALBUM_INFO, a null or empty list as MSG_ALBUM_NULL_INFO,
	 * and any exception as MSG_ALBUM_XML_ERROR.
	 */
	private void getAlbumInfo(){
		Thread t=new Thread(){
			public void run(){
				FileParserUtils parser=new FileParserUtils();
				List<SlideShowBean> slideshows=null;
				try{
					slideshows=parser.getSlideShowAll("http://api.frameservice.example:8081/ks782/api/v2/album/list?access_token="+token+"&debug=true");
					if(slideshows==null||slideshows.size()<=0){
						Message msg=new Message();
						msg.what=MSG_ALBUM_NULL_INFO;
						msg.obj=slideshows;
						mHandler.sendMessage(msg);
				}
					else{

						Message msg=new Message();
						msg.what=MSG_ALBUM_INFO;
						msg.obj=slideshows;
						mHandler.sendMessage(msg);
					}
				}
				catch(Exception e){
					Message msg=new Message();
					msg.what=MSG_ALBUM_XML_ERROR;
					msg.obj=slideshows;
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	
	/**
	 * Created together with the activity on the main thread, so handleMessage runs there and may
	 * touch views. This is the one place where worker results change what the user sees.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SLIDESHOW_INFO:
				break;
			
			case MSG_SLIDESHOW_NULL_INFO:   

				break;
			case MSG_SLIDESHOW_XML_ERROR:

				break;
			case MSG_ALBUM_INFO:
				// A null or empty list here keeps the old arrays and grid and only stops the
				// refresh spinner below.
				albumUrls=(ArrayList<SlideShowBean>) msg.obj;
				boolean hasGuestAlbum=false;
				if(albumUrls==null||albumUrls.isEmpty()){

				}
				else{
					// The first pass only detects a Guest album, matched case-insensitively, so
					// the arrays can be sized before they are filled.
					for(int i=0;i<albumUrls.size();i++){
						if(albumUrls.get(i).getName().equalsIgnoreCase("Guest"))
							hasGuestAlbum=true;
					}
					// The Guest album is left out of the grid; only its id is stored
					if(hasGuestAlbum){
						// Example: five albums, one of them named guest, give arrays of length
						// four. The guest id is saved as GuestAlbumID, and j advances only for the
						// other albums, so grid positions stay contiguous.
						albumId=new String[albumUrls.size()-1];
						albumName=new String[albumUrls.size()-1];
						albumUrl=new String[albumUrls.size()-1];
						int j=0;
						for(int i=0;i<albumUrls.size();i++){
							if(albumUrls.get(i).getName().equalsIgnoreCase("Guest")){
								sharedPreferences.edit().putString("GuestAlbumID", albumUrls.get(i).getID()).commit();
							}
							else{
							albumId[j]=albumUrls.get(i).getID();
							albumName[j]=albumUrls.get(i).getName();
							albumUrl[j]=albumUrls.get(i).getImage();
							j++;
							}
						}
					}
					else{
						albumId=new String[albumUrls.size()];
						albumName=new String[albumUrls.size()];
						albumUrl=new String[albumUrls.size()];
						for(int i=0;i<albumUrls.size();i++){
						albumId[i]=albumUrls.get(i).getID();
						albumName[i]=albumUrls.get(i).getName();
						albumUrl[i]=albumUrls.get(i).getImage();
					}
				}
					// The grid is rebuilt only in this non-empty branch, and the progress bar is
					// hidden after it.
					initView();
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
				}
				// Runs on every MSG_ALBUM_INFO, empty or not, so a pull-to-refresh always ends.
				swipeRefreshLayout.setRefreshing(false);
				break;
			case MSG_ALBUM_XML_ERROR:
				swipeRefreshLayout.setRefreshing(false);
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(AlbumInfoActivity.this, R.string.check_network, Toast.LENGTH_LONG).show();
				
				break;
			// With no albums the buttons are still wired and the previous arrays are kept. A toast
			// reports that there is no folder.
			case MSG_ALBUM_NULL_INFO:
				
				initView2();
				swipeRefreshLayout.setRefreshing(false);
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_nofolder, Toast.LENGTH_LONG).show();
				
				break;
			case MSG_CREATE_INFO:
				createInfos=(HashMap<String, Object>)msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				// If the reply has no code key, nothing is shown beyond hiding the spinner. Code
				// ok shows success and refetches the list, and any other non-empty code shows the
				// failure text.
				if(createInfos!=null&&!createInfos.isEmpty()&&createInfos.get("code")!=null){
					String code=createInfos.get("code").toString();
					// An empty code returns from handleMessage at once, which skips the break and
					// the rest of the switch.
					if(code ==null ||"".equals(code))
						return;
					if(code.equals("ok")){
					Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_create_ok, Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(3000);
					getAlbumInfo();
					}
					else{
						Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_create_faild, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case MSG_CREATE_XML_ERROR:
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(AlbumInfoActivity.this, R.string.check_network, Toast.LENGTH_LONG).show();
				
				break;
			case MSG_PUSH_TO_SLIDESHOW_INFO:
				
				break;
			case MSG_DELETE_ALBUM_INFO:
				deleteInfos=(HashMap<String, Object>)msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				// The codes are checked one after another. ok refetches and toasts success, 20009
				// shows the albuminfo_create_faild text, and 20010 shows the
				// albuminfo_album_notexit text. Any other code shows nothing.
				if(deleteInfos!=null&&!deleteInfos.isEmpty()&&deleteInfos.get("code")!=null){
					String code=deleteInfos.get("code").toString();
					if(code ==null ||"".equals(code))
						return;
					if(code.equals("ok")){
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						getAlbumInfo();
					Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_delete_ok, Toast.LENGTH_LONG).show();
					}
					if(code.equals("20009")){
						Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_create_faild, Toast.LENGTH_LONG).show();
					}
					if(code.equals("20010")){
						Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_album_notexit, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case MSG_SELECT_ONE_FILE_UPLOAD:
				if(albumName==null){// no album to upload to
					Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_nofolder, Toast.LENGTH_LONG).show();
					break;
				}
				String uploadFileName=(String) msg.obj;
				Intent intent=new Intent(AlbumInfoActivity.this,UploadFileInfoActivity.class);
				// Names and ids are each joined with a trailing '#'. For example, Trip and Home
				// become Trip#Home#, so the upload screen gets both lists as single strings in
				// matching order.
				String transfName="";
				for(int i=0;i<albumName.length;i++){
					transfName=transfName.concat(albumName[i]).concat("#");
				}
				String transfId="";
				for(int i=0;i<albumId.length;i++){
					transfId=transfId.concat(albumId[i]).concat("#");
				}
				intent.putExtra("albumName", transfName);
				intent.putExtra("albumId", transfId);
				intent.putExtra("url", uploadFileName);
				intent.putExtra("token", token);
				// The display name comes from the file path through getPhotoName.
				intent.putExtra("name", getPhotoName(uploadFileName));
				startActivity(intent);
				break;
			case MSG_NAMED_ALBUM_INFO:
				deleteInfos=(HashMap<String, Object>)msg.obj;
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				// Unlike create and delete, this code is compared case-insensitively. ok refetches
				// so the new name appears, and any other code toasts the rename failure.
				if(deleteInfos!=null&&!deleteInfos.isEmpty()&&deleteInfos.get("code")!=null){
					String code=deleteInfos.get("code").toString();
					if(code.equalsIgnoreCase("ok")){
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(3000);
						getAlbumInfo();
					}
					else{
						Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_name_faild, Toast.LENGTH_LONG).show();
						
					}
					
				}
				break;
			}
		};
	};
	/**
	 * Maps a grid position straight to an album id. This relies on albumId being filled in the
	 * same order as the grid; nameList is not read.
	 */
	private String checkTheIDfromPosition(String[] nameList,String[] idList,int posiotion){
		
		return idList[posiotion];
	}
				
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_album_new:
			inputNewAlbum();
			break;
		case R.id.bt_albumsetting:
			System.out.println("enter album setting");
			 intent=new Intent(AlbumInfoActivity.this,FrameSettingActivity.class);
	    	startActivity(intent);
			break;
		case R.id.bt_upload:
			// Built once and cached, so later clicks reuse the same dialog and chooser view.
			if(alertDialog==null){
				alertDialog = new AlertDialog.Builder(AlbumInfoActivity.this)
						.setTitle("Select file type to upload")
						.setView(getChoiceView())
						.create();
		alertDialog.show();}
			else alertDialog.show();	
		break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful picks with REQUEST_CHOOSEFILE are handled. The resolved path goes
		// through mHandler instead of being used here, so the upload launch runs in the handler
		// alongside the other results.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_CHOOSEFILE:
				Uri uri = data.getData();
				String chooseFilePath = FileChooseUtil.getInstance(this).getChooseFileResultPath(uri);
				Message msg=new Message();
				msg.what=MSG_SELECT_ONE_FILE_UPLOAD;
				msg.obj=chooseFilePath;
				mHandler.sendMessage(msg);
				
				break;
			default:
				break;
			}
		}
	}
	@Override
	  public void onDestroy(){
		  super.onDestroy();
		}
	
	@SuppressLint("NewApi")
	private View getChoiceView()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_choice, null);

		GridView gv = (GridView) view.findViewById(R.id.gv_choice);
		gv.setAdapter(new MyGridAdapter());

		gv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				switch (position)
				{
				case 0:
					Intent intent0 = new Intent(Intent.ACTION_GET_CONTENT);
					intent0.setType("image/*");
					intent0.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent0, REQUEST_CHOOSEFILE);
					// hide rather than dismiss keeps the cached alertDialog usable for the next
					// upload click.
					alertDialog.hide();
					break;
				case 1:
					Intent intent11 = new Intent(Intent.ACTION_GET_CONTENT);
					intent11.setType("audio/*");
					intent11.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent11, REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				case 2:
					Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
					intent2.setType("video/*");
					intent2.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent2, REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				case 3:
					Intent intent3 = new Intent(Intent.ACTION_GET_CONTENT);
					intent3.setType("application/*");
					intent3.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent3, REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				case 4:
					Intent intent4 = new Intent(Intent.ACTION_GET_CONTENT);
					intent4.setType("*/*");
					intent4.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent4, REQUEST_CHOOSEFILE);
					alertDialog.hide();
					break;
				}
			}
		});

		return view;
	}
	/**
	 * Asks for a new album name in a custom dialog. The view is set on the window after show() so
	 * it replaces the AlertDialog's own layout, and clearing FLAG_ALT_FOCUSABLE_IM lets the
	 * EditText raise the soft keyboard.
	 */
	private void inputNewAlbum(){

		Builder builder = new AlertDialog.Builder(AlbumInfoActivity.this);
		
		View v = LayoutInflater.from(AlbumInfoActivity.this).inflate(R.layout.input_dialog, null);
		
		final EditText content = (EditText) v.findViewById(R.id.dialog_content);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);

		final Dialog dialog = builder.create();
		
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		
		
        // dialog_btn_sure only closes the dialog; the submit logic is attached to
        // dialog_btn_cancel below.
        btn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

            	Editable value=content.getText();
				// Spaces become underscores before validation, so My Trip is sent as My_Trip.
				final String albumName=value.toString().replace(" ", "_");
				
				// Any single ASCII or full-width punctuation mark in this class fails the check.
				// Letters, digits, underscore and hyphen pass.
				String limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; 
				Pattern pattern = Pattern.compile(limitEx); 
		        Matcher m = pattern.matcher(albumName);
		        
		        // The forbidden-character check comes first, then the empty check. The dialog
		        // stays open on either failure and closes only once a create request has started.
		        if(m.find()) {
		            Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_special_char, Toast.LENGTH_SHORT).show();
		        }else if(albumName.length()>0){
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(3000);
					createNewAlbum(albumName);
					dialog.dismiss();
		        }else{
							Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_input_albumname, Toast.LENGTH_SHORT).show();
						}

           }  
        });		
	}
	
	/**
	 * Alternative name prompt that uses the stock AlertDialog buttons. It applies the
	 * space-to-underscore step but no character or empty-name check before calling createNewAlbum.
	 */
	protected void createFolderDialog() {
		final EditText editText = new EditText(AlbumInfoActivity.this);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(AlbumInfoActivity.this,AlertDialog.THEME_HOLO_LIGHT);
		inputDialog.setTitle("Input New Album Name").setIcon(android.R.drawable.ic_dialog_info).setView(editText);
		inputDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(3000);
				
				Editable value=editText.getText();
				final String albumName=value.toString().replace(" ", "_");	
				createNewAlbum(albumName);
				}
		}).setNegativeButton("Cancel", null).show();
	}
	/**
	 * Long-press menu. dialog_btn_sure opens the rename prompt for the given id, and
	 * dialog_btn_cancel opens the delete confirmation. Every exit, including cancelling the
	 * dialog, clears isLongPressed so grid clicks work again.
	 */
	private void reMoveorRenameDialog(final String positionID){

		Builder builder = new AlertDialog.Builder(AlbumInfoActivity.this);
		
		View v = LayoutInflater.from(AlbumInfoActivity.this).inflate(R.layout.remove_or_rename_dialog, null);
		
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);

		final Dialog dialog = builder.create();
		
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		
		
        btn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	isLongPressed=false;
            	reNameAlbumDialog(positionID);
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {  
            @Override 
            public void onClick(View arg0) { 

            	isLongPressed=false;
            	reMoveAlbumDialog();
            	dialog.dismiss();
           }  
        });		
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
            	isLongPressed=false;
            }
        });
	
	
}
	
	/**
	 * Delete confirmation. dialog_btn_sure only closes it, while dialog_btn_cancel starts
	 * deleteAlbum, which deletes the album whose id is in the positionID field set by the last
	 * long click.
	 */
	private void reMoveAlbumDialog(){

		Builder builder = new AlertDialog.Builder(AlbumInfoActivity.this);
		
		View v = LayoutInflater.from(AlbumInfoActivity.this).inflate(R.layout.removealbum_dialog, null);
		
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);

		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setContentView(v);
		
		
        btn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	isLongPressed=false;
            	dialog.dismiss();
            	
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {  
            @Override 
            public void onClick(View arg0) { 
            	isLongPressed=false;
            	progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(3000);
            	deleteAlbum();
            	dialog.dismiss();
           }  
        });		
	
	
}
	
	
	
	/**
	 * Rename prompt for albumId. It uses the same space-to-underscore step but no punctuation
	 * check, and dialog_btn_cancel is the submit button.
	 */
	private void reNameAlbumDialog(final String albumId){

		Builder builder = new AlertDialog.Builder(AlbumInfoActivity.this);
		
		View v = LayoutInflater.from(AlbumInfoActivity.this).inflate(R.layout.renamealbum_dialog, null);
		
		final EditText content = (EditText) v.findViewById(R.id.dialog_content);
		Button btn_sure = (Button) v.findViewById(R.id.dialog_btn_sure);
		Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);

		final Dialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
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
            	Editable value=content.getText();
				final String albumName=value.toString().replace(" ", "_");
				if(albumName.length()>0){
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(3000);
					namedAlbum(albumId,albumName);
					dialog.dismiss();
				}else{
					Toast.makeText(AlbumInfoActivity.this, R.string.albuminfo_input_albumname, Toast.LENGTH_SHORT).show();
				}
           }  
        });		
	
	
}
	
	
	
	/**
	 * Sends the rename on a worker thread and always posts MSG_NAMED_ALBUM_INFO, even when the
	 * reply is null; in that case the handler only hides the spinner.
	 */
	private void namedAlbum(final String id,final String newName){
		Thread thread=new Thread(){
			public void run(){
				
				deleteInfos=mRequestService.postUserAuthInfo("http://api.frameservice.example:8081/ks782/api/v2/album/rename?access_token="+token+"&album_id="+id+"&name="+Uri.encode(newName));
				
				Message msg=new Message();
				msg.what=MSG_NAMED_ALBUM_INFO;
				msg.obj=deleteInfos;
				mHandler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	/**
	 * Uses the positionID field rather than a parameter and always posts MSG_DELETE_ALBUM_INFO
	 * with whatever reply came back.
	 */
	private void deleteAlbum(){
		Thread thread=new Thread(){
			public void run(){
				
				deleteInfos=mRequestService.postUserAuthInfo("http://api.frameservice.example:8081/ks782/api/v2/album/delete?album_id="+positionID+"&access_token="+token);
				Message msg=new Message();
				msg.what=MSG_DELETE_ALBUM_INFO;
				msg.obj=deleteInfos;
				mHandler.sendMessage(msg);
			}
		};
		thread.start();
	}
	// Last path segment of the chosen file, cut at the first '&'
	private String getPhotoName(String data)
	{
		
		// Example: /storage/DCIM/pic.jpg becomes DCIM/pic.jpg after the substring, then pic.jpg
		// after the split on '/'. For DCIM/a&b.jpg the '&' cut comes first, so the result is a.
		return data.substring(data.lastIndexOf('/',data.lastIndexOf('/')-1)+1).split("\\&")[0].split("\\/")[1];
	}
	
	/**
	 * Serves the five chooser cells from images and columns. getView inflates a fresh view on
	 * every call rather than reusing convertView.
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
			@SuppressLint("ViewHolder") View view = LayoutInflater.from(AlbumInfoActivity.this).inflate(
					R.layout.grid_item_type, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_item);
			TextView tv = (TextView) view.findViewById(R.id.tv_item);

			tv.setText(columns[position]);
			iv.setImageResource(images[position]);
			return view;
		}
	}
	/**
	 * Back opens MainUiActivity. For every key other than menu or home, the first down event is
	 * tracked and consumed so onKeyLongPress can fire, and repeated down events go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		boolean result=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)

		{
			Intent intent = new Intent(this,MainUiActivity.class);  
			startActivity(intent); 
		}


		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) { 

		} else {

			if (event.getRepeatCount() == 0) {
				event.startTracking();
				result=true;
			} else {
				result=super.onKeyDown(keyCode, event);
			}
		}
		
		return result;
	}

	/**
	 * Marks the long press so that onKeyUp swallows the matching release.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		isLongPressed=true;
		return super.onKeyLongPress(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){


		// A release after a long press is consumed and resets the flag; otherwise the default
		// key-up handling runs.
		if(isLongPressed)
		{
			isLongPressed=false;
			return true;
		}
		else
			return super.onKeyUp(keyCode, event);

	}
	/**
	 * Quit confirmation. Yes ends the whole process with System.exit(0) rather than finishing the
	 * activity.
	 */
	protected void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want quit?");
		builder.setTitle("Warning");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(0);
			}

		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	/**
	 * Ignored while isLongPressed is set. Otherwise it opens PhotoInAlbumActivity with the token
	 * and with the id and name at the clicked position.
	 */
	private class GridViewItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent,View v,int position,long id){
			if(isLongPressed)
				return;
			String pressId=checkTheIDfromPosition(albumName,albumId,position);
			Intent intent=new Intent(AlbumInfoActivity.this,PhotoInAlbumActivity.class);
			intent.putExtra("token", token);
			intent.putExtra("id", pressId);
			intent.putExtra("name", albumName[position]);
			
			startActivity(intent);
		}
		
	}
	/**
	 * Returning false leaves the event unconsumed, so the grid still delivers an item click after
	 * the long press. Setting isLongPressed first makes GridViewItemClick drop that click.
	 */
	private class GridViewItemLongClick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			isLongPressed=true;
			positionID=checkTheIDfromPosition(albumName,albumId,position);
			reMoveorRenameDialog(positionID);
			
			
			
			return false;
		}
		
	}


}
