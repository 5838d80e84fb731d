package com.galvatec.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvatec.mobile.R;

import java.util.List;

/**
 * List of album names, one row each, for the "choose an album" pop-up of the upload screen. The
 * row click is handled by the list's owner.
 */
public class GroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mNames;

	public GroupAdapter(Context context, List<String> names) {
		mContext = context;
		mNames = names;
	}

	public int getCount() {
		return mNames.size();
	}

	public Object getItem(int position) {
		return mNames.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.group_item_view, parent, false);
			name = (TextView) convertView.findViewById(R.id.groupItem);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(mNames.get(position));
		return convertView;
	}
}
