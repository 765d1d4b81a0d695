/*
 * Offers the eight GradientDrawable orientations as a list and reports the one the user taps.
 * setupViews builds the items in a fixed order and marks as selected the item whose orientation
 * equals the one passed in; if none matches, for example when null is passed, nothing starts
 * selected. A tap moves the selection to that item and refreshes the adapter. When a listener is
 * set, it also hands the listener the tapped item's orientation and closes the dialog. There is no
 * confirm button, so back or an outside touch closes the dialog without a callback.
 */
package designer.maker.quote.scopic.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.adapter.OrientationAdapter;
import designer.maker.quote.scopic.model.GradientItem;

import java.util.ArrayList;
import java.util.List;

public class GradientOrientationDialog {
  private Activity activity;
  private Dialog dialog;

  private OrientationListener listener;

  /**
   * Only used during setup to mark the starting item; later taps do not update it.
   */
  private GradientDrawable.Orientation orientation;

  public GradientOrientationDialog(Activity activity, GradientDrawable.Orientation orientation) {
    this.activity = activity;
    this.orientation = orientation;

    setupViews();
  }

  private void setupViews() {
    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = layoutInflater.inflate(R.layout.dialog_choose_gradient_orientation, null);
    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // The order here sets the positions that onItemClick receives. items.get(position) relies on
    // the adapter showing this same list.
    final List<GradientItem> items = new ArrayList<>();
    // Each item's flag compares by identity, which works because Orientation values are enum
    // constants. With LEFT_RIGHT passed in, only the third item, index 2, starts selected.
    items.add(new GradientItem("TOP to BOTTOM", GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TOP_BOTTOM == orientation));
    items.add(new GradientItem("BOTTOM to TOP", GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BOTTOM_TOP == orientation));
    items.add(new GradientItem("LEFT to RIGHT", GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.LEFT_RIGHT == orientation));
    items.add(new GradientItem("RIGHT to LEFT", GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.RIGHT_LEFT == orientation));
    items.add(new GradientItem("TOP-LEFT to BOTTOM-RIGHT", GradientDrawable.Orientation.TL_BR, GradientDrawable.Orientation.TL_BR == orientation));
    items.add(new GradientItem("TOP-RIGHT to BOTTOM-LEFT", GradientDrawable.Orientation.TR_BL, GradientDrawable.Orientation.TR_BL == orientation));
    items.add(new GradientItem("BOTTOM-LEFT to TOP-RIGHT", GradientDrawable.Orientation.BL_TR, GradientDrawable.Orientation.BL_TR == orientation));
    items.add(new GradientItem("BOTTOM-RIGHT to TOP-LEFT", GradientDrawable.Orientation.BR_TL, GradientDrawable.Orientation.BR_TL == orientation));

    RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rvOrientations);
    rv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    final OrientationAdapter adapter = new OrientationAdapter(activity, items);
    rv.setAdapter(adapter);
    adapter.setOnItemClickListener(new OrientationAdapter.OnOrientationItemClickListener() {
      @Override
      public void onItemClick(int position) {
        // Only the tapped item gets setSelected(true) and all others get false, so exactly one
        // ends up marked.
        for (int i = 0; i < items.size(); i++) {
          if (i == position) items.get(i).setSelected(true); else items.get(i).setSelected(false);
        }
        // notifyDataSetChanged redraws every row, so both the old and the new selection marks
        // update.
        adapter.notifyDataSetChanged();
        // Without a listener, the tap only moves the mark and the dialog stays open.
        if (listener != null) {
          listener.onOrientationSelected(items.get(position).getOrientation());
          dismiss();
        }
      }
    });
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void setListener(OrientationListener listener) {
    this.listener = listener;
  }

  public void show() {
    dialog.show();
  }

  /**
   * Receives one of the eight enum constants listed in setupViews.
   */
  public interface OrientationListener {
    void onOrientationSelected(GradientDrawable.Orientation orientation);
  }
}
