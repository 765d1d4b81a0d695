/*
 * Binds a loaded UnifiedNativeAd into the views of an inflated UnifiedNativeAdView. The
 * constructor looks up each asset view by id and registers it with the ad view once.
 * populateAdView then fills the text, icon, price and rating, hides any the ad lacks, and attaches
 * the ad last with setNativeAd. The videoShow flag decides whether the media view is visible.
 */
package designer.maker.quote.scopic.ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import designer.maker.quote.scopic.R;

public class NativeAdViewHolder extends AdViewHolder {
    private UnifiedNativeAdView adView;

    NativeAdViewHolder(UnifiedNativeAdView view) {
        adView = view;
        // Keeps the attribution label drawn above any sibling views that overlap it.
        view.findViewById(R.id.ad_attribution).bringToFront();
        view.setMediaView((MediaView) view.findViewById(R.id.ad_media));
        view.setHeadlineView(view.findViewById(R.id.ad_headline));
        view.setBodyView(view.findViewById(R.id.ad_body));
        view.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
        view.setIconView(view.findViewById(R.id.ad_icon));
        view.setPriceView(view.findViewById(R.id.ad_price));
        view.setStarRatingView(view.findViewById(R.id.ad_stars));
    }

    public void populateAdView(UnifiedNativeAd nativeAd, boolean videoShow) {
        if (nativeAd.getHeadline() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (nativeAd.getBody() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }


        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon is set to GONE, so it takes no space.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A missing price uses INVISIBLE, which keeps its space, unlike the icon and rating, which
        // use GONE.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            // A zero rating is treated like no rating and hidden.
            if (nativeAd.getStarRating().floatValue() == 0.0) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // Register video lifecycle callbacks with the VideoController.
        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            // The callback only calls the superclass, so the end of a video triggers nothing
            // extra.
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Media is hidden for small layouts and shown again for large ones.
        if (!videoShow) {
            // For example, a 150 dp tall container makes isLargeLayout return false, so the media
            // is hidden.
            adView.getMediaView().setVisibility(View.GONE);
        } else {
            adView.getMediaView().setVisibility(View.VISIBLE);
        }

        // The ad is attached last, after every asset view has been filled.
        adView.setNativeAd(nativeAd);

    }
}
