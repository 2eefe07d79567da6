/*
 * Turns a swipe on this layout into one of four directions and passes it to the TestImageView that
 * must be its first child. onLayout caches that child. ACTION_DOWN records the start point in
 * screen coordinates, and ACTION_UP classifies the movement and calls getResult. setOnTouchEnable
 * can switch this off, and touches are then not consumed.
 */
package com.bravanor.eyemaster.view.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TestLayout extends RelativeLayout {


	private float downX;
	private float downY;
	private TestImageView testImageView;
	private boolean canTouch = true;

	public TestLayout(Context context) {
		super(context, null);
	}

	public TestLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public TestLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// The cast fails unless child 0 is a TestImageView. The reference is refreshed on every
		// layout pass.
		testImageView = (TestImageView) getChildAt(0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!canTouch){
			// Because the down event is not consumed, no later events of that gesture arrive here.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates, unaffected by where the layout sits.
			downX = event.getRawX();
			downY = event.getRawY();
			
			break;

		case MotionEvent.ACTION_UP:
			float currX = event.getRawX();
			float currY = event.getRawY();
			// Either axis must move more than 3 px, so a tap is ignored and a swipe of dx 50, dy 2
			// counts.
			if((Math.abs(currX - downX) > 3 || Math.abs(currY - downY) > 3)) {
				TestImageView.DIRECTION fingerDriction = null;
				// Horizontal wins only when |dx| is strictly larger. A tie such as dx 10, dy -10
				// falls to the vertical cases and gives TOP.
				if(currX - downX >= 0 && Math.abs(currX - downX) > Math.abs(currY - downY)) {
					fingerDriction = TestImageView.DIRECTION.RIGHT;
				} 
				else if (currX - downX < 0 && Math.abs(currX - downX) > Math.abs(currY - downY)) {
					fingerDriction = TestImageView.DIRECTION.LEFT;
				} 
				else if (currY - downY >= 0 && Math.abs(currX - downX) <= Math.abs(currY - downY)) {
					fingerDriction = TestImageView.DIRECTION.BOTTOM;
				} 
				else if (currY - downY < 0 && Math.abs(currX - downX) <= Math.abs(currY - downY)) {
					fingerDriction = TestImageView.DIRECTION.TOP;
				}
				
				testImageView.getResult(fingerDriction);
			}
			break;
			
		default:
			break;
		}
		// Consuming every event keeps ACTION_UP arriving after ACTION_DOWN.
		return true;
	}
	
	public void setOnTouchEnable(boolean isEnable){
		canTouch = isEnable;
	}

}
