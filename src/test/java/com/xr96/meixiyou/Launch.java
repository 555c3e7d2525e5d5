/*
 * Boots the app in Robolectric from its declared entry point. StatsServer starts before the
 * activity so the game's startup post has a receiver. The package manager's launch intent then
 * names the activity class, which is driven through create, start and resume.
 */
package com.xr96.meixiyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stats.StatsServer;

/** Starts the game as Android's launcher does, with the stats stand-in running; the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		// Echoes Android log output to standard out.
		ShadowLog.stream = System.out;
		StatsServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(launcher, intent).create().start().resume();
	}
}
