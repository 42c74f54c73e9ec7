/*
 * Stand-in for the app store's billing service, which can't be had here: a purchase of any product
 * id answers unpaid through the callback.
 */
package billing;

import android.app.Activity;
import android.util.Log;

public class AppStore {

    public interface PurchaseListener {
        void onPurchased(String productId, boolean paid);
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        Log.i("AppStore", "purchase " + productId + ": unpaid");
        listener.onPurchased(productId, false);
    }
}
