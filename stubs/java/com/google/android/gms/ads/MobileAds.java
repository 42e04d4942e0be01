// Stand-in for Google Mobile Ads' MobileAds (play-services-ads): no ads; initialization completes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {}

    /** Calls the listener once, on the main thread, as the real SDK does. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener == null) return;
        InitializationStatus status = new InitializationStatus() {};
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }
}
