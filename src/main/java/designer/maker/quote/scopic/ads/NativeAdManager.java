/*
 * Loads native ads through a single shared AdLoader and binds the result into the
 * NativeAdContainer last passed to showNativeAd. If an ad is cached, showNativeAd fills the
 * container at once. Otherwise it starts a request and records the container, so the load callback
 * can bind the ad there. The loaded ad stays cached and is reused for later containers. The first
 * call's context is kept by the loader and its callbacks.
 */
package designer.maker.quote.scopic.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdManager {
    private String adUnitId;

    private static NativeAdManager instance;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager("YOUR_NATIVE_AD_UNIT_ID");
                }
            }
        }
        return instance;
    }

    private AdLoader adLoader;
    private boolean loadFailed = false;
    private NativeAdContainer holder;
    private UnifiedNativeAd nativeAd;

    private NativeAdManager(String adUnitId) {
        this.adUnitId = adUnitId;
    }


    private void bindNativeAd(Context context) {
        if (holder != null) {
            // Uses the container's measured size here, unlike showNativeAd, which takes the
            // caller's flag.
            boolean isLayoutLarge = holder.isLargeLayout();
            if (nativeAd != null) {
                holder.getViewHolder().populateAdView(nativeAd, isLayoutLarge);
            } else {
                if (loadFailed && holder.getContainer() != null) {
                    holder.getContainer().removeAllViews();
                }
                requestNativeAd(context);
            }
        }
    }

    public void requestNativeAd(final Context context) {
        synchronized (NativeAdManager.class) {
            // Returns without a new request while an existing adLoader is still loading.
            if (adLoader != null && adLoader.isLoading()) {
                return;
            }
            loadFailed = false;
            // Dropping the container means a load that finishes with no later showNativeAd is
            // cached but not bound anywhere.
            holder = null;

            UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                // OnUnifiedNativeAdLoadedListener implementation.
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    nativeAd = unifiedNativeAd;
                    bindNativeAd(context);
                }

            };

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

            NativeAdOptions ops = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            // The loader and its listeners are built only once, so they keep the context and
            // callbacks from the first request.
            if (adLoader == null) {
                AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

                builder.forUnifiedNativeAd(listener);
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // If a container is recorded, bindNativeAd clears it and requests again.
                        // That request clears holder, so a second failure in a row binds nothing.
                        loadFailed = true;
                        bindNativeAd(context);
                    }
                });

                builder.withNativeAdOptions(ops);
                adLoader = builder.build();
            }

            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }


    public void showNativeAd(final Context context, final NativeAdContainer holder, boolean isLayoutLarge) {
        this.holder = holder;
        if (holder == null) return;

        // The cached ad is reused, so the same ad can fill several containers in turn.
        if (nativeAd != null) {
            holder.getViewHolder().populateAdView(nativeAd, isLayoutLarge);
        } else {
            if (loadFailed && holder.getContainer() != null) {
                this.holder.getContainer().removeAllViews();
            }
            requestNativeAd(context);
            // Set again after the request cleared it, so the ad that loads later binds here.
            this.holder = holder;
        }
    }


}
