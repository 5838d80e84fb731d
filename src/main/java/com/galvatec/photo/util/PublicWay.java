/*
 * Shared static state: an image display limit of nine and a list of activities.
 */
package com.galvatec.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	/**
	 * 可显示图片的最大张数
	 */
	public static int num = 9;
	public static List<Activity> activityList = new ArrayList<Activity>();
}
