package com.galvatec.mobile.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the album, frame and photo screens, declared in their layouts. It behaves as a
 * GridView.
 */
public class AlbumGridView extends GridView {

	public AlbumGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
