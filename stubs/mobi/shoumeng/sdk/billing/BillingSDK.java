/* Stand-in for the Shoumeng billing SDK: no payment can be made here, so every payment answers unpaid. */
package mobi.shoumeng.sdk.billing;

import android.app.Activity;
import android.content.Context;

public class BillingSDK {
	private static BillingSDK instance;

	public static synchronized BillingSDK getInstance(Context context) {
		if (instance == null) {
			instance = new BillingSDK();
		}
		return instance;
	}

	public void init() {
	}

	public void setGameName(String gameName) {
	}

	public void setServicePhone(String servicePhone) {
	}

	public void startPay(Activity activity, String billingId, BillingSDKListener listener) {
		listener.onTransactionError(-1, "unpaid " + billingId);
	}
}
