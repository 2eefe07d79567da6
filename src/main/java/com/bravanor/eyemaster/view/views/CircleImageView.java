package com.bravanor.eyemaster.view.views;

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
 * 圆形图片（头像）
 */
public class CircleImageView extends ImageView {
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Drawable mDrawable;
	private Bitmap mBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			// 居中裁剪后画成圆形
			float scale = Math.max(2 * r / bitmap.getWidth(), 2 * r / bitmap.getHeight());
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mMatrix);
			mBitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, r, mBitmapPaint);
		}
	}

	private Bitmap getBitmap() {
		Drawable d = getDrawable();
		if (d != mDrawable) {
			mDrawable = d;
			mBitmap = null;
			if (d instanceof BitmapDrawable) {
				mBitmap = ((BitmapDrawable) d).getBitmap();
			} else if (d != null) {
				int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : Math.max(getWidth(), 1);
				int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : Math.max(getHeight(), 1);
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(mBitmap);
				d.setBounds(0, 0, w, h);
				d.draw(c);
			}
		}
		return mBitmap;
	}
}
