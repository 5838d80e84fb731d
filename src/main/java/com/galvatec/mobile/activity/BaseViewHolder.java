package com.galvatec.mobile.activity;

import android.view.View;

/**
 * Looks up a child of an adapter's cell by id, typed as the caller needs it. It keeps nothing in
 * the cell's tag, which the adapters use for their own holders.
 */
public class BaseViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		return (T) view.findViewById(id);
	}
}
