/*
 * Starts the local Nsp HTTP server on a free port and sets its base URL as the nsp.server system
 * property before any activity exists. It then builds the manifest's launcher activity under
 * Robolectric and prints the visible text of that activity's first screen.
 */
package com.allatro.startpoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nsp.NspServer;

/**
 * The README's start command: the stand-in Nsp server, then the manifest's launcher activity
 * pointed at it, printing what its first screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		NspServer server = NspServer.start(0);
		System.setProperty("nsp.server", server.baseUrl());
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
		// and the next line would then throw.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so its decor view
		// is laid out before printing.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Nsp stand-in at " + server.baseUrl() + "; first screen " + launcher.getSimpleName() + ":");
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	/**
	 * Walks the tree depth-first, children in index order. Visibility is checked only on each view
	 * itself, so text inside a hidden parent still prints.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
