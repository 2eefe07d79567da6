/*
 * Builds nineoldandroids property animators by property name, so the target must expose matching
 * alpha or translation setters. Each animator is returned unstarted, with its duration already
 * set, and the caller starts it.
 */
package com.bravanor.eyemaster.utils;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 属性动画工厂
 */
public class AnimUtils {
	public static ObjectAnimator createAlphaAnim(Object target, float from, float to, long duration) {
		return ObjectAnimator.ofFloat(target, "alpha", from, to).setDuration(duration);
	}

	public static ObjectAnimator createTransXAnim(Object target, float from, float to, long duration) {
		return ObjectAnimator.ofFloat(target, "translationX", from, to).setDuration(duration);
	}

	public static ObjectAnimator createTransYAnim(Object target, float from, float to, long duration) {
		return ObjectAnimator.ofFloat(target, "translationY", from, to).setDuration(duration);
	}

	/** X、Y 同时平移 */
	public static AnimatorSet createTransToCenterAnim(Object target, float fromX, float toX,
			float fromY, float toY, long duration) {
		// Both animators share one duration and the default easing, so the target moves along a
		// straight line from (fromX, fromY) to (toX, toY).
		AnimatorSet set = new AnimatorSet();
		set.playTogether(createTransXAnim(target, fromX, toX, duration),
				createTransYAnim(target, fromY, toY, duration));
		return set;
	}
}
