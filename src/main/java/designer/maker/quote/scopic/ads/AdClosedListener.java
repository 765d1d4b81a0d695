/*
 * Callback run when an interstitial closes or when showing it is skipped.
 */
package designer.maker.quote.scopic.ads;

public interface AdClosedListener {

    void onAdClosed();
}
