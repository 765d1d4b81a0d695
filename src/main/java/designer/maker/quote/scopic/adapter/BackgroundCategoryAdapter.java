/*
 * Shows ModelItem categories as square tiles with an upper-cased name, an icon, a selection
 * highlight taken from isFlag, and an overlay whose state comes from UnlockManager.
 * onBindViewHolder sets the highlight first and then picks the overlay by item type. Type 66 never
 * shows it, type 67 shows the download icon until the item is downloaded, and type 68 shows a
 * download or lock icon until the item is downloaded. Taps only report a position. To change
 * selection or unlock state, the caller updates the items or UnlockManager and then notifies the
 * adapter so the tiles are bound again.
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
import designer.maker.quote.scopic.model.ModelItem;
import designer.maker.quote.scopic.other.UnlockManager;

import java.util.List;

public class BackgroundCategoryAdapter extends RecyclerView.Adapter<BackgroundCategoryAdapter.BackgroundCategoryHolder> {

    private List<ModelItem> items;
    private Context context;
    private ItemClickListener listener;
    /**
     * The shared instance from UnlockManager.getInstance, queried on each bind, so an overlay
     * reflects unlock state only as of the time its tile was bound.
     */
    private UnlockManager unlockManager;
    private int itemSize;
    /**
     * Gap below each tile, read once from R.dimen.margin_item_grid. getDimension returns pixels as
     * a float and the cast drops the fraction, so 12.75 becomes 12.
     */
    private int margin;

    public BackgroundCategoryAdapter(Context context, List<ModelItem> items, int itemSize) {
        this.items = items;
        this.context = context;
        this.unlockManager = UnlockManager.getInstance(context);
        this.itemSize = itemSize;
        this.margin = (int)context.getResources().getDimension(R.dimen.margin_item_grid);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(BackgroundCategoryHolder backgroundCategoryHolder, int i) {
        final ModelItem item = this.items.get(i);

        // Each tile is itemSize square plus the margin below it, so with itemSize 200 and margin
        // 12 every row of tiles takes 212 pixels of height.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemSize, itemSize);
        layoutParams.bottomMargin = margin;
        layoutParams.gravity = Gravity.CENTER;
        backgroundCategoryHolder.itemView.setLayoutParams(layoutParams);

        // toUpperCase without a Locale uses the device's default locale, so the shown text can
        // differ between device languages.
        backgroundCategoryHolder.name.setText(item.getName().toUpperCase());
        Glide.with(this.context).load(item.getIcon()).signature(new ObjectKey(String.valueOf(StartActivity.imageSignature))).into(backgroundCategoryHolder.icon);

        if (item.isFlag()) {
            backgroundCategoryHolder.chosenView.setVisibility(View.VISIBLE);
            backgroundCategoryHolder.chosenMark.setVisibility(View.VISIBLE);
        } else {
            backgroundCategoryHolder.chosenView.setVisibility(View.INVISIBLE);
            backgroundCategoryHolder.chosenMark.setVisibility(View.INVISIBLE);
        }

        // Types other than 66, 67 and 68 change neither overlay view, so such an item shows
        // whatever overlay the recycled holder last had.
        switch (item.getType()) {
            case 66:
                backgroundCategoryHolder.overlayView.setVisibility(View.INVISIBLE);
                backgroundCategoryHolder.overlayImage.setVisibility(View.INVISIBLE);
                break;
            case 67:
                if (unlockManager.isDownloaded(item.getBelongTo(), item.getKey())) {
                    backgroundCategoryHolder.overlayView.setVisibility(View.INVISIBLE);
                    backgroundCategoryHolder.overlayImage.setVisibility(View.INVISIBLE);
                } else {
                    backgroundCategoryHolder.overlayView.setVisibility(View.VISIBLE);
                    backgroundCategoryHolder.overlayImage.setVisibility(View.VISIBLE);
                    // The icon is set on every bind of this branch because the holder may still
                    // show the lock from a type 68 item it showed before.
                    backgroundCategoryHolder.overlayImage.setImageResource(R.drawable.ic_download);
                }
                break;
            // For an item not yet unlocked, the download icon shows when it is purchased or
            // covered by a subscription, and the lock icon shows otherwise. isAllBought is not
            // checked here, unlike in CategoryAdapter.
            case 68:
                // A downloaded item hides the overlay before any purchase check runs, so purchase
                // state only matters for items not yet downloaded.
                if (unlockManager.isDownloaded(item.getBelongTo(), item.getKey())) {
                    backgroundCategoryHolder.overlayView.setVisibility(View.INVISIBLE);
                    backgroundCategoryHolder.overlayImage.setVisibility(View.INVISIBLE);
                } else {
                    backgroundCategoryHolder.overlayView.setVisibility(View.VISIBLE);
                    backgroundCategoryHolder.overlayImage.setVisibility(View.VISIBLE);
                    if (unlockManager.isItemBought(item.getBelongTo(), item.getKey())
                            || unlockManager.isBackgroundBought()) {
                        backgroundCategoryHolder.overlayImage.setImageResource(R.drawable.ic_download);
                    } else {
                        backgroundCategoryHolder.overlayImage.setImageResource(R.drawable.ic_lock);
                    }
                }
                break;
        }
    }

    /**
     * Read on each tap, so the listener can be set after the adapter is attached.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BackgroundCategoryAdapter.BackgroundCategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BackgroundCategoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_background_category, viewGroup, false));
    }

    public class BackgroundCategoryHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private ImageView overlayImage;
        private View overlayView;
        private ImageView chosenMark;
        private View chosenView;

        public BackgroundCategoryHolder(View view) {
            super(view);
            this.root = ((RelativeLayout)view.findViewById(R.id.rlItemRoot));
            this.icon = ((ImageView)view.findViewById(R.id.imgvItem));
            this.overlayImage = ((ImageView)view.findViewById(R.id.imgvOver));
            this.name = ((TextView)view.findViewById(R.id.tvNameItem));
            this.chosenMark = ((ImageView)view.findViewById(R.id.imgvChosen));
            this.chosenView = view.findViewById(R.id.viewChosen);
            this.overlayView = view.findViewById(R.id.viewOver);

            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reported position may be RecyclerView.NO_POSITION (-1) during a pending
                    // update; the listener should check it.
                    if (BackgroundCategoryAdapter.this.listener != null)
                        BackgroundCategoryAdapter.this.listener.onItemClick(BackgroundCategoryHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
