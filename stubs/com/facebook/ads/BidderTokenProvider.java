// Stand-in for com.facebook.ads.BidderTokenProvider (Audience Network 4.99+; the served 4.14.1 has no
// bidding): there is no bidder token, so null is returned and no Audience Network bid is asked for.
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {

    public static String getBidderToken(Context context) {
        return null;
    }

    private BidderTokenProvider() {
    }
}
