/*
 * Checks the meixiyou activity's static bridge methods and billing callbacks under Robolectric,
 * using started intents, log lines and StatsServer's form records. Static calls are expected to
 * act on the activity set up for each test, since their intents are read back from that activity's
 * shadow.
 */
package com.xr96.meixiyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import io.sigpipe.jbsdiff.Diff;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mobi.jalvetor.mcxxl.R;
import mobi.shoumeng.sdk.billing.PaymentMethod;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class MeixiyouTest {
	private static final String PACKAGE = "mobi.jalvetor.mcxxl";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private meixiyou activity;
	private Map<String, String> openRecord;

	@Before
	public void launch() throws Exception {
		StatsServer.start();
		// StatsServer starts only once per JVM and its queue is static, so records from earlier
		// tests are dropped first.
		StatsServer.records.clear();
		activity = Robolectric.buildActivity(meixiyou.class).setup().get();
		// Consumes the OPEN_APP record from setup, so later polls see only the test's own records.
		openRecord = record();
	}

	/**
	 * Records arrive from StatsServer's handler thread; this returns null if none arrives within
	 * five seconds.
	 */
	private Map<String, String> record() throws InterruptedException {
		return StatsServer.records.poll(5, TimeUnit.SECONDS);
	}

	/**
	 * Removes the next started intent from the shadow's queue; null means nothing further was
	 * started.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertInstaller(File apk) {
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void launchShowsGlViewAndRecordsOpen() {
		assertTrue(shadowOf(activity).getContentView() instanceof Cocos2dxGLSurfaceView);
		assertEquals("OPEN_APP", openRecord.get("status"));
	}

	@Test
	public void orderMapsProductCodeAndRecordsUnpaidAnswer() throws Exception {
		// The fourth argument is expected to pick the billing ID: 4 gives BID00000474 and an
		// unknown code gives BID00000469. BillingSDK.startPay here always reports an error, hence
		// PAY_ERROR.
		meixiyou.cppCallOrder("1", "2", "100", "4");
		Map<String, String> record = record();
		assertEquals("PAY_ERROR", record.get("status"));
		assertTrue(record.get("payCode").contains("BID00000474"));
		meixiyou.cppCallOrder("1", "2", "100", "unknown");
		assertTrue(record().get("payCode").contains("BID00000469"));
	}

	@Test
	public void paidBillingIdGoesBackToGameAndIsRecorded() throws Exception {
		activity.onTransactionFinished(new PaymentMethod(), "BID00000474", 6.0);
		// The ID is expected to map back to product code 4; the trailing space shows an empty
		// message rather than a null one.
		assertEquals("nativePayCallback 0 4 0 0 ", ShadowLog.getLogsForTag("JniCallback").get(0).msg);
		Map<String, String> record = record();
		assertEquals("PAY_OK", record.get("status"));
		assertEquals("BID00000474", record.get("payCode"));
		assertEquals("6.0", record.get("amount"));
	}

	@Test
	public void oldApkPath() {
		assertTrue(new File(meixiyou.getOldApkPath(PACKAGE)).isFile());
		assertEquals("", meixiyou.getOldApkPath("no.such.app"));
	}

	@Test
	public void installApk() {
		meixiyou.installApk("/sdcard/new.apk");
		assertInstaller(new File("/sdcard/new.apk"));
		meixiyou.installApk("");
		assertNull(started());
	}

	@Test
	public void startApk() {
		meixiyou.startApk(PACKAGE);
		assertEquals(meixiyou.class.getName(), started().getComponent().getClassName());
		meixiyou.startApk("no.such.app");
		assertNull(started());
	}

	@Test
	public void reStartApk() {
		activity.reStartApk();
		assertEquals(meixiyou.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void apkSetupPatchesInstalledApk() throws Exception {
		// Builds a bsdiff patch from the installed APK to these seven bytes. gotoAPKSetup is
		// expected to rebuild them exactly as fknhs_mm.apk beside the patch.
		byte[] newApk = "new apk".getBytes();
		File patch = tmp.newFile("cocos2dx-update-temp-package.zip");
		try (FileOutputStream out = new FileOutputStream(patch)) {
			Diff.diff(Files.readAllBytes(new File(meixiyou.getOldApkPath(PACKAGE)).toPath()), newApk, out);
		}
		meixiyou.gotoAPKSetup(patch.getPath());
		File apk = new File(tmp.getRoot(), "fknhs_mm.apk");
		assertArrayEquals(newApk, Files.readAllBytes(apk.toPath()));
		assertInstaller(apk);
	}

	@Test
	public void apkVersion() {
		assertEquals("1.0", meixiyou.getApkVersion());
	}

	@Test
	public void wifiConnected() {
		// Robolectric's default Wi-Fi info is disconnected, giving "-1"; marking it CONNECTED
		// gives "0".
		assertEquals("-1", meixiyou.isWifiConnected());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
		assertEquals("0", meixiyou.isWifiConnected());
	}

	@Test
	public void reloadLibsMovesUpdatedLibraryAndRelaunches() throws Exception {
		File so = tmp.newFile("libcocos2dcpp.so");
		// Neither path exists; only its folder and name matter. When the name is update.dat, the
		// library beside it stays and nothing restarts.
		meixiyou.reloadLibs(tmp.getRoot() + "/update.dat");
		assertTrue(so.exists());
		assertNull(started());
		Files.write(so.toPath(), "v2".getBytes());
		meixiyou.reloadLibs(tmp.getRoot() + "/cocos2dx-update-temp-package.zip");
		assertFalse(so.exists());
		assertEquals("v2", new String(Files.readAllBytes(new File(activity.getFilesDir(), "lib/libcocos2dcpp.so").toPath())));
		assertEquals(meixiyou.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void shareStartsChooserNamingApp() throws Exception {
		meixiyou.Share();
		Intent chooser = null;
		// Share starts the chooser asynchronously, so this polls up to 50 times at 100 ms before
		// giving up.
		for (int i = 0; i < 50 && chooser == null; i++) {
			Thread.sleep(100);
			chooser = started();
		}
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
	}

	@Test
	public void unreachableStatsServerGivesNull() {
		// Loopback port 1 is expected to refuse the connection, so doPost catches the IOException
		// and returns null.
		assertNull(new MyHttpClient().doPost("http://127.0.0.1:1/", new ArrayList<>()));
	}
}
