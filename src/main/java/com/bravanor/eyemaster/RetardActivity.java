/*
 * Runs a timed eye-training animation. An image animation plays while a 40-second countdown ticks
 * once per second and advances a progress ring, and when the countdown ends TestResultActivity is
 * opened for a result. The result code sent back decides whether to repeat the current stage, move
 * to the next one, or restart from the first. The ring hides itself after every fifth tick and
 * comes back when the animation area is touched. The countdown is paused in onPause and resumed in
 * onResume, with isStop as a flag.
 */
package com.bravanor.eyemaster;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.listener.TimeCountListsner;
import com.bravanor.eyemaster.service.TimeCount;
import com.bravanor.eyemaster.view.views.AlertDialog;
import com.bravanor.eyemaster.view.views.MyImageView;
import com.bravanor.eyemaster.view.views.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

public class RetardActivity extends BaseActivity {
	/**
	 * Set in onCreate so other screens can reach the running instance.
	 */
	public static RetardActivity mInstance = null;
	/**
	 * Ticks since the ring was last shown; cleared by reset() and each time the ring hides.
	 */
	int tickCount = 0;
	MyImageView iv;
	/**
	 * Current stage: 0 for the first animation, 1 for the second, higher for the third; sent to
	 * the result screen as "index".
	 */
	int animCount;
	private AlertDialog alertDialog;
	private TimeCount count;
	private RoundProgressBar anim_pro;
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_anim_layout);
		RetardActivity.mInstance = this;
		anim_pro = (RoundProgressBar) findViewById(R.id.anim_pro);
		// A maximum of 40 matches the 40 one-second ticks of the 40000 ms countdown, so the ring
		// fills as time runs out.
		anim_pro.setMax(40);
		anim_pro.setProgress(1);
		initCount();
		intiImgView();
		findViewById(R.id.anim_line).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (anim_pro.getVisibility() == View.GONE) {
					anim_pro.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the touch unconsumed, so other handlers still receive it.
				return false;
			}
		});
	}

	private void initCount() {
		count = new TimeCount(40000, 1000);
		count.setCountListsner(new TimeCountListsner() {

			@Override
			public void onTimeTick(long currHour, long currMin, long currSec) {
				tickCount++;
				if (tickCount > 4) {
					// hide the progress ring every fifth tick until the view is touched again
					anim_pro.setVisibility(View.GONE);
					tickCount = 0;
				}
				// Progress keeps advancing on ticks while the ring is hidden.
				anim_pro.setProgress(anim_pro.getProgress() + 1);
			}

			@Override
			public void onTimeFinish() {
				// The animation is stopped before the result screen opens.
				iv.cancelAnim();
				goResult();
			}
		});
	}

	private void goResult() {
		Intent it = new Intent(this, TestResultActivity.class);
		// Type 4 and the stage index tell the result screen what was run; its result code comes
		// back through onActivityResult.
		it.putExtra("type", 4);
		it.putExtra("index", animCount);
		startActivityForResult(it, 3);
	}

	private void doNextAnim() {
		// Stage 0 moves to the second animation in landscape, and any later stage to the third in
		// portrait; the count is raised afterwards, so 0 becomes 1, then 2.
		if (animCount == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			iv.createSecondAnim(true);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			iv.createThirdAnim();
		}
		findViewById(R.id.anim_line).invalidate();
		animCount++;
		reset();
	}

	/**
	 * Shared restart: clears the tick count, shows the ring from progress 1 and starts the
	 * countdown again.
	 */
	private void reset() {
		tickCount = 0;
		anim_pro.setVisibility(View.VISIBLE);
		anim_pro.setProgress(1);
		count.start();
	}

	private void doAgain() {
		iv.goBack();
		reset();
	}

	@SuppressLint("NewApi")
	private void intiImgView() {
		// Defaults to -1 when the caller gives no "resID".
		int resId = getIntent().getIntExtra("resID", -1);
		iv = (MyImageView) findViewById(R.id.anim_iv);
		iv.setImageResource(resId);
		ViewTreeObserver vto = iv.getViewTreeObserver();
		// The first animation and the countdown wait for the first layout pass, when the image
		// view has its size; removing the listener makes this run only once.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				iv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				iv.createFirstAnim();
				count.start();
			}
		});
	}

	/**
	 * Back asks for confirmation instead of leaving: the negative button or cancelling the dialog
	 * finishes the screen, while the positive button's handler does nothing. Any dialog still
	 * showing is dismissed first.
	 */
	public void onBackPressed() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog(this).builder().setCancelableOnTouch(false).setOnCancleListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		}).setTitle("结束训练？").setNegativeButton("结束", new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}).setPositiveButton("继续", new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		alertDialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// isStop is cleared so onResume, which follows, does not resume the countdown as well;
		// each handled code restarts it through reset(). Code 1 repeats the stage, 2 moves on, 3
		// returns to the first animation, and any other code starts nothing.
		isStop = false;
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		switch (resultCode) {
		case 1:
			doAgain();
			break;
		case 2:
			doNextAnim();
			break;
		case 3:
			animCount = 0;
			iv.createFirstAnim();
			reset();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks that the countdown was paused here, so onResume resumes it only after a real
		// pause.
		isStop = true;
		count.pasue();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	public void onResume() {
		super.onResume();
		if (isStop && count != null) {
			count.resume();
		}
		isStop = false;
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	};
}
