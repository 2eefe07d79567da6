package com.bravanor.eyemaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Base of the app's tests: the local backend on 127.0.0.1, the launcher start and the screens that follow.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void phone() throws Exception {
		if (System.getProperty("eyemaster.host") == null) {
			System.setProperty("eyemaster.host",
					"http://127.0.0.1:" + server.StubServer.start(0).getAddress().getPort() + "/");
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the launcher activity that the packaged manifest names. */
	protected static Activity launch() {
		Intent it = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(it);
	}

	/** Starts the activity that the intent resolves to, as the system would. */
	@SuppressWarnings("unchecked")
	protected static Activity start(Intent it) {
		String name = it.getComponent() != null ? it.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(it, 0);
			name = info.activityInfo.name;
		}
		try {
			return Robolectric.buildActivity((Class<Activity>) Class.forName(name), it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen that the activity started last, started; null when it started none. */
	protected static Activity next(Activity from) {
		idle();
		Intent it = shadowOf(from).getNextStartedActivity();
		return it == null ? null : start(it);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (the backend answers on it), for at most 10 s. */
	protected static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** The texts that the screen shows. */
	protected static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
