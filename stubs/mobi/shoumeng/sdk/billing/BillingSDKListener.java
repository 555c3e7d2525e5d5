/* Stand-in for the Shoumeng billing SDK's listener. */
package mobi.shoumeng.sdk.billing;

public interface BillingSDKListener {
	void onTransactionFinished(PaymentMethod paymentMethod, String paycode, double amount);

	void onTransactionError(int code, String message);
}
