/*
 * Collects path points in call order, and each point is the end of a segment that starts at the
 * previous point. The first point should therefore be a moveTo. getPoints returns the live list,
 * so points added later still show up in it.
 */
package com.bravanor.eyemaster.view.anim;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 动画路径：按顺序记录各个点，交给 PathEvaluator 计算
 */
public class AnimatorPath {
	private ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

	public void moveTo(float x, float y) {
		mPoints.add(PathPoint.moveTo(x, y));
	}

	public void lineTo(float x, float y) {
		mPoints.add(PathPoint.lineTo(x, y));
	}

	public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
	}

	public Collection<PathPoint> getPoints() {
		return mPoints;
	}
}
