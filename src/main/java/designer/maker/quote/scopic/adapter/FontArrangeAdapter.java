/*
 * Makes the list of ToggleItem fonts reorderable by drag for the advrecyclerview draggable
 * framework. The framework calls onCheckCanStartDrag to decide whether a touch lands on a row's
 * handle, onMoveItem while the row travels, and the drag start and finish hooks around it.
 * onMoveItem rearranges the shared list in place and reports the move to the adapter. Stable ids
 * are taken by parsing each item's key as a long. Each bind reads the holder's drag-state flags to
 * pick the row background.
 */
package designer.maker.quote.scopic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.model.ToggleItem;
import designer.maker.quote.scopic.h.DrawableStateUtils;
import designer.maker.quote.scopic.h.TouchUtils;

import java.util.List;

public class FontArrangeAdapter extends RecyclerView.Adapter<FontArrangeAdapter.FontArrangeViewHolder>
        implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter<FontArrangeAdapter.FontArrangeViewHolder> {
    private Context context;
    private List<ToggleItem> items;

    static class FontArrangeViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
        FrameLayout container;
        TextView dragHandle;
        TextView itemText;

        FontArrangeViewHolder(View v) {
            super(v);
            this.container = (FrameLayout) v.findViewById(R.id.container);
            this.dragHandle = (TextView) v.findViewById(R.id.drag_handle);
            this.itemText = (TextView) v.findViewById(R.id.tvItem);
        }
    }

    public FontArrangeAdapter(Context context, List<ToggleItem> items) {
        this.items = items;
        this.context = context;
        // Stable ids make getItemId part of the contract, so every key must parse as a long and
        // keys must not repeat.
        setHasStableIds(true);
    }

    /**
     * Removes the item, then inserts it at toPosition in the shortened list. For example, moving
     * index 0 of [A,B,C] to 2 gives [B,C] and then [B,C,A].
     */
    private void moveItem(int fromPosition, int toPosition) {
        ToggleItem item = this.items.get(fromPosition);
        this.items.remove(fromPosition);
        this.items.add(toPosition, item);
    }

    @Override
    public FontArrangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontArrangeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_to_arrange, parent, false));
    }

    @Override
    public void onBindViewHolder(FontArrangeViewHolder holder, int position) {
        ToggleItem item = this.items.get(position);
        holder.itemText.setTypeface(FontAdapter.FontCache.loadTypeface(this.context, item.getFontPath()));
        // The drag handle text shows the item's key, and the row text shows the font itself.
        holder.dragHandle.setText(item.getKey());
        int bgResId = 0;
        // These flags are set by the drag framework on the holder and are read afresh on each
        // bind.
        int dragState = holder.getDragStateFlags();
        // The background is only replaced when this drag-state bit is set; otherwise the row
        // keeps its current background. The active bit is tested before the dragging bit, so it
        // wins when both are set.
        if ((DraggableItemConstants.STATE_FLAG_IS_UPDATED & dragState) != 0) {
            if ((dragState & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;
                DrawableStateUtils.clearDrawableState(holder.container.getForeground());
            } else if ((dragState & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }
            holder.container.setBackgroundResource(bgResId);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Long.parseLong throws NumberFormatException for a key that is not a decimal long.
        return Long.parseLong(this.items.get(position).getKey());
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A move onto the same position changes nothing and sends no notification.
        if (fromPosition != toPosition) {
            moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Rebinds every row so that each background is chosen again from the current drag-state
        // flags once the drag ends.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragStarted(int position) {
        // Rebinds every row at drag start so the dragged and resting rows pick up their drag-state
        // backgrounds.
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        // Any drop target is accepted.
        return true;
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(FontArrangeViewHolder holder, int position) {
        // The adapter sets no draggable range of its own here.
        return null;
    }

    @Override
    public boolean onCheckCanStartDrag(FontArrangeViewHolder holder, int position, int x, int y) {
        View itemView = holder.container;
        // The touch point is converted to coordinates relative to the container by subtracting its
        // left edge plus its translation, rounded with +0.5. For example, with left 20,
        // translationX 10.4 and x 50, the offset is 30 and the point tested is 20.
        int clientOffsetX = ((int) (ViewCompat.getTranslationX(itemView) + 0.5f)) + itemView.getLeft();
        return TouchUtils.isPointInView(holder.dragHandle, x - clientOffsetX, y - (((int) (ViewCompat.getTranslationY(itemView) + 0.5f)) + itemView.getTop()));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
