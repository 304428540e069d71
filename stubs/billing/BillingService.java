/*
 * Stand-in for the store's billing service, which can't be had here. It answers as the store does
 * for a user who has not paid: premium is not owned, and a purchase is refused. Only this file and
 * the app's MainActivity use it.
 */
package billing;

import android.app.Activity;

public class BillingService {

	public interface PurchaseListener {
		void onPurchaseFinished(boolean paid);
	}

	/** Whether the user owns premium: never here. */
	public boolean isPremiumOwned() {
		return false;
	}

	/** Tries to sell premium: always refused. */
	public void purchasePremium(Activity activity, PurchaseListener listener) {
		listener.onPurchaseFinished(false);
	}
}
