/*
 * Keeps one PhotoViewAttacher for the view. The constructor builds it, it is released on detach,
 * and it is built again on the next attach with the stored tap listener. Each new drawable makes
 * the attacher update.
 */
package com.galvatec.photo.zoom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom (pinch, double tap) and pan, through a PhotoViewAttacher.
 * Its listener hears taps on the photo and flings over it.
 */
public class PhotoView extends ImageView {
	private PhotoViewAttacher mAttacher;
	private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		super(context, attr);
		super.setScaleType(ScaleType.MATRIX);
		init();
	}

	private void init() {
		// After cleanup the attacher no longer holds the view, so a new one is made and the
		// remembered listener is reattached.
		if (mAttacher == null || mAttacher.getImageView() == null) {
			mAttacher = new PhotoViewAttacher(this);
			if (mPhotoTapListener != null) {
				mAttacher.setOnPhotoTapListener(mPhotoTapListener);
			}
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
		mAttacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor can set a drawable before mAttacher has been assigned.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		init();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAttacher.cleanup();
		super.onDetachedFromWindow();
	}
}
