/*
 * Wraps CountDownTimer so a countdown can be paused and resumed. run records an absolute endTime
 * on the elapsedRealtime clock. pasue turns that endTime into pausedLeft, and resume starts a new
 * timer for just that remainder. The listener must be set before start, because every tick and the
 * finish call it.
 */
package com.bravanor.eyemaster.service;

import android.os.CountDownTimer;
import android.os.SystemClock;

import com.bravanor.eyemaster.listener.TimeCountListsner;

/**
 * 倒计时：start 从头开始，cancel 停止（不回调 onTimeFinish），pasue/resume 暂停后继续剩余时间
 */
public class TimeCount {
	private final long millisInFuture, interval;
	private CountDownTimer timer;
	private TimeCountListsner listsner;
	private long endTime, pausedLeft;

	public TimeCount(long millisInFuture, long interval) {
		this.millisInFuture = millisInFuture;
		this.interval = interval;
	}

	public void setCountListsner(TimeCountListsner listsner) {
		this.listsner = listsner;
	}

	public void start() {
		run(millisInFuture);
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** 已结束或未开始时不做处理 */
	public void pasue() {
		if (timer != null) {
			pausedLeft = endTime - SystemClock.elapsedRealtime();
			cancel();
		}
	}

	public void resume() {
		if (pausedLeft > 0) {
			run(pausedLeft);
		}
	}

	private void run(long millis) {
		cancel();
		// Clearing pausedLeft here means a resume after a fresh start or after a resume does
		// nothing until the next pause.
		pausedLeft = 0;
		endTime = SystemClock.elapsedRealtime() + millis;
		timer = new CountDownTimer(millis, interval) {
			@Override
			public void onTick(long left) {
				// Rounds to the nearest second. For example, 3,599,600 ms left gives 3600 s,
				// passed on as 1 h, 0 min, 0 s.
				long sec = (left + 500) / 1000;
				listsner.onTimeTick(sec / 3600, sec % 3600 / 60, sec % 60);
			}

			@Override
			public void onFinish() {
				timer = null;
				listsner.onTimeFinish();
			}
		}.start();
	}
}
