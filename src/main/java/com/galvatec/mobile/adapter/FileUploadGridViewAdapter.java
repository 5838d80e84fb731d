/*
 * Shows a grid of local files, one cell per path in the list, each with a short name and an icon
 * chosen from the extension. Names come from a parallel list when one is given, else from the part
 * of the path after the last slash. Known document, image, audio and video extensions get a fixed
 * type drawable as the background; any other extension is handed to Universal Image Loader, which
 * loads the file URI into the cell with the options built in the constructor. Recycled cells are
 * reused through a ViewHolder kept in the view tag.
 */
package com.galvatec.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galvatec.mobile.R;
import com.galvatec.mobile.asyncimageloader.AsyncImageLoader;

import java.io.File;
import java.util.List;

public class FileUploadGridViewAdapter extends BaseAdapter {
	private List<String> list; // File paths
	private List<String> name; // Display names, or null to derive them from the paths
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean isState = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private View mGridView;

	public class ViewHolder {
		ImageView icon;
		TextView title;
	}

	public FileUploadGridViewAdapter(Context c, List<String> slideshowImgs, List<String> names, GridView gridView) {
		mContext = c;
		list = slideshowImgs;
		mGridView = gridView;
		name = names;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every loading state (stub, empty URI, failure) shows empty_photo; images are decoded as
        // RGB_565, scaled exactly to the view, cached in memory and on disc, and the view is
        // cleared before each load.
        options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cloudfile_griditem, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.slideshowImg);
			holder.title = (TextView) convertView.findViewById(R.id.filename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
    	if (!list.isEmpty()) {
			// The count equals list.size(), so the modulo leaves position unchanged here and only
			// guards the index range.
			String filePath = list.get(position%list.size());
	    	String filename;
	    	// Without names, the display name is the last path segment with spaces turned into
	    	// underscores; when the path has no slash, lastIndexOf gives -1 and the whole path is
	    	// used.
	    	if(name == null){
	    		filename = filePath.substring(filePath.lastIndexOf("/") + 1).replaceAll(" ", "_");
	    	}else{
	    		// The names list may be shorter than the paths: with three names, position 4 takes
	    		// name 1.
	    		filename = name.get(position%name.size());
	    	}
	    	// Names are cut to eight characters, so holiday_photo.jpg shows as holiday_.
	    	if(filename.length() > 8){
	    		filename = filename.substring(0, 8);
	    	}
			// The type is everything after the last dot; with no dot the whole path becomes the
			// type, which matches no case below and goes to the image loader.
			String filetype = filePath.substring(filePath.lastIndexOf(".") + 1).replaceAll(" ", "_");
			String uri = Uri.fromFile(new File(filePath)).toString();
			holder.title.setText(filename);
			// A recycled cell drops the previous file's icon, image and pending load.
			imageLoader.cancelDisplayTask(holder.icon);
			holder.icon.setImageDrawable(null);
			// Clearing the background matters because the type icons below are set as background,
			// not image, and would otherwise stay on a recycled cell.
			holder.icon.setBackgroundResource(0);
			// Matching is exact and case-sensitive, so photo.JPG takes the final branch and is
			// loaded through the image loader rather than getting the photo icon.
			if(filetype!=null&&filetype.equals("txt")){
				holder.icon.setBackgroundResource(R.drawable.documents_icon_text);
			}else if(filetype!=null&&(filetype.equals("xlsx")||filetype.equals("xls"))){
				holder.icon.setBackgroundResource(R.drawable.documents_icon_xls);
			}else if(filetype!=null&&filetype.equals("pdf")){
				holder.icon.setBackgroundResource(R.drawable.documents_icon_pdf);
			}else if(filetype!=null&&(filetype.equals("doc")||filetype.equals("docx"))){
				holder.icon.setBackgroundResource(R.drawable.documents_icon_doc);
			}else if(filetype!=null&&(filetype.equals("ppt")||filetype.equals("pptx")||filetype.equals("pps"))){
				holder.icon.setBackgroundResource(R.drawable.documents_icon_ppt);
			}else if(filetype!=null&&(filetype.equals("jpg")||filetype.equals("png")||filetype.equals("jpeg")||filetype.equals("gif"))){
				holder.icon.setBackgroundResource(R.drawable.documents_icon_photo);
			}else if(filetype!=null&&filetype.equals("mp3")){
				holder.icon.setBackgroundResource(R.drawable.documents_icon_audio);
			}else if(filetype!=null&&filetype.equals("mp4")){
				holder.icon.setBackgroundResource(R.drawable.documents_icon_video);
			}else{
				// Here the file itself is decoded through its file URI; a file that cannot be
				// decoded ends on empty_photo per the options.
				imageLoader.displayImage(uri, holder.icon, options);
			}
    	}
		return convertView;
	}
}
