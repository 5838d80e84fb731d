package com.galvatec.mobile.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the album, frame and photo screens, declared in their layouts. It behaves as a
 * GridView; inside a scrolling parent, which leaves its height unspecified, it shows all its rows
 * instead of one, so that two grids can be stacked in one screen.
 */
public class AlbumGridView extends GridView {

	public AlbumGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
