/*
 * Wraps the FrameLayout that shows a native ad and picks the layout from the Remote Config key
 * native_temp. getViewHolder inflates that layout once and caches its holder in the container's
 * tag, so later calls reuse the same views. isLargeLayout measures the container in dp to decide
 * whether the media view should be shown.
 */
package designer.maker.quote.scopic.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import designer.maker.quote.scopic.R;

public class NativeAdContainer {
    private FrameLayout container;
    private int layoutRes;
    private boolean largeLayout;

    public NativeAdContainer(FrameLayout container) {
        this.container = container;
        // A value of 1 picks ad_native_unified; any other value picks ad_unified.
        if (FirebaseRemoteConfig.getInstance().getLong("native_temp") == 1)
            layoutRes = R.layout.ad_native_unified;
        else layoutRes = R.layout.ad_unified;
    }

    public NativeAdViewHolder getViewHolder() {
        AdViewHolder holder = (AdViewHolder) container.getTag();
        if (holder instanceof NativeAdViewHolder)
            return (NativeAdViewHolder) holder;
        // Clears whatever the container held before the newly inflated ad view is added.
        container.removeAllViews();
        UnifiedNativeAdView adView = (UnifiedNativeAdView) ((LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutRes, container, false);
        container.addView(adView);
        holder = new NativeAdViewHolder(adView);
        container.setTag(holder);
        return (NativeAdViewHolder) holder;
    }


    public FrameLayout getContainer() {
        return container;
    }

    public boolean isLargeLayout() {
        float density = this.container.getContext().getResources().getDisplayMetrics().density;//dpi=density*DisplayMetrics.DENSITY_DEFAULT
        int width = (int) (container.getWidth() / density);
        int height = (int) (container.getHeight() / density);
        // Outside these bounds the previous result is kept, which is false at first, including
        // before layout when both sizes are 0. For example, 360 by 250 dp gives true, 360 by 150
        // gives false, and 200 by 300 leaves the result unchanged.
        if (width >= 280 && width <= 1200 && height <= 1200 && height >= 100) {
            largeLayout = height >= 200;
        }
        return largeLayout;
    }
}
