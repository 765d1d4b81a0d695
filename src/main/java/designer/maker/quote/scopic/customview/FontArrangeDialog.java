/*
 * Lets the user reorder a list of fonts by drag and drop inside a dialog, then reports and saves
 * the new order. The constructor copies the given fonts into a private list and hands that copy to
 * FontArrangeAdapter, wrapped by a RecyclerViewDragDropManager that handles the dragging. Done
 * passes the copy to the listener, stores the fonts' keys joined with dashes through
 * UnlockManager, and calls release; the close button calls only release. release tears down the
 * drag manager, list and adapter and leaves those fields null without rebuilding them.
 */
package designer.maker.quote.scopic.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.adapter.FontArrangeAdapter;
import designer.maker.quote.scopic.model.ToggleItem;
import designer.maker.quote.scopic.other.UnlockManager;

import java.util.ArrayList;
import java.util.List;

public class FontArrangeDialog implements View.OnClickListener {
  private MainActivity activity;

  private Dialog dialog;

  private RecyclerView fontList;

  private RecyclerViewDragDropManager dragDropManager;
  private RecyclerView.Adapter adapter;

  /**
   * Private copy handed to the adapter instead of the caller's list; on Done this same list goes
   * to the listener, and its order is what gets saved.
   */
  private List<ToggleItem> fonts;
  private FontArrangedListener listener;

  public interface FontArrangedListener {
    public void onFontsArranged(List<ToggleItem> fonts);
  }

  public FontArrangeDialog(MainActivity activity, List<ToggleItem> fonts) {
    this.activity = activity;
    this.fonts = new ArrayList<>();
    this.fonts.addAll(fonts);

    setupViews();
  }

  private void setupViews() {
    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = layoutInflater.inflate(R.layout.dialog_arrange_font, null);
    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    contentView.findViewById(R.id.imgvCloseDialog).setOnClickListener(this);
    contentView.findViewById(R.id.tvDone).setOnClickListener(this);

    fontList = (RecyclerView) contentView.findViewById(R.id.rvListFontToArrange);
    fontList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    final DraggableItemAnimator animator = new DraggableItemAnimator();
    dragDropManager = new RecyclerViewDragDropManager();
    // The cast requires material_shadow_z3 to be a nine-patch drawable; otherwise setup throws a
    // ClassCastException.
    dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.material_shadow_z3));

    // The list is given the wrapped adapter, not FontArrangeAdapter itself, so the drag manager
    // can intercept item moves; release later frees this wrapper chain.
    adapter = dragDropManager.createWrappedAdapter(new FontArrangeAdapter(activity, fonts));
    fontList.setAdapter(adapter);
    fontList.setItemAnimator(animator);

    // Below API 21 the items get a drawn shadow from material_shadow_z1; from API 21 on, no such
    // decoration is added.
    if (!isLollipopOrLater()) {
      fontList.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.material_shadow_z1)));
    }
    fontList.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(activity, R.drawable.list_divider_h), true));

    // Attached last, once the adapter, animator and decorations are in place.
    dragDropManager.attachRecyclerView(fontList);
  }

  private boolean isLollipopOrLater() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
  }

  /**
   * Order matters: the drag manager is released before the list loses its adapter, and the wrapper
   * chain is freed after it is detached. Each step checks for null, so a second call only
   * dismisses again.
   */
  public void release() {
    if (dragDropManager != null) {
      dragDropManager.release();
      dragDropManager = null;
    }

    if (fontList != null) {
      fontList.setItemAnimator(null);
      fontList.setAdapter(null);
      fontList = null;
    }

    if (adapter != null) {
      WrapperAdapterUtils.releaseAll(adapter);
      adapter = null;
    }

    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void setListener(FontArrangedListener listener) {
    this.listener = listener;
  }

  public void show() {
    dialog.show();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imgvCloseDialog:
        release();
        break;
      case R.id.tvDone:
        if (listener != null) {
          listener.onFontsArranged(fonts);
        }
        // Joins the font keys with "-", with none after the last. For example A, B, C gives "A-B-C",
        // and an empty list saves "".
        String fontKeys = "";
        for (int i = 0; i < fonts.size(); i++) {
          if (i == fonts.size() - 1) {
            fontKeys += fonts.get(i).getKey();
          } else {
            fontKeys += fonts.get(i).getKey() + "-";
          }
        }
        // The joined key string is the value UnlockManager stores as the font order.
        UnlockManager.getInstance(activity).saveFontOrder(fontKeys);
        release();
        break;
    }
  }
}
