/*
 * Binds FilterItem entries into square grid cells that show an icon, a name, a selection tick and
 * an overlay. The overlay is chosen from the item's numeric type together with the answers of the
 * shared UnlockManager. Item size is passed in, and the margin is read once from resources. On
 * every bind the adapter asks purchaseChecker for the current download and purchase state, so a
 * notify after a purchase or download is enough to refresh the overlays. Taps reach the single
 * listener as adapter positions; the list itself is never modified here.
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

public class FilterGridAdapter extends RecyclerView.Adapter<FilterGridAdapter.GridViewHolder> {
    private OnGridItemClickListener listener;
    private List<FilterItem> items;
    private Context context;
    private int itemMargin;
    private int itemSize;
    /**
     * Taken from UnlockManager.getInstance and queried on each bind rather than cached per item,
     * so the overlays always reflect the state at the time the row was bound.
     */
    private UnlockManager purchaseChecker;

    public class GridViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView image;
        private TextView nameText;
        private ImageView overlayImage;
        private ImageView chosenImage;
        private View overView;

        public GridViewHolder(View view) {
            super(view);
            this.root = (RelativeLayout) view.findViewById(R.id.rlItemRoot);
            this.image = (ImageView) view.findViewById(R.id.imgvItem);
            this.nameText = (TextView) view.findViewById(R.id.tvNameItem);
            this.overlayImage = (ImageView) view.findViewById(R.id.imgvOver);
            this.chosenImage = (ImageView) view.findViewById(R.id.imgvChosen);
            this.overView = view.findViewById(R.id.viewOver);
            this.root.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (FilterGridAdapter.this.listener != null) {
                        // The position can be RecyclerView.NO_POSITION (-1) when the holder has no
                        // current adapter position; the listener gets it as is.
                        FilterGridAdapter.this.listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnGridItemClickListener {
        void onItemClick(int position);
    }

    public FilterGridAdapter(Context context, List<FilterItem> items, int itemSize) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
        // The pixel dimension is truncated to an int; the same value is used for the top, bottom
        // and right margins.
        this.itemMargin = (int) context.getResources().getDimension(R.dimen.margin_item_grid);
        this.purchaseChecker = UnlockManager.getInstance(context);
    }

    public void setOnItemClickListener(OnGridItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_category, parent, false));
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        FilterItem item = items.get(position);
        // Params are rebuilt on every bind so a recycled view always gets the square itemSize.
        TableRow.LayoutParams params = new TableRow.LayoutParams(itemSize, itemSize);
        params.gravity = Gravity.CENTER;
        // Unlike FilterAdapter, these cells get top and bottom margins as well as a right margin,
        // which separates the rows of the grid vertically.
        params.topMargin = itemMargin;
        params.bottomMargin = itemMargin;
        params.rightMargin = itemMargin;
        holder.itemView.setLayoutParams(params);
        // Changing StartActivity.imageSignature changes the Glide cache key, so every icon loads
        // again.
        com.bumptech.glide.Glide.with(context).load(item.getIcon())
                .signature(new com.bumptech.glide.signature.ObjectKey(String.valueOf(StartActivity.imageSignature))).into(holder.image);
        holder.nameText.setText(item.getName());
        // The tick is set in both branches so that a recycled holder does not keep the previous
        // item's tick.
        if (item.isSelected()) {
            holder.chosenImage.setVisibility(View.VISIBLE);
        } else {
            holder.chosenImage.setVisibility(View.INVISIBLE);
        }
        // Type 66 never shows an overlay. Type 67 shows the download icon until isDownloaded is
        // true. Type 68 hides the overlay once downloaded; otherwise it shows the download icon
        // when bought and the lock icon when not.
        switch (item.getType()) {
            case 66:
                holder.overView.setVisibility(View.INVISIBLE);
                holder.overlayImage.setVisibility(View.INVISIBLE);
                return;
            case 67:
                // Download state is looked up by the pair of belongTo and key, not by key alone.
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
                // For example, a type 68 item that is not downloaded and not bought on its own,
                // but with isAllBought true, gets the download icon rather than the lock.
                if (purchaseChecker.isItemBought(item.getBelongTo(), item.getKey())
                        || purchaseChecker.isAllBought()) {
                    holder.overlayImage.setImageResource(R.drawable.ic_download);
                    return;
                } else {
                    holder.overlayImage.setImageResource(R.drawable.ic_lock);
                    return;
                }
            default:
                // Any other type returns without touching the overlay views, so a recycled holder
                // keeps whatever overlay its previous item left.
                return;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
