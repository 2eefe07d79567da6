/*
 * Interpolates between two consecutive PathPoints. The end point's operation picks the formula and
 * its control points shape a curve; the start point contributes only its position.
 */
package com.bravanor.eyemaster.view.anim;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * 按终点的类型计算两点之间的位置：直线插值或三次贝塞尔曲线
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {
	@Override
	public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
		float x, y;
		// This is a cubic Bezier with t from 0 to 1. At t = 0.5 the four weights are 0.125, 0.375,
		// 0.375 and 0.125.
		if (endValue.mOperation == PathPoint.CURVE) {
			float oneMinusT = 1 - t;
			x = oneMinusT * oneMinusT * oneMinusT * startValue.mX
					+ 3 * oneMinusT * oneMinusT * t * endValue.mControl0X
					+ 3 * oneMinusT * t * t * endValue.mControl1X
					+ t * t * t * endValue.mX;
			y = oneMinusT * oneMinusT * oneMinusT * startValue.mY
					+ 3 * oneMinusT * oneMinusT * t * endValue.mControl0Y
					+ 3 * oneMinusT * t * t * endValue.mControl1Y
					+ t * t * t * endValue.mY;
		} else if (endValue.mOperation == PathPoint.LINE) {
			x = startValue.mX + t * (endValue.mX - startValue.mX);
			y = startValue.mY + t * (endValue.mY - startValue.mY);
		} else {
			// A MOVE end jumps straight to its position for every t, with no motion in between.
			x = endValue.mX;
			y = endValue.mY;
		}
		// The result is a new MOVE point that carries only x and y.
		return PathPoint.moveTo(x, y);
	}
}
