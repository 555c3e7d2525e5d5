/* Stand-in for UC's JNI callback into the game's native code: it logs what the game would receive. */
package cn.uc.gamesdk.jni;

import android.util.Log;

public class JniCallback {
	public static void nativePayCallback(int status, String productCode, int a, int b, String message) {
		Log.d("JniCallback", "nativePayCallback " + status + " " + productCode + " " + a + " " + b + " " + message);
	}
}
