/*
 * Shows a test figure that is scaled through a fixed ladder of 15 physical sizes and turned to one
 * of four random directions, then judges a swipe against that direction. currPosition indexes the
 * parallel arrays eSize, eScore and eScoreStr, so size and score move together. A caller steps
 * down with changeImage or restarts with returnStart; each resizes the figure, picks a new
 * direction and tells the listener through onDiractionChanged. getResult reports through
 * onSelctDiraction whether a swipe matched. The first onDraw reads the drawable's height into
 * imageY, which setImageSize uses as the base for its scale.
 */
package com.bravanor.eyemaster.view.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.utils.Tools;

import java.util.Random;

public class TestImageView extends ImageView {
	/**
	 * The direction the figure faces now. It starts as RIGHT, matching rotation 0, and getResult
	 * compares the swipe against it.
	 */
	private DIRECTION mCurrDirection = DIRECTION.RIGHT;
	
	private OnSelctDiractionListener onSelctDiractionListener;
	
	//视力测试项目的大小
	private float[] eSize = {1.22f, 0.98f, 0.81f, 0.65f, 0.52f, 0.41f, 0.32f, 0.255f, 0.21f, 0.16f, 0.13f, 0.11f, 0.085f, 0.07f, 0.05f};
	/**
	 * Score for each size step, parallel to eSize, so the same index names one step: index 13 is
	 * size 0.07 with score 5.0.
	 */
	private float[] eScore = {3.5f, 3.7f, 3.9f, 4.0f, 4.1f, 4.2f, 4.3f, 4.4f, 4.5f, 4.6f, 4.7f, 4.8f, 4.9f, 5.0f, 5.1f};
	
	/**
	 * Display strings for each step. The constructor replaces this inline array with the
	 * Vision_degree resource array, which needs at least 15 entries for the getters to index it.
	 */
	private String[] eScoreStr = {"700+", "700", "670", "650", "550", "500", "450", "400", "300", "250", "200", "150", "100", "75", "50"};
	
	private int currPosition = 0;//当前缩放位置
	
	private int imageX = -1;//图片的宽度
	/**
	 * Drawable height in px. It stays -1 until the first onDraw and is then the base that
	 * setImageSize scales from.
	 */
	private int imageY = -1;//图片的高度
	
	public TestImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		//从资源中读取视力度数文字
		eScoreStr = getResources().getStringArray(R.array.Vision_degree);
	}

	public TestImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TestImageView(Context context) {
		this(context, null);
	}
	
	/**
	 * 获取用户滑动的结果
	 */
	public void getResult(DIRECTION fingerDiraction) {
		if(onSelctDiractionListener != null) {
			// Plain enum match, so a null swipe direction never matches and is reported as wrong.
			if(mCurrDirection == fingerDiraction) {
				onSelctDiractionListener.onSelctDiraction(true);
			} else {
				onSelctDiractionListener.onSelctDiraction(false);
			}
		}
	}
	
	public boolean isLast() {
		// True at index 14, the smallest size, 0.05.
		return currPosition == eSize.length -1;
	}
	
	/**
	 * 随机改变图片方向
	 */
	@SuppressLint("NewApi")
	public void changeImageDiraction() {
		DIRECTION nextDiraction = getRandDiraction();
		
		// Rotation changes only when the new pick differs. A repeated pick leaves the rotation as
		// it is, but the listener below is still told.
		if(nextDiraction != mCurrDirection){
			mCurrDirection = nextDiraction;
			
			// Angles are clockwise from the rightward pose of the image, so 90 faces down and 270
			// faces up.
			switch (mCurrDirection) {
			case LEFT:
				setRotation(180);
			    break;
			case RIGHT:
				setRotation(0);
			    break;
			case TOP:
				setRotation(270);
			    break;
			case BOTTOM:
				setRotation(90);
			    break;
			default:
				break;
			}
		}
		if(onSelctDiractionListener != null) {
			onSelctDiractionListener.onDiractionChanged(mCurrDirection);
		}
	}
	
	/**
	 * 改变图片大小
	 */
	public void changeSize() {
		setImageSize(eSize[currPosition]);
	}
	
	/**
	 * 重新开始给，将下表归零，方向重新随机
	 */
	public void returnStart() {
		currPosition = 0;
		changeSize();
		changeImageDiraction();
	}
	
	/**
	 * 改变图片大小和方向
	 */
	public void changeImage() {
		// There is no bound check here. Call this only while isLast() is false, or the next step
		// indexes past eSize.
		currPosition++;
		changeSize();
		changeImageDiraction();
	}
	
	/**
	 * 获取随机方向
	 * 
	 * @return
	 */
	private DIRECTION getRandDiraction() {
		DIRECTION dirction;
		
		Random mRandom = new Random();
		// 0 to 3 map to TOP, LEFT, BOTTOM, RIGHT, so the default branch is never reached.
		int nextDiraction = mRandom.nextInt(4);
		switch (nextDiraction) {
		case 0:
			dirction = DIRECTION.TOP;
			break;
		case 1:
			dirction = DIRECTION.LEFT;
			break;
		case 2:
			dirction = DIRECTION.BOTTOM;
			break;
		case 3:
			dirction = DIRECTION.RIGHT;
			break;
		default:
			dirction = DIRECTION.TOP;
			break;
		}

		return dirction;
	}
	
	/**
	 * 定义接口，用来向外界返回当前初级测试结果是对还是错
	 */
	
	public interface OnSelctDiractionListener {
		/**
		 * 用户做出判断时
		 */
		public void onSelctDiraction(boolean result);
		/**
		 * 当正确方向改变时
		 */
		public void onDiractionChanged(DIRECTION diraction);
	}
	
	public enum DIRECTION {
		LEFT, RIGHT, TOP, BOTTOM
	}
	
	public void setOnSelctDiractionListener(OnSelctDiractionListener onSelctDiractionListener) {
		this.onSelctDiractionListener = onSelctDiractionListener;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Runs once. After the first draw imageX holds the drawable width, so the first size is
		// applied only once the drawable bounds are known.
		if(imageX == -1) {
			getImageSIze();
			
			setImageSize(eSize[currPosition]);
		}
	}


	private void getImageSIze() {
		Log.d("testimg", "iv_W = " + getWidth() + ", iv_H = " + getHeight());
		// Bounds of the drawable itself, before the image-matrix scaling that the rest of this
		// method only logs.
		imageX = getDrawable().getBounds().width();
		imageY = getDrawable().getBounds().height();
		Log.d("testimg", "drawable_X = " + imageX + ", drawable_Y = " + imageY);
		Matrix m = getImageMatrix();
		
		float[] values = new float[10];

		m.getValues(values);

		float sx = values[Matrix.MSCALE_X];

		float sy = values[Matrix.MSCALE_Y];
		
		Log.d("testimg", "scale_X = " + sx + ", scale_Y = " + sy);
		int cw = (int) (imageX * sx);
		int ch = (int) (imageY * sy);
		
		Log.d("testimg", "caculate_W = " + cw + ", caculate_H = " + ch);

	}


	/***
	 * 设置图片大小
	 * @param size
	 */
	@SuppressLint("NewApi")
	public void setImageSize(float size) {
		float realLength = Tools.cmToPx(size, getContext());
		// The scale is relative to the drawable's own height: a 300 px target over a 150 px
		// drawable gives 2. It is applied to both axes so the figure keeps its shape.
		float mScale = realLength / imageY;
		
		setScaleX(mScale);
		setScaleY(mScale);
	}


	public int getCurrPosition() {
		return currPosition;
	}


	public void setCurrPosition(int currPosition) {
		this.currPosition = currPosition;
	}
	
	/**
	 * 获取得分
	 * @return
	 */
	public float getScore(boolean isError) {
		// On error this returns the score of the previous, larger step; at position 0 there is no
		// such step, so step 0 is kept. For example, position 3 gives 3.9 on error and 4.0
		// otherwise.
		return isError ? currPosition == 0 ? eScore[currPosition]:eScore[currPosition-1] : eScore[currPosition];  
	}		
	
	public float getScore(int index) {
		return eScore[currPosition];
	}
	
	public String getScoreStr(boolean isError) {
		return isError ? currPosition == 0 ? eScoreStr[currPosition]:eScoreStr[currPosition-1] : eScoreStr[currPosition];  
	}	
	
	public String getScoreStr(int index) {
		return eScoreStr[currPosition];
	}


	public DIRECTION getmCurrDirection() {
		return mCurrDirection;
	}


	public void setmCurrDirection(DIRECTION mCurrDirection) {
		this.mCurrDirection = mCurrDirection;
	}
	
	
}
