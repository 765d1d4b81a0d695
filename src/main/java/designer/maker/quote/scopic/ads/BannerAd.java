/*
 * Keeps one shared adaptive banner view for the app, created on first request and reloaded on
 * later requests. getBannerView builds the view through initBanner the first time, and on later
 * calls it issues a fresh ad request on the existing view. The banner width follows the screen
 * width in dp. A failed load with code 0 or 3 is retried at most once for the life of the
 * instance, because loadFailed is only ever set to true.
 */
package designer.maker.quote.scopic.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAd {

    private static BannerAd instance;

    private AdView bannerView;

    private BannerAd() {
    }

    private boolean loadFailed = false;

    public static BannerAd getInstance() {
        if (instance == null) {
            synchronized (BannerAd.class) {
                if (instance == null) {
                    instance = new BannerAd();
                }
            }
        }
        return instance;

    }

    /**
     * Ad size for the full screen width in dp.
     */
    private AdSize createAdSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density give dp: for example, 1080 px at density 2.625 is 411.43,
        // which the cast truncates to 411 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }


    private void loadAd(Context context) {
        if (bannerView != null) {
            bannerView.loadAd(new AdRequest.Builder().build());
        }
    }

    public AdView getBannerView(Context context) {
        if (bannerView == null) {
            synchronized (BannerAd.class) {
                // initBanner also issues the first load, so this path needs no separate loadAd
                // call.
                initBanner(context);
            }
        } else {
            loadAd(context);
        }
        return bannerView;
    }

    public void initBanner(Context context) {
        if (bannerView == null) {
            bannerView = new AdView(context);
            bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        }

        // A size, once set, is kept, so a later call with another context does not resize the
        // banner.
        if (bannerView.getAdSize() == null) {
            bannerView.setAdSize(createAdSize(context));
        }
        // Each initBanner call replaces the listener, but every listener shares the single
        // loadFailed flag.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // retry once for error codes 0 and 3
                if ((errorCode == 0 || errorCode == 3) && !loadFailed) {
                    loadFailed = true;
                    loadAd(context);
                }
            }
        });

        loadAd(context);
    }

}
