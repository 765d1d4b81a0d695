/*
 * Offers five canvas aspect ratios as tappable preview boxes and passes the chosen one to
 * MainActivity.selectRatio. After inflation, a posted Runnable sizes each preview TextView inside
 * its FrameLayout. layoutRatio derives the largest box of the given ratio from the frame size
 * minus the vertical margin on both sides, and fitToBounds shrinks that box in 10 px steps if it
 * overflows. Layout and click handling share the integer codes, given as width to height: 1 is
 * square, 2 is 9:16, 3 is 16:9, 4 is 4:3 and 5 is 3:4.
 */
package designer.maker.quote.scopic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.MainActivity;

public class RatioFragment extends Fragment implements View.OnClickListener {
    private MainActivity activity;

    /**
     * Sizes one preview from its parent frame. Square and landscape codes start from the full
     * usable width, and portrait codes start from the full usable height; a code outside 1 to 5
     * leaves both at 0. For example, a 400 by 300 frame with a 20 px margin leaves 360 by 260.
     * Code 3 gives 360 by 202 (360*9/16 rounded down), which fits. Code 1 gives 360 by 360, which
     * is too tall, so fitToBounds takes over.
     */
    private void layoutRatio(View parent, TextView tv, int type) {
        int margin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        int maxWidth = parent.getWidth() - (margin * 2);
        int maxHeight = parent.getHeight() - (margin * 2);
        int w = 0;
        int h = 0;
        switch (type) {
            case 1:
                w = maxWidth;
                h = maxWidth;
                break;
            case 2:
                w = (maxHeight * 9) / 16;
                h = maxHeight;
                break;
            case 3:
                w = maxWidth;
                h = (maxWidth * 9) / 16;
                break;
            case 4:
                w = maxWidth;
                h = (maxWidth * 3) / 4;
                break;
            case 5:
                w = (maxHeight * 3) / 4;
                h = maxHeight;
                break;
        }
        if (w > maxWidth || h > maxHeight) {
            fitToBounds(tv, maxWidth, maxHeight, w, h, type);
            return;
        }
        // The cast requires the TextView to sit directly in a FrameLayout; its existing params are
        // changed and set again so the new size takes effect.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv.getLayoutParams();
        params.width = w;
        params.height = h;
        tv.setLayoutParams(params);
    }

    // Shrinks the width by 10 px per step, keeping the ratio, until the box fits
    private void fitToBounds(TextView tv, int maxWidth, int maxHeight, int currentWidth, int currentHeight, int type) {
        // Each call removes 10 px of width, recomputes the height from the new width with the
        // code's ratio, and recurses until both fit. In the square case, 360 drops to 350, 340 and
        // so on, reaching 260 by 260 after ten calls, the first size within 360 by 260. Integer
        // division rounds each height down.
        int newWidth = currentWidth - 10;
        int newHeight = currentHeight;
        switch (type) {
            case 1:
                newHeight = newWidth;
                break;
            case 2:
                newHeight = (newWidth * 16) / 9;
                break;
            case 3:
                newHeight = (newWidth * 9) / 16;
                break;
            case 4:
                newHeight = (newWidth * 3) / 4;
                break;
            case 5:
                newHeight = (newWidth * 4) / 3;
                break;
        }
        if (newWidth > maxWidth || newHeight > maxHeight) {
            fitToBounds(tv, maxWidth, maxHeight, newWidth, newHeight, type);
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        tv.setLayoutParams(params);
    }

    public static RatioFragment newInstance() {
        return new RatioFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View thisView = inflater.inflate(R.layout.fragment_create_ratio, container, false);
        final FrameLayout layoutRatio11 = (FrameLayout) thisView.findViewById(R.id.layoutRatio11);
        final FrameLayout layoutRatio34 = (FrameLayout) thisView.findViewById(R.id.layoutRatio34);
        final FrameLayout layoutRatio169 = (FrameLayout) thisView.findViewById(R.id.layoutRatio169);
        final FrameLayout layoutRatio43 = (FrameLayout) thisView.findViewById(R.id.layoutRatio43);
        final FrameLayout layoutRatio916 = (FrameLayout) thisView.findViewById(R.id.layoutRatio916);
        layoutRatio11.setOnClickListener(this);
        layoutRatio34.setOnClickListener(this);
        layoutRatio169.setOnClickListener(this);
        layoutRatio43.setOnClickListener(this);
        layoutRatio916.setOnClickListener(this);
        final TextView tvRatio11 = (TextView) thisView.findViewById(R.id.tvRatio11);
        final TextView tvRatio34 = (TextView) thisView.findViewById(R.id.tvRatio34);
        final TextView tvRatio169 = (TextView) thisView.findViewById(R.id.tvRatio169);
        final TextView tvRatio43 = (TextView) thisView.findViewById(R.id.tvRatio43);
        final TextView tvRatio916 = (TextView) thisView.findViewById(R.id.tvRatio916);
        final View layoutRoot = thisView.findViewById(R.id.layoutRoot);
        // Each frame is paired with the code its shape shows, the same code onClick passes on when
        // that frame is tapped.
        Runnable layoutRatios = new Runnable() {
            @Override
            public void run() {
                RatioFragment.this.layoutRatio(layoutRatio11, tvRatio11, 1);
                RatioFragment.this.layoutRatio(layoutRatio34, tvRatio34, 5);
                RatioFragment.this.layoutRatio(layoutRatio169, tvRatio169, 3);
                RatioFragment.this.layoutRatio(layoutRatio43, tvRatio43, 4);
                RatioFragment.this.layoutRatio(layoutRatio916, tvRatio916, 2);
            }
        };
        // Posting defers sizing until the views have been laid out. Called directly here, getWidth
        // and getHeight would still return 0, and every box would be computed from a negative
        // size.
        layoutRoot.post(layoutRatios);
        return thisView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutRatio11:
                this.activity.selectRatio(1);
                break;
            case R.id.layoutRatio169:
                this.activity.selectRatio(3);
                break;
            case R.id.layoutRatio34:
                this.activity.selectRatio(5);
                break;
            case R.id.layoutRatio43:
                this.activity.selectRatio(4);
                break;
            case R.id.layoutRatio916:
                this.activity.selectRatio(2);
                break;
        }
        // The fragment removes itself after any click, once the code is stored.
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ft.remove(this);
        ft.commit();
    }
}
