/*
 * Stores one path vertex together with its operation code. The factory methods fix the operation,
 * so the control fields are set only for CURVE points and stay 0 otherwise.
 */
package com.bravanor.eyemaster.view.anim;

/**
 * 路径上的一个点：移动、直线或三次贝塞尔曲线的终点
 */
public class PathPoint {
	public static final int MOVE = 0;
	public static final int LINE = 1;
	public static final int CURVE = 2;

	/**
	 * These fields are package-private so PathEvaluator can read them directly; outside the
	 * package, only getmX and getmY expose a point.
	 */
	float mX, mY;
	float mControl0X, mControl0Y;
	float mControl1X, mControl1Y;
	int mOperation;

	private PathPoint(int operation, float x, float y) {
		mOperation = operation;
		mX = x;
		mY = y;
	}

	/**
	 * Delegates to the main constructor, so this form always produces a CURVE point.
	 */
	private PathPoint(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		this(CURVE, x, y);
		mControl0X = c0X;
		mControl0Y = c0Y;
		mControl1X = c1X;
		mControl1Y = c1Y;
	}

	public static PathPoint moveTo(float x, float y) {
		return new PathPoint(MOVE, x, y);
	}

	public static PathPoint lineTo(float x, float y) {
		return new PathPoint(LINE, x, y);
	}

	public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		return new PathPoint(c0X, c0Y, c1X, c1Y, x, y);
	}

	public float getmX() {
		return mX;
	}

	public float getmY() {
		return mY;
	}
}
