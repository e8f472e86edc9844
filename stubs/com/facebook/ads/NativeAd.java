/*
 * A plain stand-in for the Audience Network ad SDK, which loads its code from a dex at run time
 * and cannot run on the JVM. It holds only what PhotoShareActivity calls and shows no real ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Reports every load as loaded, with plain placeholder texts. */
public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onAdLoaded at once on the calling thread and never onError; the real ad loads over the
     * network and reports later.
     */
    public void loadAd() {
        listener.onAdLoaded(this);
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    public String getAdBodyText() {
        return "Ad text";
    }

    public String getAdSocialContext() {
        return "";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public void unregisterView() {
    }

    public void destroy() {
        listener = null;
    }

    /**
     * Does nothing here, so no clicks are wired.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
    }
}
