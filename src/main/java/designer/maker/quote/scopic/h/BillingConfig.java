/*
 * Static values read by the purchase and download code; nothing is computed except two strings
 * joined once when the class loads.
 */
package designer.maker.quote.scopic.h;

import android.os.Environment;

/**
 * Store product ids and the content locations. The servers are the stand-in on this machine
 * (stubs/server); the fields stay writable so a test can point them elsewhere.
 */
public class BillingConfig {
    /**
     * Five product ids: one that covers everything and one for each content pack.
     */
    public static String buyAll = "quote_all";
    public static String buyQuote = "quote_pack";
    public static String buyBackground = "background_pack";
    public static String buyEffect = "effect_pack";
    public static String buyLayer = "layer_pack";
    /** Developer payload sent with every purchase and checked on every purchase read back. */
    public static String merchantId = "designer.maker.quote.scopic";
    public static String publicKey = "YOUR_BILLING_PUBLIC_KEY";
    public static int requestCode = 10001;
    /** Quote REST API root. */
    public static String apiUrl = "http://localhost:8765/api";
    /** Remote root of background previews and downloads and of filter downloads. */
    public static String serverUrl = "http://localhost:8765/files";
    public static String encodedServerUrl = serverUrl + "/";
    /** Local root of downloaded backgrounds and filters, in the app's external files folder. */
    public static String storageDir = Environment.getExternalStorageDirectory() + "/Android/data/designer.maker.quote.scopic/files";
}
