package com.bravanor.eyemaster;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;

/**
 * The app's start: the launcher activity of the packaged manifest and every screen it leads to, printed.
 */
public class AppStart extends AppTest {

	@Test
	public void start() {
		System.out.println("backend: " + System.getProperty("eyemaster.host"));
		Activity screen = launch();
		Activity last = screen;
		while (screen != null) {
			last = screen;
			System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen));
			screen = next(screen);
		}
		assertNotNull(last);
	}
}
