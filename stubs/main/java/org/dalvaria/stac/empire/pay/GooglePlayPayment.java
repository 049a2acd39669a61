// Stand-in for the game's Google Play billing (a billing service); see README. It answers as
// unpaid: there is never a purchase to restore.
package org.dalvaria.stac.empire.pay;

import android.app.Activity;
import android.util.Log;

public class GooglePlayPayment {
    private static final String TAG = "DTD";

    public GooglePlayPayment(Activity activity) {
    }

    public void queryPurchaseOrder() {
        Log.d(TAG, "queryPurchaseOrder: no purchase to restore");
    }
}
