package com.galvatec.mobile.adapter;

import android.widget.BaseAdapter;

/**
 * The type of the image grid adapter field of the local photo screens. Those screens fill their
 * grids through AlbumGridViewAdapter and their own adapters; nothing creates this one.
 */
public abstract class GridViewAdapter extends BaseAdapter {
}
