// Stand-in for the app store's billing service (purchases are not rebuilt): every purchase is
// refused and nothing is ever owned, so the user stays free. Only test code may set it to paid.
package billing;

import android.app.Activity;
import android.util.Log;

/**
 * The app store as the app asks it: buy a product, and whether the user owns one.
 */
public class Store {

    public static final String PREMIUM = "premium";
    public static final String SUBSCRIPTION = "subscription";

    private static final String TAG = "Store";

    /** Nothing in the app sets this; a test may, by reflection, to play a paying user. */
    private static boolean paid = false;

    /**
     * Starts a purchase of product with a discount in percent (0 for none). Answers whether the
     * product is owned afterwards.
     */
    public static boolean purchase(Activity activity, String product, int discount) {
        Log.d(TAG, "purchase " + product + " discount " + discount + "%: " + (paid ? "owned" : "not paid"));
        return owns(product);
    }

    public static boolean owns(String product) {
        return paid;
    }
}
