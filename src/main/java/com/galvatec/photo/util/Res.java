package com.galvatec.photo.util;

import android.content.Context;

import com.galvatec.mobile.R;

/**
 * Looks up the app's own resources by name. init(Context) must come first; before it, ids are
 * still found through the R class, but strings read as "".
 */
public class Res {
	private static Context mContext;

	public static void init(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
	}

	public static int getWidgetID(String name) {
		return getResourceID(name, "id");
	}

	public static String getString(String name) {
		int id = getResourceID(name, "string");
		if (id == 0 || mContext == null) {
			return "";
		}
		return mContext.getString(id);
	}

	private static int getResourceID(String name, String type) {
		int id = 0;
		if (mContext != null) {
			id = mContext.getResources().getIdentifier(name, type,
					mContext.getPackageName());
		}
		if (id == 0) {
			try {
				id = Class.forName(R.class.getName() + "$" + type)
						.getField(name).getInt(null);
			} catch (Exception e) {
				id = 0;
			}
		}
		return id;
	}
}
