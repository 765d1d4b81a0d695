/*
 * Shows ThumbnailItem bitmaps as tiles with a selection highlight, and reports taps by position.
 * Each bitmap is set straight from its item, with no Glide loading, and selection is read from the
 * items. To move the highlight, the caller updates isSelected and notifies the adapter.
 */
package designer.maker.quote.scopic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.model.ThumbnailItem;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {

    private List<ThumbnailItem> items;
    private EffectClickListener listener;
    private int itemSize;
    private int margin;

    /**
     * The context is only used here to read the margin and is not kept.
     */
    public EffectAdapter(Context context, List<ThumbnailItem> items, int itemSize) {
        this.items = items;
        this.itemSize = itemSize;
        this.margin = (int)context.getResources().getDimension(R.dimen.margin_item_effect);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EffectAdapter.EffectHolder effectHolder, int position) {
        ThumbnailItem thumbnail = items.get(position);

        // The sizes are reduced so that, with the margins, each tile fills an itemSize square.
        // With itemSize 100 and margin 8, the width is 92 plus 8 on the right, which is 100, and
        // the height is 84 plus 8 above and below, also 100. itemSize must exceed twice the margin
        // for the height to be positive.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(this.itemSize - margin, this.itemSize - (margin * 2));
        layoutParams.bottomMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        effectHolder.itemView.setLayoutParams(layoutParams);

        // Both views are set in each branch because holders are reused across items with different
        // selection states.
        if (thumbnail.isSelected()) {
            effectHolder.chosenView.setVisibility(View.VISIBLE);
            effectHolder.chosenMark.setVisibility(View.VISIBLE);
        } else {
            effectHolder.chosenView.setVisibility(View.INVISIBLE);
            effectHolder.chosenMark.setVisibility(View.INVISIBLE);
        }

        // Set on every bind so a reused holder never keeps another item's bitmap.
        effectHolder.icon.setImageBitmap(thumbnail.getBitmap());
    }

    public void setOnEffectClickListener(EffectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new EffectHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_effect, viewGroup, false));
    }

    public class EffectHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private ImageView chosenMark;
        private View chosenView;

        public EffectHolder(View view) {
            super(view);
            this.root = (RelativeLayout)view.findViewById(R.id.rlItemRoot);
            this.icon = (ImageView)view.findViewById(R.id.imgvItem);
            this.chosenMark = (ImageView)view.findViewById(R.id.imgvChosen);
            this.chosenView = view.findViewById(R.id.viewChosen);

            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position may be RecyclerView.NO_POSITION (-1) during a pending update;
                    // the listener should check it.
                    if (EffectAdapter.this.listener != null)
                        EffectAdapter.this.listener.onItemClick(EffectAdapter.EffectHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public interface EffectClickListener {
        void onItemClick(int position);
    }
}
