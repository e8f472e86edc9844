/*
 * Shows a finished image passed in the "FinalURI" extra and offers buttons that share it or go to
 * the main or creations screens, while a native ad loads. The preview uses a file Uri, but each
 * share button builds a content Uri through the app's FileProvider authority and sends it with
 * ACTION_SEND plus a text line. Three buttons target one fixed app package each; the fourth lets
 * any image handler answer. The ad is requested in onCreate, bound into native_ad_container only
 * when its load callback fires, and destroyed in onDestroy.
 */
package com.lorsaria.collegewithcustomize.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.lorsaria.collegewithcustomize.R;
import com.lorsaria.collegewithcustomize.common.CustomTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoShareActivity extends Activity {

    /**
     * This instance, the context the preview is loaded with.
     */
    Context activeContext;
    /**
     * File-scheme Uri used only for the Glide preview; the share buttons use content Uris instead.
     */
    Uri fileUri;
    /**
     * Same extra read as a plain string; each share tap builds its Uri from it again.
     */
    String finalPath;
    ImageView previewImage;
    NativeAd nativeAd;
    RelativeLayout adView;
    NativeAdLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photoshare_activity);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs after setContentView, so the ad views exist by the time the load callback calls
        // showNativeAd.
        loadNativeAd();
        Bundle bundle = getIntent().getExtras();
        // Both reads use the same key. The launching intent must carry FinalURI, since the second
        // read calls toString on the value directly.
        finalPath = getIntent().getStringExtra("FinalURI");
        fileUri = Uri.fromFile(new File(bundle.get("FinalURI").toString()));
        activeContext = this;

        previewImage = findViewById(R.id.finalSavedImage);
        Glide.with(activeContext).load(fileUri).into(previewImage);

        findViewById(R.id.img_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Opens PhotoCreationActivity on top; this screen stays below it in the stack.
        findViewById(R.id.btn_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(PhotoShareActivity.this, PhotoCreationActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.facebookshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // getUriForFile maps the file to a content Uri under this authority, which
                    // must match a provider in the manifest whose paths cover the file; otherwise
                    // it throws, the catch below logs it and nothing is shared.
                    Uri photoURI = FileProvider.getUriForFile(PhotoShareActivity.this,
                            "com.lorsaria.collegewithcustomize.provider",
                            new File(finalPath));

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("*/*");
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Super Camera ! Download Now : https://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    startActivity(Intent.createChooser(shareIntent, "Share Photo With"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.whatsappshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri photoURI = FileProvider.getUriForFile(PhotoShareActivity.this,
                            "com.lorsaria.collegewithcustomize.provider",
                            new File(finalPath));

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("*/*");
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Super Camera ! Download Now : https://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    startActivity(Intent.createChooser(shareIntent, "Share Photo With"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.instashare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri photoURI = FileProvider.getUriForFile(PhotoShareActivity.this,
                            "com.lorsaria.collegewithcustomize.provider",
                            new File(finalPath));

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("*/*");
                    shareIntent.setPackage("com.instagram.android");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Super Camera ! Download Now : https://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    startActivity(Intent.createChooser(shareIntent, "Share Photo With"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.othershare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri photoURI = FileProvider.getUriForFile(PhotoShareActivity.this,
                            "com.lorsaria.collegewithcustomize.provider",
                            new File(finalPath));

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Super Camera ! Download Now : https://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    startActivity(Intent.createChooser(shareIntent, "Share Photo With"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Back returns to MainActivity, closing the screens above it, instead of to the previous screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // With both flags an existing MainActivity is brought to the top, the screens above it are
        // closed, and it gets onNewIntent instead of being created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // nativeAd is always created in onCreate through loadNativeAd, before this can run.
        nativeAd.destroy();
        super.onDestroy();
    }

    private void loadNativeAd()
    {
        CustomTextView txtAdLoad = findViewById(R.id.txt_adload);
        // The ad placement id comes from the Fb_Native string resource.
        nativeAd = new NativeAd(getApplicationContext(), getString(R.string.Fb_Native));

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                showNativeAd(nativeAd);
                // The loading text is hidden only after the ad views are filled.
                txtAdLoad.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }

    private void showNativeAd(NativeAd nativeAd)
    {
        // Clears any earlier view registration before the ad is bound to newly inflated views.
        nativeAd.unregisterView();

        adContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated with the container for its layout params but not attached, then added
        // explicitly on the next line.
        adView = (RelativeLayout) inflater.inflate(R.layout.fbnative_ad, adContainer, false);
        adContainer.addView(adView);

        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The ad choices view is placed at index 0 after the container is emptied, so repeated
        // binds leave only one.
        AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, adContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }
}
