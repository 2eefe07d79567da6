/*
 * Adds each activity to EyeApplication's records when it is created and removes it when it is
 * destroyed.
 */
package com.bravanor.eyemaster;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EyeApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EyeApplication.getInstance().removeActivity(this);
	}
}
