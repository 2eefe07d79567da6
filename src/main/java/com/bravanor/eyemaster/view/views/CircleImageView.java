package com.bravanor.eyemaster.view.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravanor.eyemaster.R;

/**
 * 圆形图片（头像），可带边框
 */
public class CircleImageView extends ImageView {
	private int mBorderWidth;
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Drawable mDrawable;
	private Bitmap mBitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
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
			canvas.drawCircle(cx, cy, r - mBorderWidth, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			canvas.drawCircle(cx, cy, r - mBorderWidth / 2f, mBorderPaint);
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
