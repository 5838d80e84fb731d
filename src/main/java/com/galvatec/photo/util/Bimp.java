package com.galvatec.photo.util;

import java.util.ArrayList;

/**
 * The photos picked for upload, shared by the picker, the preview and the screens that send them.
 * max counts the selected photos a screen's strip has already loaded: whoever removes photos from
 * tempSelectBitmap keeps max no greater than its size.
 */
public class Bimp {
	public static int max = 0;

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
