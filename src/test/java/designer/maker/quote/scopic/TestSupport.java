package designer.maker.quote.scopic;

import android.os.Looper;

import designer.maker.quote.scopic.database.QuoteDatabase;
import designer.maker.quote.scopic.h.BillingConfig;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.QuoteServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test plumbing: the server stand-in on a free port, waiting for background work, and a
 * fresh QuoteDatabase per test (its singleton would otherwise outlive the test's app).
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static QuoteServer startServer() {
        QuoteServer server = QuoteServer.start(0);
        pointAt("http://localhost:" + server.port());
        return server;
    }

    public static void pointAt(String root) {
        BillingConfig.buySlotI = root + "/api";
        BillingConfig.buySlotJ = root + "/files";
        BillingConfig.serverUrl = BillingConfig.buySlotJ;
        BillingConfig.encodedServerUrl = BillingConfig.serverUrl + "/";
    }

    public static void resetDatabase() throws Exception {
        Field instance = QuoteDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
