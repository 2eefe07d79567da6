package com.bravanor.eyemaster.view.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bravanor.eyemaster.R;

/**
 * 圆环进度条
 */
public class RoundProgressBar extends View {
	/** 文字大小、环宽（px） */
	private static final float TEXT_SIZE = 15, ROUND_WIDTH = 5;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private int max;
	private int progress;
	private boolean textIsDisplayable;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - ROUND_WIDTH / 2;
		// 底环
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ROUND_WIDTH);
		canvas.drawCircle(cx, cy, radius, paint);
		// 百分比
		int percent = max > 0 ? (int) (progress * 100f / max) : 0;
		if (textIsDisplayable && percent != 0) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(TEXT_SIZE);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			String text = percent + "%";
			canvas.drawText(text, cx - paint.measureText(text) / 2, cy + TEXT_SIZE / 2, paint);
		}
		// 进度
		if (max > 0 && progress > 0) {
			paint.setColor(roundProgressColor);
			paint.setStrokeWidth(ROUND_WIDTH);
			paint.setStyle(Paint.Style.STROKE);
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
