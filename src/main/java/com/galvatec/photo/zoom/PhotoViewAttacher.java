package com.galvatec.photo.zoom;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The zoom of a PhotoView: pinch, double tap and drag come from the library's attacher
 * (uk.co.senab.photoview). This one adds a listener that also hears a fling over the photo.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	/**
	 * A tap on the photo, and a fling over it. onPhotoFling gets the point where the finger left
	 * the photo (upX, upY) and the point where it came down (downX, downY): downX - upX is
	 * positive for a swipe to the left.
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);

		void onPhotoFling(float upX, float upY, float downX, float downY);
	}

	private OnPhotoTapListener mPhotoTapListener;
	private float mDownX;
	private float mDownY;

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}

	public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
		super.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				listener.onPhotoTap(view, x, y);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		return super.onTouch(v, ev);
	}

	/** The library calls this when a drag ends fast: startX/startY is where the finger left. */
	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		super.onFling(startX, startY, velocityX, velocityY);
		if (mPhotoTapListener != null) {
			mPhotoTapListener.onPhotoFling(startX, startY, mDownX, mDownY);
		}
	}
}
