/*
 * Turns a held touch into repeated clicks. ACTION_DOWN clicks at once and schedules the repeater
 * after initialInterval; the repeater clicks and reschedules itself every normalInterval, and up
 * or cancel removes it. All timing runs on a handler on the main looper.
 */
package designer.maker.quote.scopic.other;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once on press, again after the initial interval, then every normal interval until the
 * finger lifts.
 */
public class RepeatTouchListener implements View.OnTouchListener {
    /**
     * The main looper makes repeated clicks run on the UI thread, like the first one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    /**
     * Set on down so the repeater passes that same view to every click.
     */
    private View touchedView;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            clickListener.onClick(touchedView);
            handler.postDelayed(this, normalInterval);
        }
    };

    public RepeatTouchListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any pending repeater first, so a second down never leaves two chains
                // running.
                handler.removeCallbacks(repeater);
                touchedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                handler.postDelayed(repeater, initialInterval);
                // Returning true claims the gesture so that up and cancel arrive here. With
                // intervals 400 and 100, a 650 ms hold clicks at 0, 400, 500 and 600 ms.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeater);
                view.setPressed(false);
                return true;
        }
        // Move events end up here, so dragging off the view keeps repeating until up or cancel.
        return false;
    }
}
