package com.galvatec.photo.util;

import android.content.Context;

/**
 * Looks up the app's own resources by name, once init(Context) has given it the app's context
 * (AppLocation does so at start).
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
		return mContext.getString(getResourceID(name, "string"));
	}

	private static int getResourceID(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
