/*
 * A plain stand-in for the Audience Network ad SDK, which loads its code from a dex at run time
 * and cannot run on the JVM. It holds only what PhotoShareActivity calls and shows no real ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    /**
     * Ignores nativeAd and adLayout and draws nothing, unlike the real options view.
     */
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout adLayout) {
        super(context);
    }
}
