/*
 * Hosts the Cocos2d-x game and bridges its native code to Android services. A static initializer
 * loads the game's native library, preferring an updated copy in the app's files directory.
 * onCreate then fills the static fields (context, acty, ApkPath, sdk) that every static helper
 * relies on, so those helpers only work after onCreate has run. Purchases go through cppCallOrder,
 * which maps a product code to a billing id, and order, which starts payment on the UI thread; the
 * billing callbacks map the id back and notify native code through JniCallback. Update helpers
 * either rebuild the APK from a patch and launch the installer, or move in a new native library
 * and restart the process.
 */
package com.xr96.meixiyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.uc.gamesdk.jni.JniCallback;

import com.cundong.utils.PatchUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.jalvetor.mcxxl.R;
import mobi.shoumeng.sdk.billing.BillingSDK;
import mobi.shoumeng.sdk.billing.BillingSDKListener;
import mobi.shoumeng.sdk.billing.PaymentMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class meixiyou extends Cocos2dxActivity implements BillingSDKListener {
	/**
	 * Used both to build the path of the updated native library and to look up the installed APK's
	 * source path.
	 */
	private static String packageName = "mobi.jalvetor.mcxxl";
	/**
	 * Source path of the installed APK, set in onCreate; it stays empty when the lookup fails, and
	 * gotoAPKSetup then does nothing.
	 */
	private static String ApkPath;
	private static BillingSDK sdk;
	private static String appName;
	private static Context context;
	/**
	 * Same instance as context, kept static so static helpers can reach the activity for UI-thread
	 * work and as the billing listener.
	 */
	static Activity acty;
	static {
		// 优先加载更新后的so，否则加载安装包自带的
		FileUtils fileUtils = new FileUtils();
		// Runs when the class is first loaded, before any Context exists, so the path is built by
		// hand from packageName.
		File updateFile = new File("/data/data/" + packageName  + "/files/lib/libcocos2dcpp.so");
		if (fileUtils.isFileExists(updateFile)) {
			System.load(updateFile.getAbsolutePath());
		} else {
			System.loadLibrary("cocos2dcpp");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appName = getResources().getString(R.string.app_name);

		context = this;
		// Must come after the context assignment, because getOldApkPath reads the static context.
		ApkPath = getOldApkPath(packageName);

		acty = this;
		sdk = BillingSDK.getInstance(this);
		sdk.init();
		sdk.setGameName(appName);
		sdk.setServicePhone("000-00000000");
		
		// Reports the app launch through dataRecord with an empty pay code and a zero amount.
		dataRecord("OPEN_APP","",0.00);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		// The config asks for 5-6-5 RGB, no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// meixiyou should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
		
	public static void order(final String mPaycode,final int mProductNum,final String noteMsg) {
		try{
			// Starting the billing UI is posted to the main thread, so this works whichever thread
			// calls it.
			acty.runOnUiThread(new Runnable() {
				public void run() {
					// acty is passed as the listener, so results come back to this activity's
					// onTransactionFinished and onTransactionError.
					sdk.startPay(acty,mPaycode, (BillingSDKListener)acty);
				}
			});
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public static void cppCallOrder(final String uid,final String uuid,final String ugold,final String paycode){
		String noteStr = uid + "/" +uuid + "/" + ugold;
		// Codes not listed keep this default; for example "2c" becomes "BID00000473", while "99"
		// becomes "BID00000469", the same id as "15".
		String mPayCode = "BID00000469"; //将产品码转换成计费点id
		if(paycode.equals("15")){
			 mPayCode = "BID00000469"; 
		}else if(paycode.equals("4")){
			 mPayCode = "BID00000474";
		}else if(paycode.equals("5")){
			 mPayCode = "BID00000476";
		}else if(paycode.equals("2a")){
			 mPayCode = "BID00000470";
		}else if(paycode.equals("2b")){
			 mPayCode = "BID00000471";
		}else if(paycode.equals("2c")){
			 mPayCode = "BID00000473";
		}else if(paycode.equals("2d")){
			 mPayCode = "BID00000472";
		}else if(paycode.equals("2e")){
			 mPayCode = "BID00000477";
		}else if(paycode.equals("20")){
			 mPayCode = "BID00000475";
		}else if(paycode.equals("20b")){
			 mPayCode = "BID00000478";
		}
		 
		order(mPayCode, 1, noteStr);
	}
	
	public static String getOldApkPath(final String packageName) {
		String oldFilePath = "";
		try {
			// Returns the empty string when the package is not found, which callers treat as no
			// APK.
			oldFilePath = context.getPackageManager().getApplicationInfo(
					packageName, 0).sourceDir;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return oldFilePath;
	}
	
	// 安装apk
	public static void installApk(String apkPath) {
		// An empty path, as from a failed lookup, skips the installer.
		if(apkPath.equals("")) return;
		// 提示安装新的安装包

		Uri uri = Uri.fromFile(new File(apkPath));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}
	
	public static void startApk(String packageName) {
		Intent mIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null when the package has no launcher activity, and
		// then nothing is started.
		if (mIntent != null) {
			context.startActivity(mIntent);
		}
	}
	
	public void reStartApk() {
	    String pkgName = getPackageName();
	    startApk(pkgName);
	    // The launch intent is sent before the process is killed, so the app comes back in a fresh
	    // process with its static fields and native library loaded again.
	    android.os.Process.killProcess(android.os.Process.myPid());
	   }
	
	/**
	 * 用补丁包生成新安装包并安装
	 * @param patchFilePath 补丁包文件路径
	 */
	public static void gotoAPKSetup(String patchFilePath) {
		String oldFilePath  = ApkPath;
		if(oldFilePath.equals("")) return;
		// The new APK is written beside the patch file: .../cocos2dx-update-temp-package.zip gives
		// .../fknhs_mm.apk. The patch is built against ApkPath, the APK currently installed.
		String newFilePath = patchFilePath.replace("cocos2dx-update-temp-package.zip", "fknhs_mm.apk");
		PatchUtils patchUtils = new PatchUtils();
		patchUtils.patch(oldFilePath, newFilePath, patchFilePath);
		installApk(newFilePath);
	}
	
	/**
	 * 获取apk版本号
	 * @return
	 */
	public static String getApkVersion() {
		PackageInfo pinfo;
		// Stays "-1" when the package lookup fails.
		String versionName = "-1";
		String pName = context.getPackageName();
		try {
			pinfo = context.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return versionName;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    public static String isWifiConnected() {
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns strings rather than a boolean: "0" when Wi-Fi is connected, "-1" otherwise,
		// including when the device reports no Wi-Fi network.
		if(wifi != null && wifi.isConnected()){
    		return "0";
    	}else{
    		return "-1";
    	}
	}

    /**
     * @param apkPath  更新包文件路径
     * @throws IOException 
     */
	public static void reloadLibs(String apkPath) throws IOException{
		// Only paths containing ".zip" are handled; any other path returns without effect.
		if(apkPath.indexOf(".zip")!=-1){
			FileUtils fileUtils = new FileUtils(context);
			File libDir = new File(fileUtils.getFILESPATH()+"lib/");
			// The new library must sit in the same directory as the update zip: for
			// .../upd/cocos2dx-update-temp-package.zip the source is .../upd/libcocos2dcpp.so.
			String updatepath = apkPath.replace("cocos2dx-update-temp-package.zip", "");
			String soFile  = "libcocos2dcpp.so";
			File newfile = new File(updatepath+soFile);
			File finalfile = new File(libDir,soFile);
			fileUtils.moveFileTo(newfile, finalfile);
			// A loaded native library cannot be swapped inside a running process, so the app is
			// relaunched and this process killed; on the next start the static initializer checks
			// for the updated library again.
			startApk(packageName);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}
	public static void Share() {
        new Thread( new Runnable() {
        	@Override
        	public void run() {
             Intent intent=new Intent(Intent.ACTION_SEND);
             intent.setType("text/plain"); 
             intent.putExtra(Intent.EXTRA_SUBJECT, "我的分享");
             
             // appName is filled in onCreate, so the message only names the game after that has
             // run.
             intent.putExtra(Intent.EXTRA_TEXT, "快来和我一起玩《"+appName+"》吧！简单,刺激,又好玩！还可以获得星座球奖励，换取Q币和充值卡！点击下载：http://game.example/download.php");
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        
             acty.startActivity(Intent.createChooser(intent, "分享"));
           }
         }).start();
	}

	@Override
	public void onTransactionFinished(PaymentMethod paymentMethod,
			String paycode, double amount) {
			Log.d("ShowMengSDK", "计费成功："+paycode);
			// 将计费点id转换回产品码通知游戏
			if(paycode.equals("BID00000469")){
				JniCallback.nativePayCallback(0, "15", 0,0, "");
			}else if(paycode.equals("BID00000474")){
				JniCallback.nativePayCallback(0, "4", 0,0, "");
			}else if(paycode.equals("BID00000476")){
				JniCallback.nativePayCallback(0, "5", 0,0, "");
			}else if(paycode.equals("BID00000470")){
				JniCallback.nativePayCallback(0, "2a", 0,0, "");
			}else if(paycode.equals("BID00000471")){
				JniCallback.nativePayCallback(0, "2b", 0,0, "");
			}else if(paycode.equals("BID00000473")){
				JniCallback.nativePayCallback(0, "2c", 0,0, "");
			}else if(paycode.equals("BID00000472")){
				JniCallback.nativePayCallback(0, "2d", 0,0, "");
			}else if(paycode.equals("BID00000477")){
				JniCallback.nativePayCallback(0, "2e", 0,0, "");
			}else if(paycode.equals("BID00000475")){
				JniCallback.nativePayCallback(0, "20", 0,0, "");
			}else if(paycode.equals("BID00000478")){
				JniCallback.nativePayCallback(0, "20b", 0,0, "");
			}
			// The amount is sent as the string form of the double, for example 2.0 becomes "2.0".
			dataRecord("PAY_OK", paycode, amount);
	}

	@Override
	public void onTransactionError(int code, String message) {
		Log.d("ShowMengSDK", "计费失败："+message);
		// The error message takes the place of the pay code in the report.
		dataRecord("PAY_ERROR", message, 0.00);
	}
	
	//记录用户付费失败or成功的消息
	private void dataRecord(String paystatus, String payinfo, double amount){
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		// Both device identifiers are read from TelephonyManager and sent with every record, the
		// launch report included.
		String imsi = mTelephonyMgr.getSubscriberId();  
		String imei = mTelephonyMgr.getDeviceId();
		
		MyHttpClient httpClient = new MyHttpClient();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status",paystatus));
		params.add(new BasicNameValuePair("payCode",payinfo));
		params.add(new BasicNameValuePair("amount",amount+""));
		params.add(new BasicNameValuePair("imsi",imsi));
		params.add(new BasicNameValuePair("imei",imei));		

		String postURL = "http://game.example:40108/mmpay/notify_url_xqlm_shoumeng.php";
		httpClient.getHttpClient();
		httpClient.doPost(postURL, params);
	}	
}
