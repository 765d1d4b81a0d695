/*
 * Holds one shared interstitial ad, loads it ahead of time, and shows it no more often than a
 * Remote Config interval in seconds. showAd stores the caller's AdClosedListener and creates the
 * ad on first use. It then shows the loaded ad, or calls the listener at once if the interval has
 * not passed or no ad is ready. After each close, the listener runs and the next ad is requested,
 * so an ad is normally waiting for the next call. A failed load with code 0 or 3 is retried once,
 * and the retry is re-armed only by a successful show.
 */
package designer.maker.quote.scopic.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class InterstitialManager {

    private InterstitialAd interstitialAd;
    private static InterstitialManager instance;
    private boolean failed = false;

    private boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    private AdClosedListener listener;
    private long lastShownTime = 0;

    private long getIntervalSeconds() {
        // The value is read on every call, so a newly fetched value applies at once; for example,
        // 60 means at least 60 seconds between shows.
        return FirebaseRemoteConfig.getInstance().getLong("p_interval");
    }

    public static InterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager();
                }
            }
        }
        return instance;
    }

    public void loadAd() {
        // A request is made only when an ad exists and it is neither loading nor loaded.
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void initAd(final Context context) {
        synchronized (InterstitialManager.class) {
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            }

            if (interstitialAd.getAdUnitId() == null) {
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            }

            // Each initAd call replaces the listener; the shared failed flag is cleared only when
            // an ad is shown.
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    // Requests the next ad so that one is ready for the next showAd call.
                    loadAd();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (!failed) {
                        // retry once for error codes 0 and 3
                        if (errorCode == 0 || errorCode == 3) {
                            failed = true;
                            loadAd();
                        }
                    }
                }
            });
            loadAd();
        }
    }

    public void showAd(final AdClosedListener listener, Context context) {
        this.listener = listener;
        // The listener is stored even when context is null, but it is not called in that case.
        if (context == null) return;
        if (interstitialAd == null) {
            initAd(context);
        }

        if (listener != null) {
            // This listener replaces the one from initAd and has no onAdFailedToLoad override, so
            // after this point load failures get no retry.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (InterstitialManager.this.listener != null) {
                        InterstitialManager.this.listener.onAdClosed();
                    }
                    loadAd();
                }
            });
        }

        // Epoch seconds, the same unit as the interval; lastShownTime starts at 0, so the first
        // check passes. For example, with a 60 second interval, last shown at 1000 and now 1030,
        // the difference 30 is below 60 and the listener runs without a show.
        long currentTime = System.currentTimeMillis() / 1000;

        if (currentTime - lastShownTime >= getIntervalSeconds()) {
            if (isAdLoaded()) {
                // Clearing failed re-arms the single retry for the next load.
                failed = false;
                lastShownTime = currentTime;
                interstitialAd.show();
            } else {
                // With no ad ready, the caller continues at once while a load starts in the
                // background.
                loadAd();
                if (listener != null)
                    listener.onAdClosed();
            }
        } else {
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}
