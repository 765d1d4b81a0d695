/*
 * Binds FilterItem entries into a single row of cells with a fixed width and the row's full
 * height, each showing an icon, a name and a state overlay. Unlike the grid adapter, it draws no
 * selection tick. For type 68 it also accepts isLayerBought as unlocking the item. The overlay
 * state is read from the shared UnlockManager on every bind, and taps go to the one listener as
 * adapter positions. It inflates the same item_filter_category layout as FilterGridAdapter, but
 * only sizes each cell by width.
 */
package designer.maker.quote.scopic.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.StartActivity;
import designer.maker.quote.scopic.model.FilterItem;
import designer.maker.quote.scopic.other.UnlockManager;

import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.ListViewHolder> {
    private OnListItemClickListener listener;
    private List<FilterItem> items;
    private Context context;
    /**
     * Holds the caller's width minus padding_icon, not the raw value passed to the constructor.
     */
    private int itemWidth;
    private int itemMargin;
    private UnlockManager purchaseChecker;

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView image;
        private TextView nameText;
        private ImageView overlayImage;
        private View overView;

        public ListViewHolder(View view) {
            super(view);
            this.root = (RelativeLayout) view.findViewById(R.id.rlItemRoot);
            this.image = (ImageView) view.findViewById(R.id.imgvItem);
            this.nameText = (TextView) view.findViewById(R.id.tvNameItem);
            this.overlayImage = (ImageView) view.findViewById(R.id.imgvOver);
            this.overView = view.findViewById(R.id.viewOver);
            this.root.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (FilterListAdapter.this.listener != null) {
                        // The position may be RecyclerView.NO_POSITION (-1) when the holder has no
                        // current adapter position.
                        FilterListAdapter.this.listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnListItemClickListener {
        void onItemClick(int position);
    }

    public FilterListAdapter(Context context, List<FilterItem> items, int itemWidth) {
        this.items = items;
        this.context = context;
        // The padding_icon dimension is subtracted from the width the caller passed in; for
        // example, 200 px minus 16 px gives cells 184 px wide before margins.
        this.itemWidth = itemWidth - ((int) context.getResources().getDimension(R.dimen.padding_icon));
        this.itemMargin = (int) context.getResources().getDimension(R.dimen.margin_item_grid);
        this.purchaseChecker = UnlockManager.getInstance(context);
    }

    public void setOnItemClickListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        FilterItem item = items.get(position);
        // The height follows the row. The params are rebuilt on each bind so recycled views get
        // this width.
        TableRow.LayoutParams params = new TableRow.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // Right, top and bottom margins all use the same margin_item_grid value, truncated to
        // pixels.
        params.rightMargin = itemMargin;
        params.topMargin = itemMargin;
        params.bottomMargin = itemMargin;
        holder.itemView.setLayoutParams(params);
        // Changing StartActivity.imageSignature changes the Glide cache key and forces the icons
        // to load again.
        com.bumptech.glide.Glide.with(context).load(item.getIcon())
                .signature(new com.bumptech.glide.signature.ObjectKey(String.valueOf(StartActivity.imageSignature))).into(holder.image);
        holder.nameText.setText(item.getName());
        // The same rules apply as in the grid adapter: 66 has no overlay, and 67 shows the
        // download icon until downloaded. For 68, any one of three purchase checks switches the
        // lock to the download icon.
        switch (item.getType()) {
            case 66:
                holder.overView.setVisibility(View.INVISIBLE);
                holder.overlayImage.setVisibility(View.INVISIBLE);
                return;
            case 67:
                // Download state is keyed by belongTo and key together.
                if (purchaseChecker.isDownloaded(item.getBelongTo(), item.getKey())) {
                    holder.overView.setVisibility(View.INVISIBLE);
                    holder.overlayImage.setVisibility(View.INVISIBLE);
                    return;
                }
                holder.overView.setVisibility(View.VISIBLE);
                holder.overlayImage.setVisibility(View.VISIBLE);
                holder.overlayImage.setImageResource(R.drawable.ic_download);
                return;
            case 68:
                if (purchaseChecker.isDownloaded(item.getBelongTo(), item.getKey())) {
                    holder.overView.setVisibility(View.INVISIBLE);
                    holder.overlayImage.setVisibility(View.INVISIBLE);
                    return;
                }
                holder.overView.setVisibility(View.VISIBLE);
                holder.overlayImage.setVisibility(View.VISIBLE);
                // For example, an undownloaded type 68 item whose own purchase check is false, but
                // with isLayerBought true, shows the download icon; only when all three checks are
                // false does it show the lock.
                if (purchaseChecker.isItemBought(item.getBelongTo(), item.getKey())
                        || purchaseChecker.isLayerBought()
                        || purchaseChecker.isAllBought()) {
                    holder.overlayImage.setImageResource(R.drawable.ic_download);
                    return;
                } else {
                    holder.overlayImage.setImageResource(R.drawable.ic_lock);
                    return;
                }
            default:
                // Other types leave the overlay views as a recycled holder last had them.
                return;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
