/*
 * Shows the images at each NamedFlag's file path in cells of a given width. Each cell is one grid
 * margin taller than it is wide. The public selectable field switches every cell between two
 * modes: a selection mode with a per-item tick, and a plain mode with a click overlay. Taps and
 * long presses go to one listener as adapter positions. The adapter does not change the selection
 * flags itself.
 */
package designer.maker.quote.scopic.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.StartActivity;
import designer.maker.quote.scopic.model.NamedFlag;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private Context context;
    private int itemWidth;
    private List<NamedFlag> items;
    private OnGalleryItemListener listener;
    /**
     * Read only during bind, so the caller must notify the adapter after changing it before the
     * cells switch mode.
     */
    public boolean selectable;

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView chosenImage;
        private View choosedView;
        private View clickedView;
        private ImageView image;
        private RelativeLayout root;

        public GalleryViewHolder(View view) {
            super(view);
            this.root = (RelativeLayout) view.findViewById(R.id.rlItemRoot);
            this.image = (ImageView) view.findViewById(R.id.imgvItem);
            this.chosenImage = (ImageView) view.findViewById(R.id.imgvChoosed);
            this.choosedView = view.findViewById(R.id.viewChoosed);
            this.clickedView = view.findViewById(R.id.viewClicked);
            this.root.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (GalleryAdapter.this.listener != null) {
                        // Passes on RecyclerView.NO_POSITION (-1) when the holder has no current
                        // adapter position.
                        GalleryAdapter.this.listener.onItemClick(getAdapterPosition());
                    }
                }
            });
            this.root.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    if (GalleryAdapter.this.listener != null) {
                        GalleryAdapter.this.listener.onItemLongClick(getAdapterPosition());
                    }
                    // Returning false leaves the long press unconsumed, so releasing the touch
                    // afterwards can also fire the ordinary click listener.
                    return false;
                }
            });
        }
    }

    public interface OnGalleryItemListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public GalleryAdapter(Context context, List<NamedFlag> items, int itemWidth) {
        this.items = items;
        this.context = context;
        this.itemWidth = itemWidth;
    }

    public void setOnItemClickListener(OnGalleryItemListener listener) {
        this.listener = listener;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    @TargetApi(17)
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        NamedFlag item = items.get(position);
        // The cell is one truncated grid margin taller than it is wide; for example, a width of
        // 200 px with an 8 px margin gives a 200 by 208 px cell.
        TableRow.LayoutParams params = new TableRow.LayoutParams(itemWidth, itemWidth + ((int) context.getResources().getDimension(R.dimen.margin_item_grid)));
        holder.itemView.setLayoutParams(params);
        // The path is turned into a file URI for Glide, and the imageSignature key forces a reload
        // when that value changes.
        com.bumptech.glide.Glide.with(context).load("file://" + item.getPath())
                .signature(new com.bumptech.glide.signature.ObjectKey(String.valueOf(StartActivity.imageSignature))).into(holder.image);
        // In selection mode, the selection frame is shown and the click overlay hidden for every
        // cell; only the tick depends on the item.
        if (selectable) {
            holder.choosedView.setVisibility(View.VISIBLE);
            holder.clickedView.setVisibility(View.INVISIBLE);
            if (item.isSelected()) {
                holder.chosenImage.setVisibility(View.VISIBLE);
                return;
            } else {
                holder.chosenImage.setVisibility(View.INVISIBLE);
                return;
            }
        }
        // In plain mode, the click overlay is shown and both selection views are hidden, whatever
        // the item's selected flag says.
        holder.clickedView.setVisibility(View.VISIBLE);
        holder.choosedView.setVisibility(View.INVISIBLE);
        holder.chosenImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
