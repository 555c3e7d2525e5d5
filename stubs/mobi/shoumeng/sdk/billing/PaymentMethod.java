/* Stand-in for the Shoumeng billing SDK's payment method. */
package mobi.shoumeng.sdk.billing;

public class PaymentMethod {
}
