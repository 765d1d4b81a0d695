/*
 * Drives the app from its launcher entry into the editor. The launch intent must resolve to
 * StartActivity, and its create button must start MainActivity. MainActivity must first show the
 * ratio picker, then lay out a 16:9 canvas holding a default text sticker and five editing tabs.
 * setUp clears the QuoteDatabase singleton and starts a QuoteServer that BillingConfig points at,
 * and tearDown stops that server.
 */
package designer.maker.quote.scopic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.activity.StartActivity;
import designer.maker.quote.scopic.customview.TextStickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartToEditorTest {
    private QuoteServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void createOpensRatioThenEditorWithStickerAndTabs() throws Exception {
        // The intent comes from the package manager, so this also checks that the manifest's
        // launcher activity is StartActivity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        start.findViewById(R.id.btnCreate).performClick();
        // getNextStartedActivity returns the intent the click requested without launching it, so
        // MainActivity is built from that same intent.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.idle();
        // The ratio picker is a fragment tagged "ratio" and must already be showing before any
        // choice is made.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("ratio"));
        main.findViewById(R.id.layoutRatio169).performClick();
        // Its removal can take several looper passes, hence waitFor rather than a single idle.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ratio") == null);

        assertEquals(3, main.getRatio());
        ViewGroup canvas = main.findViewById(R.id.layoutCanvas);
        // Width stays 0 until the canvas is sized from the ratio; for example 1600 by 900 gives
        // 1600*9 = 900*16 = 14400.
        TestSupport.waitFor(() -> canvas.getLayoutParams().width > 0);
        // 16:9 within a pixel of rounding
        assertTrue(Math.abs(canvas.getLayoutParams().width * 9 - canvas.getLayoutParams().height * 16) < 16);
        // The sticker is expected to be the canvas's topmost, last-added child.
        TextStickerView sticker = (TextStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        assertEquals("DOUBLE TAP TO EDIT TEXT", sticker.getText());
        for (int id : new int[]{R.id.tabQuotes, R.id.tabText, R.id.tabBackground, R.id.tabEffect, R.id.tabFilter}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        main.findViewById(R.id.tabText).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.panelText).getVisibility());
        assertTrue(main.findViewById(R.id.panelQuotes).getVisibility() != View.VISIBLE);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("store"));
    }
}
