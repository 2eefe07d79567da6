package com.bravanor.eyemaster.view.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 弧形菜单：第0个子View是中心按钮，其余子View点击中心按钮后沿四分之一圆弧展开/收回
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {
	private int mRadius;
	private boolean isOpen;
	private View mCButton;
	private onMenuItemClickListnen mMenuItemClickListnen;
	private onMenuClickListnen mMenuClickListnen;

	/**
	 * 菜单项点击回调，position从1开始
	 */
	public interface onMenuItemClickListnen {
		void onClick(View v, int position);
	}

	/**
	 * 菜单展开/收回回调
	 */
	public interface onMenuClickListnen {
		void onClick(boolean isOpen);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
				getResources().getDisplayMetrics());
	}

	public void setOnMenuItemClickListnen(onMenuItemClickListnen listnen) {
		mMenuItemClickListnen = listnen;
	}

	public void setOnMenuClickListnen(onMenuClickListnen listnen) {
		mMenuClickListnen = listnen;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCButton = getChildAt(0);
		mCButton.setOnClickListener(this);
		for (int i = 1; i < getChildCount(); i++) {
			final int pos = i;
			View child = getChildAt(i);
			child.setVisibility(View.GONE);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMenuItemClickListnen != null) {
						mMenuItemClickListnen.onClick(v, pos);
					}
					toggleMenu();
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int cl = 0, ct = 0;
			if (i > 0) {
				// 菜单项均匀分布在四分之一圆弧上
				double angle = count > 2 ? Math.PI / 2 / (count - 2) * (i - 1) : 0;
				cl = (int) (mRadius * Math.sin(angle));
				ct = (int) (mRadius * Math.cos(angle));
			}
			// 中心按钮在右下角
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			cl = getMeasuredWidth() - w - cl;
			ct = getMeasuredHeight() - h - ct;
			child.layout(cl, ct, cl + w, ct + h);
		}
	}

	@Override
	public void onClick(View v) {
		toggleMenu();
	}

	/**
	 * 展开或收回菜单项
	 */
	private void toggleMenu() {
		isOpen = !isOpen;
		for (int i = 1; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			float dx = mCButton.getLeft() - child.getLeft();
			float dy = mCButton.getTop() - child.getTop();
			child.animate().cancel();
			if (isOpen) {
				child.setVisibility(View.VISIBLE);
				child.setTranslationX(dx);
				child.setTranslationY(dy);
				child.setRotation(0);
				child.animate().translationX(0).translationY(0).rotation(720)
						.setDuration(300).setStartDelay(i * 50);
			} else {
				child.animate().translationX(dx).translationY(dy).rotation(0)
						.setDuration(300).setStartDelay(0).withEndAction(new Runnable() {
							@Override
							public void run() {
								child.setVisibility(View.GONE);
							}
						});
			}
		}
		if (mMenuClickListnen != null) {
			mMenuClickListnen.onClick(isOpen);
		}
	}
}
