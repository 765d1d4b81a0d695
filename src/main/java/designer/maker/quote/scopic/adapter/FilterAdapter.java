/*
 * Binds a list of ItemStatus entries into square cells, each showing an image loaded by Glide and
 * a selection marker that is visible only while the entry reports isEnabled. The cell size comes
 * from the caller, and the margin is read once from the margin_item_grid dimension in the
 * constructor. Taps travel from each holder's root view to the single registered listener as an
 * adapter position. The adapter never changes the list or the flags itself, so the caller must
 * update the entries and notify the adapter before a new marker can appear.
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

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.StartActivity;
import designer.maker.quote.scopic.model.ItemStatus;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private Context context;
    /**
     * Stays null until setOnItemClickListener is called; taps made before then are dropped by the
     * null check in the holder.
     */
    private OnFilterItemClickListener listener;
    private int itemMargin;
    private int itemSize;
    private List<ItemStatus> items;

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView chosenImage;
        private View chosenView;
        private ImageView image;
        private RelativeLayout root;

        public FilterViewHolder(View view) {
            super(view);
            this.root = (RelativeLayout) view.findViewById(R.id.rlItemRoot);
            this.image = (ImageView) view.findViewById(R.id.imgvItem);
            this.chosenImage = (ImageView) view.findViewById(R.id.imgvChosen);
            this.chosenView = view.findViewById(R.id.viewChosen);
            this.root.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (FilterAdapter.this.listener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                        // holder is detached or its position is pending, and that value is passed
                        // on unchanged.
                        FilterAdapter.this.listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnFilterItemClickListener {
        void onItemClick(int position);
    }

    public FilterAdapter(Context context, List<ItemStatus> items, int itemSize) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
        // getDimension returns pixels as a float, and the cast truncates it, so 8.75 px becomes a
        // margin of 8.
        this.itemMargin = (int) context.getResources().getDimension(R.dimen.margin_item_grid);
    }

    public void setOnItemClickListener(OnFilterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filters, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        ItemStatus item = items.get(position);
        // Only a right margin is applied, so cells sit flush at top and bottom.
        TableRow.LayoutParams params = new TableRow.LayoutParams(itemSize, itemSize);
        params.gravity = Gravity.CENTER;
        params.rightMargin = itemMargin;
        holder.itemView.setLayoutParams(params);
        // The item's title string is the model Glide loads. The ObjectKey built from
        // StartActivity.imageSignature becomes part of the cache key, so changing that value makes
        // every cell load again instead of reusing cached images.
        com.bumptech.glide.Glide.with(context).load(item.getTitle())
                .signature(new com.bumptech.glide.signature.ObjectKey(String.valueOf(StartActivity.imageSignature))).into(holder.image);
        if (item.isEnabled()) {
            holder.chosenView.setVisibility(View.VISIBLE);
            holder.chosenImage.setVisibility(View.VISIBLE);
            // Both branches set both marker views, because a recycled holder may still show the
            // previous item's marker; the early return keeps the hide calls below for disabled
            // entries only.
            return;
        }
        holder.chosenView.setVisibility(View.INVISIBLE);
        holder.chosenImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
