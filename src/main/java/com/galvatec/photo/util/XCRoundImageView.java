/*
 * Each onDraw builds a new BitmapShader from the drawable's bitmap and sets a matrix that scales
 * and centres the bitmap within the padded area. One anti-aliased circle is then painted with that
 * shader. When there is no bitmap, the bitmap is empty or the padding leaves no room, the plain
 * ImageView drawing is used instead.
 */
package com.galvatec.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture as a circle: the picture is scaled to cover the largest
 * circle that fits in the view (centre crop) and drawn through a round shader.
 */
public class XCRoundImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public XCRoundImageView(Context context) {
		super(context);
	}

	public XCRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0
				|| width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		float diameter = Math.min(width, height);
		// The shorter bitmap side is scaled to the diameter so the circle is covered with no gaps:
		// a 400x300 bitmap in a 200x100 area gives a diameter of 100 and a scale of 100/300, so
		// the bitmap is drawn about 133x100.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shaderMatrix.setScale(scale, scale);
		// Moves the scaled bitmap so that its centre sits on the circle's centre; drawCircle then
		// crops the overhanging edges.
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}
}
