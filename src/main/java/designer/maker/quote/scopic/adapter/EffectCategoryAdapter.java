/*
 * Shows EffectItem categories as square tiles with an icon, the upper-cased full name and a lock
 * overlay, and reports taps by position. Each bind sizes the tile, loads the icon through Glide
 * keyed by StartActivity.imageSignature, and then chooses the overlay from the item type and the
 * purchase state held by the shared UnlockManager. No selection is tracked here. After purchase
 * state changes, the caller must notify the adapter so the tiles are bound again and drop their
 * lock.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.StartActivity;
import designer.maker.quote.scopic.model.EffectItem;
import designer.maker.quote.scopic.other.UnlockManager;

import java.util.List;

/**
 * Square effect-category cells. The overlay depends on purchase or premium status alone and never
 * uses isDownloaded.
 */
public class EffectCategoryAdapter extends RecyclerView.Adapter<EffectCategoryAdapter.EffectCategoryHolder> {

    private List<EffectItem> items;
    private Context context;
    private EffectCategoryClickListener listener;
    private UnlockManager unlockManager;
    private int itemSize;
    /**
     * Right-hand gap after each tile, from R.dimen.margin_item_grid with the fraction dropped.
     */
    private int margin;

    public EffectCategoryAdapter(Context context, List<EffectItem> items, int itemSize) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
        this.margin = (int)context.getResources().getDimension(R.dimen.margin_item_grid);
        unlockManager = UnlockManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EffectCategoryHolder effectCategoryHolder, int position) {
        final EffectItem effectItem = items.get(position);

        // Each tile takes itemSize plus the margin across, so with itemSize 150 and margin 12 it
        // uses 162 pixels of width.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemSize, itemSize);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = margin;
        effectCategoryHolder.itemView.setLayoutParams(layoutParams);

        Glide.with(this.context).load(effectItem.getIcon()).signature(new ObjectKey(String.valueOf(StartActivity.imageSignature))).into(effectCategoryHolder.icon);
        // getFullName is shown here, where the other category adapters show getName.
        effectCategoryHolder.name.setText(effectItem.getFullName().toUpperCase());

        // Any type not listed leaves the overlay as the recycled holder last had it.
        switch (effectItem.getType()) {
            // Types 66 and 67 both hide the overlay without consulting UnlockManager.
            case 66:
            case 67:
                effectCategoryHolder.overlayView.setVisibility(View.INVISIBLE);
                effectCategoryHolder.overlayImage.setVisibility(View.INVISIBLE);
                break;
            case 68:
                // Any one of the single-item purchase, isAllBought or isEffectBought hides the
                // overlay; only when none holds is the lock shown. Example: not bought on its own
                // but isEffectBought true, so the overlay is hidden.
                if (unlockManager.isItemBought(effectItem.getBelongTo(), effectItem.getKey())
                        || unlockManager.isAllBought() || unlockManager.isEffectBought()) {
                    effectCategoryHolder.overlayView.setVisibility(View.INVISIBLE);
                    effectCategoryHolder.overlayImage.setVisibility(View.INVISIBLE);
                } else {
                    effectCategoryHolder.overlayView.setVisibility(View.VISIBLE);
                    effectCategoryHolder.overlayImage.setVisibility(View.VISIBLE);
                    // The lock image is set each time because the holder may be reused from
                    // another tile.
                    effectCategoryHolder.overlayImage.setImageResource(R.drawable.ic_lock);
                }
                break;
        }
    }

    /**
     * Read on each tap, so the listener can be set or replaced after the adapter is attached.
     */
    public void setOnEffectCategoryClickListener(EffectCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public EffectCategoryAdapter.EffectCategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new EffectCategoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_effect_category, viewGroup, false));
    }

    public class EffectCategoryHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private ImageView overlayImage;
        private View overlayView;

        public EffectCategoryHolder(View view) {
            super(view);
            this.root = (RelativeLayout)view.findViewById(R.id.rlItemRoot);
            this.icon = (ImageView)view.findViewById(R.id.imgvItem);
            this.name = (TextView)view.findViewById(R.id.tvNameItem);
            this.overlayImage = (ImageView)view.findViewById(R.id.imgvOver);
            this.overlayView = view.findViewById(R.id.viewOver);

            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (EffectCategoryAdapter.this.listener != null) {
                        // The position may be RecyclerView.NO_POSITION (-1) during a pending
                        // update; the listener should check it.
                        EffectCategoryAdapter.this.listener.onItemClick(EffectCategoryAdapter.EffectCategoryHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface EffectCategoryClickListener {
        void onItemClick(int position);
    }
}
