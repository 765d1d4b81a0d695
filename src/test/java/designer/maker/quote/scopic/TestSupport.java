/*
 * Static helpers that the Robolectric tests share: they start QuoteServer and point
 * BillingConfig's URLs at it, null QuoteDatabase's static instance by reflection, drive the main
 * looper, and read RecyclerView rows. Tests call resetDatabase and startServer in setUp, then call
 * idle or waitFor after each action so posted work lands before they assert.
 */
package designer.maker.quote.scopic;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.database.QuoteDatabase;
import designer.maker.quote.scopic.h.BillingConfig;

import java.lang.reflect.Field;
import java.time.Duration;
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
        // Port 0 asks for any free port; port() reads back the one actually taken.
        QuoteServer server = QuoteServer.start(0);
        pointAt("http://localhost:" + server.port());
        return server;
    }

    public static void pointAt(String root) {
        // All three URLs derive from one root, so one call redirects API calls and file downloads
        // together.
        BillingConfig.apiUrl = root + "/api";
        BillingConfig.serverUrl = root + "/files";
        BillingConfig.encodedServerUrl = BillingConfig.serverUrl + "/";
    }

    public static void resetDatabase() throws Exception {
        Field instance = QuoteDatabase.class.getDeclaredField("instance");
        // The field is private and static, so reflection with a null target is used to clear it.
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
        // Real sleeps between looper passes let background threads, such as server calls, make
        // progress. fail throws, so the loop ends after ten seconds at most.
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

    /**
     * Lets the panels' 250 ms slides finish.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for rows not laid out, which the scroll and
        // idle avoid.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static boolean marked(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.imgvChosen).getVisibility() == View.VISIBLE;
    }

    /**
     * The drawable shown over a category row (download or lock), 0 for none.
     */
    public static int overlay(RecyclerView list, int position) {
        ImageView over = row(list, position).findViewById(R.id.imgvOver);
        // getCreatedFromResId returns the resource id the drawable was loaded from, so callers
        // compare it with R.drawable ids.
        return over.getVisibility() == View.VISIBLE ? shadowOf(over.getDrawable()).getCreatedFromResId() : 0;
    }
}
