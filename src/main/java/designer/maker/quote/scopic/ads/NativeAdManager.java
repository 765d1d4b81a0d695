package designer.maker.quote.scopic.ads;

import android.content.Context;

/**
 * Lazily created singleton that shares one native ad across every container passed to
 * showNativeAd.
 */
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

    private com.google.android.gms.ads.c_2 adLoader;
    private boolean loadFailed = false;
    private NativeAdContainer holder;
    private com.google.android.gms.ads.formats.l nativeAd;

    private NativeAdManager(String adUnitId) {
        this.adUnitId = adUnitId;
    }


    /**
     * Fills the current holder if an ad is cached. Otherwise it requests a new one, first emptying
     * the container after a failure so no stale ad views remain.
     */
    private void bindNativeAd(Context context) {
        if (holder != null) {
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
            // Returns without a new request while an existing adLoader reports a() as true.
            if (adLoader != null && adLoader.a()) {
                return;
            }
            loadFailed = false;
            // The holder is cleared here, so a load that finishes later binds only to a holder set
            // after this call.
            holder = null;

            com.google.android.gms.ads.formats.l.b_2 listener = new com.google.android.gms.ads.formats.l.b_2() {
                // OnUnifiedNativeAdLoadedListener implementation.
                @Override
                public void a(com.google.android.gms.ads.formats.l unifiedNativeAd) {
                    nativeAd = unifiedNativeAd;
                    bindNativeAd(context);
                }

            };

            com.google.android.gms.ads.p videoOptions = new com.google.android.gms.ads.p.a_2().a(true).a();

            com.google.android.gms.ads.formats.c_2 ops = new com.google.android.gms.ads.formats.c_2.a_2().a(videoOptions).a();
            // adLoader is built once. Its callbacks keep the Context from this first call, even
            // when later requests pass another one.
            if (adLoader == null) {
                com.google.android.gms.ads.c_2.a_2 builder = new com.google.android.gms.ads.c_2.a_2(context, adUnitId);

                builder.a(listener);
                builder.a(new com.google.android.gms.ads.b_2() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadFailed = true;
                        bindNativeAd(context);
                    }
                });

                builder.a(ops);
                adLoader = builder.a();
            }

            com.google.android.gms.ads.d_2 adRequest = new com.google.android.gms.ads.d_2.a_2().a();

            adLoader.a(adRequest);
        }
    }


    /**
     * The holder is stored before the null check, so passing null also detaches the previous
     * holder.
     */
    public void showNativeAd(final Context context, final NativeAdContainer holder, boolean isLayoutLarge) {
        this.holder = holder;
        if (holder == null) return;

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
